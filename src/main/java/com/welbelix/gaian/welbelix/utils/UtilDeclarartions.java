/*
 * Static helpers shared across the app: network checks, Retrofit setup whose base URL comes from
 * SystemProperties, error-message extraction through ErrorUtils, date differences, fonts and image
 * loading, geocoding, and account and phone lookups. Retrofit state lives in static fields, so
 * every getRetrofit call rebuilds the shared instance from one shared builder. The path constants
 * name KML and JSON files in a hidden folder on external storage and are fixed when the class
 * loads.
 */
package com.welbelix.gaian.welbelix.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Manifest;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.model.API.APIError;
import com.welbelix.gaian.welbelix.model.Latlon;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UtilDeclarartions {

    /**
     * Created on the first getRetrofit call and reused by every later call.
     */
    static Retrofit.Builder retroBuilder;
    /**
     * Holds the last Retrofit that getRetrofit built, and is replaced on every call.
     */
    static Retrofit retrofit;


    public static String TAG = "UtilDeclarartions";
    public static String getAll_URL = "ws/mobile/events";
    /**
     * Universal Image Loader singleton, which must be initialised with a configuration before
     * displayImage is called.
     */
    public static ImageLoader imageLoader=ImageLoader.getInstance();

    //KMLFILES
    public static String BasePath = Environment.getExternalStorageDirectory().toString() +"/.welbelix_conf";

    /**
     * Each path is built from the external storage root as it is when the class loads.
     */
    public static String SECTOR_KML=Environment.getExternalStorageDirectory().toString() +"/.welbelix_conf/sector.kml";
    public static String BOUNDARY_KML=Environment.getExternalStorageDirectory().toString() +"/.welbelix_conf/boundary.kml";
    public static String PFZ_KMLPATH = Environment.getExternalStorageDirectory().toString() +"/.welbelix_conf/pfz.kml";;
    public static String TUNA_KMLPATH = Environment.getExternalStorageDirectory().toString() +"/.welbelix_conf/tuna.kml";
    /**
     * Unlike the others, this is the folder itself with a trailing slash, so a file name can be
     * appended to it.
     */
    public static String TSW_KMLPATH = Environment.getExternalStorageDirectory().toString() +"/.welbelix_conf/";
    public static String SS_KMLPATH = Environment.getExternalStorageDirectory().toString() +"/.welbelix_conf/ss.kml";

    public static String SS_JSONPATH = Environment.getExternalStorageDirectory().toString() +"/.welbelix_conf/ss.json";
    public static String TWA_JSONPATH = Environment.getExternalStorageDirectory().toString() +"/.welbelix_conf/tsunami.json";

    /**
     * Returns the Connection state
     *
     * @param con~ context
     * @return
     */
    public static boolean isOnline(Context con) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // An active network that is connected or still connecting counts as online. When there
            // is no active network, getActiveNetworkInfo gives null and the result is false.
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This false is also returned when the service lookup or the query throws.
        return false;
    }


    /**
     * Runs the call on the calling thread and hands its answer, or its failure, to the callback,
     * so a service's pages are fetched one after another on onHandleIntent's thread.
     */
    public static <T> void executeNow(Call<T> call, Callback<T> callback) {
        Response<T> response;
        try {
            // execute blocks until the response arrives, so this must not run on the main thread.
            response = call.execute();
        } catch (Exception e) {
            // Any exception from execute, including runtime ones, goes to onFailure and onResponse
            // is skipped. Exceptions thrown inside the callbacks themselves reach the caller.
            callback.onFailure(call, e);
            return;
        }
        callback.onResponse(call, response);
    }

    /**
     * Registers a receiver of the app's own broadcasts. Other apps' don't reach it: from Android 13 it
     * is not exported, and before that only senders holding the app's signature permission reach it.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // The null scheduler makes onReceive run on the main thread.
            context.registerReceiver(receiver, filter, Manifest.permission.APP_BROADCAST, null);
        }
    }

    /**
     * This function initializes the retrofit with base url.
     */
    public static Retrofit getRetrofit(Context context) {
        // The builder is created once and kept, while a fresh OkHttpClient is built on every call.
        if (retroBuilder == null)
            retroBuilder = new Retrofit.Builder();
        // Timeouts are 100 s to connect, 20 minutes per write, and 100000 s (about 27.8 hours) per
        // read.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.MINUTES)
                .readTimeout(100000, TimeUnit.SECONDS)
                .build();

        // The base URL comes from the BaseURL property, and Retrofit's baseUrl throws if that is
        // null or not a valid HTTP URL.
        retrofit = retroBuilder
                .baseUrl(GetRootPath(context))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit;
    }

    /**
     * Retrieve android API error
     *
     * @param response~  response as JSON
     * @param mContext__ current activity
     * @return ERORR as String
     */

    public static String getErrorMsgFromResp(Response<?> response, Context mContext) {

        // Stays empty when parsing the error or reading its message hits a null.
        String error = "";
        try {
            APIError apiError = ErrorUtils.parseError(response, mContext);

            error = apiError.message();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return error;
    }

    /**
     * GetAPI complete URL
     *
     * @param ctx
     * @return main api url
     */
    public static String GetRootPath(Context ctx) {
        // Null when the key is absent or the properties failed to load, and the same holds for the
        // three getters below.
        return SystemProperties.getInstance(ctx).getProperty(SystemProperties.BASE_URL);
    }

    /**
     * Get live URL
     *
     * @param ctx
     * @return live url
     */
    public static String getLiveURL(Context ctx) {
        return SystemProperties.getInstance(ctx).getProperty(SystemProperties.LIVE_URL);
    }

    /**
     * Get OSM URL
     *
     * @param ctx
     * @return osm url
     */
    public static String getOsmURL(Context ctx) {
        return SystemProperties.getInstance(ctx).getProperty(SystemProperties.OSM_URL);
    }

    /**
     * Retrieve APP Id (Static )
     *
     * @param ctx
     * @return app id
     */
    public static String GetAPPID(Context ctx) {
        return SystemProperties.getInstance(ctx).getProperty(SystemProperties.APP_ID);
    }


    /**
     * Time difference between server date and current date
     *
     * @param serverDate~ sever date
     * @return time difference
     */

    public static long CheckForecastDateDiffirence(String serverDate,int alerttype) {
        // Stays null when a type 1 date has no 'T', so parsing below throws NullPointerException
        // and 0 is returned.
        SimpleDateFormat df = null;

        if (alerttype == 1) {

            // Type 1 dates look like yyyy-MM-ddTHH:mm:ss+offset. The part before 'T' and the time
            // before '+' are rejoined with a space, and the offset is dropped, so the time is read
            // in the device's zone.
            String[] forecastarray = serverDate.split("T");
            if (forecastarray.length > 1) {
                Log.v(TAG, "date:-" + forecastarray[0] + forecastarray[1]);
                String[] timestamp = forecastarray[1].split("\\+");
                Log.v(TAG, timestamp[0] + timestamp[1]);
                serverDate = forecastarray[0] + " " + timestamp[0];
                Log.v(TAG, serverDate);
                df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }
        } else if (alerttype == 2) {
           {

                // Type 2 dates are already in the dd/MM/yyyy HH:mm:ss pattern and are parsed as
                // given.
                df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            }
        } else {
            {
                System.out.println(TAG + serverDate);
                // Any other type is epoch milliseconds as text, formatted into the type 2 pattern
                // so it parses like the others.
                Date dateserver = new Date(Long.valueOf(serverDate));
                df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                serverDate = df.format(dateserver);
                System.out.println(TAG + serverDate);
            }
        }


        long diffSeconds = 0;

        try {
            Date dateCurrent;

            // Formatting now and parsing it back puts it through the same pattern, which drops
            // milliseconds so both sides compare at whole-second precision.
            dateCurrent = df.parse(df.format(new Date()));
            Date dateServer = df.parse(serverDate);

            // Positive when the server time is ahead of now: a server time 90 s later gives a diff
            // of 90000 ms and so 90.
            long diff = dateServer.getTime() - dateCurrent.getTime();
            diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Returns 0 after a parse failure or null pointer as well as when the two times are equal.
        return diffSeconds;
    }



    /**
     * loading the images from server to Imageviews
     *
     * @param  imageURL, imageView,mDisplayImage
     *
     */
    public static void loadingProfileImage(String imageURL,ImageView imageView,ImageSize mDisplayImage) {
        // A null URL shows the bundled logo. Otherwise the loader fetches the image and sizes it
        // to mDisplayImage asynchronously.
        if (imageURL == null) {
            imageView.setImageResource(R.drawable.sagarvani_logo);
        } else {
            imageLoader.displayImage(imageURL, imageView, mDisplayImage);

        }
    }

    /**
     * Typeface codes map as follows: 1 and 4 load RegencieLight, 2 loads Calibri and 3 loads
     * calibrib. Any other code leaves font null, which TextView treats as the default typeface.
     * All four assets are read from disk on every call.
     */
    public static void setFont(View view,int s) {
        Typeface Light= Typeface.createFromAsset(view.getContext().getAssets(), "fonts/RegencieLight.ttf");
        Typeface Bold=Typeface.createFromAsset(view.getContext().getAssets(), "fonts/RegencieLight.ttf");
        Typeface Normal= Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Calibri.ttf");
        Typeface BoldBold= Typeface.createFromAsset(view.getContext().getAssets(), "fonts/calibrib.ttf");

        Typeface font=null;

        switch (s) {
            //Regular Text
            case 1:
                font=Light;
                break;
            case 2:
                font=Normal;
                break;
            case 3:
                font=BoldBold;
                break;
            case 4:
                font=Bold;
                break;
        }

        // Views that are not TextViews or their subclasses are left unchanged.
        if (view instanceof TextView) ((TextView) view).setTypeface(font);
        else if (view instanceof Button) ((Button) view).setTypeface(font);
        else if (view instanceof CheckBox) ((CheckBox) view).setTypeface(font);
        else if (view instanceof RadioButton) ((RadioButton) view).setTypeface(font);

    }


    /**
     * This function retrieves the e-mail address of the user's accounts
     */
    public static String getEmailAddress(Context mContext) {


        // Any email-shaped account name matches, whatever its provider.
        Pattern gmailPattern = Patterns.EMAIL_ADDRESS;

        String gmail = null;
        AccountManager accountManager = AccountManager.get(mContext);
        // getAccounts lists only the accounts this app may see, so the result can be null even
        // when the device has accounts.
        Account[] accounts = accountManager.getAccounts();

        for (Account account : accounts) {
            // Later matches overwrite earlier ones, so the last matching account name is returned,
            // or null when none match.
            if (gmailPattern.matcher(account.name).matches()) {
                gmail = account.name;
            }
            Log.v(TAG, "gmail" + gmail);
        }
        return gmail;
    }

    public static String getUsername(String email) {
        String username = null;
        try {
            String[] arr = email.split("@");
            if (arr.length > 0)
                if (arr[0] != null)
                    username = arr[0];
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return username;
    }

    /**
     * This retrieves the timestamp
     */
    public static long getTimeStamp() {
        long currenttime = System.currentTimeMillis();
        return currenttime;
    }

    /**
     * This retrieves the mobile number
     */
    public static String getPhoneNumber(Context mContext) {
        // getLine1Number may return null or an empty string when the number is not stored on the
        // SIM.
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        System.out.println("mobile #" + tm.getLine1Number());
        String myPhoneNumber = tm.getLine1Number();
        return myPhoneNumber;

    }

    public static List<String> getSectorInfo() {
        // Reads this fixed path rather than BasePath, and returns null when the file is missing or
        // its JSON cannot be parsed.
        File yourFile = new File("/mnt/sdcard/.welbelix_conf/sector.json");
        FileInputStream stream = null;
        String jString = null;
        JSONObject jsonObject;
        List<String> listOfStrings = null;
        if (yourFile.exists())

        {
            try {
                stream = new FileInputStream(yourFile);
                FileChannel fc = stream.getChannel();
                // The whole file is memory-mapped read-only and decoded with the platform default
                // charset in one step.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                jString = Charset.defaultCharset().decode(bb).toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (stream != null) stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                jsonObject = new JSONObject(jString);
                Iterator<String> sector_list = jsonObject.keys();
                // A capacity of 4 is only the starting size, and the list grows to hold every key.
                listOfStrings = new ArrayList<String>(4);

                // Only the top-level keys are collected, in the order the JSONObject iterator
                // yields them.
                while(sector_list.hasNext()){
                    listOfStrings.add(sector_list.next());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listOfStrings;
    }
    public static String getCurrentDate(){
        // Produces day, short month name in the default locale, four-digit year and 24-hour time
        // with no separators, so the month text depends on the locale.
        DateFormat dateFormat = new SimpleDateFormat("ddMMMyyyyHHmmss");
        Date date = new Date();
        System.out.println(dateFormat.format(date));
        String strDate=dateFormat.format(date);
        return strDate;
    }

    public static String getLocationName(Context context,double latitude, double longitude){
        String cityName= null;
        Geocoder gcd = new Geocoder(context, Locale.getDefault());
            List<Address> addresses;
            try {
                Log.d(TAG, "latitude  " + latitude);
                Log.d(TAG, "longitude  " + longitude);

                // Asks for at most one address. getFromLocation does blocking I/O, so callers
                // belong off the main thread.
                addresses = gcd.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    Log.d(TAG, "address" + addresses.toString());

                    if (addresses != null && addresses.size() > 0 ){
                        // Only the first address's locality is returned. The result is null when
                        // that address has none, when no address is found, or when the lookup
                        // throws.
                        cityName = addresses.get(0).getLocality();
                    }else{
                        cityName = "";
                    }
                    String state="";
                    if (addresses != null && addresses.size() > 0 ){
                        state = addresses.get(0).getAdminArea(); 
                    }

                    String country="";
                    if (addresses != null && addresses.size() > 0 ){
                        country = addresses.get(0).getCountryName();
                    }

                    }
                

            } catch (IOException e) {
                e.printStackTrace();
            }
        return cityName;
    }

    public static Latlon getLocationDetails(Context context, double latitude, double longitude) {
        Latlon locationDetails=null;
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses;
            try {
                Log.d(TAG, "latitude  " + latitude);
                Log.d(TAG, "longitude  " + longitude);
                // A value of exactly 0.0 for either coordinate is treated as no fix, and null is
                // returned without a lookup.
                if (latitude != 0.0 && longitude != 0.0) {
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    // Created before the address check, so a location with no address still gives
                    // an empty Latlon rather than null.
                    locationDetails = new Latlon();
                    // the geocoder may find no address, e.g. at sea
                    if (addresses != null && addresses.size() > 0) {
                        // Each field is copied only when the geocoder supplied it, and the rest
                        // are left unset.
                        if (addresses.get(0).getLocality() != null) {
                            locationDetails.setName(addresses.get(0).getLocality());
                        }


                        if (addresses.get(0).getAdminArea()!= null) {
                            locationDetails.setState(addresses.get(0).getAdminArea());
                        }
                        if (addresses.get(0).getCountryName() != null) {
                            locationDetails.setCountry(addresses.get(0).getCountryName());
                        }
                        if (addresses.get(0).getSubLocality() != null) {
                            // The sub-locality is stored as the mandal.
                            locationDetails.setMandal(addresses.get(0).getSubLocality());
                        }
                    }

                    Log.d(TAG, "state name  " + locationDetails.getState());
                    Log.d(TAG, "city name  " + locationDetails.getName());
                    Log.d(TAG, "sub locality  " + locationDetails.getMandal());

                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);

                        String cityName = address.getLocality();
                    }
                }

            } catch (IOException e) {
                // An I/O error from the geocoder happens before locationDetails is created, so
                // null is returned.
                e.printStackTrace();
            }
        return locationDetails;
    }

    /**
     * Calendar handles month and year rollover, so adding 1 to a month's last day gives the next
     * month's first day. The time of day is kept.
     */
    public static Date addDays(Date date, int days)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days); //minus number would decrement the days
        return cal.getTime();
    }
}
