/*
 * Shows and edits the signed-in user's contact details kept in the "INCOISDATA" shared
 * preferences. onCreate copies the stored mobile, email, fax and language values into fields and
 * views. onClick then swaps read-only labels for edit fields, opens the language dialog, or on
 * submit writes a changed email or fax back to the same preferences. The language dialog stores
 * the chosen entry of the languages array under "sublan", and onCreate prefers that key over
 * "language" on the next visit. sendingSubscription posts the on-screen values through Retrofit
 * and shows the server's message in a toast.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.InternetStatus;
import com.welbelix.gaian.welbelix.controller.ProgressBarHandler;
import com.welbelix.gaian.welbelix.controller.Validation;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MyDetailsActivity extends AppCompatActivity implements View.OnClickListener,InternetStatus {
    private Button btnSubmit;
    /**
     * Loaded from R.array.languages; the dialog uses a radio button's child index as the index
     * into this array, so the two orders must match.
     */
    String[] languages_array;
    private TextView tvTitle,tvSignOut;
    Dialog language_dialog;
    private TextView tvEmails,tvphoneNumber,tvFax,tvLanguage;
    EditText edtMobile,edtemail,edtFAX;
    private String username;
    private boolean validationEmail;
    SharedPreferences sharedPreferences;
    public static String  TAG ="MyDetailsActivity";
    /**
     * userEmail and fax are the baselines that submit compares against to decide whether a value
     * changed; both stay null while their preference key is absent.
     */
    String access_token,userEmail,usermobile,fax;
    /**
     * Language chosen through the dialog and stored as "sublan"; it is empty until a language has
     * been picked there.
     */
    private String  subsclanguage;
    Retrofit retrofit;
    RestfulService restfulService;
    RelativeLayout languages;
    ProgressBarHandler progressBarHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        progressBarHandler = new ProgressBarHandler(this);
        getSupportActionBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        UtilDeclarartions.setFont(tvTitle,1);
        tvTitle.setText("My Details");
        tvSignOut = (TextView) toolbar.findViewById(R.id.tvsignout);
        tvSignOut.setVisibility(View.GONE);
        // The toolbar must be installed as the action bar before the home-up arrow is enabled, so
        // that arrow belongs to this toolbar and its clicks reach onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Window window = getWindow();
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
        // window paint its own status bar colour; setStatusBarColor exists only from API 21, hence
        // the version guard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(getResources().getColor(R.color.statusbarcolor));
        }
        tvphoneNumber = (TextView)findViewById(R.id.tvmyphonenumber);
        tvEmails = (TextView)findViewById(R.id.tvmyemail1);
        tvLanguage = (TextView)findViewById(R.id.tvlanguage);
        tvFax = (TextView)findViewById(R.id.tvfax);
        edtMobile = (EditText)findViewById(R.id.edtmobile);
        edtemail = (EditText)findViewById(R.id.edtmail);
        edtFAX = (EditText)findViewById(R.id.edtfax);

        btnSubmit = (Button)findViewById(R.id.btnsubmitdetails);
        languages = (RelativeLayout)findViewById(R.id.rtmylayout5) ;
        // The same preferences file that OTPVerification writes "mobile" and "otp_mobile" into.
        sharedPreferences = getApplicationContext().getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        username = sharedPreferences.getString("name", "");
        Log.d(TAG, "name" + username);
        access_token = sharedPreferences.getString("accessToken","");
        usermobile = sharedPreferences.getString("mobile","");
        subsclanguage = sharedPreferences.getString("sublan","");
        retrofit = UtilDeclarartions.getRetrofit(this);
        restfulService = retrofit.create(RestfulService.class);
        // A language picked in the dialog wins; otherwise the general "language" value is shown,
        // or an empty label when neither key exists.
        if(!subsclanguage.isEmpty()){
            tvLanguage.setText(subsclanguage);}
        else
        {
            tvLanguage.setText(sharedPreferences.getString("language", ""));
        }
        tvphoneNumber.setText(usermobile);
        tvSignOut.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvphoneNumber.setOnClickListener(this);
        tvEmails.setOnClickListener(this);
        tvFax.setOnClickListener(this);
        languages.setOnClickListener(this);
        languages_array = getResources().getStringArray(R.array.languages);
        // contains() keeps userEmail null when no email was ever saved, so on submit any valid
        // non-empty email counts as a change.
        if (sharedPreferences.contains("email")) {
            userEmail = sharedPreferences.getString("email", "");
            edtemail.setText(userEmail);
        }
        if (sharedPreferences.contains("fax")) {
            fax = sharedPreferences.getString("fax", "");
            edtFAX.setText(fax);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        int id = item.getItemId();
        switch (id){

            // The toolbar's up arrow just finishes this screen and returns to whatever is below it
            // on the back stack.
            case android.R.id.home:
                Log.v(TAG, "finish");
                finish();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping a label hides it and shows the matching edit field in its place; nothing in
            // this class switches the label back.
            case R.id.tvmyemail1:{
                tvEmails.setVisibility(View.GONE);
                edtemail.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.tvfax:{
                tvFax.setVisibility(View.GONE);
                edtFAX.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.rtmylayout5:{
                displayLanguagesDailog();
                break;
            }
            case R.id.btnsubmitdetails:{
                // update decides only whether the success toast appears; each branch commits its
                // own preference write.
                boolean update = false;
                // A blank email shows an error, but the fax handling below still runs, because it
                // is a separate if rather than an else branch.
                if(edtemail.getText().toString().trim().equals("")){
                    edtemail.setError("please enter valid email");
                }
               else if(!(edtemail.getText().toString().trim().length()==0) && !edtemail.getText().toString().equals(userEmail))
                {
                    validationEmail = Validation.isEmailAddress(edtemail,true);
                    if(validationEmail){
                        Log.v(TAG,"useremail"+userEmail);
                        userEmail =  edtemail.getText().toString();
                        // commit() writes synchronously, so the new value is on disk before the
                        // toast shows.
                        sharedPreferences.edit().putString("email", userEmail).commit();
                        update = true;
                    }else
                    {
                        edtemail.setError("please enter valid email");
                    }
                }if(edtFAX.getText().toString().trim().equals("") ){
                    // Clearing the fax stores an empty string but leaves update false and the fax
                    // field untouched, so no toast appears.
                    sharedPreferences.edit().putString("fax", "").commit();
                }
                else if(!(edtFAX.getText().toString().trim().length()==0) && !edtFAX.getText().toString().equals(fax))
                {
                    fax =  edtFAX.getText().toString();
                    sharedPreferences.edit().putString("fax", fax).commit();
                    update = true;
                }
                if(update){
                    Toast.makeText(getApplicationContext(),"Updated sucessfully",Toast.LENGTH_SHORT).show();
                }
             break;
            }
        }
    }



    /**
     * Sends the app id, a fixed user label, the given type, and the mobile, email, fax and
     * language currently on screen; both callbacks hide the progress bar, so it always ends
     * hidden.
     */
    public void sendingSubscription(String  type){
        progressBarHandler.show();
        Call<JsonObject> call = restfulService.addSubscription(UtilDeclarartions.GetAPPID(this),"sampleuser",type, edtMobile.getText().toString(),edtemail.getText().toString(),edtFAX.getText().toString(),tvLanguage.getText().toString());
        // request() builds the HTTP request for logging without sending it; enqueue below does the
        // actual send.
        Log.d(TAG,"request sending subscription"+call.request().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressBarHandler.hide();
                Log.d(TAG,"response,,,,,"+String.valueOf(response.body()));
                // A null body, which Retrofit returns for non-2xx replies, ends here with only the
                // log line.
                if(response.body() !=null){
                    JsonObject jsonObject = response.body();
                    Log.v(TAG,"jsonObject"+jsonObject);
                    // The body is expected to hold a numeric "errCode"; only 0 leads to the "msg"
                    // toast, and any other code is only logged.
                    int errorCode = jsonObject.get("errCode").getAsInt();
                    Log.v(TAG,"errorCode"+errorCode);
                    if(errorCode ==0){

                        String msg = jsonObject.get("msg").getAsString();
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }

                }}
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressBarHandler.hide();
                Toast.makeText(getApplicationContext(),"Unable to process request now, please try later",Toast.LENGTH_LONG).show();
                Log.e(TAG,t.toString());
            }
        });
    }
    //language display dialog funtionalities...

    public void displayLanguagesDailog(){

        // Each call builds a new dialog and stores it in the field that the submit listener reads
        // to dismiss it and find the checked button.
        language_dialog = new Dialog(this);
        // requestWindowFeature must run before setContentView, or Android throws; the transparent
        // background lets the layout's own shape show.
        language_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        language_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        language_dialog.setContentView(R.layout.dialog_languages);
        language_dialog.show();
        // Views are looked up after setContentView and show(), once the dialog's layout exists.
        final RadioGroup lang_group =(RadioGroup)language_dialog.findViewById(R.id.languages_group);
        TextView tv_submit = (TextView)language_dialog.findViewById(R.id.tv_lang_submit);
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getCheckedRadioButtonId returns -1 when no button is checked, which leads to the
                // "Please select" toast instead.
                int selectedId =lang_group.getCheckedRadioButtonId();
                if(!(selectedId==-1)) {
                    final RadioButton lang_button = (RadioButton) language_dialog.findViewById(selectedId);
                    Log.v(TAG,"radio ID"+lang_button.getId());
                    // The index counts every child of the group, so the radio buttons must be its
                    // only children; for example, the third button gives idx 2 and so
                    // languages_array[2].
                    int idx = lang_group.indexOfChild(lang_button);
                    language_dialog.dismiss();
                    Log.v(TAG,"radio index"+idx);
                    sharedPreferences.edit().putString("sublan", languages_array[idx]).commit(); //save the changed language in shared preferences
                    String languageToLoad = languages_array[idx];
                    // Locale.setDefault changes the default locale for the whole process, which
                    // affects any later formatting that relies on the default.
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    tvLanguage.setText(languageToLoad);
                    Toast.makeText(getApplicationContext(),"language updated sucessfullty",Toast.LENGTH_LONG).show();
                    language_dialog.dismiss();
                }else {
                    Toast.makeText(MyDetailsActivity.this, "Please select the language", Toast.LENGTH_SHORT).show();
                }}
        });


    }

    /**
     * Connectivity changes are only logged; this screen does not react to them.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Log.v(TAG,"Connected:-" + isConnected);
    }
}
