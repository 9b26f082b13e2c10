/*
 * Downloads an APK and opens it for installation. onCreate builds the URL from the configured
 * download base plus a fixed path and runs an AsyncTask. onPreExecute shows a dialog, and
 * doInBackground streams the file into the app's external files folder while publishing percent
 * strings. onProgressUpdate feeds those strings to the dialog. On success the task launches the
 * installer view and returns null; on failure onPostExecute shows the error and finishes.
 */
package com.torrovia.packagedisablerpro.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.torrovia.packagedisablerpro.common.AppConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadApkActivity extends Activity {
    /**
     * This path is appended to AppConfig.getDownloadUrl(this) in onCreate to form the full URL.
     */
    private static String APK_URL = "/uc?id=FILE_ID_PLACEHOLDER&export=download";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The download starts at once. No layout is set, so the dialog is the only UI.
        new DownloadTask().execute(AppConfig.getDownloadUrl(this) + APK_URL);
    }

    class DownloadTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... url) {
            return downloadApk(url);
        }

        @Override
        protected void onPostExecute(String result) {
            dismissDialog(result);
        }

        protected void dismissDialog(String result) {
            progressDialog.dismiss();
            // A null result means success, and downloadApk already finished the activity; a
            // failure message is toasted before finishing.
            if (result != null) {
                Toast.makeText(DownloadApkActivity.this, result, Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(DownloadApkActivity.this,
                    "Downloading PDP Engine plugin", "Please wait ...", true);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }

        protected void updateProgress(String... progress) {
            // Each update is an integer percent published as a string by downloadApk.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        protected String downloadApk(String... url) {
            try {
                URL downloadUrl = new URL(url[0]);
                URLConnection connection = downloadUrl.openConnection();
                connection.connect();

                // The reported content length is the divisor for the percent calculation below.
                int fileLength = connection.getContentLength();
                // the app's own folder: other apps can't replace the file before it is installed
                String downloadDir = getExternalFilesDir(null).toString();
                // try-with-resources closes both streams even if a read or write throws. The input
                // is opened through openStream on the URL, separately from the connection above.
                try (InputStream input = new BufferedInputStream(downloadUrl.openStream(), 8192);
                     OutputStream output = new FileOutputStream(downloadDir + "/lgservice.apk")) {

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // total is a long, so total * 100 cannot overflow for large files. For
                        // example, 512000 bytes of 1024000 gives 51200000 / 1024000 = 50.
                        publishProgress("" + (int) ((total * 100) / fileLength));
                        output.write(data, 0, count);
                    }

                    output.flush();
                }

                // The streams are closed by now, so the installer gets the complete file through
                // an ACTION_VIEW intent with the APK MIME type.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(downloadDir + "/lgservice.apk")),
                        "application/vnd.android.package-archive");
                startActivity(intent);
                finish();
            } catch (Exception exception) {
                // Any exception becomes the message returned to onPostExecute, which shows it and
                // finishes.
                return "Download failed: " + exception.getMessage();
            }
            return null;
        }
    }
}
