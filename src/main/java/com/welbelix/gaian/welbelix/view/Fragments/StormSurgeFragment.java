/*
 * Shows a storm-surge alert on an osmdroid map. onCreateView sets up the map, the user's location
 * marker and a cyclone-details dialog, then calls getStormSurge. That method posts a request
 * carrying the time of the last fetch. On a 200 reply with errCode 0 it reads the first alert info
 * entry and starts DTsunamiKMLService to download the KML resource. It also saves the expiry and a
 * new timestamp in shared preferences and writes the alert data to SS_JSONPATH. The service
 * reports back through onReceiveResult, whose finished status calls loadKMLOffline; that method
 * parses the saved KML on a worker thread and adds it to the map as an overlay styled by
 * MyKmlStyler, with MyInfoWindow popups. On a 304 reply, or when offline, loadJsonOffline rebuilds
 * the alert from disk if the stored expiry still passes CheckForecastDateDiffirence.
 */
package com.welbelix.gaian.welbelix.view.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.AppPreferences;
import com.welbelix.gaian.welbelix.controller.DownloadResultReceiver;
import com.welbelix.gaian.welbelix.osm.KML.KmlDocument;
import com.welbelix.gaian.welbelix.osm.KML.KmlFeature;
import com.welbelix.gaian.welbelix.osm.KML.KmlLineString;
import com.welbelix.gaian.welbelix.osm.KML.KmlPlacemark;
import com.welbelix.gaian.welbelix.osm.KML.KmlPoint;
import com.welbelix.gaian.welbelix.osm.KML.KmlPolygon;
import com.welbelix.gaian.welbelix.osm.KML.KmlTrack;
import com.welbelix.gaian.welbelix.osm.KML.Style;
import com.welbelix.gaian.welbelix.service.AppLocationService;
import com.welbelix.gaian.welbelix.service.DTsunamiKMLService;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.TransparentProgressDialog;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;
import com.welbelix.gaian.welbelix.view.activities.HomeActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayWithIW;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements DownloadResultReceiver.Receiver so the KML download service can report its status
 * back to onReceiveResult on this fragment.
 */
public class StormSurgeFragment extends Fragment implements DownloadResultReceiver.Receiver {
    static final String TAG = "StormSurge";
    /**
     * Set in onAttach, which runs before onCreateView, where it is used to build the progress
     * dialog; it is also used later to start the download service.
     */
    private Activity context;
    /**
     * Assigned in onCreate by casting the host activity, so the cast throws ClassCastException
     * unless the fragment is hosted by HomeActivity.
     */
    HomeActivity parent;
    /**
     * Filled on the worker thread in loadKMLOffline and read on the UI thread when the overlay is
     * built and polygons are styled.
     */
    KmlDocument kmlDocument;
    /**
     * The folder overlay built from the last parsed KML; info windows use it to close their
     * siblings, and it is still null until a KML has been drawn.
     */
    FolderOverlay kmlOverlay;
    List<String> sec_iterator;
    private MapController mMapController;
    MapView mMapView;
    String services_type;
    GeoPoint geoPoint;

    TransparentProgressDialog tDailog;
    Retrofit retrofit;
    RestfulService restfulService;
    SharedPreferences sharedPreferences;
    /**
     * URI of the KML resource found in the last response, passed to the download service as
     * "baseUrl".
     */
    String SS_KML;
    /**
     * Created in onCreateView and passed to the download service as the "receiver" extra, so
     * results come back to onReceiveResult.
     */
    private DownloadResultReceiver mReceiver;


