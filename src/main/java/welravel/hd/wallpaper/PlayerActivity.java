package welravel.hd.wallpaper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The previews of one category: PlayerFragment with the category ID that TeamImageAdapter passes
 * in the "ID" extra.
 */
public class PlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PlayerFragment fragment = new PlayerFragment();
            Bundle args = new Bundle();
            args.putString("ID", getIntent().getStringExtra("ID"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
