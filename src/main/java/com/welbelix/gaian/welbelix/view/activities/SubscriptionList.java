/*
 * Lets a user view and change their alert subscription for the one service named by the "type"
 * intent extra, then posts the whole subscription back to the server. On creation it loads the
 * saved subscription for the stored mobile number into subscriptionModel. It then fills the title,
 * labels and channel switches from the section matching type, and calls getStates, which can go on
 * to getLandingCenters, to turn stored ids into readable names. Tapping the state, district or
 * landing-centre rows opens SubscriptionState with request code 2, and onActivityResult writes the
 * picked ids into that same section and resets the levels below it. The channel switches keep
 * setChannelsList in step, and submit serialises every section present, using setChannelsList only
 * for the section of the current type.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.InternetStatus;
import com.welbelix.gaian.welbelix.controller.ProgressBarHandler;
import com.welbelix.gaian.welbelix.model.LcSelection;
import com.welbelix.gaian.welbelix.model.subscription.Hwa;
import com.welbelix.gaian.welbelix.model.subscription.Osf;
import com.welbelix.gaian.welbelix.model.subscription.Pfz;
import com.welbelix.gaian.welbelix.model.subscription.Ss;
import com.welbelix.gaian.welbelix.model.subscription.SubscriptionModel;
import com.welbelix.gaian.welbelix.model.subscription.Tew;
import com.welbelix.gaian.welbelix.model.subscription.Tuna;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * This activity will be used to select the subscription service and modify subscription
 * based on  the below topics
 * PFZ( PotentialFishZone )
 * TUNA(  TunaForecaster )
 * OSF( OceanStateForecast )
 * HWA( HighwaveAlerts )
 * TEW( TsunamiEarlyWarnings )
 * SS( StormSurge )
 *
 */
public class SubscriptionList extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, InternetStatus {
    private static final String TAG = "SubscriptionList";
    /**
     * The name labels also act as selection state: onClick compares their text with the
     * placeholders "State" and "District" to decide whether a level has been picked, and
     * updatevalues writes those placeholders back.
     */
    TextView tvStateName, tvDistrictName;
    private TextView pfzmessage, tvSignOut, tvTitle;
    private RelativeLayout rtState, rtDistrict, rtLandingcnters;
    private Retrofit retrofit;
    private RestfulService restfulService;
    private Button submit;
    private SwitchCompat swithcompactsms, switchCompatEmail, switchCompatobd, switchCompactFax;
    /**
     * selectedDevices holds the landing-centre ids of the current section and is passed to the
     * landing-centre picker and to getLandingCenters; updateState and updateDistrict set it to
     * null, since a new state or district makes the old landing centres meaningless. channelsList
     * is the stored channel list of the section being shown while the switches are being set.
     */
    private List<String> selectedDevices, channelsList;
    /**
     * Names of the channels whose switches are on, kept in step by onCheckedChanged; on submit it
     * becomes the "channels" array of the section matching type, and its size drives the checks in
     * the submit case of onClick.
     */
    private ArrayList<String> setChannelsList;
    /**
     * Built by getStates from the state response, one entry per state, with its selected flag set
     * when the subscription already holds that state.
     */
    private ArrayList<LcSelection> statesList;
    /**
     * Service key from the launching intent. The code handles PFZ, TUNA, OSF_FLC, OSF_HW, TEW and
     * OSF_SS, and the key picks the model section, the page texts, the state endpoint and which
     * rows are visible.
     */
    private String type;
    /**
     * First element of the "data" array in the subscription response, kept as raw JSON after it is
     * parsed into subscriptionModel.
     */
    private JsonObject defaultData;
    private ProgressBarHandler progressBarHandler;
    /**
     * Stays null until the subscription request returns a body; onClick refuses every action while
     * it is null, and updatesubscription and onActivityResult both read it without checking.
     */
    private SubscriptionModel subscriptionModel;
    /**
     * Comma-joined landing-centre names, filled only in the TUNA branch of getTypeOfPage.
     */
    private StringBuilder flcbuild;
    private SharedPreferences sharedPreferences;
    /**
     * Mobile number read from preferences, empty when absent; it keys the subscription fetch and
     * is sent with every add or update.
     */
    private String mobile;
    /**
     * Id labels kept beside the name labels; onClick treats an empty tvstateid as no state chosen,
     * and tvlandingcenters shows landing-centre names or a placeholder.
     */
    TextView tvstateid, tvDistrictId, tvlandingcenters;
    private ImageView image;
    /**
     * Both lists start empty so the picker intent always gets a list; getValueofType refreshes
     * them from the current section before each click is handled.
     */
    private ArrayList<String> stateList = new ArrayList<>();
    private ArrayList<String> districtList = new ArrayList<>();


    /**
     * Builds the screen: sets the toolbar as action bar with the up arrow that
     * onOptionsItemSelected handles, colours the status bar, then hands over to initiaLizeUI.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pfzsubscription);
        progressBarHandler = new ProgressBarHandler(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvSignOut = (TextView) toolbar.findViewById(R.id.tvsignout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Window window = this.getWindow();
        // The translucent flag must be cleared and the draws-system-bar-backgrounds flag set for a
        // status-bar colour to show; setStatusBarColor exists only from Lollipop on, hence the
        // version check.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.statusbarcolor));
        }

        // Must run after the toolbar views are found, since it reads tvTitle and hides tvSignOut.
        initiaLizeUI();
    }

    /**
     * Does nothing beyond the framework call; the subscription is loaded once, from onCreate, not
     * on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Finds the views, reads type, builds the Retrofit service and preferences, and registers this
     * activity as the click and checked-change listener. Last, it starts the asynchronous
     * subscription load, whose callbacks write into the views set up here.
     */
    private void initiaLizeUI() {
        // Created before any listener is registered, because setChannel, called while the loaded
        // subscription is applied, makes onCheckedChanged add to this list.
        setChannelsList = new ArrayList<>();

        tvStateName = (TextView) findViewById(R.id.tvStateName);
        tvstateid = (TextView) findViewById(R.id.tvstateid);
        tvDistrictName = (TextView) findViewById(R.id.tvDistrictName);
        tvDistrictId = (TextView) findViewById(R.id.tvdistrictid);
        tvSignOut.setVisibility(View.GONE);
        image = (ImageView) findViewById(R.id.image);
        rtState = (RelativeLayout) findViewById(R.id.rtpfzone);
        rtDistrict = (RelativeLayout) findViewById(R.id.rtpfztwo);
        rtLandingcnters = (RelativeLayout) findViewById(R.id.rtpfzthree);
        submit = (Button) findViewById(R.id.btnsubmit);
        swithcompactsms = (SwitchCompat) findViewById(R.id.switchcompact);
        switchCompatEmail = (SwitchCompat) findViewById(R.id.switchcompactemail);
        switchCompatobd = (SwitchCompat) findViewById(R.id.switchcompactOBD);
        switchCompactFax = (SwitchCompat) findViewById(R.id.switchcompactfax);
        tvlandingcenters = (TextView) findViewById(R.id.tvlandingcenters);
        pfzmessage = (TextView) findViewById(R.id.pfzmessage);
        // Read once here; every later branch, from getValueofType to updatesubscription and the
        // visibility rules, compares against this value.
        type = getIntent().getStringExtra("type");
        tvTitle.setText(type);
        retrofit = UtilDeclarartions.getRetrofit(this);
        restfulService = retrofit.create(RestfulService.class);
        // The same "INCOISDATA" file holds the mobile, email, fax, name
        // and language values read later.
        sharedPreferences = getApplicationContext().getSharedPreferences("INCOISDATA", MODE_PRIVATE);
        mobile = sharedPreferences.getString("mobile", "");
        // All three rows and the submit button route to onClick, and all four switches route to
        // onCheckedChanged, which tell them apart by view id.
        rtState.setOnClickListener(this);
        rtDistrict.setOnClickListener(this);
        rtLandingcnters.setOnClickListener(this);
        submit.setOnClickListener(this);
        swithcompactsms.setOnCheckedChangeListener(this);
        switchCompatEmail.setOnCheckedChangeListener(this);
        switchCompatobd.setOnCheckedChangeListener(this);
        switchCompactFax.setOnCheckedChangeListener(this);
        UtilDeclarartions.setFont(pfzmessage, 2);
        UtilDeclarartions.setFont(swithcompactsms, 2);
        UtilDeclarartions.setFont(switchCompatEmail, 2);
        UtilDeclarartions.setFont(switchCompatobd, 2);
        UtilDeclarartions.setFont(switchCompactFax, 2);
        UtilDeclarartions.setFont(tvlandingcenters, 2);
        UtilDeclarartions.setFont(tvDistrictName, 2);
        UtilDeclarartions.setFont(tvStateName, 2);
        // Started last so that all views and listeners already exist when its callback fills them.
        getSubscriptionModel();

        // Only warns; returning false leaves the touch unhandled, so the switch still toggles, and
        // onCheckedChanged then forces it back off when no email is stored. The listener sees
        // every motion event of a gesture, not one call per tap.
        switchCompatEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!switchCompatEmail.isChecked() && sharedPreferences.getString("email", "").equals("")) {
                    Toast.makeText(SubscriptionList.this, "Please enter email in My details", Toast.LENGTH_SHORT).show();
                }

