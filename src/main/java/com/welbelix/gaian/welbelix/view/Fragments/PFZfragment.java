/*
 * Shows Potential Fishing Zone or tuna forecast data for the selected sector on an osmdroid map.
 * onCreateView builds the map and panel, registers an update broadcast receiver and starts
 * DownloadKMLfiles, which parses the sector and boundary KML layers in the background and then
 * either replays the saved JSON file or starts PFZServices. Each sector response arrives as a
 * broadcast, is recorded in shared preferences and an in-memory array, turned into landing center
 * markers by loadJsonfile, and finally written to disk. The first sector of a batch also loads the
 * zone KML, downloaded through DownloadKMLService when online and read from local storage
 * otherwise. The eez and kmlDocument fields are set just before each overlay build so MyKmlStyler
 * can color and style that layer.
 */
package com.welbelix.gaian.welbelix.view.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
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
import com.welbelix.gaian.welbelix.service.DownloadKMLService;
import com.welbelix.gaian.welbelix.service.PFZServices;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.TransparentProgressDialog;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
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

import retrofit2.Retrofit;

/*
* Description : Loads the Potential Fishing Zone map data and displays it.
* Online and offline data display.
* PFZ Map Library - OSM Droid.
*/
public class PFZfragment extends Fragment implements DownloadResultReceiver.Receiver {
    /**
     * Single map view; location marker, landing center markers and KML overlays are stacked in its
     * overlay list in the order they are added.
     */
    MapView mMapView;
    /**
     * Most recently parsed KML document; MyKmlStyler.onPolygon reads it during buildOverlay, so it
     * is assigned just before each overlay is built.
     */
    KmlDocument kmlDocument;
    /**
     * Overlay of the most recently built KML layer; MyInfoWindow closes its info windows when a
     * window opens or closes.
     */
    FolderOverlay kmlOverlay;
    //Location variables.
    AppLocationService appLocationService;
    LatLng current_latlng = null;
    //Location Markers
    private MapController mMapController;
    /**
     * Reassigned for the location marker and then for each landing center, so it refers to the
     * last marker created; the map touch listener closes only that marker's info window.
     */
    private Marker marker;
    GeoPoint geoPoint;
    private PFZBroadcastReceiver_Update myBroadcastReceiver_Update;
    RestfulService restfulService;
    Retrofit retrofit;
    /**
     * info array of the last sector parsed; the green marker click handler reads it for logging.
     */
    JSONArray pfzInfo;
    /**
     * landingCenters array of the last sector parsed; a green marker tap does nothing unless it
     * has at least one entry.
     */
    JSONArray pfzLC;
    JSONObject lcobject;
    /**
     * Collects every sector data object received through the update broadcast; the whole array is
     * written to services_type + ".json" when the service signals completion, and offilineData
     * later replays that file.
     */
    JSONArray arraytofile = new JSONArray();
    /**
     * Tag for the layer being built: "sector", "eez", "pfz" or empty; MyKmlStyler.onLineString
     * picks the line color from it.
     */
    private String eez;
    private Activity context;
    static final String TAG = "Fisheryfragment";
    /**
     * Info objects keyed by their title, looked up by landing center name when a green marker is
     * tapped.
     */
    private Map<String, JSONObject> map = new HashMap<>();
    /**
     * Sector object stored under each info title.
     */
    private Map<String, JSONObject> mapTitle = new HashMap<>();
    //for fishery services with layers
    String SECTOR_KML;
    /**
     * Local target paths for the zone KML; loadJsonfile picks PFZ_KMLPATH when services_type is
     * "PFZ" and TUNA_KMLPATH for any other value.
     */
    String PFZ_KMLPATH;
    String TUNA_KMLPATH;
    String BOUNDARY_KML;
    /**
     * Result receiver handed to PFZServices; its callbacks come back through onReceiveResult.
     */
    private DownloadResultReceiver mReceiver;
    LinearLayout inf_layout, ltLegend;
    TextView city, date_txt;
    TextView state;
    TextView depth;
    TextView info_lat;
    TextView info_lng;
    TextView sw_text;
    TextView direction_text;
    TextView distance;
    /**
     * Service key from the fragment arguments; "PFZ" selects the PFZ files and preference keys,
     * any other value the tuna ones, and it also names the cached JSON file.
     */
    String services_type = "";
    TextView tv_freq_dialog_submit;
    List<String> sec_iterator;
    /**
     * One progress dialog is shared by the loader task, loadJsonfile and the service result
     * callbacks.
     */
    TransparentProgressDialog tDialog;
    SharedPreferences sharedPreferences;
    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        // The activity is kept as context for resources, preferences, services and runOnUiThread
        // calls throughout the fragment, so onCreateView must run after this.
        context = a;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fishery_fragment, container, false);
        //right assigned for your path where you are saving your kml file
        sharedPreferences=context.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        tDialog = new TransparentProgressDialog(context);
        sec_iterator=UtilDeclarartions.getSectorInfo();
        // All four paths share the configured folder on external storage; the background layer
        // loader reads the SECTOR_KML and BOUNDARY_KML constants of UtilDeclarartions instead of
        // these two fields.
        SECTOR_KML=Environment.getExternalStorageDirectory().toString()+"/"+context.getResources().getString(R.string.conf_folder)+"/sector.kml";
        BOUNDARY_KML=Environment.getExternalStorageDirectory().toString()+"/"+context.getResources().getString(R.string.conf_folder)+"/boundary.kml";
        PFZ_KMLPATH=Environment.getExternalStorageDirectory().toString()+"/"+context.getResources().getString(R.string.conf_folder)+"/pfz.kml";
        TUNA_KMLPATH=Environment.getExternalStorageDirectory().toString()+"/"+context.getResources().getString(R.string.conf_folder)+"/tuna.kml";
        //Reading Services from main Activity
        Bundle b = this.getArguments();
        // With no arguments bundle the call throws NullPointerException, which is caught, so
        // services_type stays empty and every later "PFZ" check takes the tuna branch.
        try {
            services_type = b.getString("welbelix_services");
            Log.v(TAG, services_type);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        retrofit = UtilDeclarartions.getRetrofit(context.getApplicationContext());
        Log.v(TAG, "baseurl" + retrofit.baseUrl());
        // REST client built from the shared Retrofit instance.
        restfulService = retrofit.create(RestfulService.class);
        appLocationService = new AppLocationService(context);
        mMapView =(MapView)rootView.findViewById(R.id.fisher_mapView);
        inf_layout =(LinearLayout) rootView.findViewById(R.id.info_layout);
        city=(TextView)rootView.findViewById(R.id.city);
        state=(TextView)rootView.findViewById(R.id.state);
        sw_text=(TextView)rootView.findViewById(R.id.sw_text);
        direction_text =(TextView)rootView.findViewById(R.id.direction);
        distance=(TextView)rootView.findViewById(R.id.distance);
        depth=(TextView)rootView.findViewById(R.id.depth_text);
        info_lat=(TextView)rootView.findViewById(R.id.lat);
        info_lng=(TextView)rootView.findViewById(R.id.lng);
        date_txt =(TextView) rootView.findViewById(R.id.date_txt);
        UtilDeclarartions.setFont(date_txt, 2);
        // Zooming out below level 4 is blocked.
        mMapView.setMinZoomLevel(4);
        ltLegend =(LinearLayout) rootView.findViewById(R.id.ltfishery);
        ltLegend.setVisibility(View.VISIBLE);
        // The Handler is created on the thread running onCreateView, the main thread, so service
        // results are delivered there.
        mReceiver = new DownloadResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        //Offline map assign the url
        String[] url = new String[1];
        // The tile URL comes from UtilDeclarartions; the XYTileSource below serves 256-pixel PNG
        // tiles for zoom levels 0 to 25 from it.
        url[0] = UtilDeclarartions.getOsmURL(context);
        //Offline map
        final OnlineTileSourceBase OFFLINEMAP = new XYTileSource("ArcGisOnline",
                0, 25, 256, ".png", url);

        //set the offline map as default map
        mMapView.setTileSource(OFFLINEMAP);
        //if location is on assign controller
        appLocationService.getLocation();
        // With a location fix the map is centered at zoom 5 on the device position with a "My
        // Location" marker anchored at its bottom center; without one only the settings alert is
        // shown and the map keeps its default view.
        if (appLocationService.canGetLocation()) {
            current_latlng = new LatLng(appLocationService.getLatitude(),
                    appLocationService.getLongitude());
            mMapController =(MapController)mMapView.getController();
            marker =new Marker(mMapView);
            mMapView.setMultiTouchControls(true);
            //set zoom level
            mMapController.setZoom(5);
            //get the location exact point from GPS.
            geoPoint = new GeoPoint(appLocationService.getLatitude(),
                    appLocationService.getLongitude());
            mMapController.animateTo(geoPoint);
            marker.setPosition(geoPoint);
            marker.setTitle("My Location");
            //Set the icon for the location
            marker.setIcon(context.getResources().getDrawable(R.drawable.currentlocation));
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            mMapView.getOverlays().add(marker);
            //set the center of map location ass geo point
            mMapController.setCenter(geoPoint);
        } else {
            appLocationService.showSettingsAlert();
        }

        // a click within the map (anywhere).
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            // Any touch hides open info windows and the landing center details panel; returning
            // false leaves the event to the map so panning and zooming still work.
            public boolean onTouch(View v, MotionEvent event) {
                InfoWindow.closeAllInfoWindowsOn(mMapView);
                inf_layout.setVisibility(View.GONE);
                if (marker != null) {
                    marker.closeInfoWindow();
                }
                return false;
            }
        });

        // Unregisters a receiver left from an earlier view of this fragment before a new one is
        // registered for the UPDATE action.
        if (myBroadcastReceiver_Update != null) {
            context.unregisterReceiver(myBroadcastReceiver_Update);
        }
        myBroadcastReceiver_Update =new PFZBroadcastReceiver_Update();
        IntentFilter intentFilter_update = new IntentFilter("com.gaian.welbelix.UPDATE");
        intentFilter_update.addCategory(Intent.CATEGORY_DEFAULT);
        UtilDeclarartions.registerAppReceiver(context, myBroadcastReceiver_Update, intentFilter_update);

        // doInBackground does not read these arguments and builds its own sector, boundary list;
        // data loading starts only after that task finishes.
        new DownloadKMLfiles().execute(UtilDeclarartions.BOUNDARY_KML,UtilDeclarartions.SECTOR_KML);
        return rootView;
    }
    /**
     * Description: Controller fuction for loading json Data.
     * @param minObject
     * @param index
     */
    public void loadJsonfile(String minObject, final int index) {
        // Parses one sector response: adds a marker for each landing center, green when its name
        // matches an info title ignoring case and blue otherwise, and when index is 0 also loads
        // the zone KML. The progress dialog is shown here and dismissed at the end, also after a
        // caught exception.
        tDialog.show();
        try {
            lcobject = new JSONObject(minObject);
            Log.v("Fisheryfragment","arry object"+lcobject);
            final JSONObject sector_object = lcobject.getJSONObject("sector");
            pfzLC = sector_object.getJSONArray("landingCenters");
            for (int i = 0; i < pfzLC.length(); i++) {
                final JSONObject lc_obj = pfzLC.getJSONObject(i);
                final String name = lc_obj.getString("name");
                // 2 means a blue marker without details; any info title equal to the name ignoring
                // case sets 1. Example: center "Alpha" with info titles "ALPHA" and "Beta" gets 1.
                int lc_position = 2;
                // The inner loop refills map and mapTitle for every landing center; repeated puts
                // overwrite the same keys with the same objects.
                pfzInfo = lcobject.getJSONArray("info");
                try {
                    for (int j = 0; j < pfzInfo.length(); j++) {
                        JSONObject info_obj = pfzInfo.getJSONObject(j);
                        String infotitle = info_obj.getString("title");
                        if (infotitle.equalsIgnoreCase(name)) {
                            //for loading markers colour for LC;s
                            lc_position = 1;
                        }
                        //store the info and sector by title
                        map.put(info_obj.getString("title"), info_obj);
                        mapTitle.put(info_obj.getString("title"), sector_object);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Marker coordinates come from the center's lat and lon fields.
                loadLandingCenters(name, lc_obj.getDouble("lat"), lc_obj
                        .getDouble("lon"), lc_position);
            }
            // Only the first sector of a batch loads the KML, so the zone layer is added once per
            // batch.
            if(index == 0) {
                // Offline, the KML file already stored at the local path is drawn directly;
                // online, DownloadKMLService is started with media.kml as source and that same
                // local path as target.
                if (!UtilDeclarartions.isOnline(context)) {

                    if (services_type.equals("PFZ")) {
                        loadOfflineKML(PFZ_KMLPATH);
                    } else {
                        loadOfflineKML(TUNA_KMLPATH);
                    }
                } else {
                    JSONObject media = lcobject.getJSONObject("media");
                    // A missing or JSON-null kml entry gives an empty string rather than null.
                    String kmlpath = getJSONObjectfromString(media,"kml");
                    Log.v(TAG,"kmlPath:-"+kmlpath);
                    Intent downloadkmlservice = new Intent(context, DownloadKMLService.class);
                    downloadkmlservice.putExtra("baseUrl",kmlpath);
                    if (services_type.equals("PFZ")) {

                        downloadkmlservice.putExtra("filePath",PFZ_KMLPATH);
                    } else {
                        downloadkmlservice.putExtra("filePath",TUNA_KMLPATH);

                    }
                    context.startService(downloadkmlservice);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException ex) {
            // A NullPointerException anywhere in the parsing removes the stored pfz_id preference.
            sharedPreferences.edit().remove("pfz_id").commit();
            ex.printStackTrace();
        }
        tDialog.dismiss();
    }
    //json set the value
    private String getJSONObjectfromString(JSONObject jsobj,String id){
        String value = null;
        if(jsobj.has(id)) {

            if(!jsobj.isNull(id)) {
                try {
                    value = jsobj.getString(id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else
                value ="";
        }else
            value ="";

        return value;

    }
    /**
     * Description: Load the KML files for view the Boundaries.
     * @param kmls
     */
    public void loadOfflineKMLSB(ArrayList<String> kmls) {
        // Parses each path on the calling thread, skipping missing or unparseable files, then
        // posts the overlay build to the UI thread. The build for the k-th file is delayed by k
        // seconds, so with the sector, boundary order the sector layer is built at once and the
        // boundary layer after 1000 ms, each with its own eez tag.
        for(int k=0;k<kmls.size();k++){

                try {
                    final KmlDocument kmlDocument=new KmlDocument();
                    boolean ok = false;
                    try {
                            File fileBoundary = new File(kmls.get(k));
                            if(fileBoundary.exists()) {
                                ok = kmlDocument.parseKMLFile(fileBoundary);
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                    if (ok) {
                        final String type =kmls.get(k);
                        // Captured per file so each posted runnable keeps its own delay.
                        final int delayIndex = k;
                        context.runOnUiThread(new Runnable(){
                            @Override
                            public void run(){

                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The tag is chosen by comparing against the
                                        // UtilDeclarartions paths; any other path builds with an
                                        // empty tag and gets the default dark green lines.
                                        if(type.equals(UtilDeclarartions.SECTOR_KML))
                                            eez="sector";
                                        else if(type.equals(UtilDeclarartions.BOUNDARY_KML))
                                            eez="eez";
                                        else
                                            eez="";
                                        KmlFeature.Styler kmlstyler = new MyKmlStyler();
                                        PFZfragment.this.kmlDocument = kmlDocument;
                                        // buildOverlay calls MyKmlStyler for each feature, which
                                        // reads the eez and kmlDocument values set just above.
                                        kmlOverlay = (FolderOverlay) kmlDocument.mKmlRoot.buildOverlay(mMapView, null, kmlstyler, kmlDocument);
                                        //add the overlay to map view to display on map
                                        mMapView.getOverlays().add(kmlOverlay);
                                        //refresh the mapview to display kml file

                                        mMapView.invalidate();
                                    }
                                }, delayIndex* 1000);


                            }
                        });

                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error: " + e.getMessage());
                }

            }
    }
    /**
     * Description: Load the PFZ or tuna KML file and display it on the map.
     * @param path
     */
    public void loadOfflineKML(String path) {
        // Parses the zone KML on the calling thread, tags it "pfz" so its lines are dark green,
        // and adds its overlay on the UI thread. A missing or unparseable file leaves ok false and
        // nothing is drawn; an OutOfMemoryError from a large file is caught and logged.
        try {

            final KmlDocument kmlDocument=new KmlDocument();
                boolean ok = false;
                try {
                    File fileBoundary = new File(path);
                    ok = kmlDocument.parseKMLFile(fileBoundary);
                    // eez is set here on the parsing thread and read later when the posted
                    // runnable builds the overlay.
                    eez = "pfz";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(ok){
                    context.runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            KmlFeature.Styler kmlstyler = new MyKmlStyler();
                            PFZfragment.this.kmlDocument = kmlDocument;
                            kmlOverlay = (FolderOverlay) kmlDocument.mKmlRoot.buildOverlay(mMapView, null, kmlstyler, kmlDocument);
                            //add the overlay to map view to display on map
                            mMapView.getOverlays().add(kmlOverlay);
                            //refresh the mapview to display kml file

                            mMapView.invalidate();
                        }
                    });

                }

        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
        }catch(OutOfMemoryError e){
            Log.e(TAG, "Error: " + e.getMessage());
        }
    }
    /**
     * Description:Load LandingCenters.
     * @param name
     * @param lat
     * @param lng
     * @param value
     */
    public void loadLandingCenters(final String name, double lat, double lng, int value)
    {
        // Adds one landing center marker at lat, lng. Value 1 gives a green marker whose tap fills
        // the details panel from map; any other value gives a blue marker whose tap shows only the
        // name and hides the panel.
        final String title = name;
        mMapView.setMultiTouchControls(true);
        //Get the location from Position.
        geoPoint = new GeoPoint(lat, lng);
        // Each call replaces the marker field, so only the newest marker is reachable through it.
        marker = new Marker(mMapView);
        marker.setPosition(geoPoint);
        //Set the icons according to value.
        if (value == 1) {
            //Set icons.
            marker.setIcon(context.getResources().getDrawable(R.drawable.green));
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);

            //Touch listener assign to marker
            marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    // Other windows are closed first so only this center's title bubble is open.
                    InfoWindow.closeAllInfoWindowsOn(mMapView);
                    marker.setTitle(title);
                    marker.showInfoWindow();
                    Log.d(TAG, "name....." + name);

                    if (pfzLC.length() > 0) {

                        try {

                            // Looks up the info and sector stored under this center's exact name
                            // by loadJsonfile.
                            JSONObject jsonObject = map.get(name);
                            JSONObject object = mapTitle.get(name);

                            Log.v(TAG, "pfzinfolent" + pfzInfo.length());
                            Log.d(TAG, "ttitle" + jsonObject.getString("title"));
                            Log.d(TAG, "name...." + name);

                            //Set InfoWindow text
                            if (marker.getTitle().equalsIgnoreCase(
                                    Html.fromHtml(jsonObject.getString("title")).toString())) {
                                inf_layout.setVisibility(View.VISIBLE);

                                city.setText(Html.fromHtml(jsonObject.getString("title")));


                                direction_text.setText((Html.fromHtml(jsonObject.getString("direction"))));
                                // Bearing is shown as value and unit separated by a space, e.g.
                                // value 245 and unit deg give "245 deg".
                                sw_text.setText((Html.fromHtml(jsonObject.getJSONObject("bearing").getString("value"))) + " "
                                        + Html.fromHtml(jsonObject.getJSONObject("bearing").getString("unit")));


                                // Distance and depth are shown as from-to unit, e.g. from 20, to
                                // 30, unit km give "20-30 km".
                                distance.setText(Html.fromHtml(jsonObject.getJSONObject("distance").getString("from")) + "-"
                                        + Html.fromHtml(jsonObject.getJSONObject("distance").getString("to"))
                                        + " " + Html.fromHtml(jsonObject.getJSONObject("distance").getString("unit")));

                                depth.setText(Html.fromHtml(jsonObject.getJSONObject("depth").getString("from")) + "-"
                                        + Html.fromHtml(jsonObject.getJSONObject("depth").getString("to"))
                                        + " " + Html.fromHtml(jsonObject.getJSONObject("depth").getString("unit")));

                                // lat is split on spaces into degrees, minutes, seconds and
                                // hemisphere; "12 30 15 N" is shown as 12°30'15''N, and fewer than
                                // four parts makes the indexing below throw.
                                String latitude = jsonObject.getJSONObject("location").getString("lat");
                                String[] array = latitude.split(" ");
                                String part1 = array[0];
                                String part2 = array[1];
                                String part3 = array[2];
                                String part4 = array[3];

                                String latitudeAppend = part1 + "°" + part2 + "'" + part3 + "''" + part4;


                                Log.d(TAG, "comman....." + latitudeAppend);
                                info_lat.setText(latitudeAppend);

                                // Longitude uses the same four-part format as latitude.
                                String longitude = jsonObject.getJSONObject("location").getString("lon");
                                String[] arraylongitude = longitude.split(" ");
                                String array1 = arraylongitude[0];
                                String array2 = arraylongitude[1];
                                String array3 = arraylongitude[2];
                                String array4 = arraylongitude[3];
                                String loggitudeAppend = array1 + "°" + array2 + "'" + array3 + "''" + array4;

                                info_lng.setText(loggitudeAppend);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    return false;
                }

            });

        } else {
            //landing centers without PFZ info get the blue icon.
            marker.setIcon(context.getResources().getDrawable(R.drawable.blue));
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    marker.setTitle(title);
                    marker.showInfoWindow();
                    // Blue centers have no forecast details, so the panel is hidden.
                    inf_layout.setVisibility(View.GONE);
                    return false;
                }

            });

        }
        //add the level of markers to assign mapview layout.
        mMapView.getOverlays().add(marker);
        // Redraws so the new marker appears without waiting for another map change.
        mMapView.invalidate();
    }
    /**
     * Description: Write PFZ information data.
     * @param data
     * @param fileName
     */
    public void writePFZinfo(final JSONArray data, String fileName)
    {
        // Overwrites the named file in the configuration folder with the array's JSON text;
        // nothing is written while no activity is attached, and IO errors are only logged.
        try {
            if(context!=null) {
                FileWriter file_lc = new FileWriter(Environment.getExternalStorageDirectory().toString() + "/" + context.getResources().getString(R.string.conf_folder) + "/" + fileName);
                Log.v(TAG, "file path" + file_lc);
                file_lc.append(data.toString());
                file_lc.flush();
                file_lc.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * PFZ Json files reading.
     * @return
     */
    public String readJsonFiles(String path) {
        // Builds conf_folder/path.json, so readJsonFiles("PFZ") reads PFZ.json, the file
        // writePFZinfo stores for that service.
        File yourFile = new File(Environment.getExternalStorageDirectory().toString()+"/"+context.getResources().getString(R.string.conf_folder)+"/"+path+".json");

        String jString = null;
        if (yourFile.exists()) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(yourFile);

                FileChannel fc = stream.getChannel();
                // The whole file is memory-mapped read-only and decoded with the platform default
                // charset; null is returned when the file is missing or reading fails.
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
     *This fuction to read data from offline
     */
    private void offilineData() {
        //key is pfz value is 0 means fisheryinfo
        //key is tuna value is 1 means tunainfo
        JSONArray jsonArray;
        // Replays the cached responses: each element of the saved array goes through loadJsonfile
        // with its position as index, so only the first reloads the zone KML. The file is read
        // again for each use.
        try {

            //fishery info file reading; nothing to show before a first save
            if (readJsonFiles(services_type) == null) {
                // A missing cache file means there is nothing to draw yet.
                return;
            }
            jsonArray = new JSONArray(readJsonFiles(services_type));
            Log.v(TAG,"offiline Json:-"+services_type);
            Log.v(TAG,"offiline Json:-"+readJsonFiles(services_type));
            for (int d = 0; d < jsonArray.length(); d++) {
                JSONObject jsonObject = jsonArray.getJSONObject(d);
                loadJsonfile(jsonObject.toString(),d);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    /*
   *get online data
   */
    private void getOnlineData(){
        // Starts PFZServices with the selected sector, a level flag that is true only for the
        // "AOI" sector, the last fetch time for this service and the service type, 0 for PFZ and 1
        // otherwise; the service reports back through mReceiver.
        Intent intentMyIntentService = new Intent(context, PFZServices.class);
        //the AOI sector is requested with level set
        Log.d(TAG, "sector" + sharedPreferences.getString("SECTORSEL", ""));
        if(sharedPreferences.getString("SECTORSEL","").equals("AOI")){
            intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.sector",sharedPreferences.getString("SECTORSEL",""));
            intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.level",true);

        } else{
            intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.sector",sharedPreferences.getString("SECTORSEL",""));
            intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.level",false);
        }
        //condition is for update the pfz to background
        if(services_type.equals("PFZ")) {
            if (Long.valueOf(sharedPreferences.getLong("pfztime", 0L)) == null) {
                intentMyIntentService.putExtra("Time", 0);
            } else {
                // getLong yields 0 when no fetch time has been stored yet.
                intentMyIntentService.putExtra("Time", sharedPreferences.getLong("pfztime", 0L));
            }
            intentMyIntentService.putExtra("serviceType",0);
        }else{
            if(Long.valueOf(sharedPreferences.getLong("tunatime",0L)) == null){
                intentMyIntentService.putExtra("Time",0);
            }else {
                intentMyIntentService.putExtra("Time", sharedPreferences.getLong("tunatime", 0L));
            }
            intentMyIntentService.putExtra("serviceType",1);
        }

        // The result receiver travels in the intent so the service can call onReceiveResult.
        intentMyIntentService.putExtra("receiver", mReceiver);
        context.startService(intentMyIntentService);
    }
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Running shows the progress dialog and hides the date text; finished only dismisses it;
        // error shows the data-not-available message; STATUS_FINISHED_ERROR falls back to the
        // cached file through offilineData.
        switch(resultCode){
            case AppPreferences.STATUS_RUNNING:
                Log.v(TAG, "STATUS_RUNNING");
                date_txt.setVisibility(View.GONE);
                tDialog.show();
                break;

            case AppPreferences.STATUS_FINISHED:
                Log.v(TAG, "STATUS_FINISHED");
                tDialog.dismiss();
                Log.v(TAG,"totalresponse:-"+arraytofile);
                break;

            case AppPreferences.STATUS_ERROR:
                tDialog.dismiss();
                date_txt.setVisibility(View.VISIBLE);
                date_txt.setText(context.getResources().getString(R.string.data_not_available));
                Log.v(TAG, "STATUS_ERROR");
                break;

            case AppPreferences.STATUS_FINISHED_ERROR: // offline
                Log.v(TAG, "STATUS_FINISHED");
                tDialog.dismiss();
                offilineData();
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView.
        context.unregisterReceiver(myBroadcastReceiver_Update);
    }

    /**
     * Description: Load the sector and boundary kml layers, then load the PFZ data
     * offline or online.
     */

    class DownloadKMLfiles extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not dismissed by this task; a later loadJsonfile call or service
            // result does that.
            tDialog.show();
        }

        /**
         * Loading sector and boundary kml layers
         */
        @Override
        protected String doInBackground(String... f_url) {
            // Sector comes first so it is built without delay and the boundary layer one second
            // later; parsing runs here on the background thread.
            ArrayList<String> kml_array = new ArrayList<>();
            kml_array.add(UtilDeclarartions.SECTOR_KML);
            kml_array.add(UtilDeclarartions.BOUNDARY_KML);
            loadOfflineKMLSB(kml_array);
            return null;
        }

        /**
         * Choose between the saved offline data and the online data
         */
        @Override
        protected void onPostExecute(String file_url) {
            //fishery forecast offline data containing phase
           if(new File(Environment.getExternalStorageDirectory().toString()+"/"+context.getResources().getString(R.string.conf_folder)+"/"+services_type+".json").exists()){
               String ForecastDate = "";
               if(services_type.equals("PFZ")){
                   ForecastDate = sharedPreferences.getString("pfzforecastDate","");
               }else
                   ForecastDate = sharedPreferences.getString("tunaforecastDate","");

               Log.v(TAG,"Forecast Date:-"+ForecastDate);
               if(!ForecastDate.isEmpty()) {

                   Log.v(TAG,"DateDiff:-"+UtilDeclarartions.CheckForecastDateDiffirence(ForecastDate,3));
                   if (UtilDeclarartions.CheckForecastDateDiffirence(ForecastDate,3) > 0 && !UtilDeclarartions.isOnline(context))
                   {
                    offilineData();
                   }else{
                       getOnlineData();
                   }


               }else{
                   getOnlineData();
               }
           }else{
               getOnlineData();
           }

        }

    }
    /**
     * Callbacks osmdroid runs for each KML feature during buildOverlay; they read the fragment's
     * current eez and kmlDocument.
     */
    private class MyKmlStyler implements KmlFeature.Styler {
        @Override public void onFeature(Overlay overlay, KmlFeature kmlFeature) {
            Log.v(TAG,"cameonFeature");
        }
        @Override public void onPoint(Marker marker, KmlPlacemark kmlPlacemark,
                                      KmlPoint kmlPoint) {
            Log.v(TAG,"PK:"+marker.getTitle());
            Log.v(TAG,"PK-"+marker.getSnippet());
            // Points open a web table window that shows their HTML snippet.
            marker.setInfoWindow(new MyInfoWindow(R.layout.webtable, mMapView));
        }
        @Override public void onLineString(Polyline polyline, KmlPlacemark kmlPlacemark,
                                           KmlLineString kmlLineString) {
            Log.v(TAG,"cameonLineString");

            // Width grows with point count but never drops below 3: 2000 coordinates give 5.0, 800
            // give 3.0.
            polyline.setWidth(Math.max(kmlLineString.mCoordinates.size()/400.0f, 3.0f));

            try{
            // Boundary lines are red, sector lines light green and all others, including PFZ
            // lines, dark green.
            if (!eez.isEmpty() && eez.equals("eez")) {
                polyline.setColor(Color.RED);

            } else if (eez.equals("sector")) {
                polyline.setColor(ContextCompat.getColor(context, R.color.bg_green));

            } else {
                polyline.setColor(ContextCompat.getColor(context, R.color.bg_darkgreen));

            }}catch(Exception e){
                e.printStackTrace();
            }

        }
        @Override public void onPolygon(Polygon polygon, KmlPlacemark kmlPlacemark,
                                        KmlPolygon kmlPolygon) {
            Log.v(TAG,"cameonPolygon");

            // Polygons keep the styling defined in the KML document itself.
            kmlPolygon.applyDefaultStyling(polygon, null, kmlPlacemark, kmlDocument, mMapView);

            polygon.setInfoWindow(new MyInfoWindow(R.layout.webtable, mMapView));

        }
        @Override public void onTrack(Polyline polyline, KmlPlacemark kmlPlacemark,
                                      KmlTrack kmlTrack) {
            Log.v(TAG,"cameonTrack");
        }
    }


    /**
     * Info window that renders the clicked item's snippet as HTML in the webview of the webtable
     * layout.
     */
    private class MyInfoWindow extends InfoWindow {

        public MyInfoWindow(int layoutResId, org.osmdroid.views.MapView mapView) {
            super(layoutResId, mapView);
        }

        @Override
        public void onOpen(Object item){
            // Closes any other open window in the current KML layer first.
            kmlOverlay.closeAllInfoWindows();

            Log.v(TAG, " onopen"+item.toString());
            Log.v(TAG, " onopen"+mMapView.getOverlays().size());
            // The snippet is loaded once for each Marker overlay on the map, always from the same
            // item; with no marker on the map the webview stays empty.
            for (int i = 0; i < mMapView.getOverlays().size(); i++) {
                Overlay o = mMapView.getOverlays().get(i);
                Log.v(TAG, "overlay-"+o.toString());
                if (o instanceof Marker) {

                    // item is the marker or polygon that opened the window; both are
                    // OverlayWithIW.
                    OverlayWithIW polygon = (OverlayWithIW) item;
                    Log.v(TAG,polygon.getSnippet());

                    WebView webView = (WebView) mView.findViewById(R.id.webview);
                    webView.loadData(polygon.getSnippet(), "text/html", "UTF-8");

                }
            }
        }
        @Override public void onClose() {
            kmlOverlay.closeAllInfoWindows();

        }
    }
    /**
     * Receives the UPDATE broadcasts: EXTRA_UPDATE 1 carries one sector response with its
     * progress, 3 carries a downloaded KML path, and any other value is ignored.
     */
    public class PFZBroadcastReceiver_Update extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            int response_type=intent.getIntExtra("EXTRA_UPDATE",0);
            Log.v(TAG,"responseType"+response_type);
            switch(response_type) {
                case 1:
                    String update = intent.getStringExtra("EXTRA_UPDATE_RESPONSE");
                    int index = intent.getIntExtra("EXTRA_UPDATE_RESPONSE_INDEX",0);
                    // Completion flag: 0 writes the collected array without a new response, 2
                    // stores this response and then writes, any other value stores and displays it
                    // only.
                    int position_response=intent.getIntExtra("EXTRA_UPDATE_RESPONSE_COMPLETED",1);
                    Log.v(TAG,"update:-"+position_response);
                    if(position_response == 0){
                        Log.v(TAG,"arrayFile"+arraytofile.length());
                        writePFZinfo(arraytofile, services_type+".json");
                    }else{
                        JSONObject jsonData = null;
                        try {
                            jsonData = new JSONObject(update).getJSONObject("data");
                            Log.v(TAG,"jsonData"+jsonData);
                            // expiresOn becomes the forecast date that onPostExecute later checks,
                            // and the current timestamp becomes the Time sent with the next
                            // request.
                            String date = jsonData.getString("expiresOn");
                            if(services_type.equals("PFZ")){
                                sharedPreferences.edit().putString("pfzforecastDate",date).commit();
                                sharedPreferences.edit().putLong("pfztime", UtilDeclarartions.getTimeStamp()).commit();
                            }else{
                                sharedPreferences.edit().putString("tunaforecastDate",date).commit();
                                sharedPreferences.edit().putLong("tunatime", UtilDeclarartions.getTimeStamp()).commit();
                            }
                            // Appended before drawing so the saved array keeps arrival order.
                            arraytofile.put(jsonData);

                            // index is the response's position in the batch; 0 triggers the zone
                            // KML load.
                            loadJsonfile(jsonData.toString(),index);

                            if(position_response == 2){
                                Log.v(TAG,"arrayFile"+arraytofile.length());
                                writePFZinfo(arraytofile, services_type+".json");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch(NullPointerException ne){
                            ne.printStackTrace();
                        }
                    }
                    break;


                case 3:
                    String path= intent.getStringExtra("kml");
                    // Draws the zone KML from the path carried by the broadcast.
                    loadOfflineKML(path);
                    break;
            }

        }
    }
}
