/*
 * Shows forecast details for landing centres on an osmdroid map in one of two modes, "osf" or
 * "hwa", chosen by the fragment's "welbelix_services" argument. onCreateView builds the views and
 * centres the map on the device location. It then registers a broadcast receiver for the
 * "com.gaian.welbelix.OSF_UPDATE" action and starts OSFService with the sector, level flag and
 * last fetch time read from shared preferences. The service reports progress through
 * DownloadResultReceiver to onReceiveResult, while "land" broadcasts make the fragment draw
 * landing-centre markers and fill infoMap, keyed by centre name. Tapping a marker sets
 * selected_lc, and getMarkerInfo fills the info panel from the entry that matches the chosen time
 * and distance; in hwa mode each marker also gets a colour code from wave-height thresholds.
 */
package com.welbelix.gaian.welbelix.view.Fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.AppPreferences;
import com.welbelix.gaian.welbelix.controller.DownloadResultReceiver;
import com.welbelix.gaian.welbelix.controller.LandingInfoUpdater;
import com.welbelix.gaian.welbelix.model.LandingCentre;
import com.welbelix.gaian.welbelix.model.OSFModel;
import com.welbelix.gaian.welbelix.model.OsfInfoUpdate;
import com.welbelix.gaian.welbelix.service.AppLocationService;
import com.welbelix.gaian.welbelix.service.OSFService;
import com.welbelix.gaian.welbelix.utils.TransparentProgressDialog;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;
import com.welbelix.gaian.welbelix.view.activities.HomeActivity;
import com.welbelix.gaian.welbelix.view.activities.WebviewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * Project Name: WELBELIX
 * Package Name: com.welbelix.gaian.welbelix.view.Fragments.OSFFragment
 * <p>
 * FRAGMENT to fetch details corresponding to OSF and HWA services and to display those details.
 * <p>
 * Fetch the data based on user-selected services, load data to Open StreetMap and show details onto dashboard.
 */
public class OSFFragment extends Fragment implements DownloadResultReceiver.Receiver {


    /**
     * Tag used by every log call in this fragment.
     */
    private String TAG = "OSFFragMentNew";

    /**
     * The hosting activity, cast in onCreate. All Context, resource, service and receiver calls go
     * through it, so the fragment must be attached to a HomeActivity or that cast throws
     * ClassCastException.
     */
    private HomeActivity parent;
    private View rootView;


    private MapController mMapController;
    private MapView mMapView;
    private GeoPoint geoPoint;
    private DownloadResultReceiver mReceiver;
    private GetOSFDataReceiver getOSFDataReceiver;
    private Marker marker;

    private RadioGroup timegroup;
    private LatLng current_latlng;
    /**
     * Text of the checked time radio button, compared with each info entry's "time" field in
     * getMarkerInfo; it starts as "05:30" in onCreateView.
     */
    private String selected_time;
    /**
     * Either "osf" or "hwa" from the fragment arguments. It picks the visible layouts, the
     * preference key for the last fetch time, and how markers are coloured.
     */
    private String services_type;
    /**
     * Title of the last tapped marker, which is the centre name and the key into infoMap; it is
     * null until a marker is tapped.
     */
    private String selected_lc;
    private LinearLayout inf_layout;
    private   TextView wave, wind, current, sst, twenty, fifty, hundred, date_txt, tvhwa_msg;
    private ImageView hwa_legend;
    private LinearLayout llOSF, lt_osf;
    /**
     * Set once the service reports STATUS_FINISHED, so a later STATUS_ERROR no longer shows the
     * "data not available" text.
     */
    private boolean finised = false;
    /**
     * Index into an info entry's "data" array: 0 for the twenty view, 1 for fifty, 2 for hundred.
     */
    private int kms_flag = 0;
    /**
     * Set from the time radio group: 0, 1, 2 or 3 for 05:30, 11:30, 17:30 and 23:30.
     */
    private int time_flag = 0;
    private TransparentProgressDialog tDialog;

