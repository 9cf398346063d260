/*
 * Requests PFZ or TUNA data for one sector or level a page at a time and reports status through
 * the caller's ResultReceiver. onHandleIntent resets the paging state and calls getDatafromServer,
 * which broadcasts each page with data and calls itself for the next index while a nextURI is
 * present. The last page, an errCode 100 reply, a failed request or a lost connection ends the
 * run, and responseStatus decides whether an end after good pages counts as FINISHED or ERROR.
 */
package com.welbelix.gaian.welbelix.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Fetches PFZ or TUNA data page by page and broadcasts each page's raw JSON on
 * com.gaian.welbelix.UPDATE.
 */
public class PFZServices  extends IntentService {
    Retrofit retrofit;
    RestfulService restfulService;
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;
    ResultReceiver receiver;
    boolean level;
    String Sector;
    public final static String TAG ="PFZService";
    /**
     * Changed only when a reply contains the key; a reply without it keeps the previous page's
     * value, and that value decides whether paging continues.
     */
    String nextURI=null;
    /**
     * Set once any page returns its data (errCode 0). From then on, later failures report
     * FINISHED, keeping pages already broadcast.
     */
    boolean responseStatus=false;
    int indexValue=0;
    Long time;
    /**
     * 0 selects the PFZ request; any other value selects TUNA.
     */
    int serviceType;
    /**
     * Sent when a reply is not 200 or has no body, whether or not earlier pages succeeded.
     */
    public static final int STATUS_FINISHED_ERROR = 3;
    Map<String,Object> hashMap=new HashMap<>();
    public PFZServices() {
        super("PFZServices");

    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        retrofit=UtilDeclarartions.getRetrofit(this);
        restfulService=retrofit.create(RestfulService.class);
        // A NullPointerException from the run, for example sending to a missing "receiver" extra,
        // is caught here and the intent ends with no status.
        try{
            receiver=intent.getParcelableExtra("receiver");//getting receiver from the intent
            Sector=intent.getStringExtra("com.welbelix.gaian.welbelix.service.sector");
            level=intent.getBooleanExtra("com.welbelix.gaian.welbelix.service.level",false);
            serviceType=intent.getIntExtra("serviceType",0);
            time=intent.getLongExtra("Time",0);
            // Each intent pages from the start, with none of the previous intent's keys or state.
            hashMap.clear();
            indexValue=0;
            nextURI=null;
            responseStatus=false;
            getDatafromServer();

        }catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }

    }


    void getDatafromServer(){
        if(level){
            hashMap.put("level",Sector);
        }else {
            hashMap.put("sector",Sector);
        }
        // Both modes are paged by "index", so a next page asks for the page after this one.
        hashMap.put("index",indexValue);
        hashMap.put("ts",time);
        // Each page gets its own empty Bundle; statuses carry only their code.
        final Bundle bundle = new Bundle();
        if(UtilDeclarartions.isOnline(this)){
            Log.v(TAG,"App_id"+ UtilDeclarartions.GetAPPID(this));
            Log.v(TAG,"Time"+time);
            Log.v(TAG,"data landing"+hashMap.toString());
            // RUNNING is sent again for every page requested.
            receiver.send(STATUS_RUNNING, bundle);
            Call<JsonObject> call =null;
            if(serviceType==0){
                call=restfulService.getPFZ(UtilDeclarartions.GetAPPID(this),hashMap);
            }else {
                call=restfulService.getTUNA(UtilDeclarartions.GetAPPID(this),hashMap);
            }

            // The pages are fetched one after another on onHandleIntent's thread, so the service
            // stays until the last one is handled and the next intent waits for it.
            UtilDeclarartions.executeNow(call, new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    Log.v(TAG,"responseCode:"+response.code());
                    if(response.body()!=null&&response.code()==200){
                        JsonObject jsonObject=response.body();
                        Log.v(TAG,"jsonObject"+jsonObject);
                        int errorCode=jsonObject.get("errCode").getAsInt();
                        Log.v(TAG,"errorCode"+errorCode);
                        JsonObject jsonData = null;
                        Intent intentUpdate = new Intent();
                        intentUpdate.setAction("com.gaian.welbelix.UPDATE");
                        intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
                        intentUpdate.setPackage(getPackageName());
                        intentUpdate.putExtra("EXTRA_UPDATE", 1);
                        // Every broadcast carries the index of the page just fetched, so receivers
                        // can tell pages apart.
                        intentUpdate.putExtra("EXTRA_UPDATE_RESPONSE_INDEX",indexValue);

                        if(errorCode==0){
                            responseStatus=true;
                            jsonData=jsonObject.getAsJsonObject("data");
                            Log.v(TAG,"jsonData"+jsonData.toString());

                                if(jsonObject.has("nextURI")){
                                    nextURI=jsonObject.get("nextURI").isJsonNull()?null:jsonObject.get("nextURI").getAsString();
                                }

                                if(nextURI!=null){
                                    Log.v(TAG,"nexturi"+nextURI);
                                    intentUpdate.putExtra("EXTRA_UPDATE_RESPONSE", jsonObject.toString());
                                    // COMPLETED 1 tells receivers more pages follow; 2 marks the
                                    // last page.
                                    intentUpdate.putExtra("EXTRA_UPDATE_RESPONSE_COMPLETED", 1);
                                    sendBroadcast(intentUpdate);
                                    // Raised only after the broadcast, so the broadcast keeps the
                                    // index of the page it carries and the next request asks for
                                    // the following one.
                                    indexValue=indexValue+1;
                                    getDatafromServer();

                                }else {
                                    Log.v(TAG,"nexturi");
                                    intentUpdate.putExtra("EXTRA_UPDATE_RESPONSE", jsonObject.toString());
                                    intentUpdate.putExtra("EXTRA_UPDATE_RESPONSE_COMPLETED", 2);
                                    sendBroadcast(intentUpdate);
                                    receiver.send(STATUS_FINISHED, bundle);
                                }

                        }else if(errorCode==100){
                            Log.v(TAG,"next:-"+0);
                            // errCode 100 is broadcast with COMPLETED 0 and no response payload,
                            // and ends the run as FINISHED even on the first page.
                            intentUpdate.putExtra("EXTRA_UPDATE_RESPONSE_COMPLETED", 0);
                            sendBroadcast(intentUpdate);
                            receiver.send(STATUS_FINISHED, bundle);

                        }
                        else if(responseStatus){

                            receiver.send(STATUS_FINISHED, bundle);
                        }else
                        {

                            receiver.send(STATUS_ERROR, bundle);
                        }
                    } else  {
                        receiver.send(STATUS_FINISHED_ERROR, bundle);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A failed request ends paging as well; pages already broadcast decide between
                    // FINISHED and ERROR.
                    if(responseStatus){

                        receiver.send(STATUS_FINISHED, bundle);
                    }else{

                        receiver.send(STATUS_ERROR, bundle);
                    }

                }
            });
        }else {

            // Losing the connection between pages ends the run as FINISHED, because earlier pages
            // were already broadcast.
            if(responseStatus){

                receiver.send(STATUS_FINISHED, bundle);
            }else{
                receiver.send(STATUS_ERROR, bundle);
            }
        }
    }

}
