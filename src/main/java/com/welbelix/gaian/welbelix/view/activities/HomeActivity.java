/*
 * Hosts the main screen: a navigation drawer, a toolbar title and one content area where service
 * fragments are swapped in. onCreate applies the saved language, fills the drawer header from
 * SharedPreferences and hides items by user type. Each onResume reads the location and starts
 * CLUService with it. It then either asks the server for a sector when "SECTORSEL" is empty or
 * opens the fragment named by a push-type extra. The drawer, the push routing and the sector
 * dialog all set fragment_flag, which loadFlagwiseFragment turns into a fragment; loading_status
 * limits that first load to once per instance.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.InternetStatus;
import com.welbelix.gaian.welbelix.service.AppLocationService;
import com.welbelix.gaian.welbelix.service.CLUService;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.TransparentProgressDialog;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;
import com.welbelix.gaian.welbelix.view.Fragments.HomeFragment;
import com.welbelix.gaian.welbelix.view.Fragments.ListofEvents;
import com.welbelix.gaian.welbelix.view.Fragments.OSFFragment;
import com.welbelix.gaian.welbelix.view.Fragments.PFZfragment;
import com.welbelix.gaian.welbelix.view.Fragments.StormSurgeFragment;
import com.welbelix.gaian.welbelix.view.Fragments.TWAFragment;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements InternetStatus, whose onNetworkConnectionChanged here only logs the new state.
 * Several fields are declared further down, next to the methods that use them.
 */
public class HomeActivity extends AppCompatActivity implements InternetStatus {
    private ImageView imagePreview;
    private TextView userName, usermobile, logo_title;
    /**
     * Static, so it holds the "usertype" preference as read by the latest onCreate of any
     * instance; onCreate compares it case-insensitively with "Guest".
     */
    public static String user_type;
    public static String TAG = "HomeActivity";
    Retrofit retrofit;
    String selectedUserInfo;
    public SharedPreferences sharedPreferences;
    ImageView info;
    RestfulService restfulService;
    TransparentProgressDialog tDialog;
    /**
     * Raw TreeMap from sector id to name, filled by the landing-centre response in
     * displaySectorData. Because it is sorted by key, the chooser lists sectors in id order, and
     * the added "AOI" entry is placed by that same order. It is never cleared, so a second fetch
     * in the same instance adds to the earlier entries.
     */
    Map sectorMap = new TreeMap();
    /**
     * Routing code shared by the drawer, loadFragments and the sector dialog: 1 home, 2 events, 3
     * PFZ, 4 osf, 5 hwa, 6 tew, 7 storm surge, 8 Tuna. It starts at 1, so a sector chosen before
     * any other routing opens the home fragment.
     */
    int fragment_flag = 1;
    /**
     * One Bundle instance is reused for every fragment built here. Keys from earlier choices stay
     * in it, such as "lat"/"lon" after home or the last "welbelix_services" value.
     */
    Bundle bundle = new Bundle();
    /**
     * Becomes true once loadFlagwiseFragment has committed a fragment. getLocation checks it, so
     * later resumes neither reload the fragment nor repeat the user-type request.
     */
    private boolean loading_status = false;
    private AppLocationService locationService;
    /**
     * Null until getLocation sets it; displaySectorData reads it and is only called from
     * getLocation after that assignment.
     */
    LatLng currentLocation = null;
    String mPermission = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Request code handed to requestPermissions for the fine-location permission asked for in
     * onCreate.
     */
    private static final int REQUEST_CODE_PERMISSION = 2;
    String access_token;
    /**
     * Last emergencyMessages flag that gettingUserType read for the saved user type.
     */
    boolean emergencymessage = false;
    /**
     * Target size passed to UtilDeclarartions.loadingProfileImage for the drawer header picture.
     */
    ImageSize targetImage = new ImageSize(200, 200);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because displaySectorData shows and dismisses it, and that can happen from
        // the first onResume.
        tDialog = new TransparentProgressDialog(this);
        // Language Changing Module
        sharedPreferences = getApplicationContext().getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        access_token = sharedPreferences.getString("accessToken", "");