    /**
     * Centre name to that centre's "info" array, or to null when no forecast matched its id.
     * Filled by loadLandingCentres; a second centre with the same name replaces the first entry.
     */
    Map<String, JsonArray> infoMap = new HashMap<String, JsonArray>();

    private TextView tv_forcast;
    private SharedPreferences sharedPreferences;
    private TextView tvforecastam;

    private AppLocationService appLocationService;
    private LinearLayout lt_hwa;
    /**
     * Colour codes of hwa markers, appended on every hwa load and never cleared; the values follow
     * the color_position legend further down.
     */
    private List<Integer> sparse_marker = new ArrayList<Integer>();
    List<String> indexes = new ArrayList<String>();

    /**
     * Caches the activity here because onCreateView, initializeUI and the receivers all use
     * parent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parent = (HomeActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with arguments holding this key. Later code calls equals on
        // the value with no null check, so a missing value makes those calls throw.
        services_type = getArguments().getString("welbelix_services");

        Log.v(TAG, services_type);
        rootView = inflater.inflate(R.layout.osf_fragment, container, false);

        appLocationService = new AppLocationService(parent);

        // The Handler is made on the thread running onCreateView, the main thread, so
        // onReceiveResult runs there and may change views.
        mReceiver = new DownloadResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        // The default slot before the user picks a time; it has to be set before the radio
        // listener in initializeUI can read it.
        selected_time = "05:30";
        // initializeUI has to run first: it loads sharedPreferences, which startServiceForData
        // reads at once.
        initializeUI();
        startServiceForData();


        return rootView;
    }


    /**
     * Registers the update receiver, then starts OSFService with the extras it needs: sector,
     * level flag, last fetch time, result receiver, screen type and service type.
     */
    private void startServiceForData() {

        // When the view is made again, the previous receiver is unregistered first, so only one is
        // ever registered.
        if (getOSFDataReceiver != null) {
            parent.unregisterReceiver(getOSFDataReceiver);
        }
        getOSFDataReceiver = new GetOSFDataReceiver();
        IntentFilter intentFilter_update = new IntentFilter("com.gaian.welbelix.OSF_UPDATE");
        intentFilter_update.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on the activity and unregistered in onDestroy, or above when the view is
        // made again. The calls must stay paired, or the activity keeps the receiver after the
        // fragment is gone. Other apps' broadcasts don't reach it.
        UtilDeclarartions.registerAppReceiver(parent, getOSFDataReceiver, intentFilter_update);

        Intent intentMyIntentService = new Intent(parent, OSFService.class);


        Log.d(TAG, "sector" + sharedPreferences.getString("SECTORSEL", ""));
        // Both branches pass the stored sector; only the value "AOI" sets the level flag to true.
        // Any other value, including the empty default, sends false.
        if (sharedPreferences.getString("SECTORSEL", "").equals("AOI")) {

            intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.sector", sharedPreferences.getString("SECTORSEL", ""));
            intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.level", true);

        } else {
            intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.sector", sharedPreferences.getString("SECTORSEL", ""));
            intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.level", false);

        }
        // "Time" is the timestamp GetOSFDataReceiver stored when the last date broadcast came in,
        // or 0 if none was stored. "osf" reads osftime and any other service type reads hwatime.
        if (services_type.equals("osf")) {
            if (Long.valueOf(sharedPreferences.getLong("osftime", 0)) == null) {
                intentMyIntentService.putExtra("Time", 0);
            } else {
                intentMyIntentService.putExtra("Time", sharedPreferences.getLong("osftime", 0));
            }
        } else {
            if (Long.valueOf(sharedPreferences.getLong("hwatime", 0)) == null) {
                intentMyIntentService.putExtra("Time", 0);
            } else {
                intentMyIntentService.putExtra("Time", sharedPreferences.getLong("hwatime", 0));
            }

        }
        // Passing the result receiver lets the service send STATUS_RUNNING, STATUS_FINISHED and
        // STATUS_ERROR back to onReceiveResult.
        intentMyIntentService.putExtra("receiver", mReceiver);
        intentMyIntentService.putExtra("screenType", "OSF");

        intentMyIntentService.putExtra("welbelix_services", services_type);

        parent.startService(intentMyIntentService);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in startServiceForData.
        parent.unregisterReceiver(getOSFDataReceiver);
    }

