/*
 * Lets the user choose a file path, then either writes the device's disabled packages to that XML
 * file or reads a list from it and disables each named package. The importexport extra sets the
 * mode, matched by substring, and refreshLabels sets the button and heading text to match. The
 * path field starts from the path last saved in default shared preferences under "path", and each
 * run saves the entered path back. Export runs in ExportTask off the main thread, while import
 * runs on the main thread; each opens ExportResultDialogActivity when it succeeds, and this
 * activity finishes right after starting either one.
 */
package com.torrovia.packagedisablerpro.fileexplorer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.common.FileChooserDialog;
import com.torrovia.packagedisablerpro.common.FileSelectedListener;
import com.torrovia.packagedisablerpro.model.PackageRow;
import com.torrovia.packagedisablerpro.policy.DevicePolicy;
import com.torrovia.packagedisablerpro.utils.PackageUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class FileexplorerActivity extends Activity {
    private EditText pathField;
    Button exportImportButton;
    /**
     * Comes from the importexport extra and is tested with contains(), not equality.
     */
    private String importExportType;
    Button fileSelectButton;
    Context context;
    /**
     * Made while the activity is built on the main thread, so runnables posted to it run there.
     */
    final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_fileexplorer);
        context = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            importExportType = extras.getString("importexport");
        }

        exportImportButton = (Button) findViewById(R.id.button_export_import);
        fileSelectButton = (Button) findViewById(R.id.buttonFileSelect);
        exportImportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = pathField.getText().toString();
                // An empty path does nothing and leaves the activity open.
                if (path.isEmpty()) {
                } else {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor prefEditor = prefs.edit();
                    prefEditor.putString("path", path);
                    // commit() writes synchronously, so the next launch's refreshLabels reads this
                    // path.
                    prefEditor.commit();

                    // An exception thrown while starting the work is swallowed, and finish() is
                    // then skipped, so the screen stays open.
                    try {
                        if (importExportType.contains("export")) {
                            new ExportTask().execute(new String[]{path});
                        } else if (importExportType.contains("import")) {
                            importPackages(path);
                        }
                        // ExportTask keeps running after this and starts the result dialog by
                        // itself.
                        finish();
                    } catch (Exception e) {


                    }

                }

            }
        });
        // Opens the chooser at the external storage root with every file selectable, and copies
        // the chosen path into the field.
        fileSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileChooserDialog chooser = FileChooserDialog.newInstance(context);
                chooser.setFileSelectedListener(new FileSelectedListener() {
                    @Override
                    public void onFileSelected(File file, String path) {
                        pathField.setText(path);
                    }
                });
                chooser.setStartDirectory(Environment.getExternalStorageDirectory().getPath());
                chooser.setSelectionType(FileChooserDialog.SelectionType.ALL_FILES);
                chooser.show();
            }
        });
        // pathField is assigned inside refreshLabels, so it stays null until this call; the click
        // listeners only read it afterwards.
        refreshLabels();
    }

    private void refreshLabels() {
        // File field
        pathField = (EditText) findViewById(R.id.editText);

        // Getting previous entered path
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With no saved path, the default is the external storage root followed by
        // /disabledpackages.xml.
        String path = prefs.getString("path", Environment.getExternalStorageDirectory().getPath() + "/disabledpackages.xml");
        pathField.setText(path);

        // Button
        Button button = (Button) findViewById(R.id.button_export_import);
        TextView textview_heading = (TextView) findViewById(R.id.textview_heading);

        // Draw export/import label
        if (importExportType.contains("import")) {
            button.setText(R.string.file_import);
            textview_heading.setText(R.string.file_import_from);
        } else if (importExportType.contains("export")) {
            button.setText(R.string.file_export);
            textview_heading.setText(R.string.file_export_to);
        }
    }

    /**
     * Disables every package named in the XML file. If the file is missing, nothing is disabled and
     * no dialog opens; if it cannot be read, a message says so.
     */
    private void importPackages(String filename) {


        File file = new File(filename);
        if (file.exists()) {
            final String path = filename;
            final Context context = this;
            Serializer serializer = new Persister();
            // The disable_tost flag is set to true before the file is read, and stays set even
            // when reading fails.
            AppController.saveBoolean(context, "disable_tost", true);
            try {
                // Simple XML's Persister maps the file onto ImportExportSetting; a malformed file
                // throws and ends in the toast below.
                ImportExportSetting setting = serializer.read(ImportExportSetting.class, file);
                List<String> disabledPackages = setting.getDisabledPackages();
                int i;
                // i finishes at the list size, so count includes skipped entries: for ["a", "",
                // "b"] there are two disable calls but count is 3.
                for (i = 0; i < disabledPackages.size(); i++) {
                    String pkgName = disabledPackages.get(i);
                    if (pkgName != null && !pkgName.isEmpty()) {
                        DevicePolicy.getInstance().disablePackage(pkgName, this);
                    }
                }
                final int count = i;

                // The result dialog starts 1000 ms later on the main thread, after the click
                // handler has already called finish().
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent dialogIntent = new Intent(context.getApplicationContext(), ExportResultDialogActivity.class);
                        dialogIntent.putExtra("filename", path);
                        dialogIntent.putExtra("totalPackages", "" + count);
                        dialogIntent.putExtra("exportimporttype", "import");
                        startActivity(dialogIntent);
                    }
                }, 1000);

            } catch (Exception ex) {
                Toast.makeText(context, "Import failed: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Same behaviour as the fileSelectButton listener; the View parameter gives it the signature
     * an XML onClick attribute requires.
     */
    public void getfile(View view) {
        FileChooserDialog chooser = FileChooserDialog.newInstance(context);
        chooser.setFileSelectedListener(new FileSelectedListener() {
            @Override
            public void onFileSelected(File file, String path) {
                pathField.setText(path);
            }
        });
        chooser.setStartDirectory(Environment.getExternalStorageDirectory().getPath());
        chooser.setSelectionType(FileChooserDialog.SelectionType.ALL_FILES);
        chooser.show();

    }

    /**
     * For request code 1 with RESULT_OK, the folder and name extras are joined with "/": GetPath
     * "/sdcard/Download" and GetFileName "list.xml" give "/sdcard/Download/list.xml".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String fileName = data.getStringExtra("GetFileName");
                String path = data.getStringExtra("GetPath");

                path = path + "/" + fileName;
                pathField.setText(path);
            }
        }
    }

    /**
     * Same steps as the exportImportButton listener, in the View-taking form an XML onClick
     * attribute can call.
     */
    public void onClickExport(View view) {
        String path = pathField.getText().toString();
        if (path.isEmpty()) {
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putString("path", path);
            prefEditor.commit();

            try {
                if (importExportType.contains("export")) {

                    new ExportTask().execute(new String[]{path});
                } else if (importExportType.contains("import")) {
                    importPackages(path);

                }
                finish();
            } catch (Exception e) {


            }

        }

    }

    /**
     * Raw AsyncTask: execute() receives a String[], which becomes the varargs array itself, so
     * doInBackground can cast its Object[] back to String[].
     */
    private class ExportTask extends AsyncTask {


        protected String exportPackages(String... params) {
            String filename = params[0];

            List<String> lstPackages = new ArrayList<>();
            // Device-owner mode exports the package names stored as PackageRow rows in Realm; any
            // other mode asks the package manager which installed apps are disabled.
            if (DevicePolicy.getDeviceType().contentEquals("device_owner_app")) {
                // Realm must be initialised before getDefaultInstance; the instance opened on this
                // background thread is closed once the names are copied out.
                Realm.init(context);

                Realm realmInstance = Realm.getDefaultInstance();

                RealmResults<PackageRow> rows = realmInstance.where(PackageRow.class).findAll();
                rows.load();
                for (int i = 0; i < rows.size(); i++) {
                    PackageRow row = rows.get(i);
                    String pkgName = row.getPackageName();

                    if (pkgName != null && !pkgName.isEmpty()) {
                        lstPackages.add(pkgName);
                    }

                }
                realmInstance.close();

            } else {
                // Flags 0 lists installed applications with no extra data; each one that
                // PackageUtils reports as not enabled is exported.
                List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);
                for (ApplicationInfo packageInfo : packages) {
                    String pkgName = packageInfo.packageName;

                    if (pkgName != null) {
                        if (!PackageUtils.isPackageEnabled(pkgName, context.getPackageManager())) {
                            lstPackages.add(pkgName);
                        }

                    }

                }
            }
            // Simple XML writes the list as an element list under the ImportExportSetting root
            // element.
            ImportExportSetting setting = new ImportExportSetting();
            setting.setDisabledPackages(lstPackages);
            File file = new File(filename);
            Serializer serializer = new Persister();
            try {
                serializer.write(setting, file);
                // The result dialog is started only after a successful write. On failure, the error
                // is returned and shown when the task ends.
                Intent dialogIntent = new Intent(context.getApplicationContext(), ExportResultDialogActivity.class);
                dialogIntent.putExtra("filename", filename);
                // Here the count is the number of names actually written, unlike the import count.
                dialogIntent.putExtra("totalPackages", "" + lstPackages.size());
                dialogIntent.putExtra("exportimporttype", "export");
                startActivity(dialogIntent);

            } catch (Exception ex) {
                Log.d("PD", "error");
                return "Export failed: " + ex.getMessage();
            }
            // onPostExecute passes this to showResult, which shows any other result as an error.
            return "Executed";
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread; the whole export, including the file write, happens here.
            return exportPackages((String[]) params);

        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Void[]) values);
        }

        protected void updateProgress(Void... values) {

        }


        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, where a Toast can be shown.
            showResult((String) result);
        }

        protected void showResult(String result) {
            if (!"Executed".equals(result)) {
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            }
        }

    }
}
