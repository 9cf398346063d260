/*
 * Shows a server-fetched list of states, districts or landing centers, lets the user tick entries,
 * and hands the ticked list back to the activity that started it. onCreate reads the mode and the
 * previously chosen ids from the intent extras and picks one of five fetch methods. Each fetch
 * enqueues a Retrofit call, turns the reply into flcList with entries pre-ticked when they match
 * the incoming ids, and installs a SubscriptionAdapter or a LandingCAdapter. Search rebuilds the
 * adapter from flcList on every keystroke. selectedList replaces flcList and sets isModified, and
 * back or home returns the list, the joined ticked names and that flag through setResult.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.adapter.LandingCAdapter;
import com.welbelix.gaian.welbelix.adapter.SubscriptionAdapter;
import com.welbelix.gaian.welbelix.controller.InternetStatus;
import com.welbelix.gaian.welbelix.controller.ProgressBarHandler;
import com.welbelix.gaian.welbelix.controller.SubscriptionListner;
import com.welbelix.gaian.welbelix.model.LcSelection;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * InternetStatus is implemented only to log connectivity changes. SubscriptionListner supplies
 * selectedList, which is the only place isModified becomes true.
 */
public class SubscriptionState extends AppCompatActivity implements InternetStatus, SubscriptionListner {
    /**
     * Used as the log tag for every Log call in this activity.
     */
    public static String TAG = "stateselection";
    Intent intent;
    LandingCAdapter landingCAdapter;
    SubscriptionAdapter subscriptionAdapter;
    RestfulService restfulService;
    Retrofit retrofit;
    ProgressBarHandler progressBarHandler;
    SharedPreferences sharedPreferences;
    /**
     * The list that is shown and returned. Each successful fetch replaces it, and so does
     * selectedList. Search filtering reads it but never replaces it, so clearing the query can
     * always rebuild from the full list.
     */
    private ArrayList<LcSelection> flcList;
    private RecyclerView recyclerView;
    private TextView tvTitle;
    /**
     * Ids of landing centers ticked earlier. It is set only in the landing-center branch of
     * onCreate and is compared case-insensitively in getLandingCenters.
     */
    private List<String> gettingSelecteddevices;
    /**
     * These start empty, but onCreate overwrites them with the bundle values, which are null when
     * the extra is absent.
     */
    private ArrayList<String> sectorId = new ArrayList<>(), distId = new ArrayList<>();
    /**
     * The mode string. "States" and "Districts" choose those lists, and any other value means
     * landing centers. It is also shown as the toolbar title and returned as the "type" extra.
     */
    private String selection;
    /**
     * Stays false unless selectedList is called. It is returned as the "modify" extra.
     */
    private boolean isModified;
    /**
     * The value "TEW" or "OSF_SS" (any case) routes state and district fetches to the
     * getStatesService/getDistrictsService endpoints instead of the plain ones.
     */
    private String serviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);

        progressBarHandler = new ProgressBarHandler(this);
        getSupportActionBar();
        Toolbar toolbar = findViewById(R.id.toolbar1);
        toolbar.inflateMenu(R.menu.menu_main);
        // This preference file is only written when a tsunami district fetch yields no districts.
        sharedPreferences = getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        tvTitle = toolbar.findViewById(R.id.toolbar_title);
        recyclerView = findViewById(R.id.recyclerView);
        /*RecylerView Layout Manager*/
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // The toolbar becomes the action bar so that the home-up arrow enabled next arrives in
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extras choose the mode. "stateid" and "distId" arrive as string lists, and only
        // their first elements are used to scope the district and landing-center requests.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            serviceType = bundle.getString("type");
            selection = bundle.getString("selectiontype");
            sectorId = bundle.getStringArrayList("stateid");
            distId = bundle.getStringArrayList("distId");
        }

        retrofit = UtilDeclarartions.getRetrofit(this);
        restfulService = retrofit.create(RestfulService.class);

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(selection);
        UtilDeclarartions.setFont(tvTitle, 1);

        // Example of the dispatch: selection "States" with type "tew" calls
        // getTunamiStates("tew"), while type "FLC" calls getStates(). In the States and Districts
        // branches serviceType is dereferenced, so the "type" extra must be present.
        if (selection != null && selection.equals("States")) {
            if (serviceType.equalsIgnoreCase("TEW") || serviceType.equalsIgnoreCase("OSF_SS"))
                getTunamiStates(serviceType);
            else
                getStates();
        } else if (selection.equals("Districts")) {       //Districts
            // Districts are only fetched when a state id list arrived, and only its first state is
            // queried.
            if (sectorId != null) {
                if (serviceType.equalsIgnoreCase("TEW") || serviceType.equalsIgnoreCase("OSF_SS"))
                    getTusnamiDistricts(serviceType, sectorId.get(0));
                else
                    getDistricts(sectorId.get(0));
            }
        } else {                                                    //landing center
            // In the landing-center branch both the state list and the district list must be
            // non-empty, since element zero of each is read directly.
            String Stateid = sectorId.get(0);
            String districtsName = distId.get(0);

            // An absent "flcids" becomes an empty list, so the matching loop in getLandingCenters
            // runs zero times and nothing starts ticked.
            if (bundle.containsKey("flcids"))
                gettingSelecteddevices = bundle.getStringArrayList("flcids");
            else
                gettingSelecteddevices = new ArrayList<>();

            getLandingCenters(Stateid, districtsName);
        }
    }

    /**
     * The home arrow returns a result only once a list has loaded. Before that it consumes the
     * event and leaves the activity open, unlike back, which always finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean b;
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.v(TAG, "statename:-" + selection);
                if (flcList != null) {
                    setResultToHome();
                }
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        // The search item's action view is a support SearchView, so it is read with getActionView
        // and cast.
        getMenuInflater().inflate(R.menu.menu_main, paramMenu);
        MenuItem searchMenuItem = paramMenu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchViewOptions = (SearchView) paramMenu.findItem(R.id.action_search).getActionView();

        if (null != searchViewOptions) {
            // Binding the searchable info of this component makes the SearchView use this
            // activity's search configuration. Turning off iconified-by-default keeps the text
            // field expanded.
            searchViewOptions.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchViewOptions.setIconifiedByDefault(false);
        }
        searchViewOptions.setMaxWidth((int) getResources().getDimension(R.dimen.searchview_width));
        // Both expanding and collapsing reset the search: the existing adapter's filter receives
        // an empty string and the query text is cleared. When both adapter fields are set,
        // subscriptionAdapter wins.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (subscriptionAdapter != null) {
                    subscriptionAdapter.getFilter().filter("");
                    searchViewOptions.setQuery("", false);
                } else if (landingCAdapter != null) {
                    landingCAdapter.getFilter().filter("");
                    searchViewOptions.setQuery("", false);
                }
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (subscriptionAdapter != null) {
                    subscriptionAdapter.getFilter().filter("");
                    searchViewOptions.setQuery("", false);
                } else if (landingCAdapter != null) {
                    landingCAdapter.getFilter().filter("");
                    searchViewOptions.setQuery("", false);
                }
                return true; // Return true to expand action view
            }
        });

        // Filtering is done by rebuilding rather than through the adapter's filter. Items whose
        // name contains the text, ignoring case, are copied into a new list for a new adapter.
        // Example: "an" keeps "Andhra Pradesh" and "Kerala Coast"? No: it keeps "Andhra Pradesh"
        // but drops "Goa".
        SearchView.OnQueryTextListener queryTextListeners = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (subscriptionAdapter != null) {
                    ArrayList<LcSelection> temp = new ArrayList<>();
                    // flcList is iterated without a null check, so typing before a list has loaded
                    // relies on both adapter fields still being null, which skips both branches.
                    for (LcSelection item : flcList) {
                        if (item.getName().toLowerCase().contains(newText.toLowerCase())) {
                            temp.add(item);
                        }
                    }
                    // Assigning the new adapter back to the same field keeps the branch choice
                    // stable for the next keystroke, because a fetch only ever sets one of the two
                    // adapter fields.
                    subscriptionAdapter = new SubscriptionAdapter(temp, SubscriptionState.this);
                    recyclerView.setAdapter(subscriptionAdapter);
                    subscriptionAdapter.notifyDataSetChanged();
                } else if (landingCAdapter != null) {
                    ArrayList<LcSelection> temp = new ArrayList<>();
                    for (LcSelection item : flcList) {
                        if (item.getName().toLowerCase().contains(newText.toLowerCase())) {
                            temp.add(item);
                        }
                    }
                    landingCAdapter = new LandingCAdapter(temp, SubscriptionState.this);
                    recyclerView.setAdapter(landingCAdapter);
                    landingCAdapter.notifyDataSetChanged();
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView perform its default submit handling.
                // Filtering already happened on each text change.
                return false;
            }
        };
        try {
            searchViewOptions.setOnQueryTextListener(queryTextListeners);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void getStates() {
        // When offline, only a toast is shown and no request or spinner is started.
        if (UtilDeclarartions.isOnline(this)) {
            progressBarHandler.show();
            // The app id from UtilDeclarartions is the only parameter of this request. The call is
            // logged before enqueue so the request URL appears in logcat.
            final Call<JsonObject> call = restfulService.getStates(UtilDeclarartions.GetAPPID(this));
            Log.d(TAG, "requeststate" + call.request().toString());
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    progressBarHandler.hide();
                    Log.d(TAG, "response" + response.toString());
                    // A null body, which Retrofit gives for non-success HTTP codes, leaves the
                    // screen unchanged.
                    if (response.body() != null) {
                        LcSelection selectionModel;
                        JsonObject jsonObject = response.body();
                        // A non-zero errCode skips rebuilding, so flcList keeps its earlier value.
                        // On first load that is null and nothing is shown. Otherwise the check
                        // below reinstalls the earlier list.
                        int errorCode = jsonObject.get("errCode").getAsInt();
                        if (errorCode == 0) {
                            JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                            flcList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject jsonObjectzones = jsonArray.get(i).getAsJsonObject();
                                selectionModel = new LcSelection(jsonObjectzones.get("id").getAsString(),
                                        jsonObjectzones.get("name").getAsString(), false);
                                try {
                                    // An entry is pre-ticked when either its id or its name
                                    // appears in sectorId, so the caller may pass back either
                                    // form. The catch covers sectorId being null when the
                                    // "stateid" extra was absent.
                                    if (sectorId.contains(jsonObjectzones.get("id").getAsString()) ||
                                            sectorId.contains(jsonObjectzones.get("name").getAsString())) {
                                        selectionModel.setSelected(true);
                                    }
                                } catch (NullPointerException ex) {
                                    ex.printStackTrace();
                                }
                                flcList.add(selectionModel);
                            }
                        }
                        // An empty "data" array gives an empty list, and then no adapter is
                        // installed.
                        if (flcList != null && flcList.size() > 0) {
                            subscriptionAdapter = new SubscriptionAdapter(flcList, SubscriptionState.this);
                            recyclerView.setAdapter(subscriptionAdapter);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressBarHandler.hide();
                    Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                    Log.e(TAG, t.toString());
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
        }
    }

    ///////taking state id from tsnamiservice
    public void getTunamiStates(String type) {
        // The tsunami state request sends the service type along with the app id.
        if (UtilDeclarartions.isOnline(this)) {
            progressBarHandler.show();
            Log.d(TAG, "type..." + type);
            final Call<JsonObject> call = restfulService.getStatesService(UtilDeclarartions.GetAPPID(this), type);
            Log.d(TAG, "requesttsunamistate" + call.request().toString());
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    progressBarHandler.hide();
                    Log.d(TAG, "response" + response.toString());
                    if (response.body() != null) {
                        LcSelection selectionModel;
                        JsonObject jsonObject = response.body();
                        Log.v(TAG, "jsonObject" + jsonObject);
                        int errorCode = jsonObject.get("errCode").getAsInt();
                        Log.v(TAG, "errorCode" + errorCode);
                        if (errorCode == 0) {

                            JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                            flcList = new ArrayList<>();
                            Log.d(TAG, "jsonaayyrdistrict" + jsonArray.toString());
                            for (int i = 0; i < jsonArray.size(); i++) {
                                // Here "data" holds plain strings. JsonElement.toString returns
                                // them as quoted JSON, and the regex strips one leading and one
                                // trailing quote. Example: element Goa prints as "Goa" with quotes
                                // and becomes Goa, which serves as both id and name.
                                selectionModel = new LcSelection(jsonArray.get(i).toString().
                                        replaceAll("^\"|\"$", ""),
                                        jsonArray.get(i).toString().replaceAll("^\"|\"$", ""), false);
                                // Unlike getStates, the match is by that stripped string only and
                                // is null-guarded instead of caught.
                                if (sectorId != null && sectorId.contains(jsonArray.get(i).toString().
                                        replaceAll("^\"|\"$", ""))) {
                                    selectionModel.setSelected(true);
                                }
                                flcList.add(selectionModel);
                            }
                        }
                        if (flcList != null && flcList.size() > 0) {
                            subscriptionAdapter = new SubscriptionAdapter(flcList, SubscriptionState.this);
                            recyclerView.setAdapter(subscriptionAdapter);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressBarHandler.hide();
                    Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                    Log.e(TAG, t.toString());
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
        }
    }


    /////getdistrits from tusnamiservice
    public void getTusnamiDistricts(String type, String staname) {
        // The state name, not an id, is sent as the scope for tsunami districts.
        if (UtilDeclarartions.isOnline(this)) {
            progressBarHandler.show();
            Log.d(TAG, "statename" + staname);
            final Call<JsonObject> call = restfulService.getDistrictsService(UtilDeclarartions.GetAPPID(this), type, staname);
            Log.d(TAG, "requesttsunamidistricts" + call.request().toString());
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    progressBarHandler.hide();
                    Log.d(TAG, "response" + response.toString());
                    if (response.body() != null) {
                        LcSelection selectionModel;
                        JsonObject jsonObject = response.body();
                        int errorCode = jsonObject.get("errCode").getAsInt();
                        if (errorCode == 0) {
                            // In this reply "data" is an object whose "alertStateDist" array holds
                            // objects. The "district" string of each object is used as both id and
                            // name.
                            JsonArray jsonArray = jsonObject.getAsJsonObject("data").getAsJsonArray("alertStateDist");
                            Log.d(TAG, "jsonarrysunamidistricts" + jsonArray);
                            flcList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                // A malformed entry only drops that one district. The rest of the
                                // array is still read.
                                try {
                                    JsonObject jsonObjectzones = jsonArray.get(i).getAsJsonObject();
                                    selectionModel = new LcSelection(jsonObjectzones.get("district")
                                            .getAsString(), jsonObjectzones.get("district").getAsString(), false);
                                    // Pre-ticking compares against distId, the previously chosen
                                    // districts, not against the state list.
                                    if (distId != null && distId.contains(jsonObjectzones.get("district")
                                            .getAsString())) {
                                        selectionModel.setSelected(true);
                                    }
                                    flcList.add(selectionModel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // If no district list was built, either because the array was empty or
                        // because errCode was non-zero on first load, both stored district
                        // preferences are reset to the placeholder "District". commit writes them
                        // synchronously.
                        if (flcList != null && flcList.size() > 0) {
                            subscriptionAdapter = new SubscriptionAdapter(flcList, SubscriptionState.this);
                            recyclerView.setAdapter(subscriptionAdapter);
                        } else {
                            sharedPreferences.edit().putString("districtname", "District").commit();////if no district responce setDistrict field as default
                            sharedPreferences.edit().putString("districtid", "District").commit();////if no district responce setDistrictid field as default
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressBarHandler.hide();
                    Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                    Log.e(TAG, t.toString());
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The plain district endpoint takes the literal level "DISTRICT" and the state id, and returns
     * a string array handled like the tsunami states.
     */
    public void getDistricts(String sectorid) {
        if (UtilDeclarartions.isOnline(this)) {
            Log.d(TAG, "sectorid" + sectorid);
            progressBarHandler.show();
            final Call<JsonObject> call = restfulService.getDistricts(UtilDeclarartions.GetAPPID(this), "DISTRICT", sectorid);
            Log.d(TAG, "requestdistricts" + call.request().toString());
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    progressBarHandler.hide();
                    Log.d(TAG, "response" + response.toString());
                    if (response.body() != null) {
                        LcSelection selectionModel;
                        JsonObject jsonObject = response.body();
                        Log.v(TAG, "jsonObject" + jsonObject);
                        int errorCode = jsonObject.get("errCode").getAsInt();
                        Log.v(TAG, "errorCode" + errorCode);
                        if (errorCode == 0) {
                            JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                            Log.d(TAG, "jsonaayyrdistrict" + jsonArray.toString());
                            flcList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                selectionModel = new LcSelection(jsonArray.get(i).toString().
                                        replaceAll("^\"|\"$", ""),
                                        jsonArray.get(i).toString().replaceAll("^\"|\"$", ""), false);
                                // Entries are matched against distId after the same quote
                                // stripping, so ids returned earlier by this screen match exactly.
                                if (distId != null && distId.contains(jsonArray.get(i).toString().
                                        replaceAll("^\"|\"$", ""))) {
                                    selectionModel.setSelected(true);
                                }
                                flcList.add(selectionModel);
                            }
                        }
                        if (flcList != null && flcList.size() > 0) {
                            subscriptionAdapter = new SubscriptionAdapter(flcList, SubscriptionState.this);
                            recyclerView.setAdapter(subscriptionAdapter);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressBarHandler.hide();
                    Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                    Log.e(TAG, t.toString());
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike the other fetches, there is no online check here, so an offline device reaches
     * onFailure and shows the retry toast instead of "Network not available".
     */
    public void getLandingCenters(final String stateid, final String districtsName) {
        progressBarHandler.show();
        // The literal "FLC" selects landing centers, scoped by the state id and the district name.
        final Call<JsonObject> call = restfulService.getLandingCenters(UtilDeclarartions.GetAPPID(this), "FLC", stateid, districtsName);
        Log.d(TAG, "request" + call.request().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressBarHandler.hide();
                Log.d(TAG, "response" + response.toString());
                if (response.body() != null) {

                    LcSelection selectionModel = null;
                    JsonObject jsonObject = response.body();
                    int errorCode = jsonObject.get("errCode").getAsInt();
                    if (errorCode == 0) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                        flcList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            // "data" is an array of groups, each with its own "landingCenters"
                            // array. The nested loops flatten all groups into one list in reply
                            // order.
                            JsonArray jsonArrayLand = jsonArray.get(i).getAsJsonObject().getAsJsonArray("landingCenters");
                            for (int j = 0; j < jsonArrayLand.size(); j++) {
                                JsonObject jsonObjectLandingcenters = jsonArrayLand.get(j).getAsJsonObject();
                                selectionModel = new LcSelection(jsonObjectLandingcenters.get("id").getAsString(),
                                        jsonObjectLandingcenters.get("name").getAsString(), false);
                                // This is a linear scan over the preselected ids that stops at the
                                // first match, ignoring case. Cost grows with centers times
                                // preselected ids.
                                for (int k = 0; k < gettingSelecteddevices.size(); k++) {
                                    if (gettingSelecteddevices.get(k).equalsIgnoreCase(jsonObjectLandingcenters.get("id").getAsString())) {
                                        selectionModel.setSelected(true);
                                        break;
                                    }
                                }
                                flcList.add(selectionModel);
                            }
                        }
                    }
                    if (flcList != null && flcList.size() > 0) {
                        // Only LandingCAdapter is set here, so search and collapse take the
                        // landing branch unless subscriptionAdapter was set by an earlier fetch.
                        landingCAdapter = new LandingCAdapter(flcList, SubscriptionState.this);
                        recyclerView.setAdapter(landingCAdapter);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressBarHandler.hide();
                Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                Log.e(TAG, t.toString());
            }
        });

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Connectivity changes are only logged and trigger no refetch.
        Log.v(TAG, "Connected:-" + isConnected);
    }

    @Override
    public void selectedList(ArrayList<LcSelection> selectionModels) {
        // The incoming list replaces flcList wholesale, so the returned result and later searches
        // use it.
        flcList = selectionModels;
        isModified = true;
    }


    /**
     * On back press
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, because setResultToHome finishes the activity itself.
        // Back therefore always returns RESULT_OK, even before any list has loaded.
        setResultToHome();
    }

    /**
     *return selected  states districts/landing center list
     */

    private void setResultToHome() {
        // The result carries the full list, ticked and unticked entries alike, as a parcelable
        // list, along with the mode string.
        Log.v(TAG, "flcList" + flcList);
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("bundle_list", flcList);
        intent.putExtra("type", selection);
        // The ticked names are joined with commas, and only the final comma is removed. Example:
        // ticked A and C from A, B, C gives "A,C," and then "A,C". With nothing ticked, the
        // builder stays empty and no deletion is attempted.
        StringBuilder name = new StringBuilder();
        if (flcList != null) {
            for (int i = 0; i < flcList.size(); i++) {
                if (flcList.get(i).isSelected()) {
                    name.append(flcList.get(i).getName()).append(",");
                }
            }
            if (name.length() > 0) name.deleteCharAt(name.lastIndexOf(","));
            intent.putExtra("lanc", name.toString());
        } else {
            intent.putExtra("lanc", "");
        }
        // Lets the caller tell a user edit apart from an unchanged return, since the list itself
        // is always sent.
        intent.putExtra("modify", isModified);
        setResult(RESULT_OK, intent);
        finish();
    }

}