    /**
     * Binds the views, loads the preferences used by startServiceForData, sets up the map and
     * location marker, and installs every touch and click listener.
     */
    private void initializeUI() {
        tDialog = new TransparentProgressDialog(parent);
        sharedPreferences = parent.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);

        mMapView = (MapView) rootView.findViewById(R.id.osf_mapView);
        String[] urlArray = {UtilDeclarartions.getOsmURL(parent)};
        // Tiles come from the URL returned by UtilDeclarartions, for zoom levels 0 to 25, as
        // 256-pixel .png images.
        mMapView.setTileSource(new XYTileSource("ArcGisOnline", 0, 25, 256, ".png", urlArray));
        timegroup = (RadioGroup) rootView.findViewById(R.id.time_group);
        inf_layout = (LinearLayout) rootView.findViewById(R.id.info_layout);
        wave = (TextView) rootView.findViewById(R.id.wave_value);
        wind = (TextView) rootView.findViewById(R.id.wind_value);
        hwa_legend = (ImageView) rootView.findViewById(R.id.hwa_legend);
        current = (TextView) rootView.findViewById(R.id.current_value);
        sst = (TextView) rootView.findViewById(R.id.sst_value);
        twenty = (TextView) rootView.findViewById(R.id.twentykms);
        hundred = (TextView) rootView.findViewById(R.id.hundredkms);
        fifty = (TextView) rootView.findViewById(R.id.fiftykms);
        lt_osf = (LinearLayout) rootView.findViewById(R.id.ltosf);
        lt_hwa = (LinearLayout) rootView.findViewById(R.id.lthwa);

        llOSF = (LinearLayout) rootView.findViewById(R.id.llOSF);
        tv_forcast = (TextView) rootView.findViewById(R.id.tv_forcastDate);
        date_txt = (TextView) rootView.findViewById(R.id.date_txt);
        tvforecastam = (TextView) rootView.findViewById(R.id.tvforecastanimations);
        tvhwa_msg = (TextView) rootView.findViewById(R.id.tvhwa_msg);
        // The location is requested before canGetLocation is checked below.
        appLocationService.getLocation();


        // osf shows the OSF layout and the forecast-animation link. Any other type shows the HWA
        // layout and hides the link.
        if (services_type.equals("osf")) {
            lt_hwa.setVisibility(View.GONE);
            llOSF.setVisibility(View.VISIBLE);
            tvforecastam.setVisibility(View.VISIBLE);
        } else {
            llOSF.setVisibility(View.GONE);
            lt_hwa.setVisibility(View.VISIBLE);
            tvforecastam.setVisibility(View.GONE);
        }

        // Without a location the map is not centred, and marker, current_latlng and mMapController
        // all stay null; the log line below then prints null.
        if (appLocationService.canGetLocation()) {


            current_latlng = new LatLng(appLocationService.getLatitude(), appLocationService.getLongitude());
            mMapController = (MapController) mMapView.getController();

            marker = new Marker(mMapView);
            // The map starts at zoom 5 and cannot be zoomed out past 4.
            mMapController.setZoom(5);
            mMapView.setMultiTouchControls(true);
            geoPoint = new GeoPoint(appLocationService.getLatitude(), appLocationService.getLongitude());
            mMapController.animateTo(geoPoint);

            marker.setPosition(geoPoint);
            marker.setTitle("My Location");

            marker.setIcon(parent.resources.getDrawable(R.drawable.currentlocation));
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            mMapView.setMinZoomLevel(4);
            mMapView.getOverlays().add(marker);
            mMapView.invalidate();

        } else {
            appLocationService.showSettingsAlert();
        }


        Log.v(TAG,"lat lng"+current_latlng);


        // Any touch on the map clears the advisory text, closes info windows and hides the info
        // panels. Returning false still lets the map handle drags and zooms.
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                tvhwa_msg.setText("");
                InfoWindow.closeAllInfoWindowsOn(mMapView);
                // marker is set only when a location was available, so it may be null here.
                if (marker != null) {
                    marker.closeInfoWindow();
                }

