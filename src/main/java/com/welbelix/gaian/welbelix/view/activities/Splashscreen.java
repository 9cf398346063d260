/*
 * Runs the app's startup sequence as a chain of callbacks. onCreate reads the installed version
 * code and the stored "updatedOn" date, registers for connectivity changes and checks permissions.
 * Once all permissions are granted, it creates the config folder on external storage, builds the
 * Retrofit service and compares the server's app version with the installed one. A mismatch shows
 * an update button that stops the chain there. Otherwise commanMethod either asks for a language
 * or fetches bootstrap data, which decides whether to download the sector and boundary KML files
 * before nextActivity routes by the stored user type.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.Welbelix;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.InternetStatus;
import com.welbelix.gaian.welbelix.model.User.Bootstrap;
import com.welbelix.gaian.welbelix.service.AppLocationService;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.TransparentProgressDialog;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Splashscreen extends Activity implements InternetStatus {
    /**
     * Managed-dialog id shared by showDialog in onPreExecute, the switch in onCreateDialog and
     * dismissDialog in onPostExecute.
     */
    public static final int progress_bar_type = 0;
    public static String TAG = "Splash";
    /**
     * Transparent progress dialog created in onCreate, shown around each network call and each
     * location wait, and dismissed in every callback branch.
     */
    TransparentProgressDialog pDailog;
    /**
     * Assigned only in onCreateDialog, so onProgressUpdate relies on the progress dialog having
     * been created by showDialog first.
     */
    ProgressDialog prgDialog;
    SharedPreferences sharedPreferences;
    AppLocationService locationService;
    /**
     * Set by appLocationService from the folder check; commanMethod does nothing while it is
     * false.
     */
    boolean config_folder = false;
    boolean locationstatus = true;
    private TextView tvVersioncode;
    private Button btnupdate;
    private TextView tv_errormsg;
    Dialog language_dialog;
    /**
     * Installed version code, left at 0 if the package lookup fails; gettingVesionDetails compares
     * it with the server's "version".
     */
    int versionCode;
    /**
     * Value of "updatedOn" at startup, "" on a first run; it picks the offline fallback and is
     * written back when a download fails.
     */
    String previous_date;
    Retrofit retrofit;
    /**
     * Language codes whose order must match the radio buttons in the language dialog, since the
     * checked button's index selects the code.
     */
    String languages_array[];
    /**
     * Created in appLocationService together with config_folder, so every path that reaches
     * getBootstrap or gettingVesionDetails has it set.
     */
    RestfulService restfulService;


    /**
     * Request code matched in onRequestPermissionsResult; a result carrying any other code closes
     * the activity.
     */
    private static final int REQUEST_PERMISSIONS = 100;

    // permissions requested at startup
    String[] PERMISSIONS_REQUIRED = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * Returns true when every given permission is granted.
     */
    private boolean checkPermission(String[] permissions) {
        // This flag ends up true only when every permission is granted. It turns
        // false at the first denied one, and an empty array leaves it true.
        boolean allGranted = true;
        for (String Permission : permissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }

    /**
     * If every permission is already granted, it goes straight to appLocationService; otherwise
     * the system dialog is shown and the chain resumes in onRequestPermissionsResult.
     */
    private void checkPermissions() {
        boolean permissions_granted = checkPermission(PERMISSIONS_REQUIRED);

        Log.v(TAG, "Permission Granted:-" + permissions_granted);
        if (!permissions_granted) {
            for (String per : PERMISSIONS_REQUIRED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, per)) {
                    break;
                }
            }
            // Show Permissions Dialog
            ActivityCompat.requestPermissions(this, PERMISSIONS_REQUIRED, REQUEST_PERMISSIONS);
        } else {
            appLocationService();
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode: " + requestCode);
        Log.d(TAG, "Permissions:" + Arrays.toString(permissions));
        Log.d(TAG, "grantResults: " + Arrays.toString(grantResults));

        // A result with a different request code finishes the activity.
        if (requestCode == REQUEST_PERMISSIONS) {
            boolean permissions_granted = true;
            // A denial anywhere closes the splash. An empty grantResults array skips the loop and
            // leaves the flag true, so the chain continues.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissions_granted = false;
                    break;
                }
            }
            if (!permissions_granted) {
                finish();
            } else {
                appLocationService();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        tvVersioncode = (TextView) findViewById(R.id.tv_version_submit);
        tv_errormsg = (TextView) findViewById(R.id.tv_errormsg);
        tv_errormsg.setTextColor(Color.RED);
        btnupdate = (Button) findViewById(R.id.btn_update);
        locationService = new AppLocationService(this);
        pDailog = new TransparentProgressDialog(this);
        // Private preferences file holding "updatedOn", "sectorkml", "boundarykml", "language",
        // "languagename" and "usertype", all read or written in this class.
        sharedPreferences = getApplicationContext().getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        languages_array = getResources().getStringArray(R.array.languages);
        previous_date = sharedPreferences.getString("updatedOn", "");
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
            Log.d(TAG, "versioncode" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Registers this activity as the InternetStatus listener, so onNetworkConnectionChanged
        // can restart the chain when connectivity changes.
        new Welbelix().setConnectivityListener(this);
        // Starts the chain; everything after this runs from permission and network callbacks.
        checkPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Continues after permissions are granted. The folder is created on external storage, which
     * needs the storage permission checked earlier. Only after that does it build the REST service
     * and request version details.
     */
    public void appLocationService() {

        Log.v(TAG, "LatLong" + locationService.getLatitude() + "/" + locationService.getLongitude());
        config_folder = createDirIfNotExists(getResources().getString(R.string.conf_folder));
        if (config_folder == true) {
            retrofit = UtilDeclarartions.getRetrofit(this);
            restfulService = retrofit.create(RestfulService.class);
            gettingVesionDetails();
        } else {
            tv_errormsg.setText("Your not allowing permission,Please try again");
        }
    }

    /**
     * Reads the system location mode and returns 0, the value of
     * Settings.Secure.LOCATION_MODE_OFF, when the setting cannot be found.
     */
    public int getLocationMode(Context context) {
        int s = 0;
        try {
            s = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Shows the progress dialog and, 5000 ms later, dismisses it. It schedules itself again while
     * both GPS and network providers report enabled, so it polls every five seconds for as long as
     * both stay on.
     */
    private void loadLocation() {

        if (pDailog != null) {
            pDailog.show();
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (pDailog != null) {
                                        if (pDailog.isShowing()) {
                                            pDailog.dismiss();
                                        }
                                    }
                                    if (locationService.isGPSEnabled == true && locationService.isNetworkEnabled == true) {
                                        loadLocation();
                                    }
                                }
                            }

                , 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resolves the path against the external storage root. mkdir creates only the last level, so
     * the parent must already exist. Returns true when the path already exists or was created, and
     * false only when creation fails.
     */
    public static boolean createDirIfNotExists(String path) {
        boolean ret = true;

        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (!file.exists()) {
            if (!file.mkdir()) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Fetches bootstrap data, or falls back to cached state when offline. It either routes on
     * directly or starts the KML download.
     */
    public void getBootstrap() {
        if (pDailog != null) {
            pDailog.show();
        }

        if (UtilDeclarartions.isOnline(this)) {
            tv_errormsg.setVisibility(View.GONE);
            Log.v(TAG, "App_id" + UtilDeclarartions.GetAPPID(this));
            // The app id from UtilDeclarartions is the only parameter of the bootstrap request.
            Call<Bootstrap> call = restfulService.getBootstapInfo(UtilDeclarartions.GetAPPID(this));
            call.enqueue(new Callback<Bootstrap>() {
                @Override
                public void onResponse(Call<Bootstrap> call, Response<Bootstrap> response) {
                    if (pDailog != null) {
                        if (pDailog.isShowing()) {
                            pDailog.dismiss();
                        }
                    }
                    // An error code of 0 marks a usable body. Any other code shows the server's
                    // message and stops the chain.
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getErrCode() == 0) {
                            String updated_date = response.body().getData().getUpdatedOn();
                            // Download is skipped only when the server date equals the stored one
                            // and sector.kml already exists. For example, a first run has ""
                            // stored, so any server date triggers the download.
                            if (previous_date.equals(updated_date) && new File(Environment.getExternalStorageDirectory(),
                                    getResources().getString(R.string.conf_folder) + "/sector.kml").exists()) {
                                nextActivity();
                            } else {
                                // The date and URLs are stored before the download finishes. If it
                                // fails, the earlier date is put back, so the next run downloads
                                // again.
                                sharedPreferences.edit().putString("updatedOn", updated_date).commit();
                                sharedPreferences.edit().putString("sectorkml", response.body().getData().getSectorKMLUrl()).commit();
                                sharedPreferences.edit().putString("boundarykml", response.body().getData().getBoundaryKMLUrl()).commit();
                                Log.v(TAG, "Boundary:-" + response.body().getData().getBoundaryKMLUrl());
                                // Argument order matters: doInBackground writes index 0 to
                                // SECTOR_KML and index 1 to BOUNDARY_KML.
                                new DownloadKMLfiles().execute(response.body().getData().getSectorKMLUrl(), response.body().getData().getBoundaryKMLUrl());
                            }
                        } else {
                            tv_errormsg.setVisibility(View.VISIBLE);
                            tv_errormsg.setText(response.body().getMsg());
                        }
                    } else {
                        tv_errormsg.setVisibility(View.VISIBLE);
                        tv_errormsg.setText("Unable to process request now, please try later");
                    }
                }

                @Override
                public void onFailure(Call<Bootstrap> call, Throwable t) {
                    if (pDailog != null) {
                        if (pDailog.isShowing()) {
                            pDailog.dismiss();
                        }
                    }

                    // When the call fails, a device that has completed a bootstrap before goes
                    // straight to LoginBoardScreen, without the usertype check in nextActivity; a
                    // first run shows an error instead.
                    if (previous_date.equalsIgnoreCase("")) {
                        tv_errormsg.setVisibility(View.VISIBLE);
                        tv_errormsg.setText("Unable to process request now, please try later");
                    } else {
                        Intent i = new Intent(getBaseContext(), LoginBoardScreen.class);
                        startActivity(i);
                        finish();
                    }
                    Log.e(TAG, t.toString());
                }
            });
        } else {
            if (pDailog != null) {
                if (pDailog.isShowing()) {
                    pDailog.dismiss();
                }
            }
            Log.v(TAG, "Update on :" + previous_date);
            // Offline, a previously stored date lets the app continue with the files it already
            // has; without one it cannot start.
            if (previous_date.equalsIgnoreCase("")) {
                tv_errormsg.setVisibility(View.VISIBLE);
                tv_errormsg.setText("Network not available");
            } else {
                nextActivity();
            }
        }
    }

    /**
     * Builds a non-cancelable, untitled language dialog and starts the bootstrap request at once.
     * The submit handler stores the chosen language, applies its locale and requests bootstrap
     * again.
     */
    public void displayLanguagesDailog() {
        language_dialog = new Dialog(this);
        language_dialog.setCancelable(false);
        language_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        language_dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        language_dialog.setContentView(R.layout.dialog_languages);
        sharedPreferences.edit().putString("language", "en");
        getBootstrap();
        final RadioGroup lang_group = (RadioGroup) language_dialog.findViewById(R.id.languages_group);
        TextView tv_submit = (TextView) language_dialog.findViewById(R.id.tv_lang_submit);
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get selected radio button from radioGroup
                int selectedId = lang_group.getCheckedRadioButtonId();
                Log.v(TAG, "selectedId" + selectedId);
                if (selectedId != -1) {
                    language_dialog.dismiss();
                    // find the radiobutton by returned id
                    RadioButton lang_button = (RadioButton) language_dialog.findViewById(selectedId);
                    Log.v(TAG, "radio ID" + lang_button.getId());
                    // The button's position in the group indexes languages_array; for example, the
                    // third button selects languages_array[2].
                    int idx = lang_group.indexOfChild(lang_button);
                    Log.v(TAG, "radio index" + idx);
                    sharedPreferences.edit().putString("languagename", lang_button.getText().toString()).commit();
                    // Storing a non-empty "language" means later runs skip this dialog in
                    // commanMethod.
                    sharedPreferences.edit().putString("language", languages_array[idx]).commit();
                    String languageToLoad = languages_array[idx];  // your language
                    // Changes the JVM default locale and the base context's resource
                    // configuration, so strings loaded afterwards come from the chosen language.
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                    getBootstrap();
                } else {
                    tv_errormsg.setText("Please select the language");
                }
            }
        });
    }

    /**
     * Check if the calling context has a set of permissions.
     *
     * @param context     the calling context.
     * @param permissions one ore more permissions, such as {@link Manifest.permission#CAMERA}.
     * @return true if all permissions are granted, false if at least one permission is denied.
     */
    public static boolean hasPermissions(Context context, String... permissions) {

        // Below API 23, or with a null context or null array, this returns true without checking
        // anything.
        // Android 6.0+ needs to check permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            // Returns false at the first permission that is not granted; true needs all of them
            // granted.
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A reconnect restarts the chain from the permission check, so the version and bootstrap
     * requests run again.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        Log.v(TAG, "Connected:-" + isConnected);
        if (isConnected == true) {
            checkPermissions();
        } else {
            tv_errormsg.setText("Network not available");
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Only id 0 yields a dialog. The Activity managed-dialog mechanism calls this the
            // first time showDialog uses an id and reuses the returned dialog afterwards.
            case progress_bar_type: // we set this to 0
                try {
                    // The 100 maximum matches the percentage sent from doInBackground.
                    prgDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_DARK);
                    prgDialog.setMessage("Initializing...");
                    prgDialog.setIndeterminate(false);
                    prgDialog.setMax(100);
                    prgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    prgDialog.setCancelable(true);
                    prgDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If construction throws, the previous prgDialog value, possibly null, is
                // returned.
                return prgDialog;

            default:
                return null;
        }
    }

    /**
     * Downloads the sector and boundary KML files.
     */
    class DownloadKMLfiles extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Runs on the UI thread before the background work, so the progress dialog exists
                // before any onProgressUpdate.
                showDialog(progress_bar_type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            // Handles exactly two URLs: index 0 goes to SECTOR_KML and index 1 to BOUNDARY_KML. A
            // failure on the first file skips the second.
            int count;
            for (int i = 0; i < 2; i++) {
                try {
                    Log.v(TAG, "kmlURL" + f_url[i]);
                    URL url = new URL(f_url[i]);
                    // This connection supplies only the content length; the bytes are read from a
                    // separate url.openStream().
                    URLConnection conection = url.openConnection();
                    conection.connect();
                    // getting file length
                    int lenghtOfFile = conection.getContentLength();

                    // input stream to read file - with 10k buffer
                    InputStream input = new BufferedInputStream(url.openStream(), 10240);

                    // Output stream to write file
                    String kml_file = (i == 0 ? UtilDeclarartions.SECTOR_KML : UtilDeclarartions.BOUNDARY_KML);
                    OutputStream output = new FileOutputStream(kml_file);

                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        Log.v(TAG, "integer:-" + total);
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();

                } catch (Exception e) {
                    Log.e("Error: ", e.getMessage());
                    // Restoring the earlier date makes the next bootstrap see a mismatch and
                    // download again.
                    sharedPreferences.edit().putString("updatedOn", previous_date).commit();
                    // stop downloading the remaining files after a failure
                    break;
                }
            }
            // The return value is not used; onPostExecute decides by checking the sector file on
            // disk.
            return null;
        }


        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            Log.v(TAG, "Integer:-" + Integer.parseInt(progress[0]));
            // Progress arrives as a decimal string percentage and is parsed back into the 0–100
            // range set in onCreateDialog.
            prgDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         **/

        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            if (prgDialog != null) {
                if (prgDialog.isShowing()) {
                    dismissDialog(progress_bar_type);
                }
            }
            // Only the sector file is checked, so one present from an earlier run also lets the
            // app continue.
            if (new File(UtilDeclarartions.SECTOR_KML).exists()) {
                nextActivity();
            } else {
                Toast.makeText(getApplicationContext(), "Please try agian", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Routes by stored "usertype": empty or "Guest" goes to LoginBoardScreen, and any other value
     * goes to HomeActivity with a push_type extra.
     */
    private void nextActivity() {

        Intent nextScreen;
        String loginStatus = sharedPreferences.getString("usertype", "");
        Log.v(TAG, "LoginStatus:-" + loginStatus);
        if (loginStatus == null || loginStatus.equals("")) {
            nextScreen = new Intent(getBaseContext(), LoginBoardScreen.class);
        } else if (loginStatus.equalsIgnoreCase("Guest")) {
            nextScreen = new Intent(getBaseContext(), LoginBoardScreen.class);
        } else {
            nextScreen = new Intent(getBaseContext(), HomeActivity.class);
            // A push_type extra received by this activity is passed on to HomeActivity; without
            // one, "Home" is sent.
            if (getIntent().getStringExtra("com.welbelix.gaian.welbelix.service.push_type") != null) {
                Log.v(TAG, "EXTPUSH" + getIntent().getStringExtra("com.welbelix.gaian.welbelix.service.push_type"));
                nextScreen.putExtra("com.welbelix.gaian.welbelix.service.push_type", getIntent().getStringExtra("com.welbelix.gaian.welbelix.service.push_type"));
            } else {
                nextScreen.putExtra("com.welbelix.gaian.welbelix.service.push_type", "Home");
            }
        }
        startActivity(nextScreen);
        // Finishing removes the splash from the back stack.
        finish();
    }

    /**
     * Asks the server for the current app version. A mismatch offers the store update and stops
     * there; a match, an unsuccessful response, a failure or no network all continue through
     * commanMethod.
     */
    public void gettingVesionDetails() {
        if (UtilDeclarartions.isOnline(this)) {
            tv_errormsg.setVisibility(View.GONE);
            Log.v(TAG, UtilDeclarartions.GetAPPID(this));
            // Sends the app id with the fixed values "WELBELIX" and "android".
            Call<JsonObject> call = restfulService.getVersionDetails(UtilDeclarartions.GetAPPID(this), "WELBELIX", "android");
            if (pDailog != null) {
                pDailog.show();
            }
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    if (pDailog != null) {
                        if (pDailog.isShowing()) {
                            pDailog.dismiss();
                        }
                    }
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            // fetching response values from response object
                            JsonObject jsonObject = response.body();
                            Log.d(TAG, "response" + jsonObject);
                            // If "version" is absent, get returns null and the
                            // NullPointerException caught below ends the callback without
                            // continuing the chain.
                            int version = jsonObject.get("version").getAsInt();
                            jsonObject.get("url").getAsString();
                            // Any difference, higher or lower, shows the update button instead of
                            // continuing to commanMethod.
                            if (versionCode != version) {
                                tvVersioncode.setVisibility(View.VISIBLE);
                                btnupdate.setVisibility(View.VISIBLE);
                                btnupdate.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                        try {
                                            // Opens the store app through the market scheme and
                                            // falls back to the web page when no activity handles
                                            // it.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                    }
                                });
                            } else {
                                commanMethod();
                            }
                        } else {
                            // An unsuccessful or empty response is treated like a matching
                            // version.
                            commanMethod();
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                    if (pDailog != null) {
                        if (pDailog.isShowing()) {
                            pDailog.dismiss();
                        }
                    }
                    // A failed call also continues, so a version-server problem does not block
                    // startup.
                    commanMethod();
                    Log.e(TAG, t.toString());
                }
            });
        } else {
            // no network connectivity
            commanMethod();
        }

    }

    /**
     * Runs only after the config folder exists. With no stored language it shows the language
     * dialog; otherwise it goes straight to getBootstrap.
     */
    public void commanMethod() {
        if (config_folder == true) {
            if (sharedPreferences.getString("language", "").equalsIgnoreCase("")) {
                displayLanguagesDailog();
            } else {
                getBootstrap();
            }

        }
    }



}