                return false;
            }

        });

        // Same pattern for fax: a hint on touch, with the actual refusal done in onCheckedChanged
        // when no fax is stored.
        switchCompactFax.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!switchCompactFax.isChecked() && sharedPreferences.getString("fax", "").equals("")) {
                    Toast.makeText(SubscriptionList.this, "Please enter fax in My details", Toast.LENGTH_SHORT).show();
                }

                return false;

            }
        });
        
    }

    /**
     * Copies the state and district lists of the section matching type into stateList and
     * districtList for the picker. An unknown type leaves serviceIndex at -1 and the lists as they
     * were. A null type, since a switch on a null String throws, or a null model or section, raises
     * NullPointerException, which is caught here; the lists then keep their previous values, empty
     * at first.
     */
    private void getValueofType(String type) {

        // Stays -1 for a type outside the six keys, so the second switch matches no case and the
        // lists are left unchanged.
        int serviceIndex = -1;
        try {
            switch (type) {
                case "PFZ":
                    serviceIndex = 0;
                    break;
                case "TUNA":
                    serviceIndex = 1;
                    break;
                case "OSF_FLC":
                    serviceIndex = 2;
                    break;
                case "OSF_HW":
                    serviceIndex = 3;
                    break;
                case "TEW":
                    serviceIndex = 4;
                    break;
                case "OSF_SS":
                    serviceIndex = 5;
                    break;

            }
            // Maps the index to the model section whose stored state and district lists the picker
            // will show as already chosen; a missing section throws and is caught below.
            switch (serviceIndex) {
                case 0:
                    stateList = subscriptionModel.getPfz().getState();
                    districtList = subscriptionModel.getPfz().getDistrict();
                    break;
                case 1:
                    stateList = subscriptionModel.getTuna().getState();
                    districtList = subscriptionModel.getTuna().getDistrict();
                    break;
                case 2:
                    stateList = subscriptionModel.getOsf().getState();
                    districtList = subscriptionModel.getOsf().getDistrict();
                    break;
                case 3:
                    stateList = subscriptionModel.getHwa().getState();
                    districtList = subscriptionModel.getHwa().getDistrict();
                    break;
                case 4:
                    stateList = subscriptionModel.getTew().getState();
                    districtList = subscriptionModel.getTew().getDistrict();
                    break;
                case 5:
                    stateList = subscriptionModel.getSs().getState();
                    districtList = subscriptionModel.getSs().getDistrict();
                    break;
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Shared handler for the state, district and landing-centre rows and for submit. Each picker
     * launch uses request code 2, which onActivityResult checks, and carries type plus the current
     * section's state and district lists; each case only adds "selectiontype" as States, Districts
     * or FLC.
     */
    @Override
    public void onClick(View v) {

        // Without the saved subscription (offline, or the load failed) the pickers and submit
        // would work on no model.
        if (subscriptionModel == null) {
            Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
            return;
        }
        // Refreshes stateList and districtList from the current section so the picker sees choices
        // made since the last click.
        getValueofType(type);
        Intent intentStateSeletion = new Intent(getApplicationContext(), SubscriptionState.class);
        intentStateSeletion.putExtra("type", type);
        intentStateSeletion.putStringArrayListExtra("stateid", stateList);
        intentStateSeletion.putStringArrayListExtra("distId", districtList);

        switch (v.getId()) {
            // The state picker is always allowed; an exception while starting it is printed and
            // the click then does nothing.
            case R.id.rtpfzone:// To select State, District and landing center value
                try {
                    intentStateSeletion.putExtra("selectiontype", "States");
                    startActivityForResult(intentStateSeletion, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rtpfztwo:
                // An empty state-id label means no state is chosen yet. When the state label reads
                // "National" the district picker is not opened and no message is shown.
                if (tvstateid.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "please select your location", Toast.LENGTH_LONG).show();
                } else if (!tvStateName.getText().toString().equals("National")) {
                    intentStateSeletion.putExtra("type", type);
                    intentStateSeletion.putExtra("selectiontype", "Districts");
                    startActivityForResult(intentStateSeletion, 2);
                }
                break;
            case R.id.rtpfzthree:
                // Placeholder texts are compared case-insensitively: a label still showing "State"
                // or "District" means that level is unpicked, so the landing-centre picker needs
                // both.
                if (tvStateName.getText().toString().equalsIgnoreCase("State")) {
                    Toast.makeText(getApplicationContext(), "Please select State", Toast.LENGTH_LONG).show();
                } else if (tvDistrictName.getText().toString().equalsIgnoreCase("District")) {
                    Toast.makeText(getApplicationContext(), "Please select District", Toast.LENGTH_LONG).show();

                } else {
                    // Prior landing-centre ids go along only when selectedDevices is set; after a
                    // new state or district choice it is null, so the picker then starts with
                    // nothing marked.
                    intentStateSeletion.putExtra("selectiontype", "FLC");
                    // sending previously selected values intent to get previously selected values
                    if (selectedDevices != null)
                        intentStateSeletion.putStringArrayListExtra("flcids", new ArrayList<>(selectedDevices));
                    startActivityForResult(intentStateSeletion, 2);
                }
                break;
            case R.id.btnsubmit: //To submit subscription request
                // Three outcomes: a placeholder state with channels on asks for a location, a
                // chosen state with no channels asks for a channel, and anything else is sent.
                // Example: state label "State" with setChannelsList empty matches neither test, so
                // updatesubscription still runs.
                if (tvStateName.getText().toString().equals("State") && setChannelsList.size() > 0) {
                    Toast.makeText(getApplicationContext(), "Please select your location", Toast.LENGTH_SHORT).show();
                } else if (setChannelsList.size() == 0 && !tvStateName.getText().toString().equals("State")) {
                    Toast.makeText(getApplicationContext(), "Please select atleast one channel", Toast.LENGTH_SHORT).show();
                } else {
                    updatesubscription();
                }
                break;
        }

    }

    /**
     * For Update subscription created a arraylist and type
     * example:
     * "pfz": {
     * "state": [],
     * "district": [],
     * "type": "FLC",
     * "values": [
     * ],
     * "channels": [
     * "SMS",
     * "EMAIL",
     * "OBD"
     * ]
     * },
     * and adding this type into array list.
     */

    private void updatesubscription() {
        // The whole model, not just the current section, is serialised and reparsed into a tree so
        // that "service" and "channels" can be added per section. Gson leaves null fields out by
        // default, so a section the model lacks is absent from mainObj.
        String json = new Gson().toJson(subscriptionModel);
        JsonParser jsonParser = new JsonParser();
        JsonObject mainObj = (JsonObject) jsonParser.parse(json);
        Log.d(TAG, "json::" + json);
        // Collects one object per section present, always in the order pfz, osf, tuna, hwa, tew,
        // ss; the server receives this array as the preference string.
        JsonArray jsonArray = new JsonArray();
        // Switch state at submit time, used only for the section matching type.
        JsonArray channelArray = new Gson().toJsonTree(setChannelsList).getAsJsonArray();
        Log.d(TAG, "channelArray::" + channelArray);

        // getAsJsonObject returns null for a missing member, so each block is skipped when its
        // section is absent. Every block has the same shape: tag the section with its service key,
        // then choose where its channels come from.
        if (mainObj.getAsJsonObject("pfz") != null) {
            mainObj.getAsJsonObject("pfz").addProperty("service", "PFZ");
            // Only the section matching type takes channels from the switches; every other section
            // resends its stored channels unchanged. Example: type "TUNA" with pfz and tuna
            // present and SMS and EMAIL on yields pfz with its stored channels and tuna with
            // ["SMS","EMAIL"].
            if (type.equals("PFZ")) {
                mainObj.getAsJsonObject("pfz").add("channels", channelArray);
            } else
                mainObj.getAsJsonObject("pfz").add("channels", new Gson().toJsonTree(subscriptionModel.getPfz().getChannels()).getAsJsonArray());
            jsonArray.add(mainObj.getAsJsonObject("pfz"));
        }
        if (mainObj.getAsJsonObject("osf") != null) {
            // The "osf" member is tagged with the service key "OSF_FLC", so the key differs from
            // the member name.
            mainObj.getAsJsonObject("osf").addProperty("service", "OSF_FLC");
            if (type.equals("OSF_FLC")) {
                mainObj.getAsJsonObject("osf").add("channels", channelArray);
            } else
                mainObj.getAsJsonObject("osf").add("channels", new Gson().toJsonTree(subscriptionModel.getOsf().getChannels()).getAsJsonArray());
            jsonArray.add(mainObj.getAsJsonObject("osf"));
        }

        if (mainObj.getAsJsonObject("tuna") != null) {
            mainObj.getAsJsonObject("tuna").addProperty("service", "TUNA");
            if (type.equals("TUNA")) {
                mainObj.getAsJsonObject("tuna").add("channels", channelArray);
            } else
                mainObj.getAsJsonObject("tuna").add("channels", new Gson().toJsonTree(subscriptionModel.getTuna().getChannels()).getAsJsonArray());
            jsonArray.add(mainObj.getAsJsonObject("tuna"));
        }
        if (mainObj.getAsJsonObject("hwa") != null) {
            // The "hwa" member is tagged "OSF_HW", the same value of type that selects this
            // section.
            mainObj.getAsJsonObject("hwa").addProperty("service", "OSF_HW");
            if (type.equals("OSF_HW")) {
                mainObj.getAsJsonObject("hwa").add("channels", channelArray);
            } else
                mainObj.getAsJsonObject("hwa").add("channels", new Gson().toJsonTree(subscriptionModel.getHwa().getChannels()).getAsJsonArray());
            jsonArray.add(mainObj.getAsJsonObject("hwa"));
        }
        if (mainObj.getAsJsonObject("tew") != null) {
            mainObj.getAsJsonObject("tew").addProperty("service", "TEW");
            if (type.equals("TEW")) {
                mainObj.getAsJsonObject("tew").add("channels", channelArray);
            } else
                mainObj.getAsJsonObject("tew").add("channels", new Gson().toJsonTree(subscriptionModel.getTew().getChannels()).getAsJsonArray());
            jsonArray.add(mainObj.getAsJsonObject("tew"));
        }

        if (mainObj.getAsJsonObject("ss") != null) {
            // The "ss" member is tagged "OSF_SS", again the value of type that selects it.
            mainObj.getAsJsonObject("ss").addProperty("service", "OSF_SS");
            if (type.equals("OSF_SS")) {
                mainObj.getAsJsonObject("ss").add("channels", channelArray);
            } else
                mainObj.getAsJsonObject("ss").add("channels", new Gson().toJsonTree(subscriptionModel.getSs().getChannels()).getAsJsonArray());
            jsonArray.add(mainObj.getAsJsonObject("ss"));
        }

        /**
         * created a jsonarray and adding this main object into array.
         * Sending this as the suscription parameter
         */

        String preference = jsonArray.toString();
        Log.v(TAG, "prefernce:-" + preference);
        // The array text travels as one string parameter; sendingSubscription decides between
        // adding and updating.
        sendingSubscription(preference);

    }

    /*
    adding the selected channel to arrylist.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Runs for user toggles and for programmatic setChecked from setChannel and from the
        // forced-off branches below. CompoundButton calls it only when the checked state really
        // changes, so adds and removes alternate for each switch. ArrayList.remove drops the first
        // matching name and does nothing when none is present.
        switch (buttonView.getId()) {
            case R.id.switchcompact:
                if (isChecked) {
                    setChannelsList.add("SMS");
                } else {
                    setChannelsList.remove("SMS");
                }

                break;
            case R.id.switchcompactemail:
                if (isChecked) {
                    // Without a stored email the switch is turned back off, which calls this
                    // method again with isChecked false; that call and the remove here both find
                    // no "EMAIL", so the list is unchanged.
                    if (sharedPreferences.getString("email", "").equals("")) {
                        switchCompatEmail.setChecked(false);
                        setChannelsList.remove("EMAIL");
                    } else
                        setChannelsList.add("EMAIL");
                } else
                    setChannelsList.remove("EMAIL");
                break;
            case R.id.switchcompactOBD:
                if (isChecked) {
                    setChannelsList.add("OBD");
                } else {
                    setChannelsList.remove("OBD");
                }

                break;
            case R.id.switchcompactfax:
                if (isChecked) {
                    // Fax follows the same rule as email: with no stored fax the switch is forced
                    // off and "FAX" never enters the list.
                    if (sharedPreferences.getString("fax", "").equals("")) {
                        switchCompactFax.setChecked(false);
                        setChannelsList.remove("FAX");
                    } else
                        setChannelsList.add("FAX");
                } else
                    setChannelsList.remove("FAX");
                break;

        }

    }


    /**
     * Required by InternetStatus; connectivity changes have no effect here, since each request
     * checks UtilDeclarartions.isOnline itself before starting.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

    }

    // To get the subscribed list of  topics and channels if the user already  subscibed in WELBELIX
    private void getSubscriptionModel() {
        // Offline, only a toast is shown and subscriptionModel stays null, so onClick refuses
        // every action until the activity is created again.
        if (UtilDeclarartions.isOnline(this)) {
            progressBarHandler.show();
            // The user is identified by the app id and the stored mobile number.
            Call<JsonObject> call = restfulService.getSubscription(
                    UtilDeclarartions.GetAPPID(this), mobile
            );
            Log.d(TAG, "request subscription" + call.request().toString());

            // Retrofit on Android delivers these callbacks on the main thread, which is why they
            // can write to views directly.
            call.enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    progressBarHandler.hide();
                    // Retrofit gives a null body for unsuccessful HTTP responses; the spinner is
                    // then hidden and the model stays null.
                    if (response.body() != null) {
                        JsonObject jsonObject = response.body();
                        Log.v(TAG, "jsonObject  obj 0" + jsonObject);

                        int errorCode = jsonObject.get("errCode").getAsInt();
                        Log.v(TAG, "errorCode" + errorCode);
                        // errCode 0 means a subscription exists, and the first element of "data"
                        // is taken as that subscription.
                        if (errorCode == 0) {

                            JsonArray jsonObj = jsonObject.getAsJsonArray("data");
                            defaultData = jsonObj.get(0).getAsJsonObject();
                            Log.d(TAG, "jsonobj 1" + jsonObj.toString());
                            subscriptionModel = new Gson().fromJson(defaultData.toString(), SubscriptionModel.class);
                            if (subscriptionModel != null) {
                                getTypeOfPage(type, subscriptionModel);
                            }
                        } else {
                            // Any non-zero errCode is handled as no subscription yet: an empty
                            // model is used so that the page can still be set up and edited from
                            // scratch.
                            subscriptionModel = new SubscriptionModel();
                            getTypeOfPage(type, subscriptionModel);

                        }

                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    progressBarHandler.hide();

                    Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                    Log.e(TAG, t.toString());
                }
            });
        } else
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();


    }


    /**
     * Sets the title, message and image for type, then pre-fills labels, row visibility and
     * switches from the matching section. Each case wraps the fill in a try that catches
     * Exception, so a missing or empty list stops the rest of the fill without closing the page. A
     * type outside the six keys leaves the page as laid out.
     */
    private void getTypeOfPage(String type, SubscriptionModel subscriptionModel) {
        String firstState;

        switch (type) {
            case "PFZ":
                UtilDeclarartions.setFont(tvTitle, 4);
                tvTitle.setText(getResources().getString(R.string.cb_pfz));
                pfzmessage.setText(getResources().getString(R.string.Pfz_message));
                image.setImageResource(R.drawable.fishery);
                if (subscriptionModel != null)
                    try {
                        if (subscriptionModel.getPfz() != null) {

                            if (subscriptionModel.getPfz().getState() != null) {
                                // get(0) throws on an empty state list; the catch below then skips
                                // the district labels, getStates and the channel switches.
                                firstState = subscriptionModel.getPfz().getState().get(0);
                                // For PFZ the stored landing-centre ids are taken whenever a state
                                // list exists; getStates later uses them to decide whether to
                                // fetch landing-centre names.
                                selectedDevices = subscriptionModel.getPfz().getValues();
                            }
                            // Example: districts ["D1","D2"] build "D1,D2,", and removing the
                            // trailing comma gives "D1,D2"; the same text goes into both the name
                            // label and the id label.
                            if (subscriptionModel.getPfz().getDistrict() != null && !subscriptionModel.getPfz().getDistrict().isEmpty()) {
                                StringBuilder distbuild = new StringBuilder();
                                for (int s = 0; s < subscriptionModel.getPfz().getDistrict().size(); s++) {
                                    distbuild.append(subscriptionModel.getPfz().getDistrict().get(s)).append(",");
                                }
                                if (distbuild.length() > 0) {
                                    distbuild.deleteCharAt(distbuild.lastIndexOf(","));
                                    tvDistrictName.setText(distbuild);
                                    tvDistrictId.setText(distbuild);
                                }
                            } else {
                                // hide the district and landing center if state contains > 1
                                if (subscriptionModel.getPfz().getState().size() > 1) {
                                    rtDistrict.setVisibility(View.GONE);
                                    rtLandingcnters.setVisibility(View.GONE);
                                }
                            }
                            // Passes the stored state and district lists, which getStates uses to
                            // mark chosen states, set the state labels and, with a single state
                            // and district, fetch landing-centre names.
                            getStates(subscriptionModel.getPfz().getState(), subscriptionModel.getPfz().getDistrict(), selectedDevices);
                            // Checking each stored channel's switch fires onCheckedChanged, so
                            // loaded channels land in setChannelsList and are resent on submit
                            // unless the user turns them off.
                            if (subscriptionModel.getPfz().getChannels() != null) {
                                channelsList = subscriptionModel.getPfz().getChannels();
                                for (int i = 0; i < channelsList.size(); i++) {
                                    String sms = channelsList.get(i);
                                    if (sms != null) {
                                        setChannel(sms);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;
            // TUNA fills like PFZ, but it also shows the stored landing-centre names from
            // getFlcNames directly, and it takes the stored ids only when districts exist.
            case "TUNA":
                System.out.println("came here ##");
                UtilDeclarartions.setFont(tvTitle, 4);
                tvTitle.setText(getResources().getString(R.string.cb_tuna));
                pfzmessage.setText(getResources().getString(R.string.Tuna_message));
                image.setImageResource(R.drawable.tuna);
                if (subscriptionModel != null)
                    try {
                        if (subscriptionModel.getTuna() != null) {
                            if (subscriptionModel.getTuna().getState() != null) {
                                String stID = subscriptionModel.getTuna().getState().get(0);
                                System.out.println("##state id" + stID);

                            }
                            if (subscriptionModel.getTuna().getDistrict() != null && !subscriptionModel.getTuna().getDistrict().isEmpty()) {
                                StringBuilder distbuild = new StringBuilder();
                                for (int s = 0; s < subscriptionModel.getTuna().getDistrict().size(); s++) {
                                    distbuild.append(subscriptionModel.getTuna().getDistrict().get(s)).append(",");
                                }
                                if (subscriptionModel.getTuna().getFlcNames() != null && !subscriptionModel.getTuna().getFlcNames().isEmpty()) {
                                    flcbuild = new StringBuilder();
                                    for (int s = 0; s < subscriptionModel.getTuna().getFlcNames().size(); s++) {
                                        flcbuild.append(subscriptionModel.getTuna().getFlcNames().get(s)).append(",");
                                    }
                                    // Removes the trailing comma, so "L1,L2," becomes "L1,L2".
                                    flcbuild = flcbuild.replace(flcbuild.length() - 1, flcbuild.length(), "");
                                }
                                System.out.println("##district id " + distbuild);
                                System.out.println("##flc  id " + flcbuild);

                                if (distbuild.length() > 0) {
                                    distbuild.deleteCharAt(distbuild.lastIndexOf(","));
                                    tvDistrictName.setText(distbuild);
                                    tvDistrictId.setText(distbuild);
                                }
                                selectedDevices = subscriptionModel.getTuna().getValues();
                                // The landing-centre label changes only when names were stored.
                                if (flcbuild != null && flcbuild.length() > 0) {
                                    tvlandingcenters.setText(flcbuild);
                                }
                            } else {
                                if (subscriptionModel.getTuna().getState().size() > 1) {
                                    rtDistrict.setVisibility(View.GONE);
                                    rtLandingcnters.setVisibility(View.GONE);
                                }
                            }

                            getStates(subscriptionModel.getTuna().getState(), subscriptionModel.getTuna().getDistrict(), selectedDevices);
                            if (subscriptionModel.getTuna().getChannels() != null) {
                                channelsList = subscriptionModel.getTuna().getChannels();
                                for (int i = 0; i < channelsList.size(); i++) {
                                    String sms = channelsList.get(i);
                                    if (sms != null) {
                                        setChannel(sms);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;
            // OSF_FLC fills like PFZ, except that stored landing-centre ids are taken only when
            // districts are stored.
            case "OSF_FLC":
                UtilDeclarartions.setFont(tvTitle, 4);
                tvTitle.setText(getResources().getString(R.string.cb_osf));
                pfzmessage.setText(getResources().getString(R.string.OSF_message));
                image.setImageResource(R.drawable.oceanstateforecast);
                if (subscriptionModel != null)
                    try {
                        if (subscriptionModel.getOsf() != null) {
                            if (subscriptionModel.getOsf().getState() != null) {
                                firstState = subscriptionModel.getOsf().getState().get(0);


                            }
                            if (subscriptionModel.getOsf().getDistrict() != null && !subscriptionModel.getOsf().getDistrict().isEmpty()) {
                                StringBuilder distbuild = new StringBuilder();
                                for (int s = 0; s < subscriptionModel.getOsf().getDistrict().size(); s++) {
                                    distbuild.append(subscriptionModel.getOsf().getDistrict().get(s)).append(",");
                                }
                                if (distbuild.length() > 0) {
                                    distbuild.deleteCharAt(distbuild.lastIndexOf(","));
                                    tvDistrictName.setText(distbuild);
                                    tvDistrictId.setText(distbuild);
                                }
                                selectedDevices = subscriptionModel.getOsf().getValues();
                            } else {
                                if (subscriptionModel.getOsf().getState().size() > 1) {
                                    rtDistrict.setVisibility(View.GONE);
                                    rtLandingcnters.setVisibility(View.GONE);
                                }
                            }

                            getStates(subscriptionModel.getOsf().getState(), subscriptionModel.getOsf().getDistrict(), selectedDevices);
                            if (subscriptionModel.getOsf().getChannels() != null) {
                                channelsList = subscriptionModel.getOsf().getChannels();
                                for (int i = 0; i < channelsList.size(); i++) {
                                    String sms = channelsList.get(i);
                                    if (sms != null) {
                                        setChannel(sms);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;
            // The district and landing-centre rows are hidden before any data is read, so this
            // page only offers a state choice.
            case "OSF_HW":
                UtilDeclarartions.setFont(tvTitle, 4);
                tvTitle.setText(getResources().getString(R.string.cb_hwa));
                pfzmessage.setText(getResources().getString(R.string.OSF_message));
                rtLandingcnters.setVisibility(View.GONE);
                rtDistrict.setVisibility(View.GONE);
                image.setImageResource(R.drawable.highwavealert);
                if (subscriptionModel != null) {
                    try {
                        if (subscriptionModel.getHwa() != null) {
                            if (subscriptionModel.getHwa().getState() != null) {
                                firstState = subscriptionModel.getHwa().getState().get(0);

                            }
                            if (subscriptionModel.getHwa().getDistrict() != null && !subscriptionModel.getHwa().getDistrict().isEmpty()) {
                                StringBuilder distbuild = new StringBuilder();
                                for (int s = 0; s < subscriptionModel.getHwa().getDistrict().size(); s++) {
                                    distbuild.append(subscriptionModel.getHwa().getDistrict().get(s)).append(",");
                                }
                                if (distbuild.length() > 0) {
                                    distbuild.deleteCharAt(distbuild.lastIndexOf(","));
                                    tvDistrictName.setText(distbuild);
                                    tvDistrictId.setText(distbuild);
                                }
                                selectedDevices = subscriptionModel.getHwa().getValues();
                            } else {
                                if (subscriptionModel.getHwa().getState().size() > 1) {
                                    rtDistrict.setVisibility(View.GONE);
                                    rtLandingcnters.setVisibility(View.GONE);
                                }
                            }

                            getStates(subscriptionModel.getHwa().getState(), subscriptionModel.getHwa().getDistrict(), selectedDevices);
                            if (subscriptionModel.getHwa().getChannels() != null) {

                                channelsList = subscriptionModel.getHwa().getChannels();
                                for (int i = 0; i < channelsList.size(); i++) {
                                    String sms = channelsList.get(i);
                                    if (sms != null) {
                                        setChannel(sms);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // TEW hides only the landing-centre row; the district row stays unless several states
            // are stored, and getStates may still change it. This branch never sets
            // selectedDevices, so getStates gets the field's current value, null on a fresh page.
            case "TEW":
                UtilDeclarartions.setFont(tvTitle, 4);
                tvTitle.setText(getResources().getString(R.string.tsunami));
                pfzmessage.setText(getResources().getString(R.string.Tsunami_message));
                image.setImageResource(R.drawable.tsunamiearlywarning);
                rtLandingcnters.setVisibility(View.GONE);
                if (subscriptionModel != null)
                    try {
                        if (subscriptionModel.getTew() != null) {
                            if (subscriptionModel.getTew().getState() != null) {
                                firstState = subscriptionModel.getTew().getState().get(0);

                            }
                            if (subscriptionModel.getTew().getDistrict() != null && !subscriptionModel.getTew().getDistrict().isEmpty()) {
                                Log.d(TAG, "districts...." + subscriptionModel.getTew().getDistrict());
                                StringBuilder distbuild = new StringBuilder();
                                for (int s = 0; s < subscriptionModel.getTew().getDistrict().size(); s++) {
                                    distbuild.append(subscriptionModel.getTew().getDistrict().get(s)).append(",");
                                }
                                if (distbuild.length() > 0) {
                                    distbuild.deleteCharAt(distbuild.lastIndexOf(","));
                                    tvDistrictName.setText(distbuild);
                                    tvDistrictId.setText(distbuild);
                                }
                            } else {
                                if (subscriptionModel.getTew().getState().size() > 1) {
                                    rtDistrict.setVisibility(View.GONE);
                                    rtLandingcnters.setVisibility(View.GONE);
                                }
                            }
                            getStates(subscriptionModel.getTew().getState(), subscriptionModel.getTew().getDistrict(), selectedDevices);
                            if (subscriptionModel.getTew().getChannels() != null) {
                                channelsList = subscriptionModel.getTew().getChannels();
                                for (int i = 0; i < channelsList.size(); i++) {
                                    String sms = channelsList.get(i);
                                    if (sms != null) {
                                        setChannel(sms);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;
            // OSF_SS writes each stored state into both labels in turn, so the last one shows
            // until getStates replaces it.
            case "OSF_SS":
                UtilDeclarartions.setFont(tvTitle, 4);
                tvTitle.setText(getResources().getString(R.string.stromsurge));
                pfzmessage.setText(getResources().getString(R.string.SS_message));
                image.setImageResource(R.drawable.stormsurge);
                rtLandingcnters.setVisibility(View.GONE);
                if (subscriptionModel != null)
                    try {
                        if (subscriptionModel.getSs() != null) {
                            if (subscriptionModel.getSs().getState() != null) {
                                for (String item : subscriptionModel.getSs().getState()) {
                                    tvstateid.setText(item);
                                    tvStateName.setText(item);
                                }


                            }
                            if (subscriptionModel.getSs().getDistrict() != null && !subscriptionModel.getSs().getDistrict().isEmpty()) {
                                StringBuilder distbuild = new StringBuilder();
                                for (int s = 0; s < subscriptionModel.getSs().getDistrict().size(); s++) {
                                    distbuild.append(subscriptionModel.getSs().getDistrict().get(s)).append(",");
                                }
                                if (distbuild.length() > 0) {
                                    distbuild.deleteCharAt(distbuild.lastIndexOf(","));
                                    tvDistrictName.setText(distbuild);
                                    tvDistrictId.setText(distbuild);
                                }
                                selectedDevices = subscriptionModel.getSs().getValues();
                            } else {
                                if (subscriptionModel.getSs().getState().size() > 1) {
                                    rtDistrict.setVisibility(View.GONE);
                                    rtLandingcnters.setVisibility(View.GONE);
                                }
                            }
                            getStates(subscriptionModel.getSs().getState(), subscriptionModel.getSs().getDistrict(), selectedDevices);
                            if (subscriptionModel.getSs().getChannels() != null) {

                                channelsList = subscriptionModel.getSs().getChannels();
                                for (int i = 0; i < channelsList.size(); i++) {
                                    String sms = channelsList.get(i);
                                    if (sms != null) {
                                        setChannel(sms);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;

        }


    }

    /**
     * if existing user based on the subscription service the all states and flc has been fetched.
     *
     * @param stateid
     * @param Dist
     * @param selectedDevices
     */
    public void getStates(final List<String> stateid, final List<String> Dist, final List<String> selectedDevices) {
        // Fetches the state list that gives names to the stored ids; offline or on failure, the
        // labels keep what getTypeOfPage put there.
        if (UtilDeclarartions.isOnline(this)) {
            progressBarHandler.show();


            Call<JsonObject> call;
            // TEW and OSF_SS use a per-service endpoint whose data items are plain strings; every
            // other type uses the general endpoint, whose items are objects with "id" and "name".
            if (type.equals("TEW") || type.equals("OSF_SS"))
                call = restfulService.getStatesService(UtilDeclarartions.GetAPPID(this), type);
            else
                call = restfulService.getStates(
                        UtilDeclarartions.GetAPPID(this)
                );
            Log.d(TAG, "request" + call.request().toString());


            call.enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    progressBarHandler.hide();
                    Log.d(TAG, "response" + response.toString());
                    if (response.body() != null) {
                        JsonObject jsonObject = response.body();
                        int errorCode = jsonObject.get("errCode").getAsInt();
                        if (errorCode == 0) {
                            JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                            statesList = new ArrayList<>();
                            StringBuilder stateNames = new StringBuilder();
                            StringBuilder stateIds = new StringBuilder();

                            if (type.equals("TEW") || type.equals("OSF_SS")) {
                                for (int i = 0; i < jsonArray.size(); i++) {

                                    // toString of a JSON string keeps its surrounding quote marks,
                                    // and the regex removes one leading and one trailing quote so
                                    // the bare text is used. For these types the id and the name
                                    // are the same string.
                                    LcSelection selectionModel = new LcSelection(jsonArray.get(i).toString().replaceAll("^\"|\"$", ""), jsonArray.get(i).toString().replaceAll("^\"|\"$", ""), false);
                                    if (stateid.contains(jsonArray.get(i).toString().replaceAll("^\"|\"$", ""))) {

                                        stateNames.append(jsonArray.get(i).toString().replaceAll("^\"|\"$", "")).append(",");
                                        selectionModel.setSelected(true);
                                        stateIds.append(jsonArray.get(i).toString().replaceAll("^\"|\"$", "")).append(",");


                                    }
                                    statesList.add(selectionModel);
                                }
                                // Only the exact lowercase id "national" hides the district row;
                                // any other stored list shows it.
                                if (stateid.contains("national")) {
                                    rtDistrict.setVisibility(View.GONE);
                                } else {
                                    rtDistrict.setVisibility(View.VISIBLE);
                                }

                            } else {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JsonObject jsonObjectzones = jsonArray.get(i).getAsJsonObject();
                                    LcSelection selectionModel = new LcSelection(jsonObjectzones.get("id").getAsString(), jsonObjectzones.get("name").getAsString(), false);
                                    String id = jsonObjectzones.get("id").getAsString();

                                    // A state counts as chosen when the stored list holds either
                                    // its id or its name.
                                    if (stateid.contains(id) || stateid.contains(jsonObjectzones.get("name").getAsString())) {

                                        stateNames.append(jsonObjectzones.get("name").getAsString()).append(",");
                                        String displaystname = jsonObjectzones.get("name").getAsString();
                                        Log.d(TAG, "displaystname" + displaystname);
                                        selectionModel.setSelected(true);
                                        stateIds.append(id).append(",");


                                    }
                                    statesList.add(selectionModel);

                                }
                            }

                            // Both builders end with a comma when anything matched, and it is
                            // dropped before the text goes to the label; with no match the labels
                            // keep their earlier text.
                            if (stateNames.length() > 0) {
                                stateNames.deleteCharAt(stateNames.lastIndexOf(","));
                                tvStateName.setText(stateNames.toString());
                            }
                            if (stateIds.length() > 0) {
                                stateIds.deleteCharAt(stateIds.lastIndexOf(","));
                                tvstateid.setText(stateIds.toString());
                            }


                            // Landing-centre names are fetched only for these types, and only when
                            // exactly one state and one district are stored and ids are known.
                            // Example: state ["S1"], district ["D1"], values ["L1"] leads to
                            // getLandingCenters("S1", "D1", ["L1"]).
                            if (type.equals("PFZ") || type.equals("OSF_FLC") || type.equals("OSF_HW") || type.equals("TUNA") || type.equals("OSF_HW")) {
                                if (selectedDevices != null && stateid.size() == 1 && Dist.size() == 1) {
                                    getLandingCenters(stateid.get(0), Dist.get(0), selectedDevices);
                                }

                            }
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    progressBarHandler.hide();

                    Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                    Log.e(TAG, t.toString());
                }
            });
        } else
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();


    }
    /*
    * if existing user type and landing center selected and shown in landing textview
    *
    * */

    public void getLandingCenters(final String stateid, String districtname, final List<String> selectedDevices) {
        // Asks for the "FLC" level under one state and district, then shows the names of the
        // landing centres whose ids appear in selectedDevices.
        if (UtilDeclarartions.isOnline(this)) {
            progressBarHandler.show();
            Call<JsonObject> call = restfulService.getLandingCenters(
                    UtilDeclarartions.GetAPPID(this), "FLC", stateid, districtname
            );
            Log.d(TAG, "request" + call.request().toString());


            call.enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    progressBarHandler.hide();
                    Log.d(TAG, "response" + response.toString());
                    if (response.body() != null) {
                        JsonObject jsonObject = response.body();
                        Log.v(TAG, "jsonObject in getLandingCenters" + jsonObject);

                        int errorCode = jsonObject.get("errCode").getAsInt();
                        Log.v(TAG, "errorCode" + errorCode);
                        if (errorCode == 0) {
                            StringBuilder lcNames = new StringBuilder();
                            // The data array holds sector objects, each with a "landingCenters"
                            // array of objects with id and name, walked by the two nested loops.
                            JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                            for (int i = 0; i < jsonArray.size(); i++) {

                                JsonObject jsonObjectSectors = jsonArray.get(i).getAsJsonObject();
                                Log.d(TAG, "jsonobject sectors" + jsonObjectSectors);
                                JsonArray jsonArrayLand = jsonObjectSectors
                                        .getAsJsonArray("landingCenters");
                                for (int j = 0; j < jsonArrayLand.size(); j++) {
                                    JsonObject jsonObjectLandingcenters = jsonArrayLand.get(j).getAsJsonObject();

                                    // Ids match case-insensitively; an empty id list adds no names
                                    // and leaves the label as it was.
                                    if (selectedDevices.size() > 0) {
                                        for (int k = 0; k < selectedDevices.size(); k++) {
                                            if (selectedDevices.get(k).equalsIgnoreCase(jsonObjectLandingcenters.get("id").getAsString())) {
                                                lcNames.append(jsonObjectLandingcenters.get("name").getAsString()).append(",");
                                            }
                                        }
                                    }

                                }
                                // The label is rewritten after each sector that has added a name.
                                if (lcNames.length() > 0) {
                                    lcNames.deleteCharAt(lcNames.lastIndexOf(","));
                                    tvlandingcenters.setText(lcNames.toString());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    progressBarHandler.hide();

                    Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                    Log.e(TAG, t.toString());
                }
            });
        } else
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
    }

    /**
     * Based on the subscription channel set the switch textbox item
     */

    public void setChannel(String channelName) {
        // Unknown channel names match no case and are ignored. setChecked here fires
        // onCheckedChanged when the switch was off, which is how setChannelsList gets the stored
        // channels; MySwitch is applied as the switch's text appearance.
        switch (channelName) {
            case "SMS":
                swithcompactsms.setChecked(true);
                swithcompactsms.setTextAppearance(getApplicationContext(),
                        R.style.MySwitch);
                break;
            case "EMAIL":
                switchCompatEmail.setChecked(true);
                switchCompatEmail.setTextAppearance(getApplicationContext(),
                        R.style.MySwitch);
                break;
            case "OBD":
                switchCompatobd.setChecked(true);
                switchCompatobd.setTextAppearance(getApplicationContext(),
                        R.style.MySwitch);
                break;
            case "FAX":
                switchCompactFax.setChecked(true);
                switchCompactFax.setTextAppearance(getApplicationContext(),
                        R.style.MySwitch);
                break;
        }


    }

    /*
    User selected ( state, district, landing center value) topic and content has been displayed based on the
    user selection.
    */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only results from the SubscriptionState picker: RESULT_OK, request code 2 and a
        // "modify" flag of true; everything else leaves the page untouched.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        if (bundle.getBoolean("modify")) {
                            // "bundle_list" holds every item the picker showed, each with its
                            // selected flag. "type" holds the level: States, Districts, or
                            // anything else meaning landing centres. "lanc" holds the text to
                            // display.
                            ArrayList<LcSelection> modelList = bundle.getParcelableArrayList("bundle_list");
                            String innertype = bundle.getString("type");
                            StringBuilder name = new StringBuilder("");
                            // The landing-centre label is overwritten on every handled result,
                            // with "lanc" when present, whichever level was picked.
                            if (bundle.containsKey("lanc"))
                                tvlandingcenters.setText(bundle.getString("lanc"));
                            else
                                tvlandingcenters.setText("Landing Centre");

                            // An empty or missing list changes nothing in the model.
                            if (modelList != null && modelList.size() > 0) {
                                // Each case edits the section for the page's type, creating it
                                // when the model lacks one, and stores it back with the matching
                                // setter. The steps are shared: collect the selected ids, replace
                                // the picked level, clear the levels under it, then update the
                                // labels.
                                switch (type) {
                                    case "PFZ":
                                        Pfz pfz = subscriptionModel.getPfz();
                                        if (pfz == null)
                                            pfz = new Pfz();
                                        ArrayList<String> pfzList = new ArrayList<>();
                                        for (int i = 0; i < modelList.size(); i++) {

                                            if (modelList.get(i).isSelected()) {
                                                pfzList.add(modelList.get(i).getId());
                                                name = name.append(modelList.get(i).getName());
                                            }
                                        }
                                        Log.v(TAG, "selectedID:-" + pfzList.size());

                                        // A new state choice clears districts and landing centres.
                                        // Example: one selected item with id "S2" gives state
                                        // ["S2"], empty district and values, and type "STATE";
                                        // updateState then shows the "lanc" text with the id label
                                        // "S2".
                                        if (innertype.equals("States")) {
                                            pfz.setState(pfzList);
                                            pfz.setDistrict(new ArrayList<String>());
                                            pfz.setValues(new ArrayList<String>());
                                            pfz.setType("STATE");
                                            if (pfzList.size() > 0)
                                                updateState(bundle.getString("lanc"), pfzList);


                                        }
                                        //updation of district
                                        else if (innertype.equals("Districts")) {
                                            // A new district choice keeps the states but clears
                                            // the landing centres.
                                            pfz.setDistrict(pfzList);
                                            pfz.setType("DISTRICT");
                                            pfz.setValues(new ArrayList<String>());
                                            if (pfzList.size() > 0)
                                                updateDistrict(bundle.getString("lanc"), pfzList);
                                        }
                                        //updation of flc
                                        else {
                                            // Any other level stores the picked landing-centre ids
                                            // as values, leaving state and district as they were.
                                            pfz.setValues(pfzList);
                                            pfz.setType("FLC");

                                        }
                                        subscriptionModel.setPfz(pfz);
                                        // When nothing was selected, the level stays emptied in
                                        // the model and updatevalues puts the placeholders back on
                                        // the labels.
                                        if (pfzList.size() == 0)
                                            updatevalues(innertype);
                                        break;
                                    case "TUNA":
                                        Tuna tuna = subscriptionModel.getTuna();
                                        if (tuna == null)
                                            tuna = new Tuna();
                                        ArrayList<String> tunaList = new ArrayList<>();
                                        for (int i = 0; i < modelList.size(); i++) {
                                            if (modelList.get(i).isSelected()) {
                                                tunaList.add(modelList.get(i).getId());
                                                name = name.append(modelList.get(i).getName());

                                            }
                                        }
                                        // update the states
                                        if (innertype.equals("States")) {
                                            tuna.setState(tunaList);
                                            tuna.setDistrict(new ArrayList<String>());
                                            tuna.setValues(new ArrayList<String>());
                                            tuna.setType("STATE");
                                            Log.v(TAG, "LandingC" + bundle.getString("lanc"));
                                            if (tunaList.size() > 0)
                                                updateState(bundle.getString("lanc"), tunaList);
                                        }
                                        //updation of district
                                        else if (innertype.equals("Districts")) {
                                            tuna.setDistrict(tunaList);
                                            tuna.setValues(new ArrayList<String>());
                                            tuna.setType("DISTRICT");
                                            if (tunaList.size() > 0)
                                                updateDistrict(bundle.getString("lanc"), tunaList);
                                            // updation of flc
                                        } else {
                                            tuna.setValues(tunaList);
                                            // For TUNA the picked ids are also stored as flcNames,
                                            // the list getTypeOfPage reads to show landing-centre
                                            // names.
                                            tuna.setFlcNames(tunaList);
                                            tuna.setType("FLC");

                                        }

                                        subscriptionModel.setTuna(tuna);
                                        if (tunaList.size() == 0)
                                            updatevalues(innertype);
                                        break;
                                    case "OSF_FLC":
                                        Osf osf = subscriptionModel.getOsf();
                                        if (osf == null)
                                            osf = new Osf();
                                        ArrayList<String> osfList = new ArrayList<>();
                                        for (int i = 0; i < modelList.size(); i++) {
                                            if (modelList.get(i).isSelected()) {
                                                osfList.add(modelList.get(i).getId());
                                                name = name.append(modelList.get(i).getName());


                                            }
                                        }
                                        // for updation of the states
                                        if (innertype.equals("States")) {
                                            osf.setState(osfList);
                                            osf.setType("STATE");
                                            osf.setDistrict(new ArrayList<String>());
                                            osf.setValues(new ArrayList<String>());
                                            //setting value of states to region
                                            if (osfList.size() > 0)
                                                updateState(bundle.getString("lanc"), osfList);
                                        }
                                        //updation of district
                                        else if (innertype.equals("Districts")) {
                                            osf.setDistrict(osfList);
                                            osf.setType("DISTRICT");
                                            osf.setValues(new ArrayList<String>());
                                            //setting value of districts to region
                                            if (osfList.size() > 0)
                                                updateDistrict(bundle.getString("lanc"), osfList);
                                            //updation of flc
                                        } else {
                                            // for updation of the flc and landing center
                                            osf.setValues(osfList);
                                            osf.setType("FLC");
                                        }
                                        subscriptionModel.setOsf(osf);
                                        if (osfList.size() == 0)
                                            updatevalues(innertype);
                                        break;
                                    case "OSF_HW":
                                        Log.v(TAG, "HWA");
                                        Hwa hwa = subscriptionModel.getHwa();
                                        if (hwa == null)
                                            hwa = new Hwa();
                                        ArrayList<String> hwaList = new ArrayList<>();
                                        for (int i = 0; i < modelList.size(); i++) {
                                            if (modelList.get(i).isSelected()) {
                                                hwaList.add(modelList.get(i).getId());
                                                name = name.append(modelList.get(i).getName());
                                            }
                                        }

                                        if (innertype.equals("States")) {
                                            hwa.setState(hwaList);
                                            hwa.setType("STATE");
                                            hwa.setDistrict(new ArrayList<String>());
                                            hwa.setValues(new ArrayList<String>());
                                            if (hwaList.size() > 0)
                                                updateState(bundle.getString("lanc"), hwaList);
                                        }                                        //updation of district
                                        else if (innertype.equals("Districts")) {
                                            hwa.setDistrict(hwaList);
                                            hwa.setType("DISTRICT");
                                            hwa.setValues(new ArrayList<String>());
                                            if (hwaList.size() > 0)
                                                updateDistrict(bundle.getString("lanc"), hwaList);

                                        }                                        //updation of flc
                                        else {
                                            hwa.setValues(hwaList);
                                            hwa.setType("FLC");
                                        }
                                        subscriptionModel.setHwa(hwa);
                                        // The district row is hidden after every HWA result,
                                        // overriding the visibility updateState chose.
                                        rtDistrict.setVisibility(View.GONE);
                                        if (hwaList.size() == 0)
                                            updatevalues(innertype);
                                        break;
                                    case "TEW":
                                        // TEW and OSF_SS follow the same steps; updateState and
                                        // updateDistrict keep the landing-centre row hidden for
                                        // both.
                                        Tew tew = subscriptionModel.getTew();
                                        if (tew == null)
                                            tew = new Tew();
                                        ArrayList<String> tewList = new ArrayList<>();
                                        for (int i = 0; i < modelList.size(); i++) {
                                            if (modelList.get(i).isSelected()) {
                                                tewList.add(modelList.get(i).getId());
                                                name = name.append(modelList.get(i).getName());
                                            }
                                        }
                                        //  updation of the states
                                        if (innertype.equals("States")) {
                                            tew.setState(tewList);
                                            tew.setType("STATE");
                                            tew.setDistrict(new ArrayList<String>());
                                            tew.setValues(new ArrayList<String>());
                                            if (tewList.size() > 0)
                                                updateState(bundle.getString("lanc"), tewList);
                                        }                                        //updation of district
                                        else if (innertype.equals("Districts")) {
                                            tew.setDistrict(tewList);
                                            tew.setType("DISTRICT");
                                            tew.setValues(new ArrayList<String>());
                                            if (tewList.size() > 0)
                                                updateDistrict(bundle.getString("lanc"), tewList);

                                        }                                        //updation of flc
                                        else {
                                            tew.setValues(tewList);
                                            tew.setType("FLC");
                                        }
                                        subscriptionModel.setTew(tew);
                                        if (tewList.size() == 0)
                                            updatevalues(innertype);
                                        break;
                                    case "OSF_SS":
                                        Ss ss = subscriptionModel.getSs();
                                        if (ss == null)
                                            ss = new Ss();
                                        ArrayList<String> ssList = new ArrayList<>();
                                        for (int i = 0; i < modelList.size(); i++) {
                                            if (modelList.get(i).isSelected()) {
                                                ssList.add(modelList.get(i).getId());
                                                name = name.append(modelList.get(i).getName());
                                            }

                                        }

                                        if (innertype.equals("States")) {
                                            ss.setState(ssList);
                                            ss.setType("STATE");
                                            ss.setDistrict(new ArrayList<String>());
                                            ss.setValues(new ArrayList<String>());
                                            if (ssList.size() > 0)
                                                updateState(bundle.getString("lanc"), ssList);
                                        }                                        //updation of district
                                        else if (innertype.equals("Districts")) {
                                            ss.setDistrict(ssList);
                                            ss.setType("DISTRICT");
                                            ss.setValues(new ArrayList<String>());
                                            if (ssList.size() > 0)
                                                updateDistrict(bundle.getString("lanc"), ssList);
                                        }
                                        // selecting flc and landing center
                                        else {
                                            ss.setValues(ssList);
                                            ss.setType("FLC");
                                        }
                                        subscriptionModel.setSs(ss);
                                        if (ssList.size() == 0)
                                            updatevalues(innertype);
                                        break;
                                }


                            }
                        }
                    }

                }
            } else
                return;
        }
    }

    /*
    reset the text while the user select no location value.
     */
    private void updatevalues(String innertype) {
        // Restores placeholder text for the cleared level and every level under it, so the checks
        // in onClick see them as unpicked. Only the state reset clears the state id label, and
        // only the district reset clears the district id label.
        if (innertype.equals("States")) {
            tvStateName.setText("State");
            tvDistrictName.setText("District");
            tvlandingcenters.setText("Landing centers");
            tvstateid.setText("");
        } else if (innertype.equals("Districts")) {
            tvDistrictName.setText("District");
            tvlandingcenters.setText("Landing center");
            tvDistrictId.setText("");
        } else {
            tvlandingcenters.setText("Landing center");

        }

    }

    /**
     * Shows the picked district text and clears the district id label. The landing-centre row
     * appears only for a single district on types other than TEW and OSF_SS, and selectedDevices
     * is cleared so that the next landing-centre pick starts blank.
     */
    private void updateDistrict(String name, ArrayList<String> id) {
        tvDistrictName.setText(name);
        tvDistrictId.setText("");
        if (id.size() <= 1 && !type.equals("TEW") && !type.equals("OSF_SS")) {
            rtLandingcnters.setVisibility(View.VISIBLE);
            tvlandingcenters.setText("Landing Center");
        } else {
            rtLandingcnters.setVisibility(View.GONE);

        }
        selectedDevices = null;

    }

    /*
    user selected location value has been set in the textview.
     */
    private void updateState(String name, ArrayList<String> id) {
        // Shows the picked state text and the selected ids joined with commas, so ["S1","S2"]
        // gives "S1,S2". The id list must not be empty, because removing the comma needs one to
        // exist; every caller checks the size first.
        tvStateName.setText(name);
        Log.v(TAG, "selectedID:-" + id.size());
        StringBuilder stringBuilder = new StringBuilder();
        for (int s = 0; s < id.size(); s++) {
            stringBuilder.append(id.get(s)).append(",");
        }
        stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        Log.v(TAG, "selectedID:-" + stringBuilder);
        tvstateid.setText(stringBuilder.toString());


        // The district row shows only for one state whose text is not "national" in any letter
        // case, and never on OSF_HW. Example: the text "National" with one id hides it.
        if (!name.equalsIgnoreCase("national") && id.size() <= 1 && !type.equals("OSF_HW"))
            rtDistrict.setVisibility(View.VISIBLE);
        else
            rtDistrict.setVisibility(View.GONE);
        // A new state invalidates any district, so its labels go back to the placeholder.
        tvDistrictName.setText("District");
        tvDistrictId.setText("");


        // The landing-centre row needs a single state and a type other than TEW, OSF_SS and
        // OSF_HW.
        if (id.size() <= 1 && !type.equals("TEW") && !type.equals("OSF_SS") && !type.equals("OSF_HW")) {

            rtLandingcnters.setVisibility(View.VISIBLE);
            tvlandingcenters.setText("Landing Center");

        } else {
            rtLandingcnters.setVisibility(View.GONE);

        }
        selectedDevices = null;
    }


    /**
     * @param preference sennding subscription for the user.
     */

    public void sendingSubscription(String preference) {


        // Sends the preference array together with the profile values from preferences; each
        // missing value is sent as an empty string.
        Log.d(TAG, "sendingSubscription: " + preference);
        String username = sharedPreferences.getString("name", "");
        String useremail = sharedPreferences.getString("email", "");
        String fax = sharedPreferences.getString("fax", "");
        String language = sharedPreferences.getString("language", "");
        Log.d(TAG, "mobile number" + mobile);
        String subsclanguage = sharedPreferences.getString("sublan", "");
        // the subscription language, when set, overrides the profile language
        if (!subsclanguage.isEmpty()) language = subsclanguage;
        if (UtilDeclarartions.isOnline(this)) {
            progressBarHandler.show();

            Log.d(TAG, "language selection" + language);
            Log.v(TAG, "subscriptionID:-" + subscriptionModel.getId());
            Call<JsonObject> call;
            // A model carrying an id updates that subscription; a model without one is added as
            // new.
            if (subscriptionModel.getId() != null)
                call = restfulService.updateSubscription(
                        subscriptionModel.getId(),
                        UtilDeclarartions.GetAPPID(this),
                        username, preference,
                        mobile, useremail, fax, language
                );
            else
                call = restfulService.addSubscription(
                        UtilDeclarartions.GetAPPID(this), username,
                        preference, mobile, useremail, fax, language
                );

            Log.d(TAG, "request sending subscription" + call.request().toString());
            call.enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    progressBarHandler.hide();
                    Log.d(TAG, "response,,,,," + response);
                    if (response.body() != null) {
                        JsonObject jsonObject = response.body();
                        Log.v(TAG, "jsonObject in send request" + jsonObject);

                        int errorCode = jsonObject.get("errCode").getAsInt();
                        Log.v(TAG, "errorCode" + errorCode);
                        // Success and error both just show the server's "msg" text; no model or
                        // label changes follow a submit.
                        if (errorCode == 0) {

                            String msg = jsonObject.get("msg").getAsString();
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(getApplicationContext(), jsonObject.get("msg").getAsString(), Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    progressBarHandler.hide();

                    Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                    Log.e(TAG, t.toString());
                }
            });
        } else
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
    }

    /**
     * The up arrow closes the activity; other items go to the superclass, whose return value is
     * passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);

        }
        return returnValue;
    }

}
