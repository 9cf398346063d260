/*
 * Shows a form for adding a family member by name, mobile number and relation, and sends it to the
 * server for the user whose mobile is stored in preferences. onCreate binds the views, sets their
 * fonts, and builds the progress dialog, preferences and Retrofit service that addFamilymember
 * needs later, then reads the device location once. The submit tap runs addFamilymember, which
 * checks the number and the network before calling the service asynchronously. The callback shows
 * the server's message and closes the screen only when the server reports success.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.Validation;
import com.welbelix.gaian.welbelix.service.AppLocationService;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.TransparentProgressDialog;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AddFamilyActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = "AddFamilyActivity";
    private EditText edt_family_name, edt_family_mobile, edt_family_relation;
    private Button btn_cancel;
    private ImageView btn_submit, iv_add_family_toolbar, iv_proback;
    private Retrofit retrofit;
    private TransparentProgressDialog progressBarHandler;
    private RestfulService restfulService;
    private SharedPreferences sharedPreferences;
    /**
     * Assigned only when AppLocationService reports it can get a location; otherwise both stay
     * null.
     */
    private Double latitude, longitude;
    private AppLocationService gps;
    private TextView tv_toolbar_add_family_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_family);
          edt_family_name = (EditText)findViewById(R.id.edt_add_family_name);
          edt_family_mobile = (EditText)findViewById(R.id.edt_add_family_mobile_family);
          edt_family_relation = (EditText)findViewById(R.id.edt_add_family_relation);
          btn_submit = (ImageView) findViewById(R.id.iv_submit_add_family);
          btn_cancel = (Button) findViewById(R.id.btn_add_family_cancel);
          tv_toolbar_add_family_title = (TextView) findViewById(R.id.tv_toolbar_add_family_title);
          iv_proback = (ImageView) findViewById(R.id.iv_proback);

        // All seven views route taps to onClick, but only submit, cancel and the back arrow have
        // cases there; taps on the edit fields or the title do nothing.
        edt_family_name.setOnClickListener(this);
        edt_family_mobile.setOnClickListener(this);
        edt_family_relation.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        tv_toolbar_add_family_title.setOnClickListener(this);
        iv_proback.setOnClickListener(this);

        UtilDeclarartions.setFont(btn_submit, 2);
        UtilDeclarartions.setFont(btn_cancel, 2);
        UtilDeclarartions.setFont(edt_family_name, 2);
        UtilDeclarartions.setFont(edt_family_mobile, 2);
        UtilDeclarartions.setFont(edt_family_relation, 2);

        UtilDeclarartions.setFont(tv_toolbar_add_family_title, 1);

        progressBarHandler = new TransparentProgressDialog(this);
        // The same preferences file AdminSubscriptionActivity uses; the sender's own mobile number
        // is read from its "mobile" key.
        sharedPreferences = getApplicationContext().getSharedPreferences(
                "INCOISDATA", MODE_PRIVATE);

        retrofit = UtilDeclarartions.getRetrofit(this);

        restfulService = retrofit.create(RestfulService.class);

        gps = new AppLocationService(this);

        // The location is read only here, once per creation. If it is unavailable, the settings
        // alert is shown and the coordinates stay null; an exception while reading is swallowed,
        // leaving whatever was assigned before it.
        if (gps.canGetLocation()) {

            // Getting Coordinates
            try {
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();

                Log.d(TAG, "latitude  " + latitude);
                Log.d(TAG, "longitude  " + longitude);

            } catch (Exception e) {
                e.getMessage();
            }

        } else {

            // Can't get coordinates So show the error dialogue
            gps.showSettingsAlert();
            Log.d(TAG, "Your Location not found");

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_submit_add_family:
                addFamilymember();

                break;
            case R.id.btn_add_family_cancel:
                finish();
                break;
            case R.id.iv_proback:
                finish();
                break;
        }
    }

    private void addFamilymember() {

        // When the number fails validation nothing else happens here: no request is sent and no
        // dialog is shown.
        if (Validation.isPhoneNumber(edt_family_mobile, true)) {

            if (UtilDeclarartions.isOnline(AddFamilyActivity.this)) {
                progressBarHandler.show();
                // Arguments in order: the app id, the user's stored mobile ("" if never saved),
                // then the family member's mobile, name and relation exactly as typed; the name
                // and relation are not checked first.
                Call<JsonObject> call = restfulService.addFamilymember(UtilDeclarartions.GetAPPID(AddFamilyActivity.this),
                        sharedPreferences.getString("mobile", ""),edt_family_mobile.getText().toString(),
                        edt_family_name.getText().toString(),edt_family_relation.getText().toString());

                call.enqueue(new retrofit2.Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Dismissed first on every response, so the dialog never stays up whatever
                        // the outcome.
                        progressBarHandler.dismiss();
                            Log.v(TAG, "sfgsdf" + response.code());
                            // Only an HTTP 200 with a parsed body is read. The server's msg is
                            // shown for any errCode, and only errCode 0 closes the screen, so on a
                            // nonzero code the form stays open to correct and resubmit.
                            if (response.code() == 200 && response.body() != null) {
                                JsonObject jsonObject = response.body();

                                Log.v(TAG, "Error code" + jsonObject.get("errCode").getAsInt());
                                Toast.makeText(getApplicationContext(), jsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                                if (jsonObject.get("errCode").getAsInt() == 0) {
                                    finish();
                                }

                            } else {
                                // Any other status, or a 200 with no body, shows the text the
                                // helper builds from the response.
                                Toast.makeText(getApplicationContext(),UtilDeclarartions.getErrorMsgFromResp(response, AddFamilyActivity.this),Toast.LENGTH_LONG).show();
                            }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Reached when no HTTP response arrives at all, so only a generic retry
                        // message can be shown.
                        progressBarHandler.dismiss();
                            Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                            Log.e(TAG, t.toString());
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
            }
        }

    }


}
