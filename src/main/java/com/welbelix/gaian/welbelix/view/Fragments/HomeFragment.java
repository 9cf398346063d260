/*
 * Runs the home map screen: an osmdroid MapView showing the user's position, boundary and sector
 * KML outlines, landing-centre markers with advisory or forecast panels, and markers for danger
 * zones, help areas, family members, affiliates and volunteers. onCreateView wires the views and
 * listeners, registers the update receiver and starts DownloadKMLfiles. DownloadKMLfiles'
 * onPostExecute then chooses between cached JSON and background services, based on the stored
 * information source ("PFZ", "Tuna" or anything else, which is treated as OSF). Services report
 * back through the DownloadResultReceiver callback onReceiveResult and through broadcasts handled
 * by MyBroadcastReceiver_Update and GetOSFDataReceiverHome. Those handlers parse JSON into
 * markers, overlays and side panels. Fields such as selected_lc, selected_time, kms_flag, kmlType,
 * dialMobileNumber and the lookup maps carry state from one callback to the next, so later
 * handlers depend on values set by earlier ones.
 */
package com.welbelix.gaian.welbelix.view.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.adapter.CustomSpinnerAdapter;
import com.welbelix.gaian.welbelix.controller.AppPreferences;
import com.welbelix.gaian.welbelix.controller.DownloadResultReceiver;
import com.welbelix.gaian.welbelix.controller.LandingInfoUpdater;
import com.welbelix.gaian.welbelix.controller.Validation;
import com.welbelix.gaian.welbelix.model.CustomAdapter;
import com.welbelix.gaian.welbelix.model.DanzerZones;
import com.welbelix.gaian.welbelix.model.LandingCentre;
import com.welbelix.gaian.welbelix.model.NearByHelpAreas;
import com.welbelix.gaian.welbelix.model.OSFModel;
import com.welbelix.gaian.welbelix.model.OsfInfoUpdate;
import com.welbelix.gaian.welbelix.model.Presentations;
import com.welbelix.gaian.welbelix.model.Registration;
import com.welbelix.gaian.welbelix.osm.KML.KmlDocument;
import com.welbelix.gaian.welbelix.osm.KML.KmlFeature;
import com.welbelix.gaian.welbelix.osm.KML.KmlLineString;
import com.welbelix.gaian.welbelix.osm.KML.KmlPlacemark;
import com.welbelix.gaian.welbelix.osm.KML.KmlPoint;
import com.welbelix.gaian.welbelix.osm.KML.KmlPolygon;
import com.welbelix.gaian.welbelix.osm.KML.KmlTrack;
import com.welbelix.gaian.welbelix.service.AppLocationService;
import com.welbelix.gaian.welbelix.service.DownloadKMLService;
import com.welbelix.gaian.welbelix.service.HomeFragmentService;
import com.welbelix.gaian.welbelix.service.OSFService;
import com.welbelix.gaian.welbelix.service.PFZServices;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.TransparentProgressDialog;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;
import com.welbelix.gaian.welbelix.view.activities.WebviewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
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

public class HomeFragment extends Fragment implements DownloadResultReceiver.Receiver,View.OnClickListener {
    static final String TAG = "HomeFragment";
    /**
     * Request code passed with the CALL_PHONE request. onRequestPermissionsResult places a call
     * only when a result arrives with this code.
     */
    private static final int REQUEST_PERMISSIONS = 100;
    /**
     * Host activity, stored in onAttach. Every view, dialog, resource, receiver and service call
     * in this fragment goes through it, so it must be set before onCreateView runs.
     */
    Activity context;
    MapView mMapView;
    Retrofit retrofit;
    LatLng current_latlng,end_latlng;
    GeoPoint geoPoint;
    KmlDocument kmlDocument;
    TextView tv_pointer,info_lat,info_lng,direction_text,sw_text,city,state;
    private TextView toward_text;
    TextView distance,depth;
    private TextView depth_text,distance_text;
    private TextView latitude_text;
    private TextView longitude_text;
    ImageView btn_sos;
    /**
     * Index into the "data" array of a forecast time entry. It is 0, 1 or 2, set by the twenty,
     * fifty and hundred buttons and read by getMarkerInfo. It starts at 0, matching the twenty
     * button.
     */
    int kms_flag =0;
    /**
     * One line object shared by the measuring tool. Every drag end or draw replaces its two points
     * instead of creating a new line, so only one measured segment is shown at a time.
     */
    Polyline polyred=new Polyline();
    Marker destination_marker,source_marker;
    double meters=100000;
    /**
     * Degree offset for the measuring tool's initial destination marker. It works out to 100000 ×
     * 0.000019 = 1.9, applied to latitude and, scaled by a cosine term, to longitude.
     */
    double  coef = meters * 0.000019;

