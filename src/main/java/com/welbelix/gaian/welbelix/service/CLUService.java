/*
 * Turns a latitude and longitude passed in an intent into a place record with country, state,
 * district and mandal, and posts it with the app id and mobile number to the server.
 * onHandleIntent reads the extras into fields and builds the LocationUpdate, then calls
 * updateLocationtoserver. That method reads those same fields, so it must run after them. The
 * server call is queued asynchronously, and its result is only logged.
 */
package com.welbelix.gaian.welbelix.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.model.Latlon;
import com.welbelix.gaian.welbelix.model.LocationUpdate;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CLUService extends IntentService {

    public static String EXT_LAT = "lat_content";
    public static String EXT_LNG = "lng_content";
    public static String EXT_MOBILE = "path_content";
    public static String EXT_APPID = "id_content";


    private static String TAG = CLUService.class.getSimpleName();
    Retrofit retrofit;
    RestfulService restfulService;
    private String lat, lng;
    private String APP_ID, mobile;
    private LocationUpdate locationUpdate;

    public CLUService() {
        super("CLUService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A Retrofit client and service proxy are built anew for each handled intent.
        retrofit = UtilDeclarartions.getRetrofit(this);
        restfulService = retrofit.create(RestfulService.class);


        try {
            lat = intent.getStringExtra(EXT_LAT);
            lng = intent.getStringExtra(EXT_LNG);
            mobile = intent.getStringExtra(EXT_MOBILE);
            APP_ID = intent.getStringExtra(EXT_APPID);

            // A missing lat or lng makes parseDouble throw NullPointerException. The catch below
            // takes it, so nothing is posted.
            Latlon latlon = UtilDeclarartions.getLocationDetails(CLUService.this,
                    Double.parseDouble(lat), Double.parseDouble(lng));

            // Absent place parts become empty strings, so the LocationUpdate never holds null for
            // country, state, mandal or district.
            if(latlon.getCountry() == null)
                latlon.setCountry("");
            if(latlon.getState() == null)
                latlon.setState("");
            if(latlon.getMandal() == null)
                latlon.setMandal("");
            if(latlon.getDistrict() == null)
                latlon.setDistrict("");

            locationUpdate = new LocationUpdate(lat, lng,latlon.getCountry(),
                    latlon.getState(), latlon.getDistrict(), latlon.getMandal());

            updateLocationtoserver();

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    void updateLocationtoserver() {
        Call<JsonObject> call = restfulService.currentLocationUpdate(APP_ID, mobile,
                locationUpdate);
        // enqueue returns at once, so onHandleIntent can finish before the response arrives. A
        // failed call ends in onFailure, which does nothing, so it goes unreported.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null)
                    Log.v(TAG, "response:-" + response.body());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });

    }
}
