/*
 * Fetches the current tsunami warning through Retrofit, fills three text views and moves the map
 * to it, then draws the warning's KML. On success, getTWA shows the warning and stores its expiry
 * and the request time in shared preferences. It also saves the data to a file and starts a
 * download service. The service reports through onReceiveResult, which calls loadKMLOffline: it
 * parses the file on a worker thread and adds the overlay on the UI thread. With no network, or on
 * a 304 answer, loadOffline replays the saved file and KML. Bulletin buttons fetch text shown in a
 * dialog.
 */
package com.welbelix.gaian.welbelix.view.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import com.welbelix.gaian.welbelix.service.AppLocationService;
import com.welbelix.gaian.welbelix.service.DTsunamiKMLService;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.TransparentProgressDialog;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;
import com.welbelix.gaian.welbelix.view.activities.HomeActivity;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Tsunami early warning. Asks ws/NTWC/v2 for the warning issued since the pref "tewtime", keeps
 * the answer in tsunami.json for offline use, draws the warning's KML on the map and shows the
 * three bulletins on request.
 * The answer's data holds title, magnitude, location, depth, lat, lon, expiresOn and kml (the
 * KML file's URL); a bulletin's data holds title and message.
 */
public class TWAFragment extends Fragment implements DownloadResultReceiver.Receiver, View.OnClickListener {
    static final String TAG = "TWAFragment";
    /**
     * Set in onAttach, before onCreateView uses it for the progress dialog and the service Intent.
     */
    private Activity context;
    HomeActivity parent;
    KmlDocument kmlDocument;
    /**
     * The KML overlay now on the map, kept so a reload can remove it before adding the new one.
     */
    FolderOverlay kmlOverlay;
    private MapController mMapController;
    MapView mMapView;
    String services_type;

    /**
     * Shown while the warning request or KML download runs. On the success path it stays up until
     * onReceiveResult reports FINISHED or ERROR.
     */
    TransparentProgressDialog tDailog;
    Retrofit retrofit;
    RestfulService restfulService;
    SharedPreferences sharedPreferences;
    String TWA_KML;
    /**
     * The same path is handed to the download service as filePath and read back by loadKMLOffline,
     * so the two must agree.
     */
    String kmlFile = UtilDeclarartions.TSW_KMLPATH + "tsunami.kml";
    private DownloadResultReceiver mReceiver;
    AppLocationService appLocationService;

    TextView alert_issue;
    TextView details_txt;
    TextView date_txt;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts the host Activity to HomeActivity; parent's resources and preferences are used
        // throughout.
        parent = (HomeActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_twa, container, false);
        // Created here, before getTWA can show it.
        tDailog = new TransparentProgressDialog(context);
        sharedPreferences = parent.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        // The fragment must be given arguments holding this key, or getArguments() returns null
        // here.
        services_type = getArguments().getString("welbelix_services");
        Log.v(TAG, services_type);
        alert_issue = (TextView) v.findViewById(R.id.twa_alert_issue);
        details_txt = (TextView) v.findViewById(R.id.twa_details);
        date_txt = (TextView) v.findViewById(R.id.twa_date);
        v.findViewById(R.id.twa_bulletin_one).setOnClickListener(this);
        v.findViewById(R.id.twa_bulletin_two).setOnClickListener(this);
        v.findViewById(R.id.twa_bulletin_three).setOnClickListener(this);

        UtilDeclarartions.setFont(date_txt, 2);
        UtilDeclarartions.setFont(details_txt, 2);
        UtilDeclarartions.setFont(alert_issue, 3);

        retrofit = UtilDeclarartions.getRetrofit(parent.getApplicationContext());
        restfulService = retrofit.create(RestfulService.class);
        appLocationService = new AppLocationService(parent);

