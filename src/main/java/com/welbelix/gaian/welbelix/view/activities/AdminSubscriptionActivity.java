/*
 * Builds the subscription menu: a details row and six alert rows, each opening another screen. The
 * six alert rows all go through startSubscription, which hands SubscriptionList a type code. On
 * creation it also asks the server for the user's subscription record. From that record it stores
 * the e-mail and fax into the shared preferences, normalising missing or blank values to "". The
 * progress handler and Retrofit service must exist before getSubscriptionModel runs, which is why
 * onCreate calls it last.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.InternetStatus;
import com.welbelix.gaian.welbelix.controller.ProgressBarHandler;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AdminSubscriptionActivity extends AppCompatActivity implements View.OnClickListener, InternetStatus {


    TextView toolbar_title;
    /**
     * Rows one to seven: details, PFZ, TUNA, OSF_FLC, OSF_HW, TEW, OSF_SS; onClick maps each
     * layout id to that target.
     */
    RelativeLayout rtProfile, rtpFZ, rtTuna, rtOSF,rtHWA,rtTusnami,rtStromSurge;
    ProgressBarHandler progressBarHandler;
    Retrofit retrofit;
    RestfulService restfulService;
    SharedPreferences sharedPreferences;
    TextView tv_mydetails,tv_pfz,tv_tuna,tv_osf,tv_hwa,tv_ss,tv_tsunami;
    private String TAG = "ASnActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adminsubscription);
        // The same "INCOISDATA" file AddFamilyActivity reads; this screen writes the "email" and
        // "fax" keys into it.
        sharedPreferences = getApplicationContext()
                .getSharedPreferences("INCOISDATA", MODE_PRIVATE);
        progressBarHandler = new ProgressBarHandler(this);
        retrofit = UtilDeclarartions.getRetrofit(this);
        restfulService = retrofit.create(RestfulService.class);
        getSupportActionBar();
        Toolbar bar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(bar);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        /** To Change the Font Styles**/
        UtilDeclarartions.setFont(toolbar_title,1);
        String stToolbarTitle = "Subscription";
        toolbar_title.setText(stToolbarTitle);
        // Shows the Up arrow; its tap arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // finally change the color
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(getResources().getColor(R.color.statusbarcolor));
        }

        rtProfile = (RelativeLayout) findViewById(R.id.rtlayoutone);
        rtpFZ = (RelativeLayout) findViewById(R.id.rtlayoutone2);
        rtTuna = (RelativeLayout) findViewById(R.id.rtlayoutone3);
        rtOSF = (RelativeLayout) findViewById(R.id.rtlayoutone4);
        rtHWA = (RelativeLayout) findViewById(R.id.rtlayoutone5);
        rtTusnami = (RelativeLayout) findViewById(R.id.rtlayoutone6);
        rtStromSurge = (RelativeLayout) findViewById(R.id.rtlayoutone7);

        rtProfile.setOnClickListener(this);
        rtpFZ.setOnClickListener(this);
        rtTuna.setOnClickListener(this);
        rtOSF.setOnClickListener(this);
        rtHWA.setOnClickListener(this);
        rtTusnami.setOnClickListener(this);
        rtStromSurge.setOnClickListener(this);

        // setFontforTV must run before any use of the row labels, because it is where they are
        // bound; the fetch goes last, after its dependencies are created.
        setFontforTV();
        getSubscriptionModel();
    }

    private void setFontforTV() {

        tv_mydetails = (TextView) findViewById(R.id.tvmydetails);
        tv_pfz = (TextView) findViewById(R.id.tvpfz);
        tv_tuna = (TextView) findViewById(R.id.tvtuna);
        tv_osf = (TextView) findViewById(R.id.tv_osf);
        tv_hwa = (TextView) findViewById(R.id.tv_hwa);
        tv_ss = (TextView) findViewById(R.id.tv_ss);
        tv_tsunami = (TextView) findViewById(R.id.tv_tsunami);

        UtilDeclarartions.setFont(tv_mydetails, 2);
        UtilDeclarartions.setFont(tv_pfz, 2);
        UtilDeclarartions.setFont(tv_tuna, 2);
        UtilDeclarartions.setFont(tv_osf, 2);
        UtilDeclarartions.setFont(tv_hwa, 2);
        UtilDeclarartions.setFont(tv_ss, 2);
        UtilDeclarartions.setFont(tv_tsunami, 2);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up starts HomeActivity without finishing this one.
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                return true;
        }

        // Any item other than Up falls back to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first row opens the details screen directly; every other row passes a type code
            // instead.
            case R.id.rtlayoutone:
                Log.v(TAG,"MyDetailsActivity");
                Intent intent = new Intent(getApplicationContext(), MyDetailsActivity.class);
                startActivity(intent);
                break;
            case R.id.rtlayoutone2:
                startSubscription("PFZ");
                break;

            case R.id.rtlayoutone3:
                startSubscription("TUNA");
                break;

            case R.id.rtlayoutone4:
                startSubscription("OSF_FLC");
                break;

            case R.id.rtlayoutone5:
                startSubscription("OSF_HW");
                break;

            case R.id.rtlayoutone6:
                startSubscription("TEW");
                break;

            case R.id.rtlayoutone7:
                startSubscription("OSF_SS");
                break;

        }
    }

    private void startSubscription(String type) {

        // SubscriptionList receives the code under the "type" extra, for example "TUNA" for the
        // third row.
        Intent subscriptionIntent = new Intent(getApplicationContext(), SubscriptionList.class);
        subscriptionIntent.putExtra("type", type);
        startActivity(subscriptionIntent);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only logs the change; the subscription data is not refetched when the connection
        // returns.
        Log.v(TAG, "Connected:-" + isConnected);
    }

    /************************************* Subscription*****************************************/
    private void getSubscriptionModel() {
        // This try covers only building and enqueueing the call; onResponse and onFailure run
        // later, outside it.
        try {
            if (UtilDeclarartions.isOnline(AdminSubscriptionActivity.this)) {
                progressBarHandler.show();

                // Sends the app id and the stored mobile ("" if never saved).
                Call<JsonObject> call = restfulService.getSubscription(UtilDeclarartions.GetAPPID(AdminSubscriptionActivity.this),
                        sharedPreferences.getString("mobile", ""));
                Log.d(TAG, "request subscription" + call.request().toString());

                call.enqueue(new retrofit2.Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Hidden before any parsing, so every response clears the indicator.
                        progressBarHandler.hide();
                        Log.d(TAG, "response,,,,," + response.body());
                        // Unlike the add-family flow, the status code is not checked. Retrofit
                        // leaves the body null for non-2xx replies, so those end here silently,
                        // with no message.
                        if (response.body() != null) {
                            JsonObject jsonObject = response.body();
                            Log.v(TAG, "jsonObject" + jsonObject);
                            int errorCode = jsonObject.get("errCode").getAsInt();
                            Log.v(TAG, "errorCode" + errorCode);
                            // A nonzero errCode leaves the stored e-mail and fax unchanged.
                            if (errorCode == 0) {
                                JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                                // Only the first element of "data" is read.
                                JsonObject jsonobj = jsonArray.get(0).getAsJsonObject();
                                Log.d(TAG, "jsonobj..........."+jsonobj.toString());

                                // A missing key and a JSON null both become Java null, which
                                // avoids calling getAsString on JsonNull, which throws.
                                String userEmail = jsonobj.get("email") == null || jsonobj.get("email").isJsonNull() ? null : jsonobj.get("email").getAsString();
                                String fax = jsonobj.get("fax") == null || jsonobj.get("fax").isJsonNull() ? null : jsonobj.get("fax").getAsString();

                                Log.d("PRINT",userEmail+" "+fax);

                                if(userEmail != null && userEmail.trim().length() != 0 && !userEmail.equalsIgnoreCase("-")){
                                    Log.d(TAG, "email"+userEmail);
                                    sharedPreferences.edit().putString("email", userEmail).commit();
                                }else{
                                    Log.d(TAG, "email"+userEmail);
                                    sharedPreferences.edit().putString("email", "").commit();
                                }

                                // Only null or blank fax values are cleared; unlike the e-mail, a
                                // "-" fax is stored unchanged.
                                if(fax != null && fax.trim().length() != 0){
                                    sharedPreferences.edit().putString("fax", fax).commit();
                                }else{
                                    sharedPreferences.edit().putString("fax", "").commit();
                                }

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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
