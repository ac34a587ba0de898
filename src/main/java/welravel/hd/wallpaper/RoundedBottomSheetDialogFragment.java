/*
 * A bottom sheet with two download buttons. Each button reads an image URL from the fragment
 * arguments and downloads it into an Auto-Wallpaper folder on external storage while a progress
 * dialog is shown. DownloadFromURL copies the file in the background and reports percentage
 * progress to the dialog. After a successful download it acts on the ISSAVE argument, then
 * broadcasts a media scan and calls scheduleWallpaper. Whoever creates the fragment must set
 * IMAGE_URL_HD, IMAGE_URL_FULL_HD and ISSAVE.
 */
package welravel.hd.wallpaper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class RoundedBottomSheetDialogFragment extends BottomSheetDialogFragment {
    public static final int progressType = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.content_dialog_bottom_sheet, container, false);

        view.findViewById(R.id.container4Image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The argument is read at click time; a missing key gives a null URL, which makes
                // the download throw inside its try block, where the failure is only logged.
                String IMAGE_URL_HD = getArguments().getString("IMAGE_URL_HD");

                new DownloadFromURL().execute(new String[]{IMAGE_URL_HD});
            }
        });

        view.findViewById(R.id.fullHD).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String IMAGE_URL_FULL_HD = getArguments().getString("IMAGE_URL_FULL_HD");

                new DownloadFromURL().execute(new String[]{IMAGE_URL_FULL_HD});
            }
        });


        return view;
    }




    /**
     * Raw AsyncTask: doInBackground, onProgressUpdate and onPostExecute cast their Object
     * arguments to strings and forward them to the typed helpers. outputFile is set on the
     * background thread and read later in handleResult.
     */
    class DownloadFromURL extends AsyncTask{

        ProgressDialog progressDialog;
        File outputFile;

        protected String downloadFile(String... f_url) {
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                String imagePath=Environment.getExternalStorageDirectory().toString() + "/Auto-Wallpaper/";
                File directory = new File(imagePath);

                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // The file name is the URL text after its last '/', including any query string;
                // downloading the same URL again overwrites the same file.
                outputFile = new File(imagePath,f_url[0].substring(f_url[0].lastIndexOf('/') + 1));
                int fileLength = connection.getContentLength();
                // download the file

                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(outputFile);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // Copies in 1 KB chunks and publishes total*100/fileLength after each one.
                // Example: 512000 of 1024000 bytes gives 50. total is a long, so total*100 does
                // not overflow for files over about 21 MB.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress(new String[]{""+(int)((total*100)/fileLength)});
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                return outputFile.getAbsolutePath();
            } catch (Exception e) {
                // Any failure is logged and the partial file removed; null tells handleResult that
                // the download failed.
                Log.e("Error: ", e.getMessage());
                if (outputFile != null) {
                    outputFile.delete();
                }
            }
            return null;
        }

        /**
         * result is the saved file's path, or null when the download failed and nothing more is
         * done; the branch depends on ISSAVE, compared case-insensitively, and SAVE adds nothing
         * beyond the shared steps at the end.
         */
        protected void handleResult(String result) {
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result == null) {
                return;
            }

            if(getArguments().getString("ISSAVE").equalsIgnoreCase("SAVE")){

            }else if(getArguments().getString("ISSAVE").equalsIgnoreCase("SETAS")){
                Util u=new Util();
                u.scheduleWallpaper(getActivity(),false);
            }
            else if(getArguments().getString("ISSAVE").equalsIgnoreCase("SHARE")){

                // A content URI from the app's FileProvider, which the receiving app may read.
                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", outputFile);


                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                String sharetext=getString(R.string.share_content)+"http://play.google.com/store/apps/details?id="+getActivity().getPackageName();
                shareIntent.putExtra(Intent.EXTRA_TEXT,sharetext);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(shareIntent);
            }
            // The media scan broadcast is sent for every ISSAVE value, so media apps can index the
            // saved file.
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile)));

            // This runs for every choice, so SETAS calls scheduleWallpaper twice.
            Util u=new Util();
            u.scheduleWallpaper(getActivity(),false);
        }

        /**
         * setMax(100) in onPreExecute makes the published value a direct percentage.
         */
        protected void updateProgress(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadFile((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created on the UI thread before the background work starts; updateProgress and
            // handleResult rely on it being set.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("File is Downloading. Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            // Before Lollipop the indeterminate drawable is tinted with colorPrimary on a mutated
            // copy, so other progress bars that share the drawable keep their colour.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ProgressBar p = new ProgressBar(getActivity());
                Drawable drawable = p.getIndeterminateDrawable().mutate();
                drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary),
                        PorterDuff.Mode.SRC_IN);
                progressDialog.setIndeterminateDrawable(drawable);
            }
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((String[])values);
        }

    }

}