    // Fragment LifeCycle Methods
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the Activity because onCreateView needs it for the progress dialog before any
        // view exists.
        context = activity;
    }


    TextView alert_issue;
    ImageView imageView;
    ImageView cyclone;
    LinearLayout epic_layout;
    TextView date_txt;
    
    /**
     * The cyclone detail strings are shared state, filled either by the 200 response path or by
     * loadJsonOffline, and read whenever the cyclone dialog is opened.
     */
    String cycloneName;
    String Placeof_landfall;
    String Time_landfall;
    String exp_WindDetails;
    String exp_stormSurge;
    String exp_ind;
    String predicated_max;
    AppLocationService appLocationService;
    /**
     * Only set when a location fix was available in onCreateView.
     */
    LatLng current_latlng;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so parent is ready when the view code uses it for
        // preferences, Retrofit and resources.
        parent = (HomeActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tsunami_fragment, container, false);
        tDailog = new TransparentProgressDialog(context);
        // These preferences keep "sstime", the time of the last successful fetch, and
        // "SSforecastDate", the alert's expiry string, across launches.
        sharedPreferences = parent.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        sec_iterator = UtilDeclarartions.getSectorInfo();
        // The arguments bundle must be supplied by the caller; the value is only logged in this
        // class.
        services_type = getArguments().getString("welbelix_services");
        Log.v(TAG, services_type);
        alert_issue = (TextView) v.findViewById(R.id.alert_issue);
        imageView = (ImageView) v.findViewById(R.id.imglegend);// legend image
        date_txt = (TextView) v.findViewById(R.id.date_txt);

        UtilDeclarartions.setFont(date_txt, 2);
        UtilDeclarartions.setFont(alert_issue, 3);

        retrofit = UtilDeclarartions.getRetrofit(parent.getApplicationContext());
        restfulService = retrofit.create(RestfulService.class);
        appLocationService = new AppLocationService(parent);
        cyclone = (ImageView) v.findViewById(R.id.cyclone_icon);

        // The legend stays hidden until an alert is shown, either from the network or from the
        // cached files.
        imageView.setVisibility(View.GONE);

        // Each tap builds a new untitled dialog with a transparent background and fills it from
        // the cyclone fields as they are at that moment.
        cyclone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog_cyclone = new Dialog(parent);
                dialog_cyclone.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_cyclone.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                dialog_cyclone
                        .setContentView(R.layout.dialog_cyclone);
                dialog_cyclone.show();

                TextView cyclone_name_txt, placeof_landfall_txt, time_landfall_txt, exp_WindDetails_txt,
                        exp_stormSurge_txt, exp_ind_txt, predicated_max_txt;
                TextView cancel;

                cyclone_name_txt = (TextView) dialog_cyclone
                        .findViewById(R.id.cyclone_name);

                placeof_landfall_txt = (TextView) dialog_cyclone
                        .findViewById(R.id.placelandfall);
                time_landfall_txt = (TextView) dialog_cyclone
                        .findViewById(R.id.timelandfall);
                exp_WindDetails_txt = (TextView) dialog_cyclone
                        .findViewById(R.id.exp_wind);
                exp_stormSurge_txt = (TextView) dialog_cyclone
                        .findViewById(R.id.exp_ss);
                exp_ind_txt = (TextView) dialog_cyclone
                        .findViewById(R.id.exp_maxinundation);
                predicated_max_txt = (TextView) dialog_cyclone
                        .findViewById(R.id.predicated);
                cancel = (TextView) dialog_cyclone
                        .findViewById(R.id.cancel);


                // The texts are copied only when a cyclone name is non-empty; otherwise the dialog
                // keeps the texts from its layout.
                if (!cycloneName.equalsIgnoreCase("")) {
                    cyclone_name_txt.setText(cycloneName);
                    placeof_landfall_txt.setText(Placeof_landfall);
                    time_landfall_txt.setText(Time_landfall);
                    exp_WindDetails_txt.setText(exp_WindDetails);
                    exp_stormSurge_txt.setText(exp_stormSurge);
                    exp_ind_txt.setText(exp_ind);
                    predicated_max_txt.setText(predicated_max);
                }

                // The cancel text acts as the close button; dismissing drops the dialog, and the
                // next tap builds a new one.
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog_cyclone.dismiss();
                    }
                });


            }
        });


        epic_layout = (LinearLayout) v.findViewById(R.id.epic_layout);
        epic_layout.setVisibility(View.GONE);
        mMapView = (MapView) v.findViewById(R.id.mapview);
        // The tile server URL comes from UtilDeclarartions.getOsmURL; the tile source takes it as
        // a one-element base URL array.
        final String[] urlArray = {UtilDeclarartions.getOsmURL(parent)};
        // The tile source allows zoom 0 to 25 with 256-pixel ".png" tiles; setMinZoomLevel below
        // then stops users from zooming out past 4.
        mMapView.setTileSource(new XYTileSource("ArcGisOnline", 0, 25, 256, ".png", urlArray));
        mMapView.setMultiTouchControls(true);
        mMapView.setMinZoomLevel(4);
        // A fix is requested before canGetLocation is checked, so the check and the coordinates
        // reflect this request.
        appLocationService.getLocation();
        if (appLocationService.canGetLocation()) {
            current_latlng = new LatLng(appLocationService.getLatitude(), appLocationService.getLongitude());
            mMapController = (MapController) mMapView.getController();
            Marker currentlocation = new Marker(mMapView);

            // With a fix, the map starts at zoom 5 and animates to the user's coordinates.
            mMapController.setZoom(5);
            geoPoint = new GeoPoint(appLocationService.getLatitude(), appLocationService.getLongitude());
            mMapController.animateTo(geoPoint);

            currentlocation.setPosition(geoPoint);
            currentlocation.setTitle("My Location");
            currentlocation.setIcon(parent.resources
                    .getDrawable(R.drawable.currentlocation));
            // Centre-bottom anchoring puts the tip of the pin icon on the user's point.
            currentlocation.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            mMapView.getOverlays().add(currentlocation);
        } else {
            // Without a fix, the user is sent to location settings, and the map keeps its default
            // view with no position marker.
            appLocationService.showSettingsAlert();


        }
        // Any touch closes open info windows; returning false lets the MapView still handle the
        // event for panning and zooming.
        mMapView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                MyInfoWindow.closeAllInfoWindowsOn(mMapView);
                return false;
            }
        });
        // The Handler binds to the thread running onCreateView, the UI thread, so receiver
        // callbacks can touch views.
        mReceiver = new DownloadResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        // The fetch starts as soon as the view is built, so the receiver must already be set up
        // above.
        getStormSurge();
        return v;
    }

    public void getStormSurge() {
        // The request body is level "AOI" plus "ts", the last fetch time from preferences; on the
        // first run the default is 0.
        Map<String, Object> obj = new HashMap<>();
        obj.put("level", "AOI");

        Long tsLong = sharedPreferences.getLong("sstime", 0);
        if (tsLong == null) {
            obj.put("ts", 0);
        } else {
            obj.put("ts", sharedPreferences.getLong("sstime", 0));
        }
        // When online, the server is asked for new data; otherwise the cached files are used if
        // the stored forecast is still valid.
        if (UtilDeclarartions.isOnline(parent)) {
            tDailog.show();
            Log.v(TAG, "App_id" + UtilDeclarartions.GetAPPID(parent));
            Call<JsonObject> call = restfulService
                    .getSS(UtilDeclarartions.GetAPPID(parent), obj);
            Log.d(TAG, "request" + call.request().toString());

            // Retrofit runs the call in the background and, on Android, delivers both callbacks on
            // the main thread, so they can update views directly.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call,
                                       Response<JsonObject> response) {
                    if (response.code() == 200 && response.body() != null) {
                        JsonObject jsonObject = response.body();
                        JsonObject info_obj;
                        Log.v(TAG, "jsonObject" + jsonObject);
                        // errCode 0 means an alert is present; any other value hides the legend
                        // and stops the spinner without drawing anything.
                        int errorCode = jsonObject.get("errCode").getAsInt();
                        Log.v(TAG, "errorCode" + errorCode);
                        jsonObject.get("msg").getAsString();

                        if (errorCode == 0) {
                            Log.d(TAG, "Erroro code zero");
                            // The label is given alert text and colour but is then hidden; the
                            // cyclone icon is what signals the alert to the user.
                            alert_issue.setText("Storm alert issued");
                            imageView.setVisibility(View.VISIBLE);
                            alert_issue.setTextColor(ContextCompat.getColor(parent,
                                    R.color.sos_bg));
                            alert_issue.setVisibility(View.GONE);
                            cyclone.setVisibility(View.VISIBLE);
                            JsonObject data = jsonObject.getAsJsonObject("data");
                            data.get("id").getAsString();
                            JsonObject alert = data.getAsJsonObject("alert");
                            JsonArray infoArray = alert.getAsJsonArray("info");
                            // Only the first entry of alert.info is used for the details, the
                            // expiry and the resources.
                            info_obj = infoArray.get(0).getAsJsonObject();

                            Log.d(TAG, "infoObject" + info_obj);

                            // This expiry is saved below as "SSforecastDate" and later decides
                            // whether the cached data may still be shown.
                            String expore = info_obj.get("expires").getAsString();
                            JsonArray resources = info_obj.getAsJsonArray("resource");


                            JsonObject obj;
                            Log.v(TAG, "resource" + resources.size());
                            // Each resource is checked by its description. "KML" starts the
                            // download service with the URI, the receiver and the target path
                            // SS_KMLPATH, and the receiver later triggers drawing. "KMZ" and any
                            // other description only stop the spinner.
                            for (int j = 0; j < resources.size(); j++) {
                                obj = resources.get(j).getAsJsonObject();
                                Log.v(TAG, "obj" + obj);
                                String resourceName = obj.get("resourceDesc").getAsString();
                                if (resourceName.equals("KML")) {
                                    SS_KML = obj.get("uri").getAsString();
                                    Log.v(TAG, "kml" + SS_KML);
                                    Intent downloadkmlservice = new Intent(context,
                                            DTsunamiKMLService.class);
                                    downloadkmlservice.putExtra("baseUrl", SS_KML);
                                    downloadkmlservice.putExtra("receiver", mReceiver);
                                    downloadkmlservice.putExtra("filePath", UtilDeclarartions.SS_KMLPATH);
                                    context.startService(downloadkmlservice);

                                } else if (resourceName.equals("KMZ")) {
                                    tDailog.dismiss();
                                    System.out.println("file is kmz");

                                } else {
                                    tDailog.dismiss();
                                    System.out.println("ss not avialable");
                                }
                            }

                            // commit writes synchronously. Updating "sstime" means the next
                            // request sends this fetch's time, which lets the server answer 304
                            // when nothing is newer.
                            sharedPreferences.edit().putString("SSforecastDate", expore).commit();
                            sharedPreferences.edit().putLong("sstime", UtilDeclarartions.getTimeStamp()).commit();
                            cycloneName = info_obj.get("cycloneName").getAsString();
                            Placeof_landfall = info_obj.get("placeofLandfall").getAsString();
                            Time_landfall = info_obj.get("timeofLandfall").getAsString();
                            exp_WindDetails = info_obj.get("expWindSpeed").getAsString();
                            exp_stormSurge = info_obj.get("expMaxStormSurge").getAsString();
                            exp_ind = info_obj.get("expMaxInundation").getAsString();

                            // The whole "data" object is saved so loadJsonOffline can later
                            // rebuild the same fields from disk.
                            writeSS(data.toString());
                        } else {
                            imageView.setVisibility(View.GONE);
                            tDailog.dismiss();

                        }

                    } else if (response.code() == 304) {
                        // A 304 reply carries no new body, so the map is redrawn from the cached
                        // files, but only if an expiry was stored and CheckForecastDateDiffirence
                        // on it returns a positive value.
                        tDailog.dismiss();
                        try {
                            if (!sharedPreferences.getString("SSforecastDate", "").isEmpty()) {
                                Log.v(TAG, "difference" + sharedPreferences.getString("SSforecastDate", ""));
                                Log.v(TAG, "difference" + UtilDeclarartions.CheckForecastDateDiffirence(sharedPreferences.getString("SSforecastDate", ""), 1));
                                if (UtilDeclarartions.CheckForecastDateDiffirence(sharedPreferences.getString("SSforecastDate", ""), 1) > 0) {

                                    loadJsonOffline();

                                }

                            }
                        } catch (NullPointerException ex) {
                            // A NullPointerException in the cache check is reported to the user as
                            // a network message.
                            Toast.makeText(parent, "Network not available", Toast
                                    .LENGTH_LONG).show();
                            ex.printStackTrace();
                        }
                    } else {
                        // Any other status shows the error text that
                        // UtilDeclarartions.getErrorMsgFromResp extracts from the response.
                        tDailog.dismiss();
                        Toast.makeText(parent, UtilDeclarartions.getErrorMsgFromResp(response, parent), Toast
                                .LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                    // onFailure covers requests that could not be completed or whose body could
                    // not be converted; only the spinner and a toast are handled.
                    tDailog.dismiss();
                    Toast.makeText(parent, "Unable to process request now, please try later", Toast
                            .LENGTH_LONG).show();
                    Log.e(TAG, t.toString());
                }
            });
        } else {
            // offline: fall back to the stored data while the forecast is still valid
            try {
                // This is the same validity check as the 304 branch: there must be a stored expiry
                // and a positive CheckForecastDateDiffirence result.
                if (!sharedPreferences.getString("SSforecastDate", "").isEmpty()) {
                    Log.v(TAG, "difference" + sharedPreferences.getString("SSforecastDate", ""));
                    Log.v(TAG, "difference" + UtilDeclarartions.CheckForecastDateDiffirence(sharedPreferences.getString("SSforecastDate", ""), 1));
                    if (UtilDeclarartions.CheckForecastDateDiffirence(sharedPreferences.getString("SSforecastDate", ""), 1) > 0) {

                        loadJsonOffline();

                    }
                }
            } catch (NullPointerException ex) {
                Toast.makeText(parent, "Network not available", Toast
                        .LENGTH_LONG).show();
                ex.printStackTrace();
            }
        }

    }

    public void loadJsonOffline() {
        // The legend is shown before parsing, so it stays visible even if the cached files cannot
        // be read.
        imageView.setVisibility(View.VISIBLE);
        //loading kml file and places showing
        try {
            // The file holds the "data" object saved by writeSS, so its top level has "id" and
            // "alert" rather than the response's "errCode" wrapper.
            String lc = readJsonFiles(UtilDeclarartions.SS_JSONPATH);
            org.json.JSONObject jsonObject = new org.json.JSONObject(lc);
            jsonObject.getString("id");
            org.json.JSONObject alert = jsonObject.getJSONObject("alert");
            org.json.JSONArray info = alert.getJSONArray("info");
            // As in the online path, only the first info entry supplies the cyclone fields.
            org.json.JSONObject info_obj = info.getJSONObject(0);
            cyclone.setVisibility(View.VISIBLE);
            cycloneName = info_obj.getString("cycloneName");
            Placeof_landfall = info_obj.getString("placeofLandfall");
            Time_landfall = info_obj.getString("timeofLandfall");
            exp_WindDetails = info_obj.getString("expWindSpeed");
            exp_stormSurge = info_obj.getString("expMaxStormSurge");
            exp_ind = info_obj.getString("expMaxInundation");
            // The KML is drawn only after the JSON fields are restored. Any exception, including a
            // missing JSON file (readJsonFiles then returns null), skips this step and is only
            // printed.
            loadKMLOffline();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the whole file as text decoded with the platform default charset, or null when the
     * file does not exist or an IOException occurs.
     */
    public String readJsonFiles(String filePath) {
        String jString = null;
        FileInputStream stream = null;
        File yourFile = new File(filePath);

        if (yourFile.exists()) {
            try {
                stream = new FileInputStream(yourFile);
                FileChannel fc = stream.getChannel();
                // The whole file, from offset 0 to the channel's size, is mapped read-only and
                // decoded in one step.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                jString = Charset.defaultCharset().decode(bb).toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jString;
    }

    /**
     * Overwrites SS_JSONPATH with the given text on every successful alert; on an IOException the
     * error is only printed and the old file content may remain.
     */
    public void writeSS(String obj) {
        try {
            FileWriter file_lc = new FileWriter(UtilDeclarartions.SS_JSONPATH);
            file_lc.write(obj.toString());
            file_lc.flush();
            file_lc.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadKMLOffline() {
        tDailog.show();
        // A one-element array lets the anonymous thread store the parse result, because captured
        // locals must be effectively final.
        final boolean[] ok = {false};
        // The file is parsed on a new thread, and only the overlay building and the map update are
        // posted back to the UI thread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    kmlDocument = new KmlDocument();

                    try {
                        File file = new File(UtilDeclarartions.SS_KMLPATH);
                        // parseKMLFile reports success as a boolean; a thrown exception is also
                        // treated as failure, and nothing is drawn.
                        ok[0] = kmlDocument.parseKMLFile(file);
                    } catch (Exception e) {
                        tDailog.dismiss();
                        e.printStackTrace();
                        ok[0] = false;
                    }
                    if (ok[0]) {

                        // Overlays must be added to the MapView on the UI thread, so building and
                        // adding the overlay is posted through runOnUiThread.
                        parent.runOnUiThread(new Runnable() {
                            public void run() {
                                Drawable defaultMarker = parent.resources.getDrawable(R.drawable.green);
                                defaultMarker.setVisible(false, false);
                                Bitmap defaultBitmap = ((BitmapDrawable) defaultMarker).getBitmap();

                                new Style(defaultBitmap, 0x901010AA, 3.0f, 0x20AA1010);

                                KmlFeature.Styler kmlstyler = new MyKmlStyler();
                                // buildOverlay turns the KML root into a FolderOverlay, creating a
                                // Marker, Polygon or Polyline for each placemark and passing each
                                // to the matching MyKmlStyler hook.
                                kmlOverlay = (FolderOverlay) kmlDocument.mKmlRoot.buildOverlay(mMapView, null, kmlstyler
                                        , kmlDocument);
                                mMapView.getOverlays().add(kmlOverlay);
                                // invalidate forces a redraw so the new overlay appears at once.
                                mMapView.invalidate();
                            }
                        });
                        tDailog.dismiss();
                    }


                } catch (Exception e) {
                    tDailog.dismiss();
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        if (tDailog != null && tDailog.isShowing()) {
            tDailog.dismiss();
        }
    }

    /**
     * buildOverlay calls these hooks once for each geometry it creates from the KML.
     */
    class MyKmlStyler implements KmlFeature.Styler {

        @Override
        public void onPoint(Marker marker, KmlPlacemark kmlPlacemark, KmlPoint kmlPoint) {
            // Every point gets the custom info window; the branches below pick the icon from the
            // snippet text.
            marker.setInfoWindow(new MyInfoWindow(R.layout.info_window, mMapView));


            // "Observed" is tested first, so a snippet containing both words gets the observed
            // icon; a snippet with neither word gets the blue icon, anchored centre-bottom.
            if (marker.getSnippet().toString().contains("Observed")) {
                // Observed
                marker.setIcon(parent.resources
                        .getDrawable(R.drawable.observed));
                marker.setInfoWindow(new MyInfoWindow(R.layout.info_window, mMapView));
            } else if (marker.getSnippet().toString().contains("Forecast")) {
                // Forecast
                marker.setIcon(parent.resources
                        .getDrawable(R.drawable.forecast));
                marker.setInfoWindow(new MyInfoWindow(R.layout.info_window, mMapView));
                marker.setIcon(parent.resources
                        .getDrawable(R.drawable.forecast));
            } else {

                marker.setIcon(parent.resources
                        .getDrawable(R.drawable.blue));
                marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            }

        }

        @Override
        public void onPolygon(Polygon polygon, KmlPlacemark kmlPlacemark, KmlPolygon kmlPolygon) {
            // Polygons keep the styling declared in the KML document and only swap in the custom
            // info window.
            kmlPolygon.applyDefaultStyling(polygon, null, kmlPlacemark, kmlDocument, mMapView);
            polygon.setInfoWindow(new MyInfoWindow(R.layout.info_window, mMapView));
        }

        @Override
        public void onLineString(Polyline polyline, KmlPlacemark kmlPlacemark, KmlLineString kmlLineString) {
            // The width is the number of coordinates divided by 500, with a floor of 2. For
            // example, 1500 points give 3.0, while 400 points give 0.8, which is raised to 2.0.
            polyline.setWidth(Math.max(kmlLineString.mCoordinates.size() / 500.0f, 2.0f));
            polyline.setColor(Color.RED);

        }

        /**
         * Tracks and generic features are left as buildOverlay made them.
         */
        @Override
        public void onTrack(Polyline polyline, KmlPlacemark kmlPlacemark, KmlTrack kmlTrack) {
        }

        @Override
        public void onFeature(Overlay overlay, KmlFeature kmlFeature) {

        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // While the service is running, the spinner is shown. When it finishes, the file written
        // to SS_KMLPATH is drawn. An error only stops the spinner.
        switch (resultCode) {
            case AppPreferences.STATUS_RUNNING:
                Log.v(TAG, "STATUS_RUNNING");
                tDailog.show();
                break;
            case AppPreferences.STATUS_FINISHED:
                Log.v(TAG, "STATUS_FINISHED");
                tDailog.dismiss();
                loadKMLOffline();

                break;
            case AppPreferences.STATUS_ERROR:
                tDailog.dismiss();
                Log.v(TAG, "STATUS_ERROR");


                break;
        }
    }

    /**
     * Popup for KML items, showing the item's title in a TextView and its snippet as HTML in a
     * WebView.
     */
    class MyInfoWindow extends InfoWindow {
        TextView txtTitle;
        TextView txtDescription;
        WebView webView;


        public MyInfoWindow(int layoutResId, MapView mapView) {
            super(layoutResId, mapView);
            LinearLayout linearLayout = (LinearLayout) mView.findViewById(R.id.info1);
            txtTitle = (TextView) mView.findViewById(R.id.Title);
            txtDescription = (TextView) mView.findViewById(R.id.Disc);
            // The WebView is looked up inside the info1 container of the popup layout.
            webView = (WebView) linearLayout.findViewById(R.id.webView1);
            webView.buildDrawingCache(true);
            webView.getSettings().getLoadWithOverviewMode();

            // With wide-viewport mode off, the snippet HTML is laid out at the popup's own width.
            webView.getSettings().setUseWideViewPort(false);

            // The custom client keeps links followed from the snippet inside this WebView.
            webView.setWebViewClient(new ViewClient());

            //  Adding support for JAVASCRIPT
            webView.getSettings().setJavaScriptEnabled(true);
        }

        @Override
        public void onClose() {
            try {
                kmlOverlay.closeAllInfoWindows();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }

        }


        @Override
        public void onOpen(Object arg0) {
            // Any other open KML popup is closed first, so only this one stays open.
            kmlOverlay.closeAllInfoWindows();
            for (int i = 0; i < mMapView.getOverlays().size(); i++) {
                Overlay o = mMapView.getOverlays().get(i);
                // The texts are filled only when the KML overlay is in the map's overlay list; the
                // opened item is cast to OverlayWithIW to read its title and snippet.
                if (o == kmlOverlay) {

                    OverlayWithIW fo = (OverlayWithIW) arg0;
                    txtTitle.setText(fo.getTitle());

                    try {
                        // The snippet is rendered as HTML, since KML descriptions can contain
                        // markup.
                        webView.loadData(fo.getSnippet(), "text/html", "UTF-8");
                        webView.clearView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        class ViewClient extends WebViewClient {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The link is loaded into the same view, and returning true marks the navigation
                // as handled.
                view.loadUrl(url);
                return true;
            }
        }
    }
}