        String languageToLoad = sharedPreferences.getString("language", "");
        // The saved language becomes the JVM default locale and the base context's configuration
        // before setContentView. The inflated layout therefore resolves its strings in that
        // language; inflating first would keep the previous locale's text.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        resources = getResources();
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // change the screen layout according to the language change
        setContentView(R.layout.home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar throws IllegalStateException when the window already supplies an
        // action bar. Catching it lets onCreate go on to wire the toolbar views and the drawer.
        try {
            setSupportActionBar(toolbar);
        }catch (IllegalStateException e){
            e.printStackTrace();
        }

        // The toolbar's information icon opens the same screen as the drawer's nav_is item.
        info = (ImageView) toolbar.findViewById(R.id.information);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InformationsourceActivity();
            }
        });
        logo_title = (TextView) toolbar.findViewById(R.id.logo_title);
        UtilDeclarartions.setFont(logo_title, 1);
        // restfulService is the Retrofit interface used by displaySectorData and gettingUserType,
        // so it must exist before the first onResume.
        retrofit = UtilDeclarartions.getRetrofit(getApplicationContext());
        restfulService = retrofit.create(RestfulService.class);

        locationService = new AppLocationService(HomeActivity.this);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer. Calling syncState after
        // registering it makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        if (getSupportActionBar() != null) {
            // Shows the toolbar's navigation button, which the toggle uses as the drawer icon.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View hView = navigationView.getHeaderView(0);
        userName = (TextView) hView.findViewById(R.id.tvusename);
        usermobile = (TextView) hView.findViewById(R.id.usermobile);
        imagePreview = (ImageView) hView.findViewById(R.id.img_header_profile);

        // Kept in the field m so the gettingUserType callback can later show or hide the emergency
        // item.
        m = navigationView.getMenu();
        // Html.fromHtml turns the markup into a styled title with "beta" as a small superscript.
        m.findItem(R.id.nav_livedata).setTitle(Html.fromHtml("Live<sup><Small>beta</small></sup>"));


        try {
            user_type = sharedPreferences.getString("usertype", "");
            usermobile.setText(sharedPreferences.getString("mobile", ""));

            // Guests get a fixed picture and name and lose most account items. Removing
            // "profile_url" makes getLocation's profile image step skip guests.
            if (user_type.equalsIgnoreCase("Guest")) {
                imagePreview.setImageResource(R.mipmap.ic_sagarvani);
                userName.setText("Guest");
                m.findItem(R.id.nav_events).setVisible(false);
                m.findItem(R.id.nav_settings).setVisible(true);
                m.findItem(R.id.nav_profile).setVisible(false);
                m.findItem(R.id.nav_valunteer).setVisible(false);
                m.findItem(R.id.nav_affiliate).setVisible(false);
                m.findItem(R.id.nav_compass).setVisible(false);
                m.findItem(R.id.subscription).setVisible(false);
                m.findItem(R.id.emergency).setVisible(false);
                sharedPreferences.edit().remove("profile_url").apply();
            } else {
                // For other users the emergency item follows the value cached by an earlier
                // gettingUserType run; the request started from getLocation refreshes it later.
                if (sharedPreferences.getBoolean("emergency", false)) {
                    m.findItem(R.id.emergency).setVisible(true);
                } else {
                    m.findItem(R.id.emergency).setVisible(false);
                }
                userName.setText(sharedPreferences.getString("name", ""));
                if (!sharedPreferences.getString("profile_url", "").isEmpty()) {
                    UtilDeclarartions.loadingProfileImage(sharedPreferences.getString("profile_url", ""), imagePreview, targetImage);
                }
            }
        } catch (NullPointerException e) {
            // A null from findItem or a missing header view lands here, which skips the rest of
            // the block without ending onCreate.
            e.printStackTrace();
        }

        // Read once. changeTitle suffixes home titles with this value, so a later change to the
        // preference shows only after the activity is created again.
        selectedUserInfo = sharedPreferences.getString("inforamtionSourceService", "");
        Log.v(TAG, "selectedUserInfo:-" + selectedUserInfo);
        UtilDeclarartions.setFont(userName, 1);
        UtilDeclarartions.setFont(usermobile, 1);
        // Sets a TypefaceSpan over the full length of every item title and of each item one
        // submenu level down; these two loops do not reach deeper submenus.
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            SpannableString s1 = new SpannableString(mi.getTitle());
            Log.v("titles", "" + s1);
            s1.setSpan(new TypefaceSpan("fonts/RegencieLight.ttf"), 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mi.setTitle(s1);
            SubMenu subMenu = mi.getSubMenu();

            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    SpannableString s = new SpannableString(subMenuItem.getTitle());
                    Log.v("titles", "" + s);
                    s.setSpan(new TypefaceSpan("fonts/RegencieLight.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    subMenuItem.setTitle(s);
                }
            }
        }

        // Runs on each drawer tap. No item acts unless location is enabled: otherwise the drawer
        // closes, the settings alert appears, and even logout or settings do nothing.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int item_id = item.getItemId();
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                Log.v(TAG, "isLocation:-" + AppLocationService.isLocationEnabled(HomeActivity.this));
                if (!AppLocationService.isLocationEnabled(HomeActivity.this)) {
                    drawer.closeDrawer(GravityCompat.START);
                    locationService.showSettingsAlert();
                } else {
                    // Stays null for items that start an activity or show a dialog, so those items
                    // also reach the error log below.
                    Fragment fragment = null;
                    Log.v(TAG, "itemID:-" + item_id);
                    switch (item_id) {
                        case R.id.nav_home:
                            // Each fragment item stores its code in fragment_flag, so a later
                            // sector-dialog submit reopens the same choice.
                            fragment_flag = 1;
                            // Takes the newest fix the service knows; with none yet the map opens
                            // at 0,0, as loadFlagwiseFragment does.
                            locationService.getLocation();
                            fragment = new HomeFragment();
                            bundle.putDouble("lat", locationService.getLatitude());
                            bundle.putDouble("lon", locationService.getLongitude());
                            fragment.setArguments(bundle);
                            changeTitle("Sagar Vani", true);
                            break;

                        case R.id.nav_is:
                            InformationsourceActivity();
                            break;

                        // Events gets no arguments from the shared bundle.
                        case R.id.nav_events:
                            fragment_flag = 2;
                            fragment = new ListofEvents();
                            changeTitle("Events", false);
                            break;
                        case R.id.nav_livedata:
                            // Live data opens WebviewActivity and leaves the current fragment in
                            // place.
                            Intent livescreen = new Intent(getApplicationContext(), WebviewActivity.class);
                            startActivity(livescreen);
                            break;

                        // PFZ and Tuna both use PFZfragment. They differ only in the
                        // "welbelix_services" value, "PFZ" or "Tuna", and in their flags, 3 and 8.
                        case R.id.nav_fishery:
                            changeTitle("PFZ", false);
                            bundle.putString("welbelix_services", "PFZ");
                            fragment_flag = 3;
                            fragment = new PFZfragment();
                            fragment.setArguments(bundle);
                            break;
                        case R.id.nav_tuna:
                            bundle.putString("welbelix_services", "Tuna");
                            changeTitle("Tuna PFZ", false);
                            fragment_flag = 8;
                            fragment = new PFZfragment();
                            fragment.setArguments(bundle);
                            break;

                        case R.id.nav_osf:
                            changeTitle(getApplicationContext().getResources().getString(R.string.osf), false);
                            bundle.putString("welbelix_services", "osf");
                            fragment_flag = 4;
                            fragment = new OSFFragment();
                            fragment.setArguments(bundle);
                            break;
                        case R.id.nav_hwa:
                            changeTitle(getApplicationContext().getResources().getString(R.string.hwa), false);
                            bundle.putString("welbelix_services", "hwa");
                            fragment_flag = 5;
                            fragment = new OSFFragment();
                            fragment.setArguments(bundle);
                            break;
                        case R.id.nav_tew:
                            changeTitle(getResources().getString(R.string.tew), false);
                            // Here the service value is the localized tew string, unlike the
                            // literal values used by the osf and hwa items.
                            bundle.putString("welbelix_services", getResources().getString(R.string.tew));
                            fragment_flag = 6;
                            fragment = new TWAFragment();
                            fragment.setArguments(bundle);
                            break;
                        case R.id.nav_ss:
                            changeTitle("Storm Surge", false);
                            bundle.putString("welbelix_services", getResources().getString(R.string.stromsurge));
                            fragment_flag = 7;
                            fragment = new StormSurgeFragment();
                            fragment.setArguments(bundle);
                            break;

                        // Calling finish after startActivity removes this instance, so leaving
                        // settings does not return to it.
                        case R.id.nav_settings:
                            Intent settings = new Intent(getApplicationContext(), SettingsActivity.class);
                            startActivity(settings);
                            finish();
                            break;

                        case R.id.nav_profile:
                            Intent prof = new Intent(getApplicationContext(), ProfileActivity.class);
                            startActivity(prof);
                            break;

                        case R.id.nav_valunteer:
                            Intent volunteer = new Intent(getApplicationContext(), VolunteerActivity.class);
                            startActivity(volunteer);
                            break;

                        case R.id.nav_affiliate:
                            Intent affliate = new Intent(getApplicationContext(), AffiliateActivity.class);
                            startActivity(affliate);
                            break;

                        case R.id.nav_compass:
                            Intent compass_activity = new Intent(getApplicationContext(), CompassFragment.class);
                            startActivity(compass_activity);
                            break;

                        case R.id.subscription:
                            Intent subscription = new Intent(getApplicationContext(), AdminSubscriptionActivity.class);
                            startActivity(subscription);
                            break;

                        case R.id.emergency:
                            Intent emergencyIntent = new Intent(getApplicationContext(), EmergencyMessagesActivity.class);
                            startActivity(emergencyIntent);
                            break;
                        // Opens the logout confirmation dialog built by DisplayVolunteer.
                        case R.id.nav_logout:
                            DisplayVolunteer();
                            break;

                    }
                    drawer.closeDrawer(GravityCompat.START);
                    // Each replace swaps the content without addToBackStack. Back is therefore not
                    // consumed by fragments and goes to onBackPressed's drawer or exit handling.
                    if (fragment != null) {
                        // getFragmentManager works with android.app.Fragment, the base type of the
                        // fragments created here.
                        FragmentManager fragmentManager = HomeActivity.this.getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.activity_main_content_fragment, fragment).commit();
                    } else {
                        Log.e("ShapeFileViewer", "Error in creating fragment");
                    }
                }
                return true;
            }
        });
        try {
            // Asked on every creation while the permission is not granted. The answer arrives
            // asynchronously, so onCreate does not wait for it.
            if (ActivityCompat.checkSelfPermission(this, mPermission)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{mPermission},
                        REQUEST_CODE_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Drawer menu, assigned in onCreate and read there and by the gettingUserType callback.
     */
    Menu m;

    /**
     * Back first closes an open drawer; only when the drawer is closed does the exit dialog
     * appear, built anew on each press.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            dialogexit = new Dialog(this);
            dialogexit.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogexit.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogexit.setContentView(R.layout.dialog_exit);
            tv_dialog_exit_confirm = (TextView) dialogexit.findViewById(R.id.tv_dialog_exit_confirm);
            tv_dialog_exit_cancel = (TextView) dialogexit.findViewById(R.id.tv_dialog_exit_cancel);
            tv_dialog_exit_subtitle = (TextView) dialogexit.findViewById(R.id.tv_exit_subtitle);
            tv_dialog_exit_title = (TextView) dialogexit.findViewById(R.id.tv_exit_title);
            UtilDeclarartions.setFont(tv_dialog_exit_cancel, 1);
            UtilDeclarartions.setFont(tv_dialog_exit_confirm, 1);
            UtilDeclarartions.setFont(tv_dialog_exit_title, 3);
            UtilDeclarartions.setFont(tv_dialog_exit_subtitle, 1);
            dialogexit.show();
            tv_dialog_exit_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogexit.dismiss();
                }
            });
            tv_dialog_exit_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogexit.dismiss();
                    // Confirming ends the whole process, not just this activity, so any other
                    // activity or started service in the process stops with it.
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            });
        }
    }

    @Override
    public void onResume() {
        // commit writes "activity" synchronously before the location work, recording this screen
        // under that key.
        sharedPreferences.edit().putString("activity", TAG).commit();
        // Runs before super.onResume, on every resume including the first one after onCreate.
        OnResumeContent();
        super.onResume();
        Log.v(TAG, "resume");
    }

    /**
     * Set by any radio button click in the sector dialog; submit refuses to close until it is
     * true. It is never reset, so a second dialog in the same instance accepts submit at once.
     */
    private boolean check;
    Dialog dialogAffilate_volunteer;
    private TextView tv_dialog_exit_confirm, tv_dialog_exit_cancel, tv_dialog_exit_title, tv_dialog_exit_subtitle;
    /**
     * groupDialog holds the sector chooser so its submit listener can dismiss it.
     */
    Dialog dialogexit, groupDialog;
    private TextView logout_title, logout_yes, logout_no;


    /**
     * Chooses between using the location now, prompting for settings, or retrying. Locationstatus
     * makes the settings alert appear only once per activity instance. Later resumes take the
     * location when canGetLocation is true, and otherwise leave it to the next resume.
     */
    private void OnResumeContent() {
        locationService.getLocation();
        // A latitude of exactly 0 counts as no fix, even when canGetLocation is true.
        if (locationService.canGetLocation() && locationService.getLatitude() != 0) {
            Log.v(TAG, "location1");
            getLocation();
        } else {
            Log.v(TAG, "location2");
            if (Locationstatus == false) {
                Locationstatus = true;
                locationService.showSettingsAlert();
            } else {
                Log.v(TAG, "location3");
                locationService.getLocation();
                if (locationService.canGetLocation()) {
                    getLocation();
                }
            }
        }
    }

    private void getLocation() {
        // With no fix yet, waits 2 seconds on the calling thread, which is the main thread when
        // reached from onResume. It then reads whatever coordinates the service holds, 0 included.
        if (locationService.getLatitude() == 0) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        // Set before the CLUService extras and displaySectorData read it.
        currentLocation = new LatLng(locationService.getLatitude(), locationService.getLongitude());
        Log.v(TAG, "LatLong" + locationService.getLatitude() + "/" + locationService.getLongitude());

        //CLU Service
        if (UtilDeclarartions.isOnline(this) && !usermobile.getText().toString().equals("")) {
            // Reached only when online and the header shows a mobile number. Latitude and
            // longitude travel as strings; for example, 12.5 becomes "12.5".
            Log.v(TAG, "CLUService");
            Intent cluservice_intent = new Intent(getApplicationContext(), CLUService.class);
            cluservice_intent.putExtra(CLUService.EXT_APPID, UtilDeclarartions.GetAPPID(this));
            cluservice_intent.putExtra(CLUService.EXT_MOBILE, usermobile.getText().toString());
            cluservice_intent.putExtra(CLUService.EXT_LAT, String.valueOf(currentLocation.latitude));
            cluservice_intent.putExtra(CLUService.EXT_LNG, String.valueOf(currentLocation.longitude));
            HomeActivity.this.startService(cluservice_intent);

        }

        // With no stored sector, displaySectorData fetches one, loads the fragment itself and
        // calls gettingUserType on its own. With a sector already stored, the user-type request
        // and the first fragment load happen once per instance.
        if (sharedPreferences.getString("SECTORSEL", "").isEmpty()) {
            displaySectorData();
        } else {
            if (!loading_status) {
                gettingUserType();
                loadFragments();
            }
        }

        // Skipped when "profile_url" is empty, which includes guests because onCreate removed it.
        // Otherwise the picture is reloaded on every resume.
        if (!sharedPreferences.getString("profile_url", "").equals("Guest")) {
            if (!sharedPreferences.getString("profile_url", "").isEmpty()) {
                UtilDeclarartions.loadingProfileImage(sharedPreferences.getString("profile_url", ""), imagePreview, targetImage);
            }
        }
    }

    /**
     * Maps the push_type extra of the launching intent to fragment_flag and loads that fragment;
     * without the extra it opens home.
     */
    private void loadFragments() {
        try {
            String pushType = "Home";
            try {
                // The extra stays on the activity's intent, but loading_status keeps this method
                // from running again in the same instance.
                if (getIntent().getStringExtra("com.welbelix.gaian.welbelix.service.push_type") != null) {
                    pushType = getIntent().getStringExtra("com.welbelix.gaian.welbelix.service.push_type");
                }
                Log.v(TAG, "click action" + pushType);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }


            Log.v(TAG, "s" + pushType);
            // Example: push_type "OSF_HW" sets 5, which gives the hwa service in OSFFragment; an
            // unknown value falls to default and gives 1.
            switch (pushType) {
                case "Home":
                    fragment_flag = 1;
                    break;
                case "PFZ":
                    fragment_flag = 3;
                    break;
                case "TUNA":
                    fragment_flag = 8;
                    break;
                case "OSF_FLC":
                    fragment_flag = 4;
                    break;
                case "OSF_HW":
                    fragment_flag = 5;
                    break;
                case "TEW":
                    fragment_flag = 6;
                    break;
                case "OSF_SS":
                    fragment_flag = 7;
                    break;
                case "EVENT":
                    fragment_flag = 2;
                    break;
                // ADD_FAMILY opens FamilyListActivity without changing fragment_flag. The fragment
                // loaded behind it is whatever the flag already held, which is 1 on a fresh
                // instance.
                case "ADD_FAMILY":
                    Intent familyActivity = new Intent(getApplicationContext(), FamilyListActivity.class);
                    startActivity(familyActivity);
                    break;
                default:
                    fragment_flag = 1;
                    break;
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        loadFlagwiseFragment(fragment_flag);
    }

    /**
     * Builds the fragment for a code from 1 to 8, replaces the content with it and marks loading
     * done. Code 2 does not attach the shared bundle as arguments.
     */
    public void loadFlagwiseFragment(int value) {
        Fragment fragment = null;
        switch (value) {
            case 1:
                // Home's title gets the selectedUserInfo suffix through changeTitle's true flag,
                // and the current coordinates go into the shared bundle.
                changeTitle("Sagar Vani ", true);
                fragment = new HomeFragment();
                bundle.putDouble("lat", locationService.getLatitude());
                bundle.putDouble("lon", locationService.getLongitude());
                fragment.setArguments(bundle);
                break;

            case 2:
                changeTitle("Events", false);
                fragment = new ListofEvents();
                break;
            case 3:
                changeTitle("PFZ", false);
                bundle.putString("welbelix_services", "PFZ");
                // Cases 3 to 7 also store their code in fragment_flag, so a later dialog submit
                // reloads the same service.
                fragment_flag = 3;
                fragment = new PFZfragment();
                fragment.setArguments(bundle);
                break;
            case 4:
                changeTitle(getApplicationContext().getResources().getString(R.string.osf), false);
                bundle.putString("welbelix_services", "osf");
                fragment_flag = 4;
                fragment = new OSFFragment();
                fragment.setArguments(bundle);
                break;
            case 5:
                changeTitle(getApplicationContext().getResources().getString(R.string.hwa), false);
                bundle.putString("welbelix_services", "hwa");
                fragment_flag = 5;
                fragment = new OSFFragment();
                fragment.setArguments(bundle);
                break;
            case 6:
                changeTitle(getApplicationContext().getResources().getString(R.string.tew), false);
                bundle.putString("welbelix_services", getResources().getString(R.string.tew));
                fragment_flag = 6;
                fragment = new TWAFragment();
                fragment.setArguments(bundle);
                break;
            case 7:
                changeTitle(getApplicationContext().getResources().getString(R.string.stromsurge), false);
                bundle.putString("welbelix_services", getResources().getString(R.string.stromsurge));
                fragment_flag = 7;
                fragment = new StormSurgeFragment();
                fragment.setArguments(bundle);
                break;
            case 8:
                // Tuna shares PFZfragment with case 3; only the "Tuna" service value tells them
                // apart.
                bundle.putString("welbelix_services", "Tuna");
                changeTitle("Tuna PFZ", false);
                fragment = new PFZfragment();
                fragment.setArguments(bundle);
                break;
        }
        // No back stack entry is added; the new fragment replaces whatever the container held.
        FragmentManager fragmentManager = HomeActivity.this.getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.activity_main_content_fragment, fragment).commit();
        // Set right after commit is scheduled; getLocation checks this flag, not the transaction
        // itself.
        loading_status = true;
    }

    /**
     * Shows the logout confirmation. Yes clears the stored sector, the user type and the
     * per-service time keys, then opens LoginBoardScreen. Language, mobile, name and profile_url
     * stay stored.
     */
    public void DisplayVolunteer() {
        dialogAffilate_volunteer = new Dialog(this);
        dialogAffilate_volunteer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAffilate_volunteer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAffilate_volunteer.setContentView(R.layout.dialog_logout);
        logout_title = (TextView) dialogAffilate_volunteer.findViewById(R.id.logout_title);
        logout_no = (TextView) dialogAffilate_volunteer.findViewById(R.id.tv_dialog_no);
        logout_yes = (TextView) dialogAffilate_volunteer.findViewById(R.id.tv_dialog_yes);
        UtilDeclarartions.setFont(logout_no, 1);
        UtilDeclarartions.setFont(logout_yes, 1);
        UtilDeclarartions.setFont(logout_title, 1);

        logout_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAffilate_volunteer.dismiss();
            }
        });
        logout_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAffilate_volunteer.dismiss();

                Intent BacktoLogin = new Intent(getApplicationContext(), LoginBoardScreen.class);
                // With CLEAR_TOP, an existing LoginBoardScreen in the task is brought forward and
                // the activities above it are removed.
                BacktoLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BacktoLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // With "SECTORSEL" gone, the next HomeActivity asks for a sector again through
                // displaySectorData.
                editor.remove("SECTORSEL");
                editor.remove("usertype");
                editor.remove("pfztime");
                editor.remove("tunatime");
                editor.remove("osftime");
                editor.remove("hwatime");
                editor.remove("tewtime");
                editor.remove("sstime");
                // The login screen opens only if commit reports the removals as written; this
                // activity finishes either way.
                if (editor.commit()) {
                    startActivity(BacktoLogin);
                }
                finish();
            }
        });
        dialogAffilate_volunteer.show();
    }


    // Start Information source
    void InformationsourceActivity() {
        Intent infoscreen = new Intent(getApplicationContext(), InformationSource.class);
        startActivity(infoscreen);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * With flag true, appends selectedUserInfo after a dash: "Tuna" gives text plus "-TunaPFZ",
     * "OSF_FLC" gives "-OSF", and any other value such as "PFZ" gives "-PFZ". With flag false the
     * text is shown as given.
     */
    public void changeTitle(String text, boolean flag) {
        if (flag) {
            if (selectedUserInfo.equals("Tuna")) {
                logo_title.setText(text + "-" + selectedUserInfo + "PFZ");

            } else if (selectedUserInfo.equals("OSF_FLC")) {
                logo_title.setText(text + "-OSF");
            } else {
                logo_title.setText(text + "-" + selectedUserInfo);
            }
        } else {
            logo_title.setText(text);
        }
    }

    private BroadcastReceiver broadcastReceiver;


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Log.v(TAG, "Connected:-" + isConnected);
    }

    /**
     * Overwritten on each loop pass in displaySectorsDailog. Every button keeps its own id in its
     * tag, which the click listener reads instead.
     */
    String sectorKey, sectorName;

    /**
     * Assigned in onCreate before the configuration is updated.
     */
    public Resources resources;

    /**
     * Shows progress and asks getSector for the current coordinates. One result with errCode 0 is
     * stored as the sector, and the fragment loads. No result, several results or a nonzero
     * errCode set sectorstatus and fetch the full landing-centre list for the chooser dialog.
     * Offline, only a toast appears.
     */
    private void displaySectorData() {
        if (tDialog != null && !tDialog.isShowing()) {
            tDialog.show();
        }
        if (UtilDeclarartions.isOnline(this)) {
            Call<JsonObject> call = restfulService.getSector(UtilDeclarartions.GetAPPID(this), String.valueOf(currentLocation.latitude), String.valueOf(currentLocation.longitude));
            Log.d(TAG, "sector reqiest" + call.request().toString());
            // Retrofit on Android delivers these callbacks on the main thread, so they can touch
            // views and dialogs directly.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {


                    if (response.body() != null) {

                        JsonObject jsonObject = response.body();
                        Log.v(TAG, "latlong jsonObject" + jsonObject);
                        int errorCode = jsonObject.get("errCode").getAsInt();
                        Log.v(TAG, "errorCode" + errorCode);
                        if (errorCode == 0) {
                            JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                            // Example: data [{"id":"X"}] stores "X"; data with two entries, or
                            // with none, goes to the list request below.
                            if (jsonArray.size() == 1) {
                                String id = jsonArray.get(0).getAsJsonObject().get("id").getAsString();
                                sharedPreferences.edit().putString("SECTORSEL", id).commit();
                                if (tDialog != null && tDialog.isShowing()) {
                                    tDialog.dismiss();
                                }
                                loadFlagwiseFragment(fragment_flag);
                            } else {

                                // sectorstatus is never reset, so once set it stays true for this
                                // instance.
                                sectorstatus = true;

                            }
                        } else {
                            sectorstatus = true;
                        }

                        if (sectorstatus) {
                            // Only the app id is sent here, not the coordinates.
                            Call<JsonObject> sectorcall = restfulService.getLandingSenters(UtilDeclarartions.GetAPPID(HomeActivity.this));
                            sectorcall.enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                                    if (response.body() != null) {
                                        JsonObject jsonObject = response.body();
                                        Log.v(TAG, "SectorjsonObject" + jsonObject);
                                        int errorCode = jsonObject.get("errCode").getAsInt();
                                        Log.v(TAG, "errorCode" + errorCode);
                                        if (errorCode == 0) {
                                            if (tDialog != null && tDialog.isShowing()) {
                                                tDialog.dismiss();
                                            }

                                            JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                                            for (int i = 0; i < jsonArray.size(); i++) {
                                                JsonObject jsonObjectzones = jsonArray.get(i).getAsJsonObject();
                                                // Each entry maps id to name; a repeated id keeps
                                                // the last name.
                                                sectorMap.put(jsonObjectzones.get("id").getAsString(), jsonObjectzones.get("name").getAsString());
                                            }
                                            // Adds a fixed "AOI" entry so the chooser always
                                            // offers "All India" alongside the returned sectors.
                                            sectorMap.put("AOI", "All India");
                                            Log.v(TAG, "temp:-" + sectorMap);
                                            if (sectorMap.size() > 0) {
                                                // Shows the chooser; the fragment loads later, from
                                                // its submit button.
                                                displaySectorsDailog(sectorMap);
                                            }
                                            if (tDialog != null && tDialog.isShowing()) {
                                                tDialog.dismiss();
                                            }
                                        } else {
                                            Toast.makeText(HomeActivity.this, "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                    if (tDialog != null && tDialog.isShowing()) {
                                        tDialog.dismiss();
                                    }
                                    Toast.makeText(HomeActivity.this, "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (tDialog.isShowing() && tDialog != null) {
                        tDialog.dismiss();
                    }

                    Toast.makeText(HomeActivity.this, "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                    Log.e(TAG, t.toString());
                }
            });
        } else {
            if (tDialog.isShowing() && tDialog != null) {
                tDialog.dismiss();
            }

            Toast.makeText(HomeActivity.this, "Network not available", Toast.LENGTH_LONG).show();
        }
        // enqueue returns at once, so this user-type request starts before either sector callback
        // has run. It also runs when offline, where it shows a second network toast.
        gettingUserType();
    }

    /**
     * Builds one radio button per map entry, in the map's iteration order, inside a dialog that
     * cannot be cancelled, so submit is its only way out.
     */
    public void displaySectorsDailog(Map sectors) {
        groupDialog = new Dialog(this);
        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDialog.setContentView(R.layout.dailogsectorcustem);
        RadioGroup radioGroup = (RadioGroup) groupDialog.findViewById(R.id.sectorgroup);
        TextView submit = (TextView) groupDialog.findViewById(R.id.tv_lang_submit);
        groupDialog.setCancelable(false);
        Resources r = getApplicationContext().getResources();
        int px = Math.round(30 * ((r.getDisplayMetrics().xdpi) / DisplayMetrics.DENSITY_DEFAULT));
        Log.d("HEIGHT VALUE", "" + px);

        //radio button dynamic
        Set<Map.Entry<String, String>> set = sectors.entrySet();
        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(set);
        for (Map.Entry<String, String> entry : list) {
            // Height starts at 50 px but is replaced below by the radio_bw_space dimension; weight
            // 1 shares leftover space in the group.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    50,
                    1);
            params.height = (int) getResources().getDimension(R.dimen.radio_bw_space);
            // Declared final so the click listener can read this button's own tag and text.
            final RadioButton rbn = new RadioButton(this);
            rbn.setButtonDrawable(R.drawable.custom_radiobutton);
            radioGroup.addView(rbn);
            rbn.setLayoutParams(params);
            sectorKey = entry.getKey();
            sectorName = entry.getValue();
            rbn.setButtonDrawable(R.drawable.custom_radiobutton);
            rbn.setLayoutParams(params);
            rbn.setText(sectorName);
            rbn.setTag(sectorKey);
            rbn.setTag(sectorKey);

            rbn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The choice is committed to "SECTORSEL" and "sectorname" on click, before
                    // submit; submit only checks that some button was clicked.
                    String secKey = rbn.getTag().toString();
                    sharedPreferences.edit().putString("sectorname", rbn.getText().toString()).commit();
                    check = true;
                    sharedPreferences.edit().putString("SECTORSEL", secKey).commit();
                    Log.d(TAG, "sectorputting" + sharedPreferences.getString("SECTORSEL", ""));
                }
            });

        }


        groupDialog.show();
        groupDialog.getWindow().setGravity(Gravity.CENTER);
        groupDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check) {
                    Toast.makeText(HomeActivity.this, "Please select any one", Toast.LENGTH_SHORT).show();
                } else {

                    groupDialog.dismiss();
                    // Loads whatever fragment_flag holds, which is 1 unless the drawer or the push
                    // routing changed it.
                    loadFlagwiseFragment(fragment_flag);
                }
            }
        });
    }

    /**
     * Set when the sector request cannot settle on one sector; it triggers the landing-centre list
     * request.
     */
    boolean sectorstatus = false;
    /**
     * Stays false until OnResumeContent has shown the settings alert once.
     */
    boolean Locationstatus = false;

    /**
     * Finds the server's user type that matches the saved "usertype", ignoring case. It caches
     * that type's emergencyMessages flag under "emergency" and shows or hides the emergency item
     * to match. No match, or a nonzero errCode, leaves both unchanged.
     */
    public void gettingUserType() {
        if (UtilDeclarartions.isOnline(this)) {
            Call<JsonObject> call = restfulService.getUserType(UtilDeclarartions.GetAPPID(this));
            Log.d(TAG, "sector request" + call.request().toString());
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.body() != null) {

                        Log.v(TAG, "response" + String.valueOf(response.body()));
                        JsonObject jsonObject = response.body();
                        Log.v(TAG, "jsonObject" + jsonObject);
                        int errorCode = jsonObject.get("errCode").getAsInt();
                        Log.v(TAG, "errorCode" + errorCode);

                        if (errorCode == 0) {

                            JsonArray jsonArray = jsonObject.getAsJsonObject("data").getAsJsonArray("userTypes");

                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject jsonObjectType = jsonArray.get(i).getAsJsonObject();
                                String userType = jsonObjectType.get("userType").getAsString();

                                Log.v(TAG, "Usertype #" + userType);
                                // Runs for guests too, so a matching Guest entry decides the
                                // emergency item's visibility after onCreate hid it. With
                                // duplicate matches the last one wins.
                                if (sharedPreferences.getString("usertype", "").equalsIgnoreCase(userType)) {
                                    Log.d(TAG, "jsonobj...." + jsonObjectType);
                                    emergencymessage = jsonObjectType.get("emergencyMessages").getAsBoolean();
                                    Log.d(TAG, "emergencymessage...." + emergencymessage);
                                    // Cached so the next onCreate can set the item's visibility
                                    // before this request answers.
                                    sharedPreferences.edit().putBoolean("emergency", emergencymessage).commit();
                                    if (emergencymessage) {
                                        m.findItem(R.id.emergency).setVisible(true);
                                    } else {
                                        m.findItem(R.id.emergency).setVisible(false);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                    Toast.makeText(HomeActivity.this, "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                    Log.e(TAG, t.toString());
                }
            });
        } else {
            Toast.makeText(HomeActivity.this, "Network not available", Toast.LENGTH_LONG).show();
        }
    }
}
