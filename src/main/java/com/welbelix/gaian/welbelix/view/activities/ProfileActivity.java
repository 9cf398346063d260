/*
 * Loads the profile for the mobile number kept in shared preferences as soon as the screen is
 * created. The response fills the visible fields and the hidden values id, userType, profileImage,
 * place, lat and lng. Save, once the email passes validation, sends the edited fields with those
 * hidden values. On errCode 0 it stores the new name and email back into preferences. Both
 * requests stop with a toast when offline and otherwise show the shared progress dialog until
 * their callback runs.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.Validation;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.TransparentProgressDialog;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The signed-in user's profile. It is read from ws/user/profile/{mobile}, edits are saved through
 * ws/user/update, and the mobile number is changed in ChangeMobileActivity.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ProfileActivity";
    private SharedPreferences sharedPreferences;
    private RestfulService restfulService;
    /**
     * Shared by both requests, and every callback path dismisses it.
     */
    private TransparentProgressDialog progressDialog;

    private ImageView img_profile;
    private TextView tv_mobile, tv_usertype;
    private EditText edt_name, edt_email, edt_dob, edt_gender;

    // Sent back unchanged with an update.
    private String id = "", userType = "", profileImage = "", place = "";
    /**
     * These stay 0 when the profile has no location object or lacks the key, and they are sent
     * back with place on update.
     */
    private double lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.screens_toolbar));
        setTitle("Profile");

        img_profile = (ImageView) findViewById(R.id.profile_image);
        tv_mobile = (TextView) findViewById(R.id.profile_mobile);
        tv_usertype = (TextView) findViewById(R.id.profile_usertype);
        edt_name = (EditText) findViewById(R.id.profile_name);
        edt_email = (EditText) findViewById(R.id.profile_email);
        edt_dob = (EditText) findViewById(R.id.profile_dob);
        edt_gender = (EditText) findViewById(R.id.profile_gender);
        // Both buttons route to onClick, which dispatches on the view id.
        findViewById(R.id.profile_save).setOnClickListener(this);
        findViewById(R.id.profile_change_mobile).setOnClickListener(this);

        progressDialog = new TransparentProgressDialog(this);
        // Its "mobile" key identifies the user for the profile request.
        sharedPreferences = getApplicationContext().getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        Retrofit retrofit = UtilDeclarartions.getRetrofit(this);
        restfulService = retrofit.create(RestfulService.class);

        // Shown until the profile arrives, then replaced by the response's number field.
        tv_mobile.setText(sharedPreferences.getString("mobile", ""));
        // getProfile is called only here, so the fields load once per creation of the activity,
        // not each time it comes back into view.
        getProfile();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.profile_save:
                // updateProfile runs only when Validation.isEmailAddress accepts the email field.
                // Otherwise nothing is sent.
                if (Validation.isEmailAddress(edt_email, false)) {
                    updateProfile();
                }
                break;
            case R.id.profile_change_mobile:
                startActivity(new Intent(getApplicationContext(), ChangeMobileActivity.class));
                break;
        }
    }

    private void getProfile() {
        // The offline check comes before the dialog is shown, so the early return leaves no dialog
        // open.
        if (!UtilDeclarartions.isOnline(this)) {
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog.show();
        Call<JsonObject> call = restfulService.profiledatagetting(UtilDeclarartions.GetAPPID(this),
                sharedPreferences.getString("mobile", ""));
        Log.d(TAG, "request" + call.request().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The dialog is dismissed before anything else, on success and error responses
                // alike.
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject jsonObject = response.body();
                    // errCode 0 marks success, and any other value shows the server's msg instead
                    // of filling the fields.
                    if (jsonObject.get("errCode").getAsInt() == 0) {
                        JsonObject data = jsonObject.getAsJsonObject("data");
                        // Kept in fields rather than views because updateProfile sends them back
                        // unchanged.
                        id = text(data, "id");
                        userType = text(data, "userType");
                        profileImage = text(data, "profileImage");
                        // The text helper turns a missing or null field into an empty string, so
                        // an absent field clears its view instead of leaving older text.
                        tv_mobile.setText(text(data, "number"));
                        tv_usertype.setText(userType);
                        edt_name.setText(text(data, "name"));
                        edt_email.setText(text(data, "email"));
                        edt_dob.setText(text(data, "dob"));
                        edt_gender.setText(text(data, "gender"));
                        // location is read only when it is a JSON object. Otherwise lat, lng and
                        // place keep their initial or earlier values.
                        if (data.has("location") && data.get("location").isJsonObject()) {
                            JsonObject location = data.getAsJsonObject("location");
                            // Each coordinate defaults on its own, so {"lat":12.5} gives lat 12.5
                            // and lng 0.
                            lat = location.has("lat") ? location.get("lat").getAsDouble() : 0;
                            lng = location.has("lng") ? location.get("lng").getAsDouble() : 0;
                            place = text(location, "name");
                        }
                        // Loaded with a 96 by 96 target size for the profile image view.
                        UtilDeclarartions.loadingProfileImage(profileImage, img_profile, new ImageSize(96, 96));
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Covers both non-2xx responses and successful responses with an empty body.
                    Toast.makeText(getApplicationContext(), UtilDeclarartions.getErrorMsgFromResp(response, ProfileActivity.this), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                // Retrofit reports network errors and failures in building or parsing the call
                // here. The detail goes only to the log.
                Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                Log.e(TAG, t.toString());
            }
        });
    }

    private void updateProfile() {
        if (!UtilDeclarartions.isOnline(this)) {
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog.show();
        // Captured as finals before the call, so the callback saves exactly the values that were
        // sent, even if the fields change meanwhile.
        final String name = edt_name.getText().toString();
        final String email = edt_email.getText().toString();
        // The number sent is the one on screen, which may be the profile's number field rather
        // than the preferences value. The arguments are positional and must follow
        // RestfulService.update's parameter order.
        Call<JsonObject> call = restfulService.update(UtilDeclarartions.GetAPPID(this), tv_mobile.getText().toString(),
                name, edt_dob.getText().toString(), edt_gender.getText().toString(), email, userType,
                lat, lng, place, id, profileImage);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject jsonObject = response.body();
                    if (jsonObject.get("errCode").getAsInt() == 0) {
                        // The drawer header reads these.
                        sharedPreferences.edit().putString("name", name).putString("email", email).commit();
                    }
                    // The server's msg is shown whether or not errCode is 0.
                    Toast.makeText(getApplicationContext(), jsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), UtilDeclarartions.getErrorMsgFromResp(response, ProfileActivity.this), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                Log.e(TAG, t.toString());
            }
        });
    }

    /**
     * The text of a profile field; "" when the field is absent or null.
     */
    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // getAsString also accepts numbers and booleans and returns their text, so 25 becomes
        // "25".
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
