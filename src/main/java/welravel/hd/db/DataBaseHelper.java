package welravel.hd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's own database. Its table data (ID, Name, ImageURL) lists the wallpaper categories,
 * filled on creation from the tab-separated rows in assets/categories.tsv.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "wallpaper.db";
    private final Context context;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * Opens the database, creating and filling it on the first call.
     */
    public SQLiteDatabase openDataBase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE data (ID INTEGER PRIMARY KEY, Name TEXT, ImageURL TEXT)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("categories.tsv"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] columns = line.split("\t");
                ContentValues row = new ContentValues();
                row.put("ID", Integer.parseInt(columns[0]));
                row.put("Name", columns[1]);
                row.put("ImageURL", columns[2]);
                db.insertOrThrow("data", null, row);
            }
        } catch (IOException e) {
            throw new IllegalStateException("categories.tsv can't be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
