/*
 * Fetches four lists for the home screen and hands each to the app by broadcast: danger zones,
 * nearby help areas, family members for a mobile number, and affiliates and volunteers near a
 * latitude and longitude. onHandleIntent builds one update intent and, only when the device is
 * online, queues four Retrofit calls. Each callback that gets errCode 0 puts its result into that
 * shared intent, sets SERVICE_POS to 0, 1, 2 or 3, and broadcasts it. The calls run
 * asynchronously, so broadcasts come in the order the responses arrive, and the method returns
 * before any of them.
 */
package com.welbelix.gaian.welbelix.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.model.Presentations;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HomeFragmentService extends IntentService {

    public static final String TAG = "HomeFragmentService";
    /**
     * EXT_ keys name the intent extras this service reads, while RES_ keys and SERVICE_POS name
     * the extras it broadcasts.
     */
    public static final String EXT_LAT = "com.welbelix.gaian.welbelix.service.latitudeValue";
    public static final String EXT_LONG = "com.welbelix.gaian.welbelix.service.longitudeValue";
    public static final String EXT_MOBILE = "com.welbelix.gaian.welbelix.service.mobileNumber";

    public static final String RES_DANGER = "com.welbelix.gaian.welbelix.service.responseDanger";
    public static final String RES_NEAR = "com.welbelix.gaian.welbelix.service.responseNear";
    public static final String RES_FAMILY = "com.welbelix.gaian.welbelix.service.responseFamily";
    public static final String RES_AFFILIATE = "com.welbelix.gaian.welbelix.service.responseAffiliate";

    public static final String SERVICE_POS="com.welbelix.gaian.welbelix.service.servicePosition";
    public HomeFragmentService() {
        super("HomeFragmentService");
    }

    /**
     * Each callback also keeps its result string here, but nothing in this class reads these
     * fields back.
     */
    String response_danger = null, response_affilate = null, response_family = null, response_nearhelp= null;

    String latitude, longitude, mobilenumber;
    Retrofit retrofit;
    RestfulService restfulService;



    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // The client and service proxy are built anew for each intent.
        retrofit = UtilDeclarartions.getRetrofit(this);
        restfulService = retrofit.create(RestfulService.class);

        // One intent is shared by all four callbacks, so extras pile up. For example, if the
        // danger response lands first and the family one next, the second broadcast carries both
        // RES_DANGER and RES_FAMILY with SERVICE_POS 2. SERVICE_POS therefore tells which result
        // is new.
        Intent intentUpdate = new Intent();
        intentUpdate.setAction("com.gaian.welbelix.UPDATE");
        intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
        intentUpdate.putExtra("EXTRA_UPDATE", 0);

        // When the device is offline, no call is made and nothing is broadcast.
        if(UtilDeclarartions.isOnline(HomeFragmentService.this)) {
            // The danger zone and help area calls use only the app id, so they are queued even
            // when the intent extras are missing.
            Call<JsonObject> call = restfulService.getDanzerZonesList(UtilDeclarartions.GetAPPID(HomeFragmentService.this));
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.body() != null) {
                        JsonObject jsonObject = response.body();
                        Log.v(TAG, "DanzerjsonObject" + jsonObject);

                        int errorCode = jsonObject.get("errCode").getAsInt();
                        Log.v(TAG, "errorCode" + errorCode);
                        // Any errCode other than 0 drops the response without a broadcast, and
                        // onFailure likewise does nothing.
                        if (errorCode == 0) {
                            // Unlike the other three lists, the whole response object, errCode
                            // included, is sent rather than only its data array.
                            response_danger = jsonObject.toString();
                            intentUpdate.putExtra(RES_DANGER,response_danger);
                            intentUpdate.putExtra(SERVICE_POS,0);
                            sendBroadcast(intentUpdate);
                        }

                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                }
            });

            Call<JsonObject> helpAreasCall = restfulService.getNearbyhelpAreas(UtilDeclarartions.GetAPPID(HomeFragmentService.this));
            Log.d(TAG, "" + helpAreasCall.request().url());
            helpAreasCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.body() != null) {
                        JsonObject itemObj = response.body();

                        Log.v(TAG, "NearjsonObject" + itemObj);

                        int errorCode = itemObj.get("errCode").getAsInt();
                        Log.v(TAG, "errorCode" + errorCode);
                        if (errorCode == 0) {
                            try {
                                // A missing data field gives null, whose toString throws into the
                                // catch. A non-array data field throws on the cast. Either way, no
                                // broadcast is sent.
                                JsonArray jsonArrays = itemObj.getAsJsonArray("data");
                                response_nearhelp = jsonArrays.toString();
                                intentUpdate.putExtra(RES_NEAR,response_nearhelp);
                                intentUpdate.putExtra(SERVICE_POS,1);
                                sendBroadcast(intentUpdate);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                }
            });

            // With a null intent, reading the extras throws NullPointerException here. That skips
            // the family and affiliate calls, while the two calls above stay queued.
            try {

                latitude = intent.getStringExtra(EXT_LAT);
                longitude = intent.getStringExtra(EXT_LONG);
                mobilenumber = intent.getStringExtra(EXT_MOBILE);

                // A missing mobile extra is passed on to the call as null.
                Call<JsonObject> familyCall = restfulService.getFamilyList(UtilDeclarartions.GetAPPID(HomeFragmentService.this), mobilenumber);
                Log.d(TAG, "" + familyCall.request().url());
                familyCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.body() != null) {
                            JsonObject itemObj = response.body();
                            Log.v(TAG, "FamilyjsonObject" + itemObj);

                            int errorCode = itemObj.get("errCode").getAsInt();
                            Log.v(TAG, "errorCode" + errorCode);
                            if (errorCode == 0) {
                                try {
                                    JsonArray jsonArrays = itemObj.getAsJsonArray("data");
                                    Log.v(TAG, "jsonArrays" + jsonArrays);
                                    response_family = jsonArrays.toString();
                                    intentUpdate.putExtra(RES_FAMILY,response_family);
                                    intentUpdate.putExtra(SERVICE_POS,2);
                                    sendBroadcast(intentUpdate);

                                } catch (Exception e) {
                                    e.getMessage();
                                }
                            }

                        }

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                    }
                });
                // Latitude and longitude go to the server as the strings received, together with
                // two fixed true flags.
                Call<JsonObject> affiliatesCall = restfulService.getAffliatesVolenterees(UtilDeclarartions.GetAPPID(HomeFragmentService.this),
                        latitude, longitude, true, true);
                Log.d("HomeFragmentService", "volenreq" + affiliatesCall.request().url());
                affiliatesCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.body() != null) {

                            JsonObject itemObj = response.body();

                            Log.v(TAG, "Affiliate-jsonObject" + itemObj);

                            int errorCode = itemObj.get("errCode").getAsInt();
                            Log.v(TAG, "errorCode" + errorCode);
                            if (errorCode == 0) {
                                try {
                                    JsonArray jsonArrays = itemObj.getAsJsonArray("data");
                                    System.out.println("affiliate json" + jsonArrays);
                                    // Each data element is mapped to a Presentations object with a
                                    // new Gson, and the list, not the JSON string, goes into the
                                    // broadcast.
                                    ArrayList<Presentations> affiliateGsonList = new ArrayList<Presentations>();
                                    // An element that is not a JSON object makes getAsJsonObject
                                    // throw. The catch then drops the whole list without a
                                    // broadcast.
                                    for (JsonElement jsonElement : jsonArrays) {
                                        affiliateGsonList.add(new Gson().fromJson(jsonElement.getAsJsonObject(),
                                                Presentations.class));
                                        System.out.println("affiliate element" + jsonElement.getAsJsonObject().toString());
                                    }
                                    response_affilate = jsonArrays.toString();
                                    intentUpdate.putExtra(RES_AFFILIATE,affiliateGsonList);
                                    intentUpdate.putExtra(SERVICE_POS,3);
                                    sendBroadcast(intentUpdate);

                                } catch (Exception e) {
                                    e.getMessage();
                                }
                            }
                        }
                    }


                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                    }
                });


            } catch (NullPointerException ex) {

            }

        }

    }
}
