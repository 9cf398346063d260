/*
 * Lets a signed-in user register as a volunteer by picking an assistance type and adding an
 * optional message, then posting both with the device location to the backend. onCreate reads the
 * profile, access token and mobile number from the "INCOISDATA" preferences, builds the Retrofit
 * service and takes a first location fix, and onResume refreshes that fix. The spinner listener
 * keeps spinnerItemAffliate in step with the chosen entry. When the toolbar save icon is tapped,
 * onClick checks the selection, the location and connectivity before callingVolenteerService sends
 * the request. A successful reply sets the "volunteer" preference flag and closes the screen.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.adapter.CustomSpinnerAdapter;
import com.welbelix.gaian.welbelix.controller.InternetStatus;
import com.welbelix.gaian.welbelix.controller.ProgressBarHandler;
import com.welbelix.gaian.welbelix.model.Registration;
import com.welbelix.gaian.welbelix.service.AppLocationService;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class VolunteerActivity extends AppCompatActivity implements View.OnClickListener,InternetStatus{

    public static String TAG=VolunteerActivity.class.getSimpleName();
    private AppLocationService locationService;
    private ImageView send,img_affliate_profile;
    private TextView title;
    private LinearLayout layout_affliate_icons;
    private Spinner spinnerAffliate;
    private EditText edtMessage;
    private String spinnerItemAffliate;

    SharedPreferences sharedPreferences;
    String access_token;


    //Declare Retrofit get_set and interface
    Retrofit retrofit;
    RestfulService restfulService;
    private TextView tvName,tvType;
    LatLng currentLocation = null;
    ProgressBarHandler progressBarHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affiliate);
        Toolbar toolbar =(Toolbar)findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Window window = getWindow();
        // This line is important. Clears FLAG_TRANSLUCENT_STATUS flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // This line is important.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(this.getResources().getColor(R.color.statusbarcolor));
        }

        sharedPreferences=getApplicationContext().getSharedPreferences("INCOISDATA",MODE_PRIVATE);
        send=(ImageView)toolbar.findViewById(R.id.img_pro_save);
        title=(TextView)toolbar.findViewById(R.id.toolbar_title);
        UtilDeclarartions.setFont(title, 1);
        title.setText(getResources().getString(R.string.volunteertitle));

        spinnerAffliate=(Spinner)findViewById(R.id.spinner_affiliate_type);
        layout_affliate_icons=(LinearLayout)findViewById(R.id.layout_affliate_icons);
        tvName=(TextView)findViewById(R.id.tv_affliate_user);
        tvType=(TextView)findViewById(R.id.tv_affliate_user_type);
        edtMessage=(EditText)findViewById(R.id.edtmessage);
        img_affliate_profile=(ImageView)findViewById(R.id.img_affliate_profile);

        // The profile picture is loaded only when a URL was stored; otherwise the image from the
        // layout stays in place.
        if(!sharedPreferences.getString("profile_url","").isEmpty()){
            ImageSize targetImage = new ImageSize(200, 200);

            UtilDeclarartions.loadingProfileImage(sharedPreferences.getString("profile_url",""),
                    img_affliate_profile,targetImage);
        }


        layout_affliate_icons.setVisibility(View.GONE);
        send.setOnClickListener(this);
        tvName.setText(sharedPreferences.getString("name",""));
        tvType.setText(sharedPreferences.getString("usertype",""));
        access_token=sharedPreferences.getString("accessToken","");
        sharedPreferences.getString("language","");

        retrofit= UtilDeclarartions.getRetrofit(getApplicationContext());
        restfulService=retrofit.create(RestfulService.class);

        progressBarHandler=new ProgressBarHandler(this);
        locationService=new AppLocationService(this);

        // The fix is requested before canGetLocation is read. When no fix is available,
        // currentLocation stays null and a later tap on save shows the settings alert instead of
        // sending.
        locationService.getLocation();
        if (locationService.canGetLocation()) { // which will return status of GPS
            Log.v(TAG, "LatLong" + locationService.getLatitude() + "/" + locationService.getLongitude());
            currentLocation = new LatLng(locationService.getLatitude(), locationService.getLongitude());
        }
        initCustomSpinnerBeVolenire();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                // Up starts a new HomeActivity rather than finishing, so this screen stays in the
                // back stack beneath it.
                Intent intent=new Intent(getApplicationContext(),HomeActivity.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_pro_save:
                // The first spinner entry is the assistance_type prompt, so having it selected
                // means the user has not chosen a real type yet. The comparison ignores case.
                if(spinnerItemAffliate.equalsIgnoreCase(getResources().getString(R.string.assistance_type))){
                    Toast.makeText(getApplicationContext(),"please select Assistance Type", Toast.LENGTH_LONG).show();
                }else if (currentLocation == null) {
                    locationService.showSettingsAlert();
                }else {
                    // Connectivity is checked only at tap time, because onNetworkConnectionChanged
                    // just logs.
                    if (UtilDeclarartions.isOnline(getApplicationContext())) {
                        callingVolenteerService(spinnerItemAffliate,edtMessage.getText().toString());
                    }else{
                        Toast.makeText(getApplicationContext(),"Network not available", Toast.LENGTH_LONG).show();
                    }
                }
            break;
        }

    }

    //Initailizing customitem spinner
    private void initCustomSpinnerBeVolenire() {
        // Position 0 is the prompt string that onClick treats as "nothing chosen", and the five
        // entries after it are the values sent as volenteerType. Moving the prompt away from
        // position 0 changes what onClick rejects.
        ArrayList<String> bevolenteer=new ArrayList<String>();
        bevolenteer.add(getResources().getString(R.string.assistance_type));
        bevolenteer.add(getResources().getString(R.string.medical));
        bevolenteer.add(getResources().getString(R.string.lodging));
        bevolenteer.add(getResources().getString(R.string.food));
        bevolenteer.add(getResources().getString(R.string.hamradio));
        bevolenteer.add(getResources().getString(R.string.others));

        CustomSpinnerAdapter customSpinnerAdapter=new CustomSpinnerAdapter(this,bevolenteer,1);
        spinnerAffliate.setAdapter(customSpinnerAdapter);
        spinnerAffliate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The display text itself is stored and later sent as the type, so the values the
                // server receives follow the localized string resources.
                spinnerItemAffliate=parent.getItemAtPosition(position).toString();
                Log.d(TAG,"bevolenteer"+spinnerItemAffliate);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    //Calling bevolenteer service
    private void callingVolenteerService(String volenteerType,String message){
        // The progress indicator is hidden in both onResponse and onFailure, so every outcome of
        // the call clears it.
        progressBarHandler.show();
            // currentLocation is read directly here; onClick calls this method only after
            // confirming it is non-null. The fixed role "volunteer" and the saved mobile number go
            // along with the token.
            Call<Registration> call=restfulService.bevolenteer(UtilDeclarartions.GetAPPID(this)
                    , access_token, "volunteer", sharedPreferences.getString("mobile",""),
                    volenteerType,message, currentLocation.latitude,currentLocation.longitude);
            // enqueue runs the request off the main thread, and Retrofit on Android delivers these
            // callbacks back on the main thread, so the Toasts and finish() are safe to call from
            // them.
            call.enqueue(new Callback<Registration>() {
                @Override
                public void onResponse(Call<Registration> call, Response<Registration> response) {

                    progressBarHandler.hide();
                    // A successful status with an empty body is treated as an error and falls
                    // through to getErrorMsgFromResp.
                    if (response.isSuccessful() && response.body() != null) {
                        Log.v(TAG, "body" + response.body());

                        // apply() writes the flag in the background; it records that registration
                        // succeeded under the key "volunteer".
                        sharedPreferences.edit().putBoolean("volunteer", true).apply();

                        Toast.makeText(VolunteerActivity.this, "Volunteer Registered Sucessfully",
                                Toast.LENGTH_LONG).show();
                        // Closing the activity returns the user to whatever screen is below it.
                        finish();
                    }else{
                        Toast.makeText(VolunteerActivity.this, UtilDeclarartions.getErrorMsgFromResp(response,VolunteerActivity.this), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<Registration> call, Throwable t) {
                    progressBarHandler.hide();
                    Toast.makeText(getApplicationContext(),"Unable to process request now, please try later",Toast.LENGTH_LONG).show();
                    Log.e(TAG, t.toString());
                }
            });
    }


    @Override
    public void onResume(){
        // onResume also runs right after onCreate, so the fix is read twice at launch. It reads
        // whatever the location service currently holds without requesting a new fix. If GPS is
        // unavailable, the settings alert reappears every time the screen comes back to the
        // foreground.
        if (locationService.canGetLocation()) { // which will return status of GPS
            Log.v(TAG,"LatLong"+locationService.getLatitude()+"/"+locationService.getLongitude());
            currentLocation=new LatLng(locationService.getLatitude(),locationService.getLongitude());
        } else {
            locationService.showSettingsAlert();
        }
        super.onResume();
        Log.v(TAG,"resume");
    }



    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Log.v(TAG,"Connected:-"+isConnected);
    }
}
