/*
 * Downloads OSF forecast pages for one sector or level, builds LandingCentre lists from each page
 * and hands them to screens through a singleton plus a broadcast limited to this app, reporting
 * status through the caller's ResultReceiver. onHandleIntent resets the per-intent state and, for
 * "hwa", loads wave limits first. getDatafromServer then requests pages by index until a reply has
 * no next URI, and writes every page collected in offlineArray as one JSON array to osf.txt on
 * external storage. When the device is offline or the server answers 304, loadOffline reads that
 * file back in an AsyncTask and broadcasts the stored models instead, using wave limits saved in
 * shared preferences.
 */
package com.welbelix.gaian.welbelix.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.AppPreferences;
import com.welbelix.gaian.welbelix.controller.LandingInfoUpdater;
import com.welbelix.gaian.welbelix.model.LandingCentre;
import com.welbelix.gaian.welbelix.model.OSFModel;
import com.welbelix.gaian.welbelix.model.OsfInfoUpdate;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OSFService extends IntentService {
    public final static  String TAG ="OSFService";
    private RestfulService restfulService;
    private Retrofit retrofit;
    /**
     * True sends Sector under the "level" query key, false under "sector".
     */
    private boolean level;
    private String Sector;
    /**
     * Comes from the "receiver" extra and must be present: every status in this class is sent
     * through it, starting with RUNNING in onHandleIntent.
     */
    private ResultReceiver receiver;
    public static final String EXT_SECTOR="com.welbelix.gaian.welbelix.service.sector";
    public static final String EXT_LEVEL="com.welbelix.gaian.welbelix.service.level";
    private String filename = "osf.txt";
    /**
     * Index of the page being requested, starting at 0; parseDataResponse also reads it to decide
     * whether to broadcast the forecast date.
     */
    private int indexValue=0;
    private String services_type;
    /**
     * Kept across the pages of one intent: each page request puts into the same map, so "index" is
     * overwritten with the current page number. Each intent starts it afresh.
     */
    private Map<String,Object> hashMap=new HashMap<>();
    /**
     * One empty Bundle shared by every receiver.send call; statuses carry only their code, no
     * payload.
     */
    Bundle bundle = new Bundle();
    public static final int STATUS_FINISHED_ERROR = 3;
    private String screen_type;
    /**
     * The "INCOISDATA" preferences hold the "min" and "mac" wave limits, which loadOffline reads
     * back when it uses the cache.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Every successful page of the current intent, in arrival order; it is written to the cache
     * file only once the last page arrives.
     */
    private ArrayList<OSFModel> offlineArray;
    /**
     * From the "Time" extra, 0 when absent, and sent as "ts" with each page request.
     */
    Long time;


    public OSFService() {
        super("OSFService");
    }

    // receiver codes: 0 running, 1 finished, 2 error
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        Sector=intent.getStringExtra(EXT_SECTOR);
        level=intent.getBooleanExtra(EXT_LEVEL,false);
        sharedPreferences=this.getSharedPreferences("INCOISDATA",MODE_PRIVATE);
        // Must be present, because it is compared with "hwa" below; the "screenType" extra is
        // likewise required by every broadcast method.
        services_type=intent.getStringExtra("welbelix_services");
        screen_type=intent.getStringExtra("screenType");
        time=intent.getLongExtra("Time",0);
        Log.v(TAG,services_type);
        receiver = intent.getParcelableExtra("receiver");
        retrofit= UtilDeclarartions.getRetrofit(this);
        restfulService=retrofit.create(RestfulService.class);
        // Resetting these makes the cache written at the end hold only this intent's pages,
        // numbered from page 0.
        offlineArray=new ArrayList<>();
        hashMap.clear();
        indexValue=0;
        receiver.send(AppPreferences.STATUS_RUNNING, bundle);
        // For the "hwa" service type the high-wave min/max values are fetched first, so the
        // centres that the pages broadcast are coloured by them.
        if(services_type.equals("hwa"))
            getHighWeighLength();
        getDatafromServer();
    }

    /**
     * Sends the request for page indexValue; on a page with data and a next URI the callback
     * raises the index and calls this method again, so one call drives the whole run.
     */
    private void getDatafromServer() {
        // Both modes are paged by "index", so a next page asks for the page after this one.
        if(level){
            hashMap.put("level",Sector);
        }else {
            hashMap.put("sector",Sector);
        }
        hashMap.put("index",indexValue);
        hashMap.put("ts",time);

        // When offline, ERROR is reported first and then the cached file is tried, which sends
        // RUNNING and a final status of its own.
        if(UtilDeclarartions.isOnline(this)){
            Log.v(TAG,"App_id"+ UtilDeclarartions.GetAPPID(this));
            Log.v(TAG,"data landing"+hashMap.toString());
            Call<OSFModel> call=restfulService.getOSF(UtilDeclarartions.GetAPPID(this),hashMap);

            // The pages are fetched one after another on onHandleIntent's thread, so the service
            // stays until the last one is handled and the next intent waits for it.
            UtilDeclarartions.executeNow(call, new Callback<OSFModel>() {
                @Override
                public void onResponse(Call<OSFModel> call, Response<OSFModel> response) {

                    // A 200 reply with a body is required; errCode inside the body then separates
                    // data (0) from a refusal by the server.
                    if(response.isSuccessful()&&response.body()!=null&&response.code()==200){
                        Log.v(TAG,"REsponse"+response.body());
                        int errorCode=response.body().getErrCode();
                        if(errorCode==0){
                            parseDataResponse(response.body());
                            // The page is added even when parseDataResponse caught an exception,
                            // so the cache can hold pages that broadcast no centres.
                            offlineArray.add(response.body());
                            // A null or empty nextURI marks the last page. Example: pages 0, 1 and
                            // 2 with none on page 2 leave three models in offlineArray, written to
                            // the file once.
                            if(response.body().getNextURI()==null||response.body().getNextURI().isEmpty()){
                                writeAOI(offlineArray);
                            }else {
                                Log.v(TAG,"nexturi"+response.body().getNextURI());
                                indexValue=indexValue+1;
                                getDatafromServer();
                            }
                            // Sent for every page that carries data, not only the last one.
                            receiver.send(AppPreferences.STATUS_FINISHED, bundle);
                        }else {
                            receiver.send(AppPreferences.STATUS_ERROR, bundle);
                        }

                    }
                    else if(response.code()==304){
                        Log.v(TAG,"offline111");
                        receiver.send(AppPreferences.STATUS_ERROR, bundle);
                        loadOffline();
                    } else
                        receiver.send(AppPreferences.STATUS_ERROR, bundle);
                }

                @Override
                public void onFailure(Call<OSFModel> call, Throwable t) {

                    Log.d(TAG, t.getMessage());
                    receiver.send(AppPreferences.STATUS_ERROR, bundle);
                }
            });
        }else {

            Log.v(TAG,"offline");
            receiver.send(AppPreferences.STATUS_ERROR, bundle);
            loadOffline();
        }
    }

    /**
     * Joins the sector's centre list with the top-level centre list by id: each sector entry gives
     * id, name, lat, lon and dist, and the top-level entry with the same id gives its "info"
     * array. Example: sector ids A and B with only B at top level give A a null info array and B
     * its own. A missing field or array throws inside the try, and that page broadcasts nothing.
     */
    private void parseDataResponse(OSFModel body) {
        // Pages 0 and 1 both broadcast the expiry date; later pages do not.
        if(indexValue==0||indexValue==1){
            sendForecastDate(body.getData().getExpires());
        }
        ArrayList<LandingCentre> landingCenArray = new ArrayList<>();
        try {
            JsonArray sectorLandCentre = body.getData().getSector().getLandingCentres();
            JsonArray mainLandCentre = body.getData().getLandingCentres();

            Log.d(TAG, "sector Size" + sectorLandCentre.size());
            Log.d(TAG, "main Size" + mainLandCentre.size());

            // loop through all the sector data
            for (int i = 0; i < sectorLandCentre.size(); i++) {
                String id = sectorLandCentre.get(i).getAsJsonObject().get("id").getAsString();
                String name = sectorLandCentre.get(i).getAsJsonObject().get("name").getAsString();
                String lati = sectorLandCentre.get(i).getAsJsonObject().get("lat").getAsString();
                String longi = sectorLandCentre.get(i).getAsJsonObject().get("lon").getAsString();
                String dist_grp = sectorLandCentre.get(i).getAsJsonObject().get("dist").getAsString();
                JsonArray infoArray = null;
                // Linear search, so the join costs sector size times top-level size, and the first
                // entry with a matching id wins.
                for (int j = 0; j < mainLandCentre.size(); j++) {
                    if (mainLandCentre.get(j).getAsJsonObject().get("id").getAsString().equals(id)) {
                        infoArray = mainLandCentre.get(j).getAsJsonObject().getAsJsonArray("info");
                        break;
                    }
                }
                LandingCentre landingCentre = new LandingCentre(id, name, lati, longi, dist_grp, infoArray);
                landingCenArray.add(landingCentre);

            }
            Log.d(TAG, "Size::" + landingCenArray.size());
            sendLoadCentreBroadcastN(landingCenArray);
        } catch (Exception e ){
            e.printStackTrace();
        }
    }

    private void sendForecastDate(String forecastFor) {
        Intent intentUpdate = new Intent();
        // A screenType of "Home", in any case, picks the home action; any other value picks the
        // general one.
        if(screen_type.equalsIgnoreCase("Home")){
            intentUpdate.setAction("com.gaian.welbelix.OSF_UPDATE_HOME");
        }else{
            intentUpdate.setAction("com.gaian.welbelix.OSF_UPDATE");
        }
        intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
        intentUpdate.setPackage(getPackageName());
        intentUpdate.putExtra("date",forecastFor);
        sendBroadcast(intentUpdate);
    }

    //method to pass landing centres to listeners
    private void sendLoadCentreBroadcastN(ArrayList<LandingCentre> landingCentres) {
        Log.d(TAG, "Size::" + landingCentres.size());
        Intent intentUpdate = new Intent();

        if(screen_type.equalsIgnoreCase("Home")){
            intentUpdate.setAction("com.gaian.welbelix.OSF_UPDATE_HOME");
        }else{
            intentUpdate.setAction("com.gaian.welbelix.OSF_UPDATE");
        }
        intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
        intentUpdate.setPackage(getPackageName());
        intentUpdate.putExtra("land", true);
        // True marks live server data; sendLoadCentreBroadcastNs sets false for cached data.
        intentUpdate.putExtra("com.gaian.welbelix.OSF_UPDATE_HOME_TS", true);
        // The list travels through the LandingInfoUpdater singleton, not the intent, so receivers
        // must read it from there; each page calls the setter again with its own list.
        LandingInfoUpdater.getInstance().setLandingCentres(landingCentres);
        sendBroadcast(intentUpdate);
        receiver.send(AppPreferences.STATUS_FINISHED, bundle);

    }

    //method to pass offline OSF models to listeners
    private void sendLoadCentreBroadcastNs(ArrayList<OSFModel> osfModels) {
        Log.d(TAG, "osfModelsSize::" + osfModels.size());
        Intent intentUpdate = new Intent();
        if(screen_type.equalsIgnoreCase("Home")){
            intentUpdate.setAction("com.gaian.welbelix.OSF_UPDATE_HOME");
        }else{
            intentUpdate.setAction("com.gaian.welbelix.OSF_UPDATE");
        }
        intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
        intentUpdate.setPackage(getPackageName());
        intentUpdate.putExtra("land", true);
        intentUpdate.putExtra("com.gaian.welbelix.OSF_UPDATE_HOME_TS", false);
        // The raw cached models go through OsfInfoUpdate, unparsed, so receivers of this broadcast
        // must build centres themselves.
        OsfInfoUpdate.getInstance().setOsfModels(osfModels);
        sendBroadcast(intentUpdate);
        receiver.send(AppPreferences.STATUS_FINISHED, bundle);
    }

    //Fetch min and max wave heights for high wave alert
    public void getHighWeighLength(){
        // Whatever happens here, onHandleIntent goes on to fetch the pages, so an ERROR sent here
        // can be followed by FINISHED from those pages.
        if(UtilDeclarartions.isOnline(this)){

            Log.v(TAG,"App_id"+ UtilDeclarartions.GetAPPID(this));

            Call<JsonObject> call=restfulService.getHeighWeighLength(UtilDeclarartions.GetAPPID(this));
            Log.d(TAG,"request"+call.request());

            UtilDeclarartions.executeNow(call, new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if(response.body()!=null) {
                        String min=null,mac=null;
                        JsonObject jsonObject = response.body();
                        Log.v(TAG, "jsonObject" + jsonObject);

                        // errCode and msg must be in the body, or the Gson getters throw out of
                        // onResponse.
                        int errorCode = jsonObject.get("errCode").getAsInt();
                        Log.v(TAG, "errorCode" + errorCode);
                        jsonObject.get("msg").getAsString();
                        // With a non-zero errCode, the limits stored before stay as they were.
                        if (errorCode == 0) {

                            JsonObject jsonData = jsonObject.getAsJsonObject("data");
                            Log.v(TAG, "jsonData min max values" + jsonData.toString());

                            JsonObject hwaHeight = jsonData.getAsJsonObject("hwaSettings");
                            Log.v(TAG, "highwavedata" + hwaHeight.toString());
                            Log.v(TAG, "jsonDatahwa" + hwaHeight.get("minWaveHeight").getAsString());
                            Log.v(TAG, "jsonDatahwa" + hwaHeight.get("maxWaveHeight").getAsString());
                            // Limits stay strings as received; the same strings go to the
                            // singleton and to preferences for offline use.
                            min=hwaHeight.get("minWaveHeight").getAsString();
                            mac=hwaHeight.get("maxWaveHeight").getAsString();
                            //send high wave height and low wave height
                            LandingInfoUpdater.getInstance().setMaxValue(mac);
                            LandingInfoUpdater.getInstance().setMinValue(min);
                            // commit writes to disk before returning.
                            sharedPreferences.edit().putString("min",min).commit();
                            sharedPreferences.edit().putString("mac",mac).commit();
                        }

                    }else{
                        receiver.send(AppPreferences.STATUS_ERROR,bundle);

                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.e(TAG,t.toString());
                    receiver.send(AppPreferences.STATUS_ERROR,bundle);
                }
            });
        }else {
            receiver.send(AppPreferences.STATUS_ERROR,bundle);
        }
    }

    //load offline data
    private void loadOffline(){
        // The file path is external storage, then the conf_folder string resource, then osf.txt,
        // as in writeAOI.
        receiver.send(AppPreferences.STATUS_RUNNING, bundle);

        File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.conf_folder) + "/" + filename);

        if (file.exists()) {

            String ForecastDate=sharedPreferences.getString("osfforecastDate","");
            Log.v(TAG,"Forecast Date:-"+ForecastDate);
            long days= UtilDeclarartions.CheckForecastDateDiffirence(ForecastDate,2);
            Log.v(TAG,"DateDiff:-"+days);
            // Only a positive result from CheckForecastDateDiffirence, called with 2 and the saved
            // "osfforecastDate" string, lets the cache be used; zero or below reports ERROR.
            if(days>0){
                try{
                    // Restores the limits saved by getHighWeighLength, with an empty string for
                    // any limit never saved.
                    LandingInfoUpdater.getInstance().setMinValue(sharedPreferences.getString("min",""));
                    LandingInfoUpdater.getInstance().setMaxValue(sharedPreferences.getString("mac",""));
                    // Parsing runs in an AsyncTask, so this method returns at once and the final
                    // status is sent later from onPostExecute on the main thread.
                    new ConvertToOsfmodel().execute();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            else{
                Log.v(TAG,"error value");
                receiver.send(AppPreferences.STATUS_ERROR,bundle);
            }

        } else {

            receiver.send(AppPreferences.STATUS_ERROR,bundle);

        }
    }

    //Write offline data
    private void writeAOI(final ArrayList<OSFModel> offlineArray){
        // Writing runs on its own thread, so the service does not wait for it. FileOutputStream
        // without append truncates, so the file holds only the latest complete set of pages;
        // createNewFile does nothing when the file already exists. An OutOfMemoryError in toJson
        // is caught before the file is opened, leaving the previous file as it was.
        Thread writeThread=new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                try {

                    String str = gson.toJson(offlineArray);
                    String root = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.conf_folder) + "/" + filename;

                    File myFile = new File(root);

                    myFile.createNewFile();

                    FileOutputStream fOut = new FileOutputStream(myFile);

                    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                    myOutWriter.append(str);
                    myOutWriter.close();

                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        });
        writeThread.start();
    }

    /**
     * Reads the cache like ConvertToOsfmodel but on the calling thread. Lines are joined with no
     * separator, which JSON tolerates. Because the return sits in finally, any exception raised in
     * the try, not only IOException, yields null instead of propagating.
     */
    private ArrayList<OSFModel> readAOI(){
        ArrayList<OSFModel> osfModelArrayList=null;
        String root = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.conf_folder)+ "/" + filename;
        String str="";
        try {


            File myFile = new File(root);

            FileInputStream fIn = new FileInputStream(myFile);
            BufferedReader myReader = new BufferedReader(
                    new InputStreamReader(fIn));
            StringBuilder total = new StringBuilder();
            String aBuffer = "";

            while ((aBuffer = myReader.readLine()) != null) {

                total.append(aBuffer);

            }
            str =total.toString();
            Gson gson=new Gson();
            OSFModel[] osfModels=gson.fromJson(str,OSFModel[].class);
            osfModelArrayList=new ArrayList<>(Arrays.asList(osfModels));
            Log.d(TAG, "offline str" + osfModelArrayList.size());
        }catch (IOException e){
            Log.v(TAG," e.printStackTrace()");
            e.printStackTrace();

        }
        finally {
            return osfModelArrayList;
        }

    }
    /**
     * Parses the cache file off the main thread and broadcasts the stored models from
     * onPostExecute, which then reports the final status.
     */
    private class ConvertToOsfmodel extends AsyncTask<Void,Void,ArrayList<OSFModel>>{

        //read data from file and convert to model class
        @Override
        protected ArrayList<OSFModel> doInBackground(Void... voids) {
            ArrayList<OSFModel> osfModelArrayList = null;
            String root = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.conf_folder) + "/" + filename;
            String str = "";
            try {


                File myFile = new File(root);

                FileInputStream fIn = new FileInputStream(myFile);
                BufferedReader myReader = new BufferedReader(
                        new InputStreamReader(fIn));
                StringBuilder total = new StringBuilder();
                String aBuffer = "";

                while ((aBuffer = myReader.readLine()) != null) {

                    total.append(aBuffer);

                }
                str = total.toString();
                Gson gson = new Gson();
                OSFModel[] osfModels = gson.fromJson(str, OSFModel[].class);
                osfModelArrayList = new ArrayList<>(Arrays.asList(osfModels));
                Log.d(TAG, "offline str" + osfModelArrayList.size());
            } catch (Exception e) {
                Log.v(TAG, " e.printStackTrace()");
                e.printStackTrace();

            } finally {
                return osfModelArrayList;
            }
        }

        //to send data
        @Override
        protected void onPostExecute(ArrayList<OSFModel> osfModel) {
            super.onPostExecute(osfModel);
            Log.v(TAG,"osfModel"+osfModel);
            // A null result, from an empty or unreadable cache, is reported as an error.
            if(osfModel!=null){
                sendLoadCentreBroadcastNs(osfModel);
                receiver.send(AppPreferences.STATUS_FINISHED, bundle);
            }else{
                receiver.send(AppPreferences.STATUS_ERROR, bundle);
            }
        }
    }

}