                lt_osf.setVisibility(View.GONE);
                inf_layout.setVisibility(View.GONE);
                if (services_type.equals("hwa")) {
                    tvforecastam.setVisibility(View.GONE);

                }

                return false;
            }
        });

        // The forecast-animation link opens WebviewActivity with no extras.
        tvforecastam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(parent, WebviewActivity.class);
                startActivity(intent);

            }
        });

        // The checked button is looked up under rootView and its label becomes selected_time. The
        // panel is redrawn only when a centre has been tapped. For example, picking 17:30 after
        // tapping a centre sets time_flag to 2 and shows the entry whose "time" is "17:30".
        timegroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) rootView.findViewById(checkedId);

                selected_time = rb.getText().toString();

                if (selected_time.equals("11:30") && selected_lc != null) {

                    time_flag = 1;
                    getMarkerInfo(infoMap.get(selected_lc));
                } else if (selected_time.equals("17:30") && selected_lc != null) {
                    time_flag = 2;


                    getMarkerInfo(infoMap.get(selected_lc));
                } else if (selected_time.equals("23:30") && selected_lc != null) {
                    time_flag = 3;
                    getMarkerInfo(infoMap.get(selected_lc));
                } else if (selected_time.equals("05:30") && selected_lc != null) {
                    time_flag = 0;
                    getMarkerInfo(infoMap.get(selected_lc));

                }

            }
        });

        // Each distance view sets kms_flag, highlights itself, blackens the other two and redraws
        // the panel. Before any tap, selected_lc is null; HashMap.get(null) then returns null and
        // getMarkerInfo changes nothing.
        twenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                kms_flag = 0;
                twenty.setTextColor(ContextCompat.getColor(parent, R.color.bg_Color));
                fifty.setTextColor(Color.BLACK);
                hundred.setTextColor(Color.BLACK);
                getMarkerInfo(infoMap.get(selected_lc));
            }
        });
        fifty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kms_flag = 1;
                fifty.setTextColor(ContextCompat.getColor(parent, R.color.bg_Color));
                twenty.setTextColor(Color.BLACK);
                hundred.setTextColor(Color.BLACK);

                getMarkerInfo(infoMap.get(selected_lc));
            }
        });
        hundred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kms_flag = 2;
                hundred.setTextColor(ContextCompat.getColor(parent, R.color.bg_Color));
                fifty.setTextColor(Color.BLACK);
                twenty.setTextColor(Color.BLACK);

                getMarkerInfo(infoMap.get(selected_lc));
            }
        });

    }

    /**
     * Callers always pass infoMap.get(selected_lc), so the null check covers the argument too. The
     * method shows the panels, finds the first entry whose "time" equals selected_time, takes
     * data[kms_flag] and writes value plus unit with the direction in brackets. For example, windS
     * {"value":"12","unit":"km/h"} and windD {"value":"NE"} give "12km/h ( NE)".
     */
    private void getMarkerInfo(JsonArray info_array) {

        try {
            if (infoMap.get(selected_lc) != null) {
                lt_osf.setVisibility(View.VISIBLE);
                inf_layout.setVisibility(View.VISIBLE);
                for (int p = 0; p < info_array.size(); p++) {
                    JsonObject info_Object = info_array.get(p).getAsJsonObject();
                    // If no entry matches the time, the panels become visible but keep their
                    // earlier values.
                    if (info_Object.get("time").getAsString().equals(selected_time)) {
                        JsonArray info_Data = info_Object.getAsJsonArray("data");
                        JsonObject data_obj = info_Data.get(kms_flag).getAsJsonObject();
                        wind.setText(data_obj.getAsJsonObject("windS").get("value").getAsString() + data_obj.getAsJsonObject("windS").get("unit").getAsString() + " ( " + data_obj.getAsJsonObject("windD").get("value").getAsString() + ")");
                        wave.setText(data_obj.getAsJsonObject("waveH").get("value").getAsString() + data_obj.getAsJsonObject("waveH").get("unit").getAsString() + " ( " + data_obj.getAsJsonObject("waveD").get("value").getAsString() + ")");
                        current.setText(data_obj.getAsJsonObject("currentS").get("value").getAsString() + data_obj.getAsJsonObject("currentS").get("unit").getAsString() + " (" + data_obj.getAsJsonObject("currentD").get("value").getAsString() + ")");
                        sst.setText(data_obj.getAsJsonObject("sst").get("value").getAsString() + data_obj.getAsJsonObject("sst").get("unit").getAsString());

                        break;
                    }

                }
            }
        } catch (Exception e) {
            // A missing key, or a kms_flag beyond the data array, throws and lands here; any views
            // set before the throw keep their new text.
            e.printStackTrace();
        }

    }


    /**
     * Called on the main thread with the service's status: RUNNING shows the progress dialog,
     * FINISHED hides it and sets finised, and ERROR hides it and may show the unavailable message.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case AppPreferences.STATUS_RUNNING:
                Log.v(TAG, "STATUS_RUNNING");
                if (tDialog != null)
                    tDialog.show();
                date_txt.setVisibility(View.GONE);
                break;
            case AppPreferences.STATUS_FINISHED:
                Log.v(TAG, "STATUS_FINISHED");
                if (tDialog != null && tDialog.isShowing())
                    tDialog.dismiss();
                finised = true;
                date_txt.setVisibility(View.GONE);

                break;
            case AppPreferences.STATUS_ERROR:
                if (tDialog != null && tDialog.isShowing())
                    tDialog.dismiss();
                Log.v(TAG, "STATUS_ERROR");
                // After a successful finish, an error is only logged, so data already on screen is
                // not covered by the message.
                if (!finised) {

                    hwa_legend.setVisibility(View.GONE);
                    date_txt.setVisibility(View.VISIBLE);
                    date_txt.setText(parent.getResources().getString(R.string.data_not_available));

                }

                break;
            default:
                break;
        }
    }


    /**
     * Handles two kinds of OSF_UPDATE broadcast. Those with "land" draw markers, and those with
     * only "date" update the forecast label and store the fetch time.
     */
    private class GetOSFDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (intent.hasExtra("land")) {


                    Log.d(TAG, "onreceive:::");
                    date_txt.setVisibility(View.GONE);
                    // With this flag set, a ready-built centre list comes from the
                    // LandingInfoUpdater singleton; otherwise each model from OsfInfoUpdate is
                    // parsed into centres first.
                    if (intent.getBooleanExtra("com.gaian.welbelix.OSF_UPDATE_HOME_TS", false)) {
                        ArrayList<LandingCentre> landingCentres = LandingInfoUpdater.getInstance().getLandingCentres();
                        Log.d(TAG, "landingCentresSize::" + landingCentres.size());
                        loadLandingCentres(landingCentres);


                    } else {
                        ArrayList<OSFModel> osfModels = OsfInfoUpdate.getInstance().getOsfModels();
                        Log.d(TAG, "osfModelsSize::" + osfModels.size());
                        // Each model is parsed and drawn on its own, and markers pile up on the
                        // map because the overlays are not cleared between broadcasts.
                        for (int s = 0; s < osfModels.size(); s++) {
                            parseDataResponse(osfModels.get(s));
                            if (s == osfModels.size()) {
                                tv_forcast.setVisibility(View.VISIBLE);
                                tv_forcast.setText("Date\n" + intent.getStringExtra("date").substring(0, 10));
                            }
                        }
                    }

                } else if (intent.hasExtra("date")) {

                    // The label shows the first 10 characters of the date. A shorter date makes
                    // substring throw, which the catch below absorbs.
                    tv_forcast.setVisibility(View.VISIBLE);
                    Log.d(TAG, "date:::" + intent.getStringExtra("date"));
                    if (intent.getStringExtra("date") != null) {

                        // The current timestamp goes under osftime or hwatime by service type and
                        // is sent as the "Time" extra on the next startServiceForData. commit
                        // writes at once, before the next line reads the editor again.
                        if (services_type.equals("osf")) {
                            tv_forcast.setText("Forecast For\n" + intent.getStringExtra("date").substring(0, 10));
                            sharedPreferences.edit().putLong("osftime", UtilDeclarartions.getTimeStamp()).commit();
                        } else {
                            tv_forcast.setText("Date\n" + intent.getStringExtra("date").substring(0, 10));
                            sharedPreferences.edit().putLong("hwatime", UtilDeclarartions.getTimeStamp()).commit();
                        }

                        // The full date string is stored as well, not just the 10 characters
                        // shown.
                        sharedPreferences.edit().putString("osfforecastDate", intent.getStringExtra("date")).commit();


                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Builds one LandingCentre per sector entry, with position and distance taken from the sector
     * list and forecast info taken from the main list. For example, sector id "7" with no id "7"
     * in the main list gets a null info array, which later draws a blue pin in osf mode. Any
     * missing field or null list ends up in the catch, and then nothing is drawn for this model.
     */
    private void parseDataResponse(OSFModel body) {
        ArrayList<LandingCentre> landingCenArray = new ArrayList<LandingCentre>();
        try {
            JsonArray sectorLandCentre = body.getData().getSector().getLandingCentres();
            JsonArray mainLandCentre = body.getData().getLandingCentres();
            Log.d(TAG, "sector Size" + sectorLandCentre.size());
            Log.d(TAG, "main Size" + mainLandCentre.size());
            for (int i = 0; i < sectorLandCentre.size(); i++) {
                String id = sectorLandCentre.get(i).getAsJsonObject().get("id").getAsString();
                String name = sectorLandCentre.get(i).getAsJsonObject().get("name").getAsString();
                String lati = sectorLandCentre.get(i).getAsJsonObject().get("lat").getAsString();
                String longi = sectorLandCentre.get(i).getAsJsonObject().get("lon").getAsString();
                String dist = sectorLandCentre.get(i).getAsJsonObject().get("dist").getAsString();


                // Look up the forecast info of this landing centre by its id
                JsonArray infoArray = null;
                for (int j = 0; j < mainLandCentre.size(); j++) {
                    if (mainLandCentre.get(j).getAsJsonObject().get("id").getAsString().equals(id)) {

                        infoArray = mainLandCentre.get(j).getAsJsonObject().getAsJsonArray("info");
                        break;
                    }

                }
                LandingCentre landingCentre = new LandingCentre(id, name, lati, longi, dist, infoArray);
                landingCenArray.add(landingCentre);
            }
            Log.d(TAG, "Size::" + landingCenArray.size());
            loadLandingCentres(landingCenArray);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 0 = green, 1 = red, 2 = orange, 3 = no data (blue)
    int color_position = 0;

    /**
     * Adds one marker per centre, records its info in infoMap, colours it by service type and
     * attaches the click handler that fills the panel.
     */
    private void loadLandingCentres(ArrayList<LandingCentre> landingCentres) {
        mMapView.setMultiTouchControls(true);
        for (int i = 0; i < landingCentres.size(); i++) {
            // Latitude and longitude come as strings and are parsed here. Both callers run this
            // inside a try, so a bad number stops the remaining centres of that call.
            GeoPoint geoPoint = new GeoPoint(Double.parseDouble(landingCentres.get(i).getLat()), Double.parseDouble(landingCentres.get(i).getLon()));
            Marker marker = new Marker(mMapView);
            marker.setPosition(geoPoint);
            String name = landingCentres.get(i).getName();

            JsonArray infoArray = landingCentres.get(i).getInfoObj();
            // The marker title and the infoMap key are the same name, which is how a tap finds its
            // data.
            infoMap.put(name, infoArray);
            marker.setTitle(name);
            switch (services_type) {
                case "osf":
                    if (infoArray != null) {
                        marker.setIcon(parent.resources.getDrawable(R.drawable.green));
                    } else {
                        marker.setIcon(parent.resources.getDrawable(R.drawable.blue));
                    }
                    break;
                case "hwa":
                    // The wave-height legend is shown as soon as any hwa centre is drawn.
                    hwa_legend.setVisibility(View.VISIBLE);
                    indexes.add(name);
                    if (infoArray != null) {
                        for (int p = 0; p < infoArray.size(); p++) {
                            JsonArray info_Data = infoArray.get(p).getAsJsonObject().get("data").getAsJsonArray();
                            for (int d = 0; d < info_Data.size(); d++) {
                                // Each waveH value is compared with the min and max thresholds,
                                // which are read as strings from LandingInfoUpdater. With min
                                // "1.0" and max "2.5", a value of 0.8 gives 0, 3.0 gives 1 and 1.8
                                // gives 2.
                                Double value = Double.parseDouble(info_Data.get(d).getAsJsonObject().getAsJsonObject("waveH").get("value").getAsString());
                                if (value <= Double.parseDouble(LandingInfoUpdater.getInstance().getMinValue())) {

                                    color_position = 0;
                                } else if (value >= Double.parseDouble(LandingInfoUpdater.getInstance().getMaxValue())) {
                                    color_position = 1;
                                } else {
                                    color_position = 2;
                                }
                            }


                        }
                    } else {
                        // A centre with no info array gets code 3, the blue no-data pin.
                        color_position = 3;
                    }


                    Log.v(TAG, "color_position" + color_position);


                    if (color_position == 0) {

                        //GREEN
                        marker.setIcon(ContextCompat.getDrawable(parent, R.drawable.green));
                    } else if (color_position == 1) {
                        // RED
                        marker.setIcon(ContextCompat.getDrawable(parent, R.drawable.redpin));
                    } else if (color_position == 2) {
                        marker.setIcon(ContextCompat.getDrawable(parent, R.drawable.orangepin));
                    } else {
                        marker.setIcon(parent.resources.getDrawable(R.drawable.blue));
                    }


                    // Appended right after indexes.add(name) above, so the two lists stay the same
                    // length and in step.
                    sparse_marker.add(color_position);


                    break;
                default:
                    break;
            }


            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            // A tap closes other info windows, opens this marker's title window, resets the
            // distance highlight to the twenty view and stores the name as selected_lc.
            marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {

                    InfoWindow.closeAllInfoWindowsOn(mapView);
                    marker.showInfoWindow();
                    twenty.setTextColor(ContextCompat.getColor(parent, R.color.bg_Color));
                    fifty.setTextColor(Color.BLACK);
                    hundred.setTextColor(Color.BLACK);
                    selected_lc = marker.getTitle();
                    Log.d(TAG, "title" + selected_lc);
                    if (!services_type.equals("osf")) {

                        // indexes and sparse_marker are filled together in loadLandingCentres, so
                        // the position of a name in indexes is the position of its colour code.
                        // Neither list is cleared between broadcasts, and lastIndexOf returns the
                        // latest match, so a centre name seen again takes the colour of its newest
                        // pin.
                        if( sparse_marker.get(indexes.lastIndexOf(selected_lc))==1 ) {
                            tvhwa_msg.setVisibility(View.VISIBLE);
                            tvhwa_msg.setText("Advisory - DO NOT VENTURE INTO THE SEA");
                        }else  if( sparse_marker.get(indexes.lastIndexOf(selected_lc))==2){
                            tvhwa_msg.setVisibility(View.VISIBLE);
                            tvhwa_msg.setText("Advisory - Be cautious while venturing into Sea");

                        }else{
                            tvhwa_msg.setVisibility(View.GONE);
                        }

                    }
                    // Fills the panel for the tapped centre. Returning true keeps the map from
                    // handling the same tap.
                    getMarkerInfo(infoMap.get(selected_lc));
                    return true;
                }
            });

            // An OutOfMemoryError while adding the overlay is caught, so the loop goes on with the
            // remaining centres.
            try{
                mMapView.getOverlays().add(marker);
                mMapView.invalidate();
            }catch (OutOfMemoryError ex){
                ex.printStackTrace();
            }

        }


    }
}