        mMapView = (MapView) v.findViewById(R.id.twa_mapview);
        final String[] urlArray = {UtilDeclarartions.getOsmURL(parent)};
        // Tiles come from the URL getOsmURL returns, as 256-pixel .png tiles for zoom levels 0 to
        // 25.
        mMapView.setTileSource(new XYTileSource("ArcGisOnline", 0, 25, 256, ".png", urlArray));
        mMapView.setMultiTouchControls(true);
        // Zoom 4 is both the minimum and the starting level, so the map opens fully zoomed out.
        mMapView.setMinZoomLevel(4);
        mMapController = (MapController) mMapView.getController();
        mMapController.setZoom(4);
        // Rereads the providers' state and the latest fix before deciding what to show.
        appLocationService.getLocation();
        if (appLocationService.canGetLocation()) {
            // If no fix is known yet, AppLocationService returns a Location at 0,0, and the marker
            // goes there.
            GeoPoint geoPoint = new GeoPoint(appLocationService.getLatitude(), appLocationService.getLongitude());
            mMapController.animateTo(geoPoint);
            Marker currentlocation = new Marker(mMapView);
            currentlocation.setPosition(geoPoint);
            currentlocation.setTitle("My Location");
            currentlocation.setIcon(parent.resources.getDrawable(R.drawable.currentlocation));
            // Anchoring at bottom centre puts the tip of the icon on the position.
            currentlocation.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            mMapView.getOverlays().add(currentlocation);
        } else {
            appLocationService.showSettingsAlert();
        }
        // The Handler is created on the UI thread, so service results arrive there. The receiver
        // must be set before getTWA, because its success path passes it to the service.
        mReceiver = new DownloadResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        getTWA();
        return v;
    }

    public void getTWA() {
        if (UtilDeclarartions.isOnline(parent)) {
            tDailog.show();
            Call<JsonObject> call = restfulService.getTWA(UtilDeclarartions.GetAPPID(parent),
                    sharedPreferences.getLong("tewtime", 0));
            Log.d(TAG, "request" + call.request().toString());
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.code() == 200 && response.body() != null) {
                        JsonObject jsonObject = response.body();
                        Log.v(TAG, "jsonObject" + jsonObject);
                        int errorCode = jsonObject.get("errCode").getAsInt();
                        // errCode 0 means data holds a warning; any other code comes with a msg.
                        if (errorCode == 0) {
                            JsonObject data = jsonObject.getAsJsonObject("data");
                            showWarning(data);
                            // expiresOn is stored as twaforecastDate, which loadOffline checks
                            // before replaying the saved copy.
                            sharedPreferences.edit().putString("twaforecastDate", data.get("expiresOn").getAsString()).commit();
                            // Storing now means the next request asks only for a newer warning. A
                            // 304 answer to it leads to loadOffline.
                            sharedPreferences.edit().putLong("tewtime", UtilDeclarartions.getTimeStamp()).commit();
                            // Only the data object is saved, the same shape showWarning reads back
                            // in loadOffline.
                            writeTWA(data.toString());

                            TWA_KML = data.get("kml").getAsString();
                            Log.v(TAG, "kml" + TWA_KML);
                            Intent downloadkmlservice = new Intent(context, DTsunamiKMLService.class);
                            downloadkmlservice.putExtra("baseUrl", TWA_KML);
                            downloadkmlservice.putExtra("receiver", mReceiver);
                            downloadkmlservice.putExtra("filePath", kmlFile);
                            // The progress dialog stays up here; onReceiveResult dismisses it when
                            // the download ends.
                            context.startService(downloadkmlservice);
                        } else {
                            tDailog.dismiss();
                            // The server's message is shown in place of a title; the map is left
                            // as it is.
                            alert_issue.setText(jsonObject.get("msg").getAsString());
                        }
                    } else if (response.code() == 304) {
                        tDailog.dismiss();
                        // 304 means nothing newer than tewtime, so the saved warning is shown
                        // instead.
                        loadOffline();
                    } else {
                        tDailog.dismiss();
                        Toast.makeText(parent, UtilDeclarartions.getErrorMsgFromResp(response, parent), Toast
                                .LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    tDailog.dismiss();
                    Toast.makeText(parent, "Unable to process request now, please try later", Toast
                            .LENGTH_LONG).show();
                    Log.e(TAG, t.toString());
                }
            });
        } else {
            loadOffline();
        }
    }

    /**
     * Shows the stored warning while its forecast date is set, as StormSurgeFragment does.
     */
    public void loadOffline() {
        try {
            // An empty date means no warning has been saved, and nothing is shown.
            if (!sharedPreferences.getString("twaforecastDate", "").isEmpty()) {
                // Only a positive result from this check with argument 1 replays the saved warning
                // and KML.
                if (UtilDeclarartions.CheckForecastDateDiffirence(sharedPreferences.getString("twaforecastDate", ""), 1) > 0) {
                    FileReader reader = new FileReader(UtilDeclarartions.TWA_JSONPATH);
                    showWarning(new JsonParser().parse(reader).getAsJsonObject());
                    reader.close();
                    loadKMLOffline();
                }
            }
        } catch (Exception ex) {
            // Any failure here, such as a missing file or malformed JSON, ends in this toast.
            Toast.makeText(parent, "Network not available", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    void showWarning(JsonObject data) {
        // Each field read here must be present: get returns null for a missing key and the getAs
        // call then throws.
        alert_issue.setText(data.get("title").getAsString());
        alert_issue.setTextColor(ContextCompat.getColor(parent, R.color.sos_bg));
        details_txt.setText("Magnitude: " + data.get("magnitude").getAsString()
                + "\nDepth: " + data.get("depth").getAsString()
                + "\nLocation: " + data.get("location").getAsString()
                + " (" + data.get("lat").getAsString() + ", " + data.get("lon").getAsString() + ")");
        date_txt.setText("Valid until " + data.get("expiresOn").getAsString());
        // Needs mMapController, which onCreateView sets before getTWA can reach here.
        mMapController.animateTo(new GeoPoint(data.get("lat").getAsDouble(), data.get("lon").getAsDouble()));
    }

    public void writeTWA(String obj) {
        try {
            // FileWriter replaces the old file. On an IOException only a stack trace is printed,
            // and the earlier saved copy may remain.
            FileWriter file_twa = new FileWriter(UtilDeclarartions.TWA_JSONPATH);
            file_twa.write(obj);
            file_twa.flush();
            file_twa.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadKMLOffline() {
        // Parsing reads a file, so it runs on a worker thread; only the overlay changes go back to
        // the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                kmlDocument = new KmlDocument();
                // If parsing fails, the map is left unchanged and nothing is shown to the user.
                if (kmlDocument.parseKMLFile(new File(kmlFile))) {
                    parent.runOnUiThread(new Runnable() {
                        public void run() {
                            if (kmlOverlay != null) {
                                // Removing the previous overlay keeps repeated loads, online and
                                // offline, from stacking.
                                mMapView.getOverlays().remove(kmlOverlay);
                            }
                            // With a null defaultStyle and MyKmlStyler, only the styler decides
                            // the look. The cast relies on the root building a FolderOverlay, as
                            // KmlFolder.buildOverlay does.
                            kmlOverlay = (FolderOverlay) kmlDocument.mKmlRoot.buildOverlay(mMapView, null,
                                    new MyKmlStyler(), kmlDocument);
                            mMapView.getOverlays().add(kmlOverlay);
                            // Forces a redraw so the new overlay appears at once.
                            mMapView.invalidate();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    @Override
    public void onClick(View v) {
        // Offline, no dialog is shown and no request is made.
        if (!UtilDeclarartions.isOnline(parent)) {
            Toast.makeText(parent, "Network not available", Toast.LENGTH_LONG).show();
            return;
        }
        Call<JsonObject> call;
        switch (v.getId()) {
            case R.id.twa_bulletin_one:
                call = restfulService.getBulletenOne(UtilDeclarartions.GetAPPID(parent));
                break;
            case R.id.twa_bulletin_two:
                call = restfulService.getBulletenTWO(UtilDeclarartions.GetAPPID(parent));
                break;
            // Default covers bulletin three, the only other view registered with this listener.
            default:
                call = restfulService.getBulletenThree(UtilDeclarartions.GetAPPID(parent));
                break;
        }
        tDailog.show();
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismissed before any branch, so every response ends the spinner.
                tDailog.dismiss();
                if (response.code() == 200 && response.body() != null) {
                    JsonObject jsonObject = response.body();
                    // errCode 0 means data holds the bulletin's title and message; otherwise the
                    // server's msg is shown.
                    if (jsonObject.get("errCode").getAsInt() == 0) {
                        JsonObject data = jsonObject.getAsJsonObject("data");
                        new AlertDialog.Builder(parent)
                                .setTitle(data.get("title").getAsString())
                                .setMessage(data.get("message").getAsString())
                                .setPositiveButton("OK", null)
                                .show();
                    } else {
                        Toast.makeText(parent, jsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(parent, UtilDeclarartions.getErrorMsgFromResp(response, parent), Toast
                            .LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                tDailog.dismiss();
                Toast.makeText(parent, "Unable to process request now, please try later", Toast
                        .LENGTH_LONG).show();
                Log.e(TAG, t.toString());
            }
        });
    }

    /**
     * Because a styler is passed, KML styles are not applied directly. Points and lines get fixed
     * looks, and only polygons are routed back to their document style.
     */
    class MyKmlStyler implements KmlFeature.Styler {

        @Override
        public void onPoint(Marker marker, KmlPlacemark kmlPlacemark, KmlPoint kmlPoint) {
            // Every point gets the same red pin, anchored bottom centre so its tip marks the spot.
            marker.setIcon(parent.resources.getDrawable(R.drawable.redpin));
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        }

        @Override
        public void onPolygon(Polygon polygon, KmlPlacemark kmlPlacemark, KmlPolygon kmlPolygon) {
            // Uses the style the placemark's styleUrl names in kmlDocument. With a null default, a
            // polygon whose style is not found keeps Polygon's defaults.
            kmlPolygon.applyDefaultStyling(polygon, null, kmlPlacemark, kmlDocument, mMapView);
        }

        @Override
        public void onLineString(Polyline polyline, KmlPlacemark kmlPlacemark, KmlLineString kmlLineString) {
            // Width grows with point count but never drops below 2: 300 points give 0.6, so 2;
            // 2000 points give 4.
            polyline.setWidth(Math.max(kmlLineString.mCoordinates.size() / 500.0f, 2.0f));
            polyline.setColor(Color.RED);
        }

        /**
         * KmlTrack routes here instead of onLineString, so tracks keep Polyline's default colour
         * and width.
         */
        @Override
        public void onTrack(Polyline polyline, KmlPlacemark kmlPlacemark, KmlTrack kmlTrack) {
        }

        /**
         * No per-feature handling; folders and placemarks are added as built.
         */
        @Override
        public void onFeature(Overlay overlay, KmlFeature kmlFeature) {
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            // The download is still running, so the dialog stays up.
            case AppPreferences.STATUS_RUNNING:
                Log.v(TAG, "STATUS_RUNNING");
                break;
            case AppPreferences.STATUS_FINISHED:
                Log.v(TAG, "STATUS_FINISHED");
                tDailog.dismiss();
                // Loads the file the service wrote at kmlFile and replaces any earlier overlay.
                loadKMLOffline();
                break;
            case AppPreferences.STATUS_ERROR:
                Log.v(TAG, "STATUS_ERROR");
                // The map keeps whatever KML overlay it already had.
                tDailog.dismiss();
                break;
        }
    }
}