    Dialog dialog_sos,dialog_please_contact,groupDialog;
    Spinner spinner_sos_category;
    EditText edt_sos_message;
    TextView tv_sos_submit,tv_sos_cancel,tv_pleasecontact_cancel,error_msg
            ,sst, wave, wind, current,tweenty,hundred,fifty,tvforecastam,dd,tv_bearningangle,tvsosusename;
    private TextView wave_text,wind_text,current_text,sst_text,tv_forcast;
    /**
     * lcobject is the last advisory record parsed by loadJsonfile. pfzLC is its sector
     * landing-centre list, and the click handlers read pfzLC later, so they see whichever record
     * was parsed last.
     */
    JSONObject lcobject;
    JSONArray pfzLC, pfzInfo;
    FolderOverlay kmlOverlay;
    LinearLayout inf_layout,inf_layoutosf,lt_osfradiogroup,linearLayoutsosmobile;
    SharedPreferences sharedPreferences;
    private TextView landingCenterTitle;
    private String type;
    RelativeLayout rtfisheryimage,rttunaimage;
    double latitude,longitude;
    RadioGroup timegroup;
    RestfulService restfulService;
    /**
     * Both maps are keyed by info title. map holds the info object and mapTitle holds the sector
     * object that title came from. The green landing-centre click in loadLandingCenters reads both
     * to fill the info panel.
     */
    Map<String,JSONObject> map = new HashMap<>();
    Map<String,JSONObject> mapTitle = new HashMap<>();
    FloatingActionMenu materialDesignFAM;
    FloatingActionButton fab1,fab2;
    private ImageView img_currentLoc;
    /**
     * Advisory records gathered across update broadcasts. MyBroadcastReceiver_Update writes the
     * whole array to "<source>.json", and readJsonFiles plus loadOffileData read it back when
     * offline.
     */
    JSONArray arraytofile = new JSONArray();
    /**
     * OSF forecast info per landing-centre name, filled by loadLandingCentres. A null value is
     * stored for centres without forecast data, and getMarkerInfo treats that as nothing to show.
     */
    Map<String, JsonArray> infoMap = new HashMap<>();
    String access_token;
    private DownloadResultReceiver mReceiver;
    private TransparentProgressDialog tDailog;
    private String lat = null;
    private String longit = null;
    private String locationName;
    private MyBroadcastReceiver_Update myBroadcastReceiver_Update;
    private GetOSFDataReceiverHome getOSFDataReceiver;
    /**
     * Number used by the dial buttons. The most recent marker dialog, or getDialMobileNumber, sets
     * it; checkPermissions and onRequestPermissionsResult read it when building the "tel:" URI.
     */
    private String dialMobileNumber = null;
    /**
     * The single permission needed to place a call directly. checkPermission requires every entry
     * here to be granted.
     */
    String[] PERMISSIONS_REQUIRED = {android.Manifest.permission.CALL_PHONE};
    ListView listView_sos;
    ImageView imgLegend;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the fragment's context so that later callbacks can reach resources and start
        // services without calling getActivity.
        context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "lat lng" + current_latlng);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here and again in initialDataload. The later lookups return the
        // same view objects from the same root, so both sets of fields end up pointing at
        // identical views.
        View rootView = inflater.inflate(R.layout.home_fragment, container, false);
        tv_forcast = (TextView)rootView.findViewById(R.id.tv_homeosfDate);
        rtfisheryimage = (RelativeLayout)rootView.findViewById(R.id.rtsosfishery);
        rttunaimage = (RelativeLayout) rootView.findViewById(R.id.rtsos);
        imgLegend =(ImageView)rootView.findViewById(R.id.imghmlegend);
        img_currentLoc= (ImageView) rootView.findViewById(R.id.current_locaiton);
        // Progress dialog shared by addMarker, loadJsonfile, DownloadKMLfiles and onReceiveResult.
        // Each caller shows it and dismisses it only if it is still showing.
        tDailog = new TransparentProgressDialog(context);
        // Every preference key this fragment reads or writes lives in this one private file.
        // Examples are the access token, mobile number, source selection, sector, layer toggles
        // and cached timestamps.
        sharedPreferences = context.getApplicationContext().getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        access_token = sharedPreferences.getString("accessToken", "");
        // Retrofit client from the shared helper. restfulService carries the SOS and danger-zone
        // requests issued later from the dialogs.
        retrofit = UtilDeclarartions.getRetrofit(context.getApplicationContext());
        restfulService = retrofit.create(RestfulService.class);
        btn_sos=(ImageView)rootView.findViewById(R.id.btn_sos);
        dd=(TextView)rootView.findViewById(R.id.dd);
        UtilDeclarartions.setFont(dd,2);
        tv_bearningangle=(TextView)rootView.findViewById(R.id.bearing);
        UtilDeclarartions.setFont(tv_bearningangle,2);

        materialDesignFAM = (FloatingActionMenu)rootView.findViewById(R.id.material_design_android_floating_action_menu);
        fab1 = (FloatingActionButton) rootView.findViewById(R.id.fab_item1);
        fab2 = (FloatingActionButton) rootView.findViewById(R.id.fab_item2);
        inf_layout = (LinearLayout) rootView.findViewById(R.id.info_layout);
        inf_layoutosf = (LinearLayout) rootView.findViewById(R.id.info_layoutosf);
        landingCenterTitle =(TextView) rootView.findViewById(R.id.LandingCenterTitle);
        toward_text =  (TextView)rootView.findViewById(R.id.toward_text);
        distance_text =   (TextView)  rootView.findViewById(R.id.distance_text);
        depth_text =  (TextView) rootView.findViewById(R.id.depth_text);
        latitude_text =    (TextView)rootView.findViewById(R.id.latitude_text);
        longitude_text =    (TextView)rootView.findViewById(R.id.longitude_text);
        city =  (TextView)rootView.findViewById(R.id.city);
        state =    (TextView)rootView.findViewById(R.id.state);
        sw_text =    (TextView)rootView.findViewById(R.id.sw_text);
        direction_text =   (TextView)  rootView.findViewById(R.id.direction);
        distance =   (TextView)  rootView.findViewById(R.id.distance);
        depth =    (TextView)rootView.findViewById(R.id.depth_text);
        info_lat =  (TextView) rootView.findViewById(R.id.lat);
        info_lng = (TextView)rootView.findViewById(R.id.lng);
        UtilDeclarartions.setFont(landingCenterTitle,2);
        UtilDeclarartions.setFont(city,2);
        UtilDeclarartions.setFont(distance_text,2);
        UtilDeclarartions.setFont(distance,2);
        UtilDeclarartions.setFont(toward_text,2);
        UtilDeclarartions.setFont(direction_text,2);
        UtilDeclarartions.setFont(sw_text,2);
        UtilDeclarartions.setFont(depth,2);
        UtilDeclarartions.setFont(depth_text,2);
        UtilDeclarartions.setFont(latitude_text,2);

        UtilDeclarartions.setFont(info_lat,2);
        UtilDeclarartions.setFont(info_lng,2);
        UtilDeclarartions.setFont(latitude_text,2);
        lt_osfradiogroup  = (LinearLayout) rootView.findViewById(R.id.ltosfradiogroup);
        timegroup = (RadioGroup) rootView.findViewById(R.id.time_group);
        wind_text = (TextView) rootView.findViewById(R.id.wind);
        UtilDeclarartions.setFont(wind_text, 2);
        wave_text = (TextView) rootView.findViewById(R.id.wave);
        UtilDeclarartions.setFont(wave_text, 2);
        wave = (TextView) rootView.findViewById(R.id.wave_value);
        UtilDeclarartions.setFont(wave, 2);
        wind = (TextView) rootView.findViewById(R.id.wind_value);
        UtilDeclarartions.setFont(wind, 2);
        current_text = (TextView) rootView.findViewById(R.id.current);
        UtilDeclarartions.setFont(current_text, 2);
        current = (TextView)  rootView.findViewById(R.id.current_value);
        UtilDeclarartions.setFont(current, 2);
        sst_text =  (TextView)rootView.findViewById(R.id.sst);
        UtilDeclarartions.setFont(sst_text, 2);
        sst = (TextView) rootView.findViewById(R.id.sst_value);
        UtilDeclarartions.setFont(sst, 2);
        tweenty =   (TextView) rootView.findViewById(R.id.twentykms);
        UtilDeclarartions.setFont(tweenty, 2);
        hundred =   (TextView)rootView.findViewById(R.id.hundredkms);
        UtilDeclarartions.setFont(hundred, 2);

        fifty =   (TextView) rootView.findViewById(R.id.fiftykms);
        UtilDeclarartions.setFont(fifty, 2);

        info_lat =  (TextView) rootView.findViewById(R.id.lat);
        info_lng = (TextView)rootView.findViewById(R.id.lng);
        img_currentLoc= (ImageView) rootView.findViewById(R.id.current_locaiton);
        tvforecastam=(TextView) rootView.findViewById(R.id.tvforecastanimations);
        UtilDeclarartions.setFont(tvforecastam,2);
        error_msg = (TextView) rootView.findViewById(R.id.error_msg);
        // This receiver is replaced by a new instance in initialDataload. The later instance is
        // the one passed to PFZServices and OSFService, and both report to this fragment's
        // onReceiveResult.
        mReceiver = new DownloadResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        UtilDeclarartions.setFont(btn_sos, 4);
        UtilDeclarartions.setFont(tweenty, 2);
        UtilDeclarartions.setFont(wind, 2);
        UtilDeclarartions.setFont(wave, 2);
        UtilDeclarartions.setFont(hundred,2);
        UtilDeclarartions.setFont(fifty,2);
        UtilDeclarartions.setFont(error_msg, 2);
        // Both dialogs are non-cancelable with a transparent background, so only their own cancel
        // buttons close them. initialDataload builds them again, replacing these instances.
        dialog_sos=new Dialog(context);
        dialog_sos.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_sos.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.btn_transperency)));
        dialog_sos.setCancelable(false);
        dialog_please_contact=new Dialog(context);
        dialog_please_contact.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_please_contact.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.btn_transperency)));
        dialog_please_contact.setCancelable(false);
        // The arguments must carry "lat" and "lon". getDouble returns 0.0 for a missing key, and
        // the check below treats 0,0 as having no position.
        final Bundle bundle = getArguments();
        current_latlng = new LatLng(bundle.getDouble("lat"), bundle.getDouble("lon"));
        Log.v(TAG, "lat lng" + current_latlng);


        mMapView = (MapView) rootView.findViewById(R.id.mapView);
        mMapView.setBuiltInZoomControls(false);
        mMapView.setMultiTouchControls(true);
        // Zoom level 4 is the minimum the user can zoom out to. The initial level is set to 5 just
        // below.
        mMapView.setMinZoomLevel(4);
        mMapController = (MapController) mMapView.getController();
        String[] urlArray = {UtilDeclarartions.getOsmURL(context)};
        // Tiles come from the URL built by UtilDeclarartions.getOsmURL, as 256-pixel PNG tiles for
        // zoom levels 0 to 25.
        mMapView.setTileSource(new XYTileSource("ArcGisOnline", 0, 25, 256, ".png", urlArray));

        geoPoint = new GeoPoint(bundle.getDouble("lat"), bundle.getDouble("lon"));
        // The map starts centred on the position passed in. If that position is 0,0, the branch
        // below moves it to a fixed fallback point instead.
        mMapController.animateTo(geoPoint);
        destination_marker = new Marker(mMapView);
        mMapController.setZoom(5);
        source_marker = new Marker(mMapView);
        if(current_latlng!=null) {
            // A position of exactly 0.0, 0.0 is treated as no fix. No "My Location" marker is
            // added and the map animates to the fallback point.
            if (current_latlng.latitude == 0.0 && current_latlng.longitude == 0.0) {
                mMapController.animateTo(new GeoPoint(17.8141, 84.9984));
            } else {
                addMarker(current_latlng,0, "My Location",null,null);

            }
        }else
        {
            mMapController.animateTo(new GeoPoint(17.8141, 84.9984));
        }

        mMapView.invalidate();

        // The current-location button recentres the map on the position captured at creation. It
        // does not request a new fix.
        img_currentLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_currentLoc.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.current_location_selected));
                mMapController.animateTo(new GeoPoint(current_latlng.latitude, current_latlng.longitude));
                Log.v(TAG,"current loc lat"+current_latlng.latitude+"long"+current_latlng.longitude);
                Log.v(TAG,"Map projection lat"+mMapView.getMapCenter().getLatitude()+"long "+mMapView.getMapCenter().getLongitude());
                mMapView.invalidate();
            }
        });

        // A view keeps only one touch listener, and initialDataload sets another one later.
        // Whichever is set last is the one that runs. Returning false lets the map still handle
        // the gesture after the panels are hidden.
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InfoWindow.closeAllInfoWindowsOn(mMapView);
                inf_layout.setVisibility(View.GONE);
                inf_layoutosf.setVisibility(View.GONE);
                lt_osfradiogroup.setVisibility(View.GONE);
                destination_marker.closeInfoWindow();
                rtfisheryimage.setVisibility(View.VISIBLE);
                rttunaimage.setVisibility(View.VISIBLE);

                return false;
            }
        });

        // The label of the checked radio button becomes selected_time. It must equal one of the
        // "time" strings in the forecast info for getMarkerInfo to find an entry.
        timegroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) rootView.findViewById(checkedId);
                selected_time = rb.getText().toString();
                getMarkerInfo(infoMap.get(selected_lc));
            }
        });

        // Each distance button sets kms_flag, highlights itself, turns the other two black and
        // redraws the panel for the landing centre currently in selected_lc.
        tweenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kms_flag = 0;
                tweenty.setTextColor(ContextCompat.getColor(context, R.color.bg_Color));
                fifty.setTextColor(Color.BLACK);
                hundred.setTextColor(Color.BLACK);
                getMarkerInfo(infoMap.get(selected_lc));
            }
        });

        fifty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kms_flag = 1;
                fifty.setTextColor(ContextCompat.getColor(context, R.color.bg_Color));
                tweenty.setTextColor(Color.BLACK);
                hundred.setTextColor(Color.BLACK);
                getMarkerInfo(infoMap.get(selected_lc));
            }
        });

        hundred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kms_flag = 2;
                hundred.setTextColor(ContextCompat.getColor(context, R.color.bg_Color));
                fifty.setTextColor(Color.BLACK);
                tweenty.setTextColor(Color.BLACK);
                getMarkerInfo(infoMap.get(selected_lc));
            }
        });

        tvforecastam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, WebviewActivity.class);
                startActivity(intent);
            }
        });
        // The information source chosen elsewhere decides the legend. "PFZ" and "Tuna" get the
        // advisory legend; any other value gets the forecast legend and the animation link.
        selectedUserInfo=sharedPreferences.getString("inforamtionSourceService","");
        Log.v("HomeFragment","selectedUserInfo:-"+selectedUserInfo);
        if(selectedUserInfo.equals("PFZ")||selectedUserInfo.equals("Tuna")){
            imgLegend.setBackgroundResource(R.drawable.advisorylegend);
        }else{
            imgLegend.setBackgroundResource(R.drawable.forecatnew);
            tvforecastam.setVisibility(View.VISIBLE);
        }
        // initialDataload also reads selectedUserInfo and sets the legend again. It replaces the
        // click, touch and check listeners attached above.
        initialDataload(rootView);
        // Guest users do not get the SOS button.
        if(sharedPreferences.getString("usertype","").equalsIgnoreCase("Guest")){
            btn_sos.setVisibility(View.GONE);
        }
        sharedPreferences.getString("usertype","");
        Log.v(TAG,sharedPreferences.getString("usertype","")+"USERTYPE");
        // If a receiver is already held, it is unregistered before a new one replaces it, so
        // repeated view creation does not leave duplicate registrations for the same action.
        // onDestroy unregisters the current one.
        if(myBroadcastReceiver_Update!=null)
            context.unregisterReceiver(myBroadcastReceiver_Update);
        myBroadcastReceiver_Update=new MyBroadcastReceiver_Update();
        IntentFilter intentFilter_update=new IntentFilter("com.gaian.welbelix.UPDATE");
        intentFilter_update.addCategory(Intent.CATEGORY_DEFAULT);
        UtilDeclarartions.registerAppReceiver(context, myBroadcastReceiver_Update, intentFilter_update);
        // Started last because its onPostExecute reads selectedUserInfo and the freshly created
        // mReceiver to decide where data comes from.
        new DownloadKMLfiles().execute(UtilDeclarartions.BOUNDARY_KML, UtilDeclarartions.SECTOR_KML);
        return rootView;
    }

    /**
     * Forecast time slot matched against each info entry's "time". It holds "05:30" until a radio
     * button in timegroup supplies its own label.
     */
    String selected_time = "05:30";
    private AppLocationService gps;
    private AppLocationService locationService;
    private MapController mMapController;
    private String spinner_sos_item;
    String user;

    /**
     * Reports a danger zone to the server with the app id, the stored mobile number, the zone
     * type, a location name and the coordinates. The remaining request fields are sent as empty
     * strings. The server's message is shown as a toast.
     */
    public void sendingDanzerZones(String type,String latitude, String longitude, String location) {
        Call<Registration> call = restfulService.dzonesSending(UtilDeclarartions.GetAPPID(context),sharedPreferences.getString("mobile",""),
                type,"",location,latitude,longitude,"","");
        call.enqueue(new Callback<Registration>() {
            @Override
            public void onResponse(Call<Registration> call, final Response<Registration> response) {
                // run() is called directly rather than start(), so the body executes on the thread
                // that delivers the Retrofit callback. The Toasts are therefore created on that
                // same thread.
                Thread thread_dzones = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(TAG,"body" + response.body());
                        // A successful response with a body shows the server's message. A non-zero
                        // error code shows that message a second time. Any other response shows
                        // the error text extracted by getErrorMsgFromResp.
                        if (response.isSuccessful() && response.body() != null) {
                            Log.v(TAG,"message" + response.body().getMessage());
                            Log.v(TAG,"errorcode" + response.body().geterrorCode());
                            Toast.makeText(context.getApplicationContext(),response.body().getMessage(),Toast.LENGTH_LONG).show();
                            if (response.body().geterrorCode() != 0) {
                                Toast.makeText(context.getApplicationContext(),response.body().getMessage(),Toast.LENGTH_LONG).show();
                            }
                        }else{
                            //Failure Response
                            Toast.makeText(context.getApplicationContext(),UtilDeclarartions.getErrorMsgFromResp(response,context),Toast.LENGTH_LONG).show();

                        }

                    }
                });
                thread_dzones.run();
            }
            @Override
            public void onFailure(Call<Registration> call, Throwable t) {
                //Error
                if(context!=null){
                    Toast.makeText(context.getApplicationContext(),"Unable to process request now, please try later",Toast.LENGTH_LONG).show();
                    Log.e(TAG,t.toString());
                }
            }
        });
    }

    /**
     * Places one marker whose icon and click dialog depend on icon: 0 is the current location, 1
     * is green, 2 is a danger zone, 3 is a nearby help area, 4 is an affiliate or volunteer, and 5
     * is a family member. The final title, helper object and type string feed only the dialogs of
     * their own case.
     */
    public void addMarker(LatLng latLng, int icon, String title, final NearByHelpAreas nearByHelpAreas, final String dangerZoneType) {
        try {
            tDailog.show();
            geoPoint = new GeoPoint(latLng.latitude, latLng.longitude);
            Marker marker_current = new Marker(mMapView);
            marker_current.setPosition(geoPoint);
            marker_current.setTitle(title);
            // Cases 0 and 1 add the marker to the overlays inside the switch, and the shared add
            // after the switch adds it again. Other cases rely only on the shared add.
            switch (icon) {
                case 0:
                    marker_current.setIcon(context.getResources().getDrawable(R.drawable.currentlocation));
                    marker_current.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                    mMapView.getOverlays().add(marker_current);
                    break;
                case 1:
                    marker_current.setIcon(context.getResources().getDrawable(R.drawable.green));
                    marker_current.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                    mMapView.getOverlays().add(marker_current);
                    break;
                case 2:  // Danger zones
                   // Spaces are removed before matching, so "Sunken Ships" selects the sunken-ship
                   // icon. Unknown types, including ones typed under "Others", fall back to the
                   // generic danger icon.
                   String ZoneType=dangerZoneType.replace(" ", "");
                    switch (ZoneType) {
                        case "SunkenShips":
                            marker_current.setIcon(context.getResources().getDrawable(R.drawable.sunken_ship));
                            break;
                        case "Coral":
                            marker_current.setIcon(context.getResources().getDrawable(R.drawable.coral));
                            break;
                        case "Rocks":
                            marker_current.setIcon(context.getResources().getDrawable(R.drawable.rock));
                            break;
                        default:
                            marker_current.setIcon(context.getResources().getDrawable(R.drawable.danger_icon));
                            break;
                    }
                        // The click dialog shows the marker's title, which is the location, and
                        // the original type string with its spaces kept. Returning false lets the
                        // marker's default click behaviour continue.
                        marker_current.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker, MapView mapView) {
                            groupDialog = new Dialog(context);
                            groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            groupDialog.setContentView(R.layout.dialog_dangerinfo);
                            final TextView tvlocation = (TextView) groupDialog.findViewById(R.id.tv_location);
                            final TextView tvType = (TextView) groupDialog.findViewById(R.id.tv_zonetype);
                            tvlocation.setText(title);
                            tvType.setText(dangerZoneType);
                            groupDialog.show();
                            return false;

                        }
                    });
                    break;
                case 3: // Near by Help

                   // Case 3 needs a non-null helper object because its type picks the icon. "SOS"
                   // gets the SOS icon; "HELP_AREA" and any other type get the nearby icon.
                   String type= nearByHelpAreas.getType();

                    switch(type){
                        case "SOS":
                            marker_current.setIcon(context.getResources().getDrawable(R.drawable.sos_hicon));
                            break;
                        case "HELP_AREA":
                            marker_current.setIcon(context.getResources().getDrawable(R.drawable.nearby_icon));
                            break;
                        default:
                            marker_current.setIcon(context.getResources().getDrawable(R.drawable.nearby_icon));
                            break;
                    }
                    marker_current.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker, MapView mapView) {
                            groupDialog =new Dialog(context);
                            groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            groupDialog.setContentView(R.layout.activity_inflatenearbyhelpareas);
                            TextView tvState=(TextView)groupDialog.findViewById(R.id.tvstate);
                            TextView tvDistrict=(TextView)groupDialog.findViewById(R.id.tvdistrict);
                            TextView tvName=(TextView)groupDialog.findViewById(R.id.tvName);
                            TextView tvType=(TextView)groupDialog.findViewById(R.id.tvtype);
                            TextView tvmobile=(TextView)groupDialog.findViewById(R.id.ltmobile);
                            ImageView img_dialer_help=(ImageView)groupDialog.findViewById(R.id.img_dialer_help);
                            img_dialer_help.setOnClickListener(HomeFragment.this);
                            if(nearByHelpAreas!=null){
                                tvState.setText(nearByHelpAreas.getState());
                                tvDistrict.setText(nearByHelpAreas.getDistrict());
                                tvName.setText(nearByHelpAreas.getName());
                                tvType.setText(nearByHelpAreas.getType());
                                // Emergency contacts are joined with ", ". For example ["a", "b"]
                                // becomes "a, b". An entry that fails to read is skipped and the
                                // rest are still shown.
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < nearByHelpAreas.getEmergencyContacts().length(); i++) {
                                    try {
                                        Log.v(TAG,"nearHelpArray:-"+nearByHelpAreas.getEmergencyContacts());
                                        String contact = nearByHelpAreas.getEmergencyContacts().getString(i);
                                        Log.v(TAG,"nearHelp:-"+contact);
                                        if (stringBuilder.length() > 0) {
                                            stringBuilder.append(", ");
                                        }
                                        stringBuilder.append(contact);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                //the dial button calls the first contact
                                dialMobileNumber=nearByHelpAreas.getEmergencyContacts().optString(0);
                                tvmobile.setText(stringBuilder.toString());
                            }

                            groupDialog.show();
                            return false;
                        }
                    });

                    break;

                // The caller passes "Affiliate/Volunteer", "Affiliate" or "Volunteer". Only an
                // exact "Volunteer" gets the volunteer icon, so someone with both roles shows the
                // affiliate icon.
                case 4: //Affiliate and Volunteer
                    if(dangerZoneType.equals("Volunteer")){
                    marker_current.setIcon(context.getResources().getDrawable(R.drawable.volunteer_icon));
                    }else{
                        marker_current.setIcon(context.getResources().getDrawable(R.drawable.affiliate_icon));

                    }
                    marker_current.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker, MapView mapView) {
                            groupDialog = new Dialog(context);
                            groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            groupDialog.setContentView(R.layout.dialog_dangerinfo);
                            final TextView tvlocation = (TextView) groupDialog.findViewById(R.id.tv_location);
                            final TextView tvType = (TextView) groupDialog.findViewById(R.id.tv_zonetype);
                            final TextView tvtitle = (TextView) groupDialog.findViewById(R.id.tv_title);
                            final TextView tvltitle = (TextView) groupDialog.findViewById(R.id.tv_locationtitle);
                            final TextView tvztitle = (TextView) groupDialog.findViewById(R.id.tv_zonetitle);
                            final TextView tvcity = (TextView) groupDialog.findViewById(R.id.tv_cityvalue);
                            final TextView tvemail = (TextView) groupDialog.findViewById(R.id.tv_emailvalue);
                            final TextView toe = (TextView) groupDialog.findViewById(R.id.tv_type);
                            final TextView tvtypevalue = (TextView) groupDialog.findViewById(R.id.tv_typevalue);
                            final LinearLayout rlfour=(LinearLayout)groupDialog.findViewById(R.id.rtfour);
                            final LinearLayout rlfive=(LinearLayout)groupDialog.findViewById(R.id.rtfive);
                            final LinearLayout rlsix=(LinearLayout)groupDialog.findViewById(R.id.rtsix);
                            final ImageView dialerImg=(ImageView) groupDialog.findViewById(R.id.img_dialer);
                            // Rows four to six are hidden in the shared danger-info layout and are
                            // revealed only for affiliates and volunteers, which carry city, email
                            // and type. The generic labels are relabelled to "Name" and "Number".
                            rlfive.setVisibility(View.VISIBLE);
                            rlfour.setVisibility(View.VISIBLE);
                            rlsix.setVisibility(View.VISIBLE);
                            tvlocation.setText(nearByHelpAreas.getName());
                            tvType.setText(nearByHelpAreas.getMobile());
                            tvcity.setText(nearByHelpAreas.getCity());
                            tvemail.setText(nearByHelpAreas.getEmail());
                            // The marker's number is stored before the dial button is wired, so
                            // tapping the dialer calls this person through onClick and
                            // checkPermissions.
                            dialMobileNumber=nearByHelpAreas.getMobile();
                            dialerImg.setOnClickListener(HomeFragment.this);
                            tvtypevalue.setText(title);
                            tvztitle.setText("Number");
                            tvltitle.setText("Name");
                            tvtitle.setText(dangerZoneType);
                            groupDialog.show();
                            return false;
                        }
                    });
                        break;
                // Family markers reuse the danger-info layout with only name and number filled in.
                // The number is stored in dialMobileNumber for the dial button.
                case 5: //Family
                    Log.v(TAG,"FamilyMember");
                    marker_current.setIcon(context.getResources().getDrawable(R.drawable.family_icon));
                    marker_current.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker, MapView mapView) {
                            groupDialog = new Dialog(context);
                            groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            groupDialog.setContentView(R.layout.dialog_dangerinfo);
                            final TextView tvlocation = (TextView) groupDialog.findViewById(R.id.tv_location);
                            final TextView tvType = (TextView) groupDialog.findViewById(R.id.tv_zonetype);
                            final TextView tvtitle = (TextView) groupDialog.findViewById(R.id.tv_title);
                            final TextView tvltitle = (TextView) groupDialog.findViewById(R.id.tv_locationtitle);
                            final TextView tvztitle = (TextView) groupDialog.findViewById(R.id.tv_zonetitle);
                            final ImageView dialerImg=(ImageView) groupDialog.findViewById(R.id.img_dialer);
                            tvlocation.setText(nearByHelpAreas.getName());
                            tvType.setText(nearByHelpAreas.getMobile());
                            dialMobileNumber=nearByHelpAreas.getMobile();
                            tvztitle.setText("Number");
                            tvltitle.setText("Name");
                            tvtitle.setText(dangerZoneType);
                            dialerImg.setOnClickListener(HomeFragment.this);
                            groupDialog.show();
                            return false;
                        }
                    });

                    break;
                default:
                    break;
            }
            // The progress dialog opened at the start of this method is closed once the icon and
            // listener are set, just before the marker joins the overlays.
            if (tDailog != null) {
                if (tDailog.isShowing())
                    tDailog.dismiss();
            }

            mMapView.getOverlays().add(marker_current);
            mMapView.invalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Great-circle distance in kilometres by the spherical law of cosines. The angle in degrees is
     * multiplied by 60 nautical miles per degree, then 1.1515 statute miles per nautical mile,
     * then 1.609344 km per mile. For example, two points one degree of latitude apart give
     * acos(cos 1°) = 1°, and 1 × 60 × 1.1515 × 1.609344 ≈ 111.19 km.
     */
    public double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1))
                * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515 * 1.609344;
        return dist;
    }

    /**
     * Converts degrees to radians. For example, 180 becomes π.
     */
    public double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * Converts radians back to degrees for the distance formula. For example, π becomes 180.
     */
    public double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /*..................     PFZ AND TUNADATA      .................    */
    public void writePFZinfo(JSONArray data, String fileName) {
        // Writes the JSON array as text into the app's configuration folder on external storage.
        // FileWriter opened this way truncates the file, so each call replaces the whole cache.
        // Callers pass names such as "PFZ.json", which readJsonFiles("PFZ") later opens. Nothing
        // is written when context is null, and IO errors are only printed.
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
     * Parses one advisory record and, when the "landingcenter" preference is on, places a marker
     * for each sector landing centre. For index 0 only, it also fetches the advisory KML, online
     * through DownloadKMLService or offline from the local file. The kml flag selects the PFZ path
     * when true and the Tuna path when false.
     */
    public void loadJsonfile(String jsonObject, boolean kml,int index) {
        if (tDailog != null) {
            if (!tDailog.isShowing())
                tDailog.show();
        }
        try {
            lcobject = new JSONObject(jsonObject);
            Log.v(TAG, "arry object" + lcobject);
            // The record must contain "sector.landingCenters". A missing key throws JSONException,
            // which is caught below, so no markers and no KML load happen for that record.
            JSONObject sector_object = lcobject.getJSONObject("sector");
            pfzLC = sector_object.getJSONArray("landingCenters");
            // Loading Landing Centres
            if (sharedPreferences.getBoolean("landingcenter", false) == true) {
                // Each landing centre defaults to position 2, a blue marker. It becomes 1, a green
                // marker with a detail panel, when some info entry's title equals its name
                // ignoring case. For example, centre "Alpha" with an info title "ALPHA" becomes
                // green.
                for (int i = 0; i < pfzLC.length(); i++) {
                    JSONObject lc_obj = pfzLC.getJSONObject(i);
                    String name = lc_obj.getString("name");
                    int lc_position = 2;
                    pfzInfo = lcobject.getJSONArray("info");
                    try {
                        for (int j = 0; j < pfzInfo.length(); j++) {
                            JSONObject info_obj = pfzInfo.getJSONObject(j);
                            String infotitle = info_obj.getString("title");
                            if (infotitle.equalsIgnoreCase(name)) {
                                lc_position = 1;
                            }
                            // The info titles are stored for every landing centre visited. Equal
                            // titles overwrite each other, so each title keeps the last object
                            // seen and its sector object.
                            map.put(info_obj.getString("title"), info_obj);
                            mapTitle.put(info_obj.getString("title"), sector_object);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    double d_lat = lc_obj.getDouble("lat");
                    double d_lon = lc_obj.getDouble("lon");
                    loadLandingCenters(name, d_lat, d_lon, lc_position);
                }
            }

            // Loading Advisory information
            if (index==0) {
                // The KML is fetched only for the first record of a batch, so a batch of several
                // records triggers one download or one offline load.
                if (UtilDeclarartions.isOnline(context)) {
                    JSONObject media = lcobject.getJSONObject("media");
                    String kmlpath = getJSONObjectfromString(media, "kml");
                    Log.v(TAG, "kmlPath:-" + kmlpath);
                    // The service downloads from the record's media KML URL into a fixed local
                    // path. A later broadcast with EXTRA_UPDATE 3 reports the path so
                    // loadOfflineKML can draw it.
                    Intent downloadkmlservice = new Intent(context, DownloadKMLService.class);
                    downloadkmlservice.putExtra("baseUrl", kmlpath);
                    if (kml) {
                        downloadkmlservice.putExtra("filePath", UtilDeclarartions.PFZ_KMLPATH);
                    } else {
                        downloadkmlservice.putExtra("filePath", UtilDeclarartions.TUNA_KMLPATH);
                    }
                    context.startService(downloadkmlservice);
                } else {
                    // Offline, the last downloaded KML at the same fixed path is drawn directly.
                    // loadOfflineKML quietly skips it if the file does not exist yet.
                    ArrayList<String> kmlarray = new ArrayList<>();
                    if (kml) {
                        kmlarray.add(UtilDeclarartions.PFZ_KMLPATH);
                    } else {
                        kmlarray.add(UtilDeclarartions.TUNA_KMLPATH);
                    }
                    loadOfflineKML(kmlarray);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException ex){
            sharedPreferences.edit().remove("pfz_id");
            ex.printStackTrace();
        }
        // The progress dialog is dismissed after parsing, whether parsing succeeded or failed.
        if (tDailog != null) {
            if (tDailog.isShowing())
                tDailog.dismiss();
        }
    }

    /**
     * Name of the OSF landing centre last tapped, stripped of HTML. It is the key the distance and
     * time controls use to redraw the forecast panel.
     */
    private String selected_lc;
    /**
     * Adds one advisory landing-centre marker. A value of 1 gives a green marker whose click fills
     * the info panel from map and mapTitle. Any other value gives a blue marker whose click only
     * shows the name and hides the panel.
     */
    public void loadLandingCenters(String name, double lat, double lng, int value) {
        final String title = name;
        mMapView.setTilesScaledToDpi(false);
        mMapView.setMultiTouchControls(true);
        geoPoint = new GeoPoint(lat, lng);
        final Marker marker_LC = new Marker(mMapView);
        marker_LC.setPosition(geoPoint);
        if (value == 1) {
            marker_LC.setIcon(context.getResources().getDrawable(R.drawable.green));
            marker_LC.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            marker_LC.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    marker.setTitle(title);
                    InfoWindow.closeAllInfoWindowsOn(mapView);
                    marker.showInfoWindow();
                    // The panel is filled only when the stored info title equals the marker name
                    // exactly. Html.fromHtml turns any markup or entities in the fields into
                    // display text before they reach the views.
                    if (pfzLC.length() > 0) {
                        try {
                            JSONObject jsonObject = map.get(name);
                            JSONObject jsonObjectTitle = mapTitle.get(name);
                            Log.d(TAG, "ttitle" + jsonObject.getString("title"));
                            Log.d(TAG, "marker position" + marker.getPosition());
                            if (name.equals(jsonObject.getString("title"))) {
                                inf_layout.setVisibility(View.VISIBLE);
                                state.setText(Html.fromHtml(jsonObjectTitle.getString("name")));
                                city.setText(Html.fromHtml(jsonObject.getString("title")));
                                direction_text.setText(Html.fromHtml(jsonObject.getString("direction")));
                                sw_text.setText(Html.fromHtml(jsonObject.getJSONObject("bearing").getString("value")) + " " +
                                        Html.fromHtml(jsonObject.getJSONObject("bearing").getString("unit")));
                                distance.setText(Html.fromHtml(jsonObject.getJSONObject("distance").getString("from")) + "-" +
                                        Html.fromHtml(jsonObject.getJSONObject("distance").getString("to")) + " " +
                                        Html.fromHtml(jsonObject.getJSONObject("distance").getString("unit")));
                                depth.setText(Html.fromHtml(jsonObject.getJSONObject("depth").getString("from")) + "-" +
                                        Html.fromHtml(jsonObject.getJSONObject("depth").getString("to")) + " " +
                                        Html.fromHtml(jsonObject.getJSONObject("depth").getString("unit")));
                                // The coordinate text must hold at least four space-separated
                                // parts. For example "12 30 15 N" is shown as 12°30'15''N. The
                                // longitude below is formatted the same way.
                                String latitude = jsonObject.getJSONObject("location").getString("lat");
                                String[] array = latitude.split(" ");
                                String part1 = array[0];
                                String part2 = array[1];
                                String part3 = array[2];
                                String part4 = array[3];
                                String latitudeAppend = part1 + "°" + part2 + "'" + part3 + "''" + part4;
                                Log.d(TAG, "comman....." + latitudeAppend);
                                info_lat.setText(latitudeAppend);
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
            // A blue marker has no info entry, so tapping it hides any panel left open by a
            // previous green marker.
            marker_LC.setIcon(context.getResources().getDrawable(R.drawable.blue));
            marker_LC.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            marker_LC.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    marker.setTitle(title);
                    InfoWindow.closeAllInfoWindowsOn(mapView);
                    marker.showInfoWindow();
                    inf_layout.setVisibility(View.GONE);
                    return false;
                }
            });

        }
        mMapView.getOverlays().add(marker_LC);
        mMapView.invalidate();
    }

    /**
     * The information source read from preferences ("PFZ", "Tuna" or other). It picks the legend,
     * the cache file name, the KML colouring and the service used.
     */
    private String selectedUserInfo;
    /**
     * Fills the OSF panel from the advisory map for one landing centre. It finds the info entry
     * whose "time" equals the given time, then takes data[flag], where flag is 0 to 2, as in
     * getMarkerInfo. Values are shown as value+unit followed by the direction in brackets.
     */
    private void getinfoLC(String name, String time, int flag) {
        if (pfzLC.length() > 0) {
            try {
                JSONObject jsonObject = map.get(name);
                Log.v(TAG,"LC"+Html.fromHtml(jsonObject.getString("name")).toString());
                if(name.equalsIgnoreCase(Html.fromHtml(jsonObject.getString("name")).toString())) {
                    inf_layoutosf.setVisibility(View.VISIBLE);
                    JSONArray info_array = jsonObject.getJSONArray("info");
                    for (int p = 0; p < info_array.length(); p++) {
                        JSONObject info_Object = info_array.getJSONObject(p);
                        Log.v(TAG,info_array.toString()+"###");
                        if (info_Object.getString("time").equals(time)) {
                            JSONArray info_Data = info_Object.getJSONArray("data");
                            JSONObject data_obj = info_Data.getJSONObject(flag);
                            wind.setText(Html.fromHtml(data_obj.getJSONObject("windS").getString("value")) +
                                    Html.fromHtml(data_obj.getJSONObject("windS").getString("unit")).toString() +
                                    " ( " + Html.fromHtml(data_obj.getJSONObject("windD").getString("value")) + ")");
                            wave.setText(Html.fromHtml(data_obj.getJSONObject("waveH").getString("value")) +
                                    Html.fromHtml(data_obj.getJSONObject("waveH").getString("unit")).toString() +
                                    " ( " + Html.fromHtml(data_obj.getJSONObject("waveD").getString("value")) + ")");
                            current.setText(Html.fromHtml(data_obj.getJSONObject("currentS").getString("value")) +
                                    Html.fromHtml(data_obj.getJSONObject("currentS").getString("unit")).toString() +
                                    " (" + Html.fromHtml(data_obj.getJSONObject("currentD").getString("value")) + ")");
                            sst.setText(Html.fromHtml(data_obj.getJSONObject("sst").getString("value")) + Html.fromHtml(data_obj.getJSONObject("sst").getString("unit")).toString());

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads "<path>.json" from the configuration folder as a string decoded with the platform
     * default charset. The file is memory-mapped read-only. The result is null when the file does
     * not exist or reading fails, which loadOffileData checks before parsing.
     */
    public String readJsonFiles(String path) {
        File yourFile = new File(Environment.getExternalStorageDirectory().toString() + "/" + context.getResources().getString(R.string.conf_folder) + "/" + path + ".json");
        String jString = null;
        if (yourFile.exists()) {
            FileInputStream stream;
            try {
                stream = new FileInputStream(yourFile);
                FileChannel fc = stream.getChannel();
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
     * Parses each KML path on the calling thread and, for each file that parses, posts the overlay
     * build to the UI thread. Missing files and parse errors are skipped, so the remaining files
     * still load.
     */
    public void loadOfflineKML(ArrayList<String> kmls) {
        for (int k = 0; k < kmls.size(); k++) {
            try {
                final KmlDocument kmlDocument1 = new KmlDocument();
                boolean ok = false;
                try {
                    File fileBoundary = new File(kmls.get(k));
                    if (fileBoundary.exists()) {
                        ok = kmlDocument1.parseKMLFile(fileBoundary);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ok) {
                    final String type = kmls.get(k);
                    final int s = k;
                    // The Handler is created inside the UI-thread runnable so it binds to the main
                    // looper. DownloadKMLfiles calls this method from a background thread, which
                    // has no looper of its own.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Handler handler = new Handler();
                            // The delay staggers the overlays: index 0 is built immediately, index
                            // 1 after one second, and so on.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // kmlType is set just before buildOverlay, because
                                    // MyKmlStyler.onLineString reads it while this document is
                                    // styled. The boundary file maps to "eez" (red), the sector
                                    // file to "sector" (green), and any other path, such as an
                                    // advisory KML, maps to the information source (dark green).
                                    if (type.equals(UtilDeclarartions.SECTOR_KML)) {
                                        kmlType = "sector";
                                    } else if (type.equals(UtilDeclarartions.BOUNDARY_KML)) {
                                        kmlType = "eez";
                                    } else {
                                        kmlType = selectedUserInfo;
                                    }
                                    KmlFeature.Styler kmlstyler = new MyKmlStyler();
                                    kmlDocument = kmlDocument1;
                                    // The root folder's overlay holds every placemark styled by
                                    // MyKmlStyler. Each call adds another overlay on top of the
                                    // map's existing ones.
                                    kmlOverlay = (FolderOverlay) kmlDocument1.mKmlRoot.buildOverlay(
                                            mMapView, null, kmlstyler, kmlDocument1);
                                    mMapView.getOverlays().add(kmlOverlay);
                                    mMapView.invalidate();
                                }
                            }, s * 1000);
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, "Error: " + e.getMessage());
            }

        }
    }

    /**
     * Styling hooks used while building a KML overlay. Points and polygons get MyInfoWindow, lines
     * are coloured by the shared kmlType, and features and tracks are left as built.
     */
    class MyKmlStyler implements KmlFeature.Styler {
        @Override
        public void onFeature(Overlay overlay, KmlFeature kmlFeature) {
        }
        @Override
        public void onPoint(Marker marker, KmlPlacemark kmlPlacemark, KmlPoint kmlPoint) {
            Log.v(TAG, "PK:" + marker.getTitle());
            Log.v(TAG, "PK-" + marker.getSnippet());
            marker.setInfoWindow(new MyInfoWindow(R.layout.webtable, mMapView));
        }
        @Override
        public void onLineString(Polyline polyline, KmlPlacemark kmlPlacemark,
                                 KmlLineString kmlLineString) {
            try {
                // Line colour follows kmlType: "eez" is red, "sector" is the app's green, and
                // anything else, meaning the advisory KML, is dark green. Any exception is printed
                // and the line keeps its default colour.
                if (kmlType.equals("eez")) {
                    polyline.setColor(Color.RED);
                } else if (kmlType.equals("sector")) {
                    polyline.setColor(ContextCompat.getColor(context, R.color.bg_green));
                } else {
                    System.out.println("## drawing red polyline");
                    polyline.setColor(ContextCompat.getColor(context, R.color.bg_darkgreen));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Width grows with the number of points but never drops below 3. For example, 2000
            // coordinates give 5, and 400 or fewer give 3.
            polyline.setWidth(Math.max(kmlLineString.mCoordinates.size() / 400f, 3f));
        }
        @Override
        public void onPolygon(Polygon polygon, KmlPlacemark kmlPlacemark, KmlPolygon kmlPolygon) {
            // Polygons keep the KML's own style from the current document, then get the WebView
            // info window so their HTML description can be shown.
            kmlPolygon.applyDefaultStyling(polygon, null, kmlPlacemark, kmlDocument, mMapView);
            polygon.setInfoWindow(new MyInfoWindow(R.layout.webtable, mMapView));
        }
        @Override
        public void onTrack(Polyline polyline, KmlPlacemark kmlPlacemark, KmlTrack kmlTrack) {
        }
    }

    /**
     * Type of the KML being styled. It is written in loadOfflineKML immediately before each
     * overlay build and read by MyKmlStyler.
     */
    String kmlType;

    /**
     * Info window that renders a KML item's snippet as HTML in a WebView. Opening or closing one
     * closes every info window in the current KML overlay first.
     */
    private class MyInfoWindow extends InfoWindow {
        public MyInfoWindow(int layoutResId, MapView mapView) {
            super(layoutResId, mapView);
        }
        @Override
        public void onClose() {
            kmlOverlay.closeAllInfoWindows();
        }
        @Override
        public void onOpen(Object object) {
            // The clicked item's snippet is loaded as HTML into this window's WebView whenever the
            // map holds at least one Marker overlay. The object must be an OverlayWithIW, such as
            // a KML marker or polygon.
            kmlOverlay.closeAllInfoWindows();
            Log.v(TAG, " onopen" + object.toString() );
            Log.v(TAG, " onopen" + mMapView.getOverlays().size() );
            for (int i = 0; i < mMapView.getOverlays().size(); i++) {
                Overlay o = mMapView.getOverlays().get(i);
                Log.v(TAG,"overlay-"+o.toString());
                if ( o instanceof org.osmdroid.views.overlay.Marker ) {
                    OverlayWithIW polygon1 = (OverlayWithIW) object;
                    Log.v(TAG, polygon1.getSnippet());
                    WebView webView = (WebView) mView.findViewById(R.id.webview);
                    webView.loadData(polygon1.getSnippet(), "text/html", "UTF-8");
                }
            }
        }
    }

    /* ......... service interaction..............*/

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Status callbacks from PFZServices and OSFService, delivered through mReceiver. Every
        // status except RUNNING closes the progress dialog, and every outcome except RUNNING ends
        // by requesting the home data for danger zones, help areas, family and affiliates.
        switch (resultCode) {
            // While the service runs, the progress dialog is shown and any earlier error message
            // is hidden.
            case AppPreferences.STATUS_RUNNING:
                Log.v(TAG,"STATUS_RUNNING");
                tDailog.show();
                int i=error_msg.getVisibility();
                if(i!=View.GONE)
                {
                    error_msg.setVisibility(View.GONE);

                }
                break;
            case AppPreferences.STATUS_FINISHED:
                Log.v(TAG,"STATUS_FINISHED");
                error_msg.setVisibility(View.GONE);
                if(tDailog!=null&&tDailog.isShowing()){
                    Log.v(TAG,"STATUS_FINISHED");
                    tDailog.dismiss();
                }
                getHomeData();
                break;
            // On error, the error message is shown but the map still requests the home markers.
            case AppPreferences.STATUS_ERROR:
                if(tDailog!=null&&tDailog.isShowing()){
                    tDailog.dismiss();
                }
                error_msg.setVisibility(View.VISIBLE);
                Log.v(TAG,"STATUS_ERROR");
                getHomeData();
                break;
            // When fresh data could not be fetched, the cached advisory for the current source is
            // drawn instead. "PFZ" draws with the PFZ KML path, and every other source uses the
            // Tuna path through loadOffileData(false).
            case AppPreferences.STATUS_FINISHED_ERROR:
                Log.v(TAG,"STATUS_FINISHED_ERROR");
                if(tDailog!=null&&tDailog.isShowing()){
                    tDailog.dismiss();
                }
                if(selectedUserInfo.equals("PFZ")) {
                    loadOffileData(true);
                    if (tDailog != null && tDailog.isShowing()) {
                        Log.v(TAG,"STATUS_FINISHED");
                        tDailog.dismiss();
                    }
                }else{
                    loadOffileData(false);
                }
                getHomeData();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers registered by this fragment are unregistered here. The OSF receiver
        // exists only after startServiceForData has run.
        context.unregisterReceiver(myBroadcastReceiver_Update);
        if(getOSFDataReceiver!=null)
            context.unregisterReceiver(getOSFDataReceiver);

    }

    /**
     * Asks HomeFragmentService for the marker data around the position captured at creation. The
     * results come back as EXTRA_UPDATE 0 broadcasts, handled by loadDataUsingServicePosition.
     */
    private void getHomeData() {
        Intent intentMyIntentService = new Intent(context, HomeFragmentService.class);
        intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.mobileNumber",sharedPreferences.getString("mobile","") );
        intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.latitudeValue", String.valueOf(current_latlng.latitude));
        intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.longitudeValue",  String.valueOf(current_latlng.longitude));
        context.startService(intentMyIntentService);
    }

    @Override
    public void onClick(View view) {
        // Both dial buttons close the open marker dialog and then dial dialMobileNumber, which the
        // dialog set when it opened.
        int id=view.getId();
        switch (id){
            case R.id.img_dialer_help:
                groupDialog.dismiss();
                checkPermissions();
                break;
            case R.id.img_dialer:
                groupDialog.dismiss();
                checkPermissions();
                break;
        }

    }

    /**
     * Handles "com.gaian.welbelix.UPDATE" broadcasts by their EXTRA_UPDATE code. 0 carries home
     * markers, 1 carries one advisory record or a completion signal, and 3 carries a downloaded
     * KML path. Any other code is ignored.
     */
    public class MyBroadcastReceiver_Update extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String update = null;
            int position_response;
            int index;
            int responseType = intent.getIntExtra("EXTRA_UPDATE", 0);
            Log.v(TAG,"responseType"+responseType);
            switch (responseType) {
                case 0:
                    loadDataUsingServicePosition(intent);
                    break;
                case 1:
                    update = intent.getStringExtra("EXTRA_UPDATE_RESPONSE");
                    // The completion value defaults to 1, meaning "more records to come". 0 writes
                    // the accumulated records and stops without parsing. 2 parses this record and
                    // then writes the whole collection.
                    position_response = intent.getIntExtra("EXTRA_UPDATE_RESPONSE_COMPLETED", 1);
                    index = intent.getIntExtra("EXTRA_UPDATE_RESPONSE_INDEX", 0);
                    Log.v(TAG,"update:-"+update);
                    if (position_response == 0) {
                        Log.v(TAG,"arrayFile"+arraytofile.length());
                        writePFZinfo(arraytofile, selectedUserInfo + ".json");
                        break;
                    }
                    JSONObject jsonData=null;
                    try {
                        // Each record's "data" object is appended to arraytofile before drawing.
                        // Its "expiresOn" is kept as the forecast date that DownloadKMLfiles
                        // compares on the next launch.
                        jsonData = new JSONObject(update).getJSONObject("data");
                        Log.v(TAG,"jsonData"+jsonData);
                        String date = String.valueOf(jsonData.getLong("expiresOn"));
                        arraytofile.put(jsonData);

                        // The expiry date and fetch time are stored under per-source keys.
                        // "pfztime" or "tunatime" is sent as Time on the next service request. The
                        // record index passes through, so only index 0 triggers a KML load.
                        if (selectedUserInfo.equals("PFZ")) {
                            sharedPreferences.edit().putString("pfzforecastDate", date).commit();
                            sharedPreferences.edit().putLong("pfztime", UtilDeclarartions.getTimeStamp()).commit();
                            loadJsonfile(jsonData.toString(), true, index);
                        } else if (selectedUserInfo.equals("Tuna")) {
                            sharedPreferences.edit().putLong("tunatime", UtilDeclarartions.getTimeStamp()).commit();
                            sharedPreferences.edit().putString("tunaforecastDate", date).commit();
                            loadJsonfile(jsonData.toString(), false, index);
                        } else {
                            Log.v(TAG, "Nothing Selected");
                        }
                        if (position_response == 2) {
                            writePFZinfo(arraytofile, selectedUserInfo + ".json");
                        }
                    }catch (JSONException e1) {
                        e1.printStackTrace();
                    }catch (NullPointerException e2){
                        e2.printStackTrace();
                    }
                    break;
                case 3:
                    ArrayList<String> kmlarray = new ArrayList<>();
                    // The path of a freshly downloaded KML is drawn at once. Its colour depends on
                    // whether it matches the boundary or sector constant, as decided in
                    // loadOfflineKML.
                    kmlarray.add(intent.getStringExtra("kml"));
                    loadOfflineKML(kmlarray);
                    break;
            }

        }

        /**
         * Dispatches home marker data by servicePosition: 0 is danger zones, 1 is nearby help, 2
         * is family members and 3 is affiliates and volunteers. Each case adds markers through
         * addMarker with the matching icon code.
         */
        private void loadDataUsingServicePosition(Intent intent) {
            int serviceposition=intent.getIntExtra("com.welbelix.gaian.welbelix.service.servicePosition",0);
            Log.v(TAG,"serviceposition:-"+serviceposition);
            switch(serviceposition){
                case 0:
                    // Danger zones arrive as a JSON object with a "data" array. A parse failure
                    // stops at the first bad entry, but markers already added stay on the map.
                    String str_danger=intent.getStringExtra("com.welbelix.gaian.welbelix.service.responseDanger");
                    Log.v(TAG,"Danger:-"+str_danger);
                    if (str_danger != null){
                        Log.v(TAG, "Danger:-" + str_danger);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(str_danger);
                            Log.v(TAG,""+jsonObject);

                        JSONArray jArr = jsonObject.getJSONArray("data");
                        for (int d = 0; d < jArr.length(); d++) {
                            JSONObject jsobj = jArr.getJSONObject(d);
                            DanzerZones danzerZones = new DanzerZones(
                                    getJSONObjectfromString(jsobj,"id"),
                                    getJSONObjectfromString(jsobj,"type"),
                                    getJSONObjectfromString(jsobj,"name"),
                                    getJSONObjectfromString(jsobj,"location"),
                                    getJSONObjectfromString(jsobj,"latitude"),
                                    getJSONObjectfromString(jsobj,"longitude"),
                                    getJSONObjectfromString(jsobj,"createdOn"),
                                    getJSONObjectfromString(jsobj,"createdBy"),
                                    getJSONObjectfromString(jsobj,"approvedOn"),
                                    getJSONObjectfromString(jsobj,"approvedBy"),
                                    getJSONObjectfromBoolean(jsobj,"isDeleted"),
                                    getJSONObjectfromBoolean(jsobj,"isApproved"),
                                    getJSONObjectfromString(jsobj,"mobile"),
                                    getJSONObjectfromString(jsobj,"updatedOn")
                           );
                            Log.d(TAG, "data" + getJSONObjectfromString(jsobj,"type"));
                            Log.d(TAG, "data" + getJSONObjectfromString(jsobj,"latitude"));
                            // Entries with a missing or null latitude read back as "" and are
                            // skipped. Both coordinates must parse as numbers, and the "type"
                            // string picks the icon in addMarker.
                            if(!getJSONObjectfromString(jsobj,"latitude").equals("")&&getJSONObjectfromString(jsobj,"type")!=null){
                                LatLng danger_latlng = new LatLng(Double.parseDouble(getJSONObjectfromString(jsobj,"latitude")), Double.parseDouble(getJSONObjectfromString(jsobj,"longitude")));
                                addMarker(danger_latlng,2, danzerZones.getLocation(),null, getJSONObjectfromString(jsobj,"type"));
                              }
                        }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1: //Near Help
                    // Nearby help markers appear only when the "nbh" preference is on. Each entry
                    // must have an "emergencyContacts" array. Any failure silently stops the rest
                    // of the list.
                    if(sharedPreferences.getBoolean("nbh",false)==true){
                    String str_near=intent.getStringExtra("com.welbelix.gaian.welbelix.service.responseNear");
                    Log.v(TAG,"Near:-"+str_near);
                    if (str_near != null){
                        JSONArray jsonArray=null;
                        try {
                            jsonArray = new JSONArray(str_near);
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObjectmembers = jsonArray.getJSONObject(i);
                                Log.v(TAG,"jsonObjectmembers:-"+jsonObjectmembers);
                                NearByHelpAreas nerbyHelpAreas=new NearByHelpAreas( getJSONObjectfromString(jsonObjectmembers,"id"),
                                        getJSONObjectfromString(jsonObjectmembers,"state"),
                                        getJSONObjectfromString(jsonObjectmembers,"district"),
                                        getJSONObjectfromString(jsonObjectmembers,"name"),
                                        jsonObjectmembers.getJSONArray("emergencyContacts"),
                                        getJSONObjectfromString(jsonObjectmembers,"type"));
                                if(!getJSONObjectfromString(jsonObjectmembers,"latitude").equals("")){
                                    LatLng danger_latlng = new LatLng(Double.parseDouble(getJSONObjectfromString(jsonObjectmembers,"latitude")), Double.parseDouble(getJSONObjectfromString(jsonObjectmembers,"longitude")));
                                    addMarker(danger_latlng,3,"",nerbyHelpAreas,"Near Help");
                                }
                            }

                        }catch (Exception e){
                            e.getMessage();
                        }
                    }
                    }
                    break;
                case 2: //Family Member
                    String str_family=intent.getStringExtra("com.welbelix.gaian.welbelix.service.responseFamily");
                    Log.v(TAG,""+str_family);
                    if (str_family != null){
                        try {
                            // Family positions come from each member's "latlon" object. A missing
                            // "lat" or "lng" reads back as 0 through getJSONObjectfromDouble.
                            JSONArray familyja = new JSONArray(str_family);
                            for(int i=0;i<familyja.length();i++){
                                JSONObject jsonObjectmembers = familyja.getJSONObject(i);
                               if(jsonObjectmembers.getJSONObject("latlon")!=null){
                                JSONObject jsonobj = jsonObjectmembers.getJSONObject("latlon");
                                NearByHelpAreas nearByHelpAreas= new NearByHelpAreas(getJSONObjectfromString(jsonObjectmembers,"name"),
                                        getJSONObjectfromString(jsonObjectmembers,"mobileNumber"),
                                        getJSONObjectfromDouble(jsonobj,"lat"),
                                        getJSONObjectfromDouble(jsonobj,"lng")
                                        );
                                LatLng family_lstlng = new LatLng(getJSONObjectfromDouble(jsonobj,"lat"), getJSONObjectfromDouble(jsonobj,"lng"));
                                addMarker(family_lstlng, 5,"", nearByHelpAreas, "Near Family");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case 3: // Affiliate and Volunteer

                    // Affiliates arrive as a serialized list of Presentations rather than JSON.
                    // Their coordinates come from each entry's Location object.
                    List<Presentations> str_affilate =( List<Presentations>)intent.getSerializableExtra("com.welbelix.gaian.welbelix.service.responseAffiliate");
                    try {
                        if (str_affilate != null){
                            for(int i=0;i<str_affilate.size();i++){
                                Presentations presentations = str_affilate.get(i);
                                com.welbelix.gaian.welbelix.Location locationObj = presentations.getLocation();
                                LatLng danger_latlng = new LatLng(locationObj.getLat(), locationObj.getLng());
                                NearByHelpAreas nearByHelpAreas=new NearByHelpAreas(presentations.getName(),
                                        presentations.getAffiliate(),
                                        presentations.getVolunteer(),
                                        presentations.getNumber(),
                                        presentations.getEmail(),
                                        presentations.getLocation().getDistrict(),
                                        presentations.getRequestedAffiliateType(),
                                        presentations.getRequestedVolunteerType()
                                        );
                                boolean affiliate=presentations.getAffiliate();
                                boolean volunteer=presentations.getVolunteer();
                                // Visibility rules: both roles need the "nbv" preference,
                                // affiliate alone needs "nba", and volunteer alone needs "nbv".
                                // Entries with neither role are logged and skipped. The title
                                // passed is "<affiliate type>/<volunteer type>".
                                if(volunteer==true&&affiliate==true){
                                    if(sharedPreferences.getBoolean("nbv",false)==true){
                                        addMarker(danger_latlng,4,presentations.getRequestedAffiliateType()+"/"+presentations.getRequestedVolunteerType(),nearByHelpAreas,"Affiliate/Volunteer");
                                    }
                                }else if(affiliate==true){
                                    if(sharedPreferences.getBoolean("nba",false)==true){
                                        addMarker(danger_latlng,4,presentations.getRequestedAffiliateType()+"/"+presentations.getRequestedVolunteerType(),nearByHelpAreas,"Affiliate");
                                     }
                                }else if(volunteer==true){
                                    if(sharedPreferences.getBoolean("nbv",false)==true){
                                        addMarker(danger_latlng, 4,presentations.getRequestedAffiliateType()+"/"+presentations.getRequestedVolunteerType(), nearByHelpAreas, "Volunteer");
                                      }
                                }else{
                                    Log.v(TAG,"there is not affiliate and volunteer");
                                }
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
            }
        }
    }


    /**
     * Draws the boundary and sector KML files off the main thread, then on the main thread decides
     * where the advisory or forecast data for the current source comes from.
     */
    class DownloadKMLfiles extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown only while the fragment has an activity. It is closed
            // again in onPostExecute.
            if (tDailog != null) {
                if (context!=null)
                   tDailog.show();
            }
        }

        /**
         * The list is built from the "eez" and "sector" preferences, both of which default to
         * true. loadOfflineKML parses here on the worker thread and posts the overlay builds to
         * the UI thread.
         */
        @Override
        protected String doInBackground(String... f_url) {
            ArrayList<String> kml_array = new ArrayList<>();
            if (sharedPreferences.getBoolean("eez", true)) {
                kml_array.add(UtilDeclarartions.BOUNDARY_KML);
            }
            if (sharedPreferences.getBoolean("sector", true)) {
                kml_array.add(UtilDeclarartions.SECTOR_KML);
            }
            loadOfflineKML(kml_array);
            return null;
        }

        /**
         * Chooses the data source. With a stored forecast date, a positive
         * CheckForecastDateDiffirence result and no network, cached data is used. Otherwise, or
         * with no stored date, getOnlineData contacts the services.
         */
        @Override
        protected void onPostExecute(String file_url) {
            if (tDailog != null) {
                if (tDailog.isShowing())
                    tDailog.dismiss();

            }
            String ForecastDate;
            boolean kmltype=true;
            int value=0;
            Log.v(TAG,"sectedInfo:-"+selectedUserInfo);
            // "PFZ" and "Tuna" compare their stored expiry with the value 3, and every other
            // source compares the OSF date with 2. kmltype selects the PFZ KML path only for
            // "PFZ".
            if(selectedUserInfo.equals("PFZ")) {
                ForecastDate = sharedPreferences.getString("pfzforecastDate", "");
                value=3;
                kmltype=true;
            }else if(selectedUserInfo.equals("Tuna")){
                ForecastDate = sharedPreferences.getString("tunaforecastDate", "");
                value=3;
                kmltype=false;
            }else {
                ForecastDate = sharedPreferences.getString("osfforecastDate", "");
                Log.v(TAG, "Nothing Selected");
                value=2;
            }
            if (!ForecastDate.isEmpty()) {
                if ((UtilDeclarartions.CheckForecastDateDiffirence(ForecastDate, value)>0) && !UtilDeclarartions.isOnline(context)) {
                    Log.v(TAG,"DateDiff:-"+UtilDeclarartions.CheckForecastDateDiffirence(ForecastDate, value));
                    if(selectedUserInfo.equals("OSF")){
                        startServiceForData();
                    }else {
                        // The offline path replays every cached record through loadJsonfile with
                        // its index. Only the first record, d = 0, triggers the KML load. JSON
                        // errors stop the replay.
                        File jsonFile = new File(UtilDeclarartions.BasePath + "/" + selectedUserInfo + ".json");
                        if (jsonFile.exists()) {
                            try {
                                JSONArray jsonArray = new JSONArray(readJsonFiles(selectedUserInfo));
                                Log.v(TAG,"offiline Json:-"+readJsonFiles(selectedUserInfo));
                                for (int d = 0; d < jsonArray.length(); d++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(d);
                                    loadJsonfile(jsonObject.toString(), kmltype, d);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    getOnlineData();
                }
            } else {
                getOnlineData();
            }
        }
    }

    /**
     * OSF goes through startServiceForData. Advisory sources start PFZServices with the sector, a
     * level flag and the last fetch time, and report status back through mReceiver.
     */
    private void getOnlineData() {
        if (selectedUserInfo.equals("OSF")) {
            startServiceForData();
        } else {
            Intent intentMyIntentService = new Intent(context, PFZServices.class);
            Log.d(TAG, "sector" + sharedPreferences.getString("SECTORSEL", ""));
            // The level flag is true only when the stored sector is exactly "AOI". The sector
            // string itself is sent in both branches.
            if (sharedPreferences.getString("SECTORSEL", "").equals("AOI")) {
                intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.sector", sharedPreferences.getString("SECTORSEL", ""));
                intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.level", true);
            } else {
                intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.sector", sharedPreferences.getString("SECTORSEL", ""));
                intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.level", false);

            }
            // serviceType 0 means PFZ and 1 means any other advisory source. Time is the stored
            // fetch timestamp for that source, or 0 if none was ever stored.
            if (selectedUserInfo.equals("PFZ")) {
                intentMyIntentService.putExtra("serviceType", 0);
                if (Long.valueOf(sharedPreferences.getLong("pfztime", 0)) == null) {
                    intentMyIntentService.putExtra("Time", 0);
                } else {
                    intentMyIntentService.putExtra("Time", sharedPreferences.getLong("pfztime", 0));
                }
            } else {
                if (Long.valueOf(sharedPreferences.getLong("tunatime", 0)) == null) {
                    intentMyIntentService.putExtra("Time", 0);
                } else {
                    intentMyIntentService.putExtra("Time", sharedPreferences.getLong("tunatime", 0));
                }
                intentMyIntentService.putExtra("serviceType", 1);
            }
            intentMyIntentService.putExtra("receiver", mReceiver);
            context.startService(intentMyIntentService); //service started
        }
    }

    /**
     * Returns the string value of a key. It returns "" when the key is absent or JSON null, and
     * stays null only if getString throws. Callers use "" to mean "skip this entry".
     */
    private String getJSONObjectfromString( JSONObject jsobj,String id){
        String value=null;
        if(jsobj.has(id)) {
            if (!jsobj.isNull(id)) {
                try {
                    value=jsobj.getString(id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                value = "";
            }
        }else {
            value = "";
        }
        return value;
    }

    /**
     * Returns the key as a double. Absent, null or unparseable values give 0, so a member without
     * coordinates is placed at 0,0.
     */
    private double getJSONObjectfromDouble( JSONObject jsobj,String id){
        double value=0;
        if(jsobj.has(id)) {
            if (!jsobj.isNull(id)) {
                try {
                    value=jsobj.getDouble(id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                value = 0;
            }
        }else {
            value = 0;
        }
        return value;
    }

    /**
     * Returns the key as a boolean. Absent, null or non-boolean values give false.
     */
    private boolean getJSONObjectfromBoolean( JSONObject jsobj,String id){
        boolean value=false;
        if (jsobj.has(id)) {
            if (!jsobj.isNull(id)) {
                try {
                    value = jsobj.getBoolean(id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                value=false;
            }
        }else{
            value=false;
        }
        return  value;
    }

    /**
     * Fills the SOS category spinner. The first entry is the placeholder category_type, which the
     * submit handler rejects. Each selection is stored in spinner_sos_item as the item's text.
     */
    public void initCustomSpinnerSOS() {
        final ArrayList<String> sosCategory_List = new ArrayList<>();
        sosCategory_List.add(context.getResources().getString(R.string.category_type));
        sosCategory_List.add(context.getResources().getString(R.string.life_endangered));
        sosCategory_List.add(context.getResources().getString(R.string.food_water));
        sosCategory_List.add(context.getResources().getString(R.string.shelter));
        sosCategory_List.add(context.getResources().getString(R.string.help));
        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(context, sosCategory_List,1);
        spinner_sos_category.setAdapter(customSpinnerAdapter);
        spinner_sos_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> context, View view, int position, long id) {
                spinner_sos_item = context.getItemAtPosition(position).toString();
                Log.d(TAG, "spinner SOS item " + spinner_sos_item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }
    /*........... OSF Data ............*/
    private class GetOSFDataReceiverHome extends BroadcastReceiver {
        /**
         * Receiver for "com.gaian.welbelix.OSF_UPDATE_HOME" broadcasts. A "land" extra delivers
         * landing centres, either ready-made or as raw OSF models to join first. A "date" extra
         * updates the forecast date label and caches it. Any exception is printed and ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.hasExtra("land")) {
                    Log.d(TAG, "onreceive:::");
                    if (intent.getBooleanExtra("com.gaian.welbelix.OSF_UPDATE_HOME_TS", false)) {
                        // With the TS flag set, the landing centres are read from the
                        // LandingInfoUpdater singleton rather than from the intent, and drawn only
                        // if the "landingcenter" preference is on.
                        final ArrayList<LandingCentre> landingCentres = LandingInfoUpdater.getInstance().getLandingCentres();
                        Log.d(TAG, "Size::" + landingCentres.size());
                        if (sharedPreferences.getBoolean("landingcenter", false) == true) {
                            loadLandingCentres(landingCentres);
                        }
                    } else {
                        // Without the flag, each OSF model from the OsfInfoUpdate singleton is
                        // joined and drawn by parseDataResponse.
                        ArrayList<OSFModel> osfModels = OsfInfoUpdate.getInstance().getOsfModels();
                        Log.d(TAG, "Size::" + osfModels.size());
                        for (int s = 0; s < osfModels.size(); s++) {
                            parseDataResponse(osfModels.get(s));
                            if (s == osfModels.size()) {
                                tv_forcast.setVisibility(View.VISIBLE);
                                tv_forcast.setText("Date\n" + (intent.getStringExtra("date").substring(0, 10)));
                            }
                        }

                    }
                } else if (intent.hasExtra("date")) {
                    // Only the first ten characters of the date are displayed. The full string is
                    // stored as "osfforecastDate", and the current time is stored as "osftime" for
                    // the next OSF request.
                    tv_forcast.setVisibility(View.VISIBLE);
                    if (intent.getStringExtra("date") != null)
                        tv_forcast.setText("Date\n" + (intent.getStringExtra("date").substring(0, 10)));
                    sharedPreferences.edit().putString("osfforecastDate", intent.getStringExtra("date")).commit();
                    sharedPreferences.edit().putLong("osftime", UtilDeclarartions.getTimeStamp()).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the sector's landing centres with the response's main landing-centre list by "id" to
     * attach each centre's forecast "info". A centre with no match gets null info and is later
     * drawn blue. For example, sector id "7" picks the main entry with id "7".
     */
    private void parseDataResponse(OSFModel body) {

        ArrayList<LandingCentre> landingCenArray = new ArrayList<>();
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
                JsonArray infoArray = null;
                // The inner search stops at the first matching id, so duplicate ids in the main
                // list contribute only their first entry.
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
            // The joined list is drawn only when the "landingcenter" preference is on. Any
            // exception during the join drops the whole batch.
            if (sharedPreferences.getBoolean("landingcenter", false) == true) {
                loadLandingCentres(landingCenArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds an OSF landing-centre marker per entry and records its info in infoMap by name. Green
     * means forecast data is present and blue means none. Tapping a marker selects it and fills
     * the forecast panel through getMarkerInfo.
     */
    private void loadLandingCentres(ArrayList<LandingCentre> landingCentres) {
        mMapView.setMultiTouchControls(true);
        Log.v(TAG, "minvalue" + LandingInfoUpdater.getInstance().getMinValue());
        Log.v(TAG, "maxvalue" + LandingInfoUpdater.getInstance().getMaxValue());
        Log.v(TAG, "landingcenters" + landingCentres.size());
        for (int i = 0; i < landingCentres.size(); i++) {
            GeoPoint geoPoint = new GeoPoint(Double.parseDouble(landingCentres.get(i).getLat()), (Double.parseDouble(landingCentres.get(i).getLon())));
            final Marker marker = new Marker(mMapView);
            marker.setPosition(geoPoint);
            String name = landingCentres.get(i).getName();
            JsonArray infoArray = landingCentres.get(i).getInfoObj();
            infoMap.put(name, infoArray);
            marker.setTitle(name);
            // The marker colour depends only on whether the info array is present, not on whether
            // it holds an entry for the selected time.
            if (infoArray != null) {
                marker.setIcon(context.getResources().getDrawable(R.drawable.green));
            } else {
                marker.setIcon(context.getResources().getDrawable(R.drawable.blue));
            }
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            // The click closes other info windows, shows this one, hides the two side images and
            // marks the twenty button as highlighted before drawing the panel. Returning true
            // consumes the click, so the marker's default handling does not also run.
            marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    InfoWindow.closeAllInfoWindowsOn(mapView);
                    marker.showInfoWindow();
                    rtfisheryimage.setVisibility(View.GONE);
                    rttunaimage.setVisibility(View.GONE);
                    tweenty.setTextColor(ContextCompat.getColor(context, R.color.bg_Color));
                    fifty.setTextColor(Color.BLACK);
                    hundred.setTextColor(Color.BLACK);
                    selected_lc = Html.fromHtml(marker.getTitle()).toString();
                    Log.d(TAG, "title" + selected_lc);
                    getMarkerInfo(infoMap.get(selected_lc));
                    return true;
                }
            });
            // An OutOfMemoryError while adding is caught, so the loop goes on to the next landing
            // centre.
            try {
                mMapView.getOverlays().add(marker);
                mMapView.invalidate();
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }

        }

    }

    /**
     * Fills wind, wave, current and sea-temperature texts for selected_lc at selected_time, using
     * data[kms_flag]. Every shown caller passes infoMap.get(selected_lc), so the null check also
     * guards the argument. With windS value "5", unit "m/s" and windD value "NW", the wind text
     * reads "5m/s ( NW)".
     */
    private void getMarkerInfo(JsonArray info_array) {
        try {
            if(infoMap.get(selected_lc) != null) {
                lt_osfradiogroup.setVisibility(View.VISIBLE);
                inf_layoutosf.setVisibility(View.VISIBLE);
                for (int p = 0; p < info_array.size(); p++) {
                    JsonObject info_Object = info_array.get(p).getAsJsonObject();
                    // Only the first entry whose time matches is used. If no entry matches, the
                    // panel is made visible but keeps its previous values.
                    if (info_Object.get("time").getAsString().equals(selected_time)) {
                        JsonArray info_Data = info_Object.getAsJsonArray("data");
                        // the data entry is picked by the selected distance (20/50/100 km)
                        JsonObject data_obj = info_Data.get(kms_flag).getAsJsonObject();
                        wind.setText(data_obj.getAsJsonObject("windS").get("value").getAsString() +
                                data_obj.getAsJsonObject("windS").get("unit").getAsString() +
                                " ( " + data_obj.getAsJsonObject("windD").get("value").getAsString() + ")");

                        wave.setText(data_obj.getAsJsonObject("waveH").get("value").getAsString() +
                                data_obj.getAsJsonObject("waveH").get("unit").getAsString() +
                                " ( " + data_obj.getAsJsonObject("waveD").get("value").getAsString() + ")");
                        current.setText(data_obj.getAsJsonObject("currentS").get("value").getAsString() +
                                data_obj.getAsJsonObject("currentS").get("unit").getAsString() +
                                " (" + data_obj.getAsJsonObject("currentD").get("value").getAsString() + ")");
                        sst.setText(data_obj.getAsJsonObject("sst").get("value").getAsString() +
                                data_obj.getAsJsonObject("sst").get("unit").getAsString());
                        break;

                    }

                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Replays the cached "<source>.json" records through loadJsonfile in order. The cache is a
     * JSON array written by MyBroadcastReceiver_Update; a parse error stops the replay.
     */
    private void loadOffileData(boolean kmltype) {
        try {
            //nothing to show before a first save
            if (readJsonFiles(selectedUserInfo) == null) {
                return;
            }
            JSONArray jsonArray = new JSONArray(readJsonFiles(selectedUserInfo));
            Log.v(TAG,"offiline Json:-"+readJsonFiles(selectedUserInfo));
            for (int d = 0; d < jsonArray.length(); d++) {
                JSONObject jsonObject = jsonArray.getJSONObject(d);
                loadJsonfile(jsonObject.toString(), kmltype, d);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Registers a fresh OSF receiver, unregistering any earlier one first, and then starts
     * OSFService. The receiver must be registered before the service starts so its broadcasts are
     * not missed. The extras mirror getOnlineData, plus screenType "Home" and welbelix_services
     * "osf".
     */
    private void startServiceForData() {
        if(getOSFDataReceiver!=null)
            context.unregisterReceiver(getOSFDataReceiver);
        getOSFDataReceiver = new GetOSFDataReceiverHome();
        IntentFilter intentFilter_update = new IntentFilter("com.gaian.welbelix.OSF_UPDATE_HOME");
        intentFilter_update.addCategory(Intent.CATEGORY_DEFAULT);
        UtilDeclarartions.registerAppReceiver(context, getOSFDataReceiver, intentFilter_update);
        Intent intentMyIntentService = new Intent(context, OSFService.class);
        Log.d(TAG, "sector" + sharedPreferences.getString("SECTORSEL", ""));
        if (sharedPreferences.getString("SECTORSEL", "").equals("AOI")) {
            intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.sector", sharedPreferences.getString("SECTORSEL", ""));
            intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.level", true);
        } else {
            intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.sector", sharedPreferences.getString("SECTORSEL", ""));
            intentMyIntentService.putExtra("com.welbelix.gaian.welbelix.service.level", false);

        }
        if (Long.valueOf(sharedPreferences.getLong("osftime", 0)) == null) {
            intentMyIntentService.putExtra("Time", 0);
        } else {
            intentMyIntentService.putExtra("Time", sharedPreferences.getLong("osftime", 0));
        }
        intentMyIntentService.putExtra("receiver", mReceiver);
        intentMyIntentService.putExtra("screenType", "Home");
        intentMyIntentService.putExtra("welbelix_services", "osf");
        context.startService(intentMyIntentService); //service started
    }

    /**
     * Returns true only if every listed permission is granted. It stops at the first denial, and
     * an empty array returns false.
     */
    private boolean checkPermission(String[] permissions) {
        boolean hasAllPermissionGranted = false;

        for (String permission : permissions){
            if(ContextCompat.checkSelfPermission(getActivity(), permission) ==
                    PackageManager.PERMISSION_GRANTED){
                hasAllPermissionGranted = true;
            } else {
                hasAllPermissionGranted = false;
                break;
            }
        }
        return hasAllPermissionGranted;
    }
    /**
     * Stores the number and dials it through the permission check. The number must not be null; an
     * empty string is stored but not dialled.
     */
    public void getDialMobileNumber(String mob){
        dialMobileNumber=mob;
        if(!dialMobileNumber.equals("")){
            checkPermissions();
        }
    }
    /**
     * Without CALL_PHONE it requests the permission, and onRequestPermissionsResult then places
     * the call. With the permission already granted it opens the dialer with the number filled in,
     * using ACTION_DIAL rather than calling directly.
     */
    private void checkPermissions() {
        boolean permissionsGranted = checkPermission(PERMISSIONS_REQUIRED);
        if (!permissionsGranted) {
            boolean showRationale = false;
            for (String permission : PERMISSIONS_REQUIRED) {
                showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
                if (!showRationale) {
                    break;
                }
            }
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_REQUIRED, REQUEST_PERMISSIONS);
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:"+dialMobileNumber));
            startActivity(intent);        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a result with REQUEST_PERMISSIONS places the call. Any denial leaves the stored
        // number unused until the next tap.
        if (requestCode == REQUEST_PERMISSIONS) {
            boolean areAllGranted = true;
            for (int i = 0 ; i < grantResults.length ; i++) {
                if ( grantResults[i] != PackageManager.PERMISSION_GRANTED ){
                    areAllGranted = false;
                    break;
                }
            }
            if (areAllGranted){
                if (groupDialog != null)
                    groupDialog.dismiss();
                // ACTION_CALL places the call straight away. It relies on the CALL_PHONE grant
                // just confirmed.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"+dialMobileNumber));
                startActivity(intent);
            }
        }else {
            getActivity().finish();
        }
    }

    /**
     * Second setup pass. It finds the same views again, rebuilds mReceiver and the dialogs, and
     * attaches the SOS, measuring, danger-report, touch, distance and time listeners. Each of
     * these replaces any listener of the same kind set earlier in onCreateView.
     */
    private  void initialDataload(View rootView){
        rtfisheryimage = (RelativeLayout) rootView.findViewById(R.id.rtsosfishery);
        rttunaimage = (RelativeLayout) rootView.findViewById(R.id.rtsos);
        imgLegend = (ImageView) rootView.findViewById(R.id.imghmlegend);
        img_currentLoc = (ImageView) rootView.findViewById(R.id.current_locaiton);
        btn_sos = (ImageView) rootView.findViewById(R.id.btn_sos);
        dd = (TextView) rootView.findViewById(R.id.dd);
        tv_bearningangle = (TextView) rootView.findViewById(R.id.bearing);
        materialDesignFAM = (FloatingActionMenu) rootView.findViewById(R.id.material_design_android_floating_action_menu);
        fab1 = (FloatingActionButton) rootView.findViewById(R.id.fab_item1);
        fab2 = (FloatingActionButton) rootView.findViewById(R.id.fab_item2);
        inf_layout = (LinearLayout) rootView.findViewById(R.id.info_layout);
        inf_layoutosf = (LinearLayout) rootView.findViewById(R.id.info_layoutosf);
        city = (TextView) rootView.findViewById(R.id.city);
        state = (TextView) rootView.findViewById(R.id.state);
        sw_text = (TextView) rootView.findViewById(R.id.sw_text);
        direction_text = (TextView) rootView.findViewById(R.id.direction);
        distance = (TextView) rootView.findViewById(R.id.distance);
        depth = (TextView) rootView.findViewById(R.id.depth_text);
        info_lat = (TextView) rootView.findViewById(R.id.lat);
        info_lng = (TextView) rootView.findViewById(R.id.lng);
        lt_osfradiogroup = (LinearLayout) rootView.findViewById(R.id.ltosfradiogroup);
        timegroup = (RadioGroup) rootView.findViewById(R.id.time_group);
        wave = (TextView) rootView.findViewById(R.id.wave_value);
        wind = (TextView) rootView.findViewById(R.id.wind_value);
        current = (TextView) rootView.findViewById(R.id.current_value);
        sst = (TextView) rootView.findViewById(R.id.sst_value);
        tweenty = (TextView) rootView.findViewById(R.id.twentykms);
        hundred = (TextView) rootView.findViewById(R.id.hundredkms);
        fifty = (TextView) rootView.findViewById(R.id.fiftykms);
        info_lat = (TextView) rootView.findViewById(R.id.lat);
        info_lng = (TextView) rootView.findViewById(R.id.lng);
        img_currentLoc = (ImageView) rootView.findViewById(R.id.current_locaiton);
        tvforecastam = (TextView) rootView.findViewById(R.id.tvforecastanimations);
        error_msg = (TextView) rootView.findViewById(R.id.error_msg);
        // This mReceiver is the one handed to the services, so their status reports reach
        // onReceiveResult through this instance.
        mReceiver = new DownloadResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        UtilDeclarartions.setFont(btn_sos, 4);
        UtilDeclarartions.setFont(error_msg, 2);
        dialog_sos=new Dialog(context);
        dialog_sos.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_sos.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.btn_transperency)));
        dialog_sos.setCancelable(false);
        dialog_please_contact=new Dialog(context);
        dialog_please_contact.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_please_contact.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.btn_transperency)));
        dialog_please_contact.setCancelable(false);
        img_currentLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_currentLoc.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.current_location_selected));
                mMapController.animateTo(new GeoPoint(current_latlng.latitude, current_latlng.longitude));
                mMapView.invalidate();
            }
        });

        // Scroll and zoom events are consumed without further action.
        mMapView.setMapListener(new MapListener() {
            @Override
            public boolean onScroll(final ScrollEvent e) {
                return true;
            }
            @Override
            public boolean onZoom(final ZoomEvent e) {
                if (e.getZoomLevel() == 10) {
                }
                return true;
            }
        });
        // This touch listener replaces the earlier one. It hides the info and forecast panels,
        // closes the measuring tool's destination info window and shows the side images again.
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                inf_layout.setVisibility(View.GONE);
                inf_layoutosf.setVisibility(View.GONE);
                lt_osfradiogroup.setVisibility(View.GONE);
                destination_marker.closeInfoWindow();
                rtfisheryimage.setVisibility(View.VISIBLE);
                rttunaimage.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Opens the SOS form. The layout is set each time, and its views and listeners are looked
        // up afresh before the category spinner is filled.
        btn_sos.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               dialog_sos.setContentView(R.layout.dialog_sos);
               dialog_sos.show();
               spinner_sos_category = (Spinner) dialog_sos.findViewById(R.id.spinner_dialog_sos_category);
               tv_sos_submit = (TextView) dialog_sos.findViewById(R.id.tv_dialog_sos_submit);
               tv_sos_cancel = (TextView) dialog_sos.findViewById(R.id.tv_dialog_sos_cancel);
               edt_sos_message = (EditText) dialog_sos.findViewById(R.id.edt_dialog_sos_message);
               UtilDeclarartions.setFont(tv_sos_submit, 1);
               UtilDeclarartions.setFont(tv_sos_cancel, 1);
               UtilDeclarartions.setFont(edt_sos_message, 1);
               initCustomSpinnerSOS();
               tv_sos_submit.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       final ArrayList<String> list = new ArrayList<>();
                       final ArrayList<String> name = new ArrayList<>();
                       // The placeholder category is rejected first, then an empty message. Only a
                       // valid category with a message reaches the network, and nothing is sent
                       // while offline.
                       if (spinner_sos_item.equalsIgnoreCase(context.getResources().getString(R.string.category_type))) {
                           Toast.makeText(context, " Please Select Category Type ", Toast.LENGTH_SHORT).show();
                       } else if (!edt_sos_message.getText().toString().isEmpty() == true) {
                           if (UtilDeclarartions.isOnline(context.getApplicationContext())) {
                               System.out.println("selected item ##" + spinner_sos_item + sharedPreferences.getString("mobile",""));
                               // The SOS carries the app id, token, mobile number, message,
                               // category, a location name and sector, and the position captured
                               // at creation, not a fresh fix.
                               Call<JsonObject> call = restfulService.requestSOS(UtilDeclarartions.GetAPPID(context.getApplicationContext()),access_token,sharedPreferences.getString("mobile",""),edt_sos_message.getText().toString(),
                                       spinner_sos_item,UtilDeclarartions.getLocationName(context, current_latlng.latitude, current_latlng.longitude), sharedPreferences.getString("SECTORSEL",""), current_latlng.latitude, current_latlng.longitude);
                               call.enqueue(new Callback<JsonObject>() {
                                   @Override
                                   public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                       if (response.isSuccessful() && response.body() != null) {
                                           JsonObject mainjson = response.body();
                                           // The form closes on any successful response. With
                                           // errCode 0, the "data" array lists contacts whose
                                           // names and numbers fill the please-contact list. Any
                                           // other code shows "Data Not Available".
                                           int errCode = mainjson.get("errCode").getAsInt();
                                           Log.v(TAG, "response" + errCode);
                                           String msg = mainjson.get("msg").getAsString();
                                           Log.v(TAG, "response" + msg);
                                           dialog_sos.dismiss();
                                           if (errCode == 0) {
                                               JsonArray jsonArray = mainjson.getAsJsonArray("data");
                                               for (JsonElement item : jsonArray) {
                                                   JsonObject jsonObjectmembers = item.getAsJsonObject();
                                                   name.add(jsonObjectmembers.get("name").getAsString());
                                                   JsonArray jsonEmergencyContacts = jsonObjectmembers.get("emergencyContacts").getAsJsonArray();
                                                   Log.d(TAG, "jsonemergencycontactsdsdsad" + jsonEmergencyContacts);
                                                   for (int j = 0; j < jsonEmergencyContacts.size(); j++) {
                                                       // Everything but letters and digits is removed from
                                                       // each number. For example "(12) 345-6" becomes
                                                       // "123456". All numbers of all entries go into one
                                                       // flat list beside the names.
                                                       list.add(jsonEmergencyContacts.get(j).getAsString().replaceAll("[^a-zA-Z0-9]+", ""));
                                                       Log.d(TAG, "jsonemergencycontacts" + list.toString());
                                                   }
                                               }

                                               dialog_please_contact.setContentView(R.layout.dialog_please_contact);
                                               listView_sos=(ListView)dialog_please_contact.findViewById(R.id.listview_sos);
                                               if (list != null && name != null) {
                                                   // The adapter receives this fragment, which lets a
                                                   // row hand its number back to getDialMobileNumber.
                                                   listView_sos.setAdapter(new CustomAdapter(getActivity().getApplicationContext(), name, list, HomeFragment.this));
                                               }
                                               dialog_please_contact.show();
                                               tv_pleasecontact_cancel = (TextView) dialog_please_contact.findViewById(R.id.tv_dialog_please_contact_cancel);
                                               UtilDeclarartions.setFont(tv_pleasecontact_cancel, 1);
                                               tv_pleasecontact_cancel.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       dialog_please_contact.dismiss();
                                                   }
                                               });

                                           } else {
                                               Toast.makeText(context, "Data Not Available", Toast.LENGTH_SHORT).show();
                                           }
                                       }
                                   }

                                   @Override
                                   public void onFailure(Call<JsonObject> call, Throwable t) {
                                       Toast.makeText(context.getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                                       Log.e(TAG, t.toString());
                                   }
                               });
                           }
                       } else {
                           Toast.makeText(context, " Please Enter Message ", Toast.LENGTH_SHORT).show();
                       }
                   }
               });
               tv_sos_cancel.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       dialog_sos.dismiss();
                   }
               });
           }
       });

       // Same behaviour as the time listener in onCreateView. Setting it again here replaces that
       // one.
       timegroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(RadioGroup group, int checkedId) {
               RadioButton rb = (RadioButton) rootView.findViewById(checkedId);
               selected_time = rb.getText().toString();
               getMarkerInfo(infoMap.get(selected_lc));
           }
       });

       // These distance buttons replace the ones set in onCreateView and behave the same: kms_flag
       // 0, 1 or 2, then the panel is redrawn.
       tweenty.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               kms_flag = 0;
               tweenty.setTextColor(ContextCompat.getColor(context, R.color.bg_Color));
               fifty.setTextColor(Color.BLACK);
               hundred.setTextColor(Color.BLACK);
               getMarkerInfo(infoMap.get(selected_lc));
           }
       });

       fifty.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               kms_flag = 1;
               fifty.setTextColor(ContextCompat.getColor(context, R.color.bg_Color));
               tweenty.setTextColor(Color.BLACK);
               hundred.setTextColor(Color.BLACK);
               getMarkerInfo(infoMap.get(selected_lc));
           }
       });

       hundred.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               kms_flag = 2;
               hundred.setTextColor(ContextCompat.getColor(context, R.color.bg_Color));
               fifty.setTextColor(Color.BLACK);
               tweenty.setTextColor(Color.BLACK);
               getMarkerInfo(infoMap.get(selected_lc));
           }
       });

       // Opens the distance and bearing tool. The pointer option places two draggable markers near
       // the user, and the draw option places the destination at a typed degree-minute-second
       // position.
       fab1.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               final Dialog dialog_latlng = new Dialog(context);
               dialog_latlng.requestWindowFeature(Window.FEATURE_NO_TITLE);
               dialog_latlng.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.btn_transperency)));
               dialog_latlng.setContentView(R.layout.dialog_latlng);
               dialog_latlng.show();
               tv_pointer = (TextView) dialog_latlng.findViewById(R.id.tv_pointer);
               final ImageView view = (ImageView) dialog_latlng.findViewById(R.id.img_volunteer);
               final EditText lat1 = (EditText) dialog_latlng.findViewById(R.id.lat1);
               final EditText lat2 = (EditText) dialog_latlng.findViewById(R.id.lat2);
               final EditText lat3 = (EditText) dialog_latlng.findViewById(R.id.lat3);

               final EditText lng1 = (EditText) dialog_latlng.findViewById(R.id.lng1);
               final EditText lng2 = (EditText) dialog_latlng.findViewById(R.id.lng2);
               final EditText lng3 = (EditText) dialog_latlng.findViewById(R.id.lng3);


               TextView cancel = (TextView) dialog_latlng.findViewById(R.id.cancel);
               TextView draw = (TextView) dialog_latlng.findViewById(R.id.draw);


               // Drag mode puts the source marker at the creation position. The destination is
               // offset by coef degrees in latitude and coef / cos(lat × 0.018) in longitude. At
               // latitude 0 both offsets are 1.9.
               tv_pointer.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       dialog_latlng.dismiss();
                       polyred.setVisible(false);
                       mMapController.setCenter(new GeoPoint(current_latlng.latitude, current_latlng.longitude));
                       source_marker.setDraggable(true);
                       source_marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                       source_marker.setIcon(context.getResources().getDrawable(R.drawable.destmarker));
                       source_marker.setTitle("Hold and Drag ");
                       source_marker.setPosition(new GeoPoint(current_latlng.latitude, current_latlng.longitude));
                       source_marker.showInfoWindow();
                       mMapView.getOverlays().add(source_marker);

                       destination_marker.setDraggable(true);
                       destination_marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                       destination_marker.setIcon(context.getResources().getDrawable(R.drawable.sourcemarker));
                       destination_marker.setTitle("Hold and Drag ");
                       destination_marker.setPosition(new GeoPoint(current_latlng.latitude + coef, current_latlng.longitude + coef / Math.cos(current_latlng.latitude * 0.018)));
                       destination_marker.showInfoWindow();
                       mMapView.getOverlays().add(destination_marker);
                       mMapView.invalidate();
                       // When dragging ends, the red line is redrawn between the markers. The
                       // bearing from source to destination and the rounded km distance are shown.
                       destination_marker.setOnMarkerDragListener(new Marker.OnMarkerDragListener() {
                           @Override
                           public void onMarkerDrag(Marker marker) {
                           }

                           @Override
                           public void onMarkerDragEnd(Marker marker) {
                               List<GeoPoint> geoPoints = new ArrayList<>();
                               geoPoints.add(new GeoPoint(marker.getPosition().getLatitude(), marker.getPosition().getLongitude()));
                               geoPoints.add(new GeoPoint(source_marker.getPosition().getLatitude(), source_marker.getPosition().getLongitude()));
                               polyred.setPoints(geoPoints);
                               polyred.setVisible(true);
                               polyred.setColor(Color.RED);
                               polyred.setWidth(4f);
                               mMapView.getOverlays().add(polyred);
                               dd.setVisibility(View.VISIBLE);
                               tv_bearningangle.setVisibility(View.VISIBLE);
                               Location l1 = new Location("");
                               l1.setLatitude(source_marker.getPosition().getLatitude());
                               l1.setLongitude(source_marker.getPosition().getLongitude());
                               Location l2 = new Location("");
                               l2.setLatitude(destination_marker.getPosition().getLatitude());
                               l2.setLongitude(destination_marker.getPosition().getLongitude());
                               // bearingTo returns -180 to 180, so negative values get 360 added.
                               // For example, -90 is shown as 270.
                               if (l1.bearingTo(l2) < 0) {
                                   tv_bearningangle.setText("Angle : " + (l1.bearingTo(l2) + 360));
                               } else {
                                   tv_bearningangle.setText("Angle : " + l1.bearingTo(l2));
                               }
                               // The distance is measured between the source and the dragged
                               // destination by the method above, rounded to whole kilometres.
                               dd.setText("Distance: " + Math.round(distance
                                       (source_marker.getPosition().getLatitude(), source_marker.getPosition().getLongitude(), marker.getPosition().getLatitude(), marker.getPosition().getLongitude())) + "KM");
                               mMapView.invalidate();
                           }

                           @Override
                           public void onMarkerDragStart(Marker marker) {

                           }
                       });
                       // When the source is dragged, the distance is measured from the destination
                       // to the dragged source. This gives the same value, since the formula is
                       // symmetric.
                       source_marker.setOnMarkerDragListener(new Marker.OnMarkerDragListener() {
                           @Override
                           public void onMarkerDrag(Marker marker) {
                           }

                           @Override
                           public void onMarkerDragEnd(Marker marker) {
                               List<GeoPoint> geoPoints = new ArrayList<>();
                               geoPoints.add(new GeoPoint(marker.getPosition().getLatitude(), marker.getPosition().getLongitude()));
                               geoPoints.add(new GeoPoint(destination_marker.getPosition().getLatitude(), destination_marker.getPosition().getLongitude()));
                               polyred.setPoints(geoPoints);
                               polyred.setVisible(true);
                               polyred.setColor(Color.RED);
                               polyred.setWidth(4f);
                               mMapView.getOverlays().add(polyred);
                               dd.setVisibility(View.VISIBLE);
                               tv_bearningangle.setVisibility(View.VISIBLE);
                               Location l1 = new Location("");
                               l1.setLatitude(source_marker.getPosition().getLatitude());
                               l1.setLongitude(source_marker.getPosition().getLongitude());
                               Location l2 = new Location("");
                               l2.setLatitude(destination_marker.getPosition().getLatitude());
                               l2.setLongitude(destination_marker.getPosition().getLongitude());
                               if (l1.bearingTo(l2) < 0) {
                                   tv_bearningangle.setText("Angle : " + (l1.bearingTo(l2) + 360));
                               } else {
                                   tv_bearningangle.setText("Angle : " + l1.bearingTo(l2));
                               }
                               dd.setText("Distance: " + Math.round(distance(destination_marker.getPosition().getLatitude(),
                                       destination_marker.getPosition().getLongitude(), marker.getPosition().getLatitude(), marker.getPosition().getLongitude())) + "KM");
                               mMapView.invalidate();

                           }

                           @Override
                           public void onMarkerDragStart(Marker marker) {

                           }
                       });

                   }
               });


               draw.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // All six fields must be non-empty. Degree and minute fields must also pass
                       // Validation.hasValidNumber; if they fail, nothing happens and the dialog
                       // stays open.
                       if (lat1.getText().toString().trim().length() > 0 && lat2.getText().toString().trim().length() > 0
                               && lat3.getText().toString().trim().length() > 0 && lng1.getText().toString().trim().length() > 0
                               && lng2.getText().toString().trim().length() > 0 && lng3.getText().toString().trim().length() > 0
                               ) {
                           if (Validation.hasValidNumber(lat1, 2, 2) && Validation.hasValidNumber(lat2, 2, 2)
                                   && Validation.hasValidNumber(lng1, 2, 2) && Validation.hasValidNumber(lng2, 2, 2)
                                   )
                           {

                               // Degrees, minutes and seconds are combined into decimal degrees.
                               // For example 12, 30, 36 gives 12 + 30/60 + 36/3600 = 12.51.
                               double temp_lat = Double.parseDouble(lat1.getText().toString())+Double.parseDouble(lat2.getText().toString())/60.0+Double.parseDouble(lat3.getText().toString())/3600.0;
                               double temp_lng = Double.parseDouble(lng1.getText().toString())+Double.parseDouble(lng2.getText().toString())/60.0+Double.parseDouble(lng3.getText().toString())/3600.0;


                               double to_lat = Double.parseDouble(new DecimalFormat("#0.00000").format(temp_lat));
                               double to_lng = Double.parseDouble(new DecimalFormat("#0.00000").format(temp_lng));

                               Log.v(TAG, "latLng:-" + to_lat + "-" + to_lng);
                               dialog_latlng.dismiss();
                               // The source marker goes to the creation position. The destination
                               // goes to the decimal position, and the line is drawn at once
                               // rather than waiting for a drag.
                               source_marker.setDraggable(true);
                               source_marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                               source_marker.setIcon(context.getResources().getDrawable(R.drawable.destmarker));
                               source_marker.setTitle("Hold and Drag ");
                               source_marker.setPosition(new GeoPoint(current_latlng.latitude, current_latlng.longitude));
                               source_marker.showInfoWindow();
                               mMapView.getOverlays().add(source_marker);
                               destination_marker.setDraggable(true);
                               destination_marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                               destination_marker.setIcon(context.getResources().getDrawable(R.drawable.sourcemarker));
                               destination_marker.setTitle("Hold and Drag ");
                               destination_marker.setPosition(new GeoPoint(temp_lat, temp_lng));
                               destination_marker.showInfoWindow();
                               List<GeoPoint> geoPoints = new ArrayList<>();
                               geoPoints.add(new GeoPoint(destination_marker.getPosition().getLatitude(), destination_marker.getPosition().getLongitude()));
                               geoPoints.add(new GeoPoint(source_marker.getPosition().getLatitude(), source_marker.getPosition().getLongitude()));
                               polyred.setPoints(geoPoints);
                               polyred.setVisible(true);
                               polyred.setColor(Color.RED);
                               polyred.setWidth(4f);
                               mMapView.getOverlays().add(polyred);
                               mMapView.getOverlays().add(destination_marker);
                               mMapView.invalidate();
                               // The drag listeners here behave like the ones in drag mode, so the
                               // typed destination can be refined by dragging afterwards.
                               destination_marker.setOnMarkerDragListener(new Marker.OnMarkerDragListener() {
                                   @Override
                                   public void onMarkerDrag(Marker marker) {
                                   }

                                   @Override
                                   public void onMarkerDragEnd(Marker marker) {
                                       List<GeoPoint> geoPoints = new ArrayList<>();
                                       geoPoints.add(new GeoPoint(marker.getPosition().getLatitude(), marker.getPosition().getLongitude()));
                                       geoPoints.add(new GeoPoint(source_marker.getPosition().getLatitude(), source_marker.getPosition().getLongitude()));
                                       polyred.setPoints(geoPoints);
                                       polyred.setVisible(true);
                                       polyred.setColor(Color.RED);
                                       polyred.setWidth(4f);
                                       mMapView.getOverlays().add(polyred);
                                       dd.setVisibility(View.VISIBLE);
                                       tv_bearningangle.setVisibility(View.VISIBLE);
                                       Location l1 = new Location("");
                                       l1.setLatitude(source_marker.getPosition().getLatitude());
                                       l1.setLongitude(source_marker.getPosition().getLongitude());
                                       Location l2 = new Location("");
                                       l2.setLatitude(destination_marker.getPosition().getLatitude());
                                       l2.setLongitude(destination_marker.getPosition().getLongitude());
                                       if (l1.bearingTo(l2) < 0) {
                                           tv_bearningangle.setText("Angle : " + (l1.bearingTo(l2) + 360));
                                       } else {
                                           tv_bearningangle.setText("Angle : " + l1.bearingTo(l2));
                                       }
                                       dd.setText("Distance: " + Math.round(distance
                                               (source_marker.getPosition().getLatitude(), source_marker.getPosition().getLongitude(), marker.getPosition().getLatitude(), marker.getPosition().getLongitude())) + "KM");
                                       mMapView.invalidate();
                                   }

                                   @Override
                                   public void onMarkerDragStart(Marker marker) {
                                   }
                               });
                               source_marker.setOnMarkerDragListener(new Marker.OnMarkerDragListener() {
                                   @Override
                                   public void onMarkerDrag(Marker marker) {
                                   }

                                   @Override
                                   public void onMarkerDragEnd(Marker marker) {
                                       List<GeoPoint> geoPoints = new ArrayList<>();
                                       geoPoints.add(new GeoPoint(marker.getPosition().getLatitude(), marker.getPosition().getLongitude()));
                                       geoPoints.add(new GeoPoint(destination_marker.getPosition().getLatitude(), destination_marker.getPosition().getLongitude()));
                                       polyred.setPoints(geoPoints);
                                       polyred.setVisible(true);
                                       polyred.setColor(Color.RED);
                                       polyred.setWidth(4f);
                                       mMapView.getOverlays().add(polyred);
                                       dd.setVisibility(View.VISIBLE);
                                       tv_bearningangle.setVisibility(View.VISIBLE);
                                       Location l1 = new Location("");
                                       l1.setLatitude(source_marker.getPosition().getLatitude());
                                       l1.setLongitude(source_marker.getPosition().getLongitude());
                                       Location l2 = new Location("");
                                       l2.setLatitude(destination_marker.getPosition().getLatitude());
                                       l2.setLongitude(destination_marker.getPosition().getLongitude());
                                       if (l1.bearingTo(l2) < 0) {
                                           tv_bearningangle.setText("Angle : " + (l1.bearingTo(l2) + 360));
                                       } else {
                                           tv_bearningangle.setText("Angle : " + l1.bearingTo(l2));
                                       }
                                       dd.setText("Distance: " + Math.round(distance(destination_marker.getPosition().getLatitude(),
                                               destination_marker.getPosition().getLongitude(), marker.getPosition().getLatitude(), marker.getPosition().getLongitude())) + "KM");
                                       mMapView.invalidate();

                                   }

                                   @Override
                                   public void onMarkerDragStart(Marker marker) {

                                   }
                               });
                           }
                       } else {
                           // The missing-field warning is shown only while the fragment has an
                           // activity.
                           if(context!=null)
                               Toast.makeText(context, "Please enter all fields", Toast.LENGTH_SHORT).show();
                       }
                   }
               });
               cancel.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       dialog_latlng.dismiss();
                   }
               });
           }
       });



       //Danger Zone.......................

       fab2.setOnClickListener(new View.OnClickListener() {
           // Opens the danger-zone report. A position is requested from AppLocationService up
           // front, and the last chosen type and any "Others" text are restored from preferences.
           @Override
           public void onClick(View v) {
               gps = new AppLocationService(context);
               gps.getLocation();
               final Dialog dialog_danger = new Dialog(context);
               dialog_danger.requestWindowFeature(Window.FEATURE_NO_TITLE);
               dialog_danger.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.btn_transperency)));
               dialog_danger.setContentView(R.layout.dialog_dangerzone);
               dialog_danger.show();
               final RadioGroup rg_dz = (RadioGroup) dialog_danger.findViewById(R.id.rg_dz);
               TextView cancel = (TextView) dialog_danger.findViewById(R.id.cancel);
               TextView draw = (TextView) dialog_danger.findViewById(R.id.submit);
               final EditText et_othersDanger=(EditText)dialog_danger.findViewById(R.id.et_othersDanger);
               // The stored value is a radio button's view id, and 0 means no previous choice.
               // Choosing "Others" reveals the free-text field, both on restore and when checked.
               if(sharedPreferences.getInt("dangerzone",0)!=0){
                   RadioButton radio_btn=(RadioButton)rg_dz.findViewById(sharedPreferences.getInt("dangerzone",0));
                   radio_btn.setChecked(true);
                   RadioButton radio_btn1=(RadioButton)rg_dz.findViewById(sharedPreferences.getInt("dangerzone",0));
                   if (radio_btn1.getText().toString().equals("Others")) {
                       et_othersDanger.setVisibility(View.VISIBLE);
                       et_othersDanger.setText(sharedPreferences.getString("otherTest",""));
                   }
               }
               rg_dz.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                   @Override
                   public void onCheckedChanged(RadioGroup group, int checkedId) {
                       RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                       boolean isChecked = checkedRadioButton.isChecked();

                       if (isChecked) {
                           if(checkedRadioButton.getText().toString().equals("Others")){
                               et_othersDanger.setVisibility(View.VISIBLE);

                           }
                       }
                   }
               });
               draw.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // type stays null when nothing is checked, so no report is sent. The
                       // checked id, and for "Others" the typed text, are saved for next time.
                       int selectedId = rg_dz.getCheckedRadioButtonId();
                       type=null;
                       if (selectedId != -1) {
                           dialog_danger.dismiss();
                           RadioButton radio_button_dz = (RadioButton) dialog_danger.findViewById(selectedId);
                           sharedPreferences.edit().putInt("dangerzone",radio_button_dz.getId()).commit();
                           if (radio_button_dz.getText().toString().equals("Others")) {
                               type = et_othersDanger.getText().toString();
                               sharedPreferences.edit().putString("otherTest",type).commit();
                           } else {
                               type =radio_button_dz.getText().toString();
                           }
                       }
                       // Coordinates are refreshed only when the location helper reports it can
                       // give a location. Otherwise the last stored latitude and longitude fields
                       // are used.
                       if (gps.canGetLocation()) {
                           try {
                               latitude = gps.getLatitude(); // returns latitude
                               longitude = gps.getLongitude(); // returns longitude
                               Log.d(TAG, "latitude  " + latitude);
                               Log.d(TAG, "longitude  " + longitude);
                           } catch (Exception e) {
                               e.getMessage();

                           }
                       }
                       // A report needs a type and neither coordinate equal to -1. The location
                       // name is resolved from the coordinates before sendingDanzerZones is
                       // called.
                       if(type!=null&&latitude!=-1&&longitude!=-1){
                           locationName= UtilDeclarartions.getLocationName(context,latitude,longitude);
                           lat=String.valueOf(latitude);
                           longit=String.valueOf(longitude);
                           sendingDanzerZones(type,lat,longit,locationName);
                       }
                   }
               });
               cancel.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       dialog_danger.dismiss();
                   }
               });

           }
       });


        tvforecastam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,WebviewActivity.class);
                startActivity(intent);
            }
        });

        // selectedUserInfo is read again so the legend and the animation link match the current
        // preference.
        selectedUserInfo=sharedPreferences.getString("inforamtionSourceService","");
        if(selectedUserInfo.equals("PFZ")||selectedUserInfo.equals("Tuna")){
            imgLegend.setBackgroundResource(R.drawable.advisorylegend);
        }else{
            imgLegend.setBackgroundResource(R.drawable.forecatnew);
            tvforecastam.setVisibility(View.VISIBLE);
        }

    }


}
