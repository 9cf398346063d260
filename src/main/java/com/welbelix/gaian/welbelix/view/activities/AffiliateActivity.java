/*
 * Registers the signed-in user as an affiliate in two network steps. On creation it reads profile
 * data and the access token from the "INCOISDATA" preferences, tries to get a location fix, and
 * fills the type spinner from the server. The user picks a type and attaches one image, from the
 * camera or the gallery, once the camera permission is granted; the chosen file is held in
 * affliateFile. Save uploads that file. Only after a successful upload is its message passed on as
 * the document URL to the affiliate registration call, which also needs currentLocation; a
 * successful registration closes the screen.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.adapter.CustomSpinnerAdapter;
import com.welbelix.gaian.welbelix.controller.InternetStatus;
import com.welbelix.gaian.welbelix.controller.ProgressBarHandler;
import com.welbelix.gaian.welbelix.model.Registration;
import com.welbelix.gaian.welbelix.service.AppLocationService;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Also an InternetStatus listener, though onNetworkConnectionChanged only logs the new state.
 */
public class AffiliateActivity extends AppCompatActivity implements  View.OnClickListener,InternetStatus{
    public static String TAG= "AffiliateActivity";

    private LinearLayout layout_affliate_profile;
    private TextView tvName,tvType,title;


    private ImageView img_affliate_profile,send, iv_delete;
    private Spinner spinnerAffliate;


    /**
     * Text of the spinner's current row, set by onItemSelected. While no real type is chosen it
     * equals the placeholder string R.string.affiliate_type, which onClick checks before saving.
     */
    private String spinnerItemAffliate;
    /**
     * documenturl holds the message returned by a successful upload and is sent as the document
     * URL by callingAffiliateService.
     */
    private String realPath,documenturl;


    private AppLocationService locationService;
    /**
     * Stays null until the location service reports a fix, in onCreate or in any later onResume;
     * callingAffiliateService refuses to register while it is null.
     */
    LatLng currentLocation = null;

    RestfulService restfulService;
    Retrofit retrofit;
    /**
     * access_token is read once in onCreate and used for the registration call, while the upload
     * reads the token from preferences again at call time.
     */
    String access_token,userRole;


    /**
     * Request codes for startActivityForResult, matched in onActivityResult to tell a camera
     * capture from a gallery pick.
     */
    private final static int TAKE_PICTURE = 1;
    private final static int SELECT_PICTURE = 2;
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult acts only on this
     * code.
     */
    private int CAMERA_PERMISSION_CODE=55;

    /**
     * The image to upload. onActivityResult sets it, the delete icon clears it, and the save
     * button requires it to be non-null.
     */
    private File affliateFile;

    RelativeLayout rl_document;
    LinearLayout ll_file_delete;
    private TextView tv_upload_file_name;
    ProgressBarHandler progressBarHandler;
    SharedPreferences sharedPreferences;
    private Registration registration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affiliate);
       Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, so older devices keep the default bar colour.
        if (Build.VERSION.SDK_INT >= 21) {

            window.setStatusBarColor(getResources().getColor(R.color.statusbarcolor));
        }
        // All user data on this screen comes from this private preferences file: name, usertype,
        // profile_url, accessToken and mobile.
        sharedPreferences=getApplicationContext().getSharedPreferences("INCOISDATA",MODE_PRIVATE);
        send = (ImageView) toolbar.findViewById(R.id.img_pro_save);
        title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        UtilDeclarartions.setFont(title,1);
        title.setText(getResources().getString(R.string.affiliatetitile));
        spinnerAffliate = (Spinner) findViewById(R.id.spinner_affiliate_type);

        layout_affliate_profile = (LinearLayout) findViewById(R.id.layout_affliate_profile);
        layout_affliate_profile.setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.tv_affliate_user);
        tvType = (TextView) findViewById(R.id.tv_affliate_user_type);

        rl_document = (RelativeLayout) findViewById(R.id.rl_affliate_document);
        ll_file_delete = (LinearLayout) findViewById(R.id.ll_affliate_delete);
        tv_upload_file_name = (TextView) findViewById(R.id.tv_upload_affliate_file_name);
        iv_delete = (ImageView) findViewById(R.id.iv_affliate_delete);
        img_affliate_profile = (ImageView) findViewById(R.id.img_affliate_profile);
        // The profile image is loaded, scaled to a 200 by 200 target, only when a URL is stored;
        // otherwise the layout's default image stays.
        if (!sharedPreferences.getString("profile_url", "").isEmpty()) {
            ImageSize targetImage = new ImageSize(200, 200);
            UtilDeclarartions.loadingProfileImage(sharedPreferences.getString("profile_url",""), img_affliate_profile, targetImage);
        }

        send.setOnClickListener(this);

        tvName.setText(sharedPreferences.getString("name",""));
        tvType.setText(sharedPreferences.getString("usertype",""));
        access_token=sharedPreferences.getString("accessToken","");

        sharedPreferences.getString("language","");

        // Every network call on this screen goes through restfulService and sends the app ID from
        // GetAPPID.
        retrofit = UtilDeclarartions.getRetrofit(getApplicationContext());
        restfulService = retrofit.create(RestfulService.class);
        progressBarHandler=new ProgressBarHandler(this);

        registration=new Registration();
        // One fix attempt at start. If none is available, currentLocation stays null, and
        // onResume, which runs right after, shows the settings alert.
        locationService=new AppLocationService(AffiliateActivity.this);
        locationService.getLocation();
        if(locationService.canGetLocation()) {
            Log.v(TAG,"LatLong"+locationService.getLatitude() + "/" + locationService.getLongitude());
            currentLocation=new LatLng(locationService.getLatitude(),locationService.getLongitude());
        }

        // Adds only the placeholder row now; the real types arrive asynchronously.
        initCustomSpinnerAffliate();
        rl_document.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera permission is required before the picker opens, even though the
                // picker also offers the gallery. When it is missing, the answer comes back to
                // onRequestPermissionsResult, which opens the picker if the permission was
                // granted.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                } else {
                    ActivityCompat.requestPermissions(AffiliateActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
                }
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes what onActivityResult did: drops the file, clears the name and makes the
                // document area clickable again, so another image can be picked.
                affliateFile = null;
                tv_upload_file_name.setText("");
                rl_document.setClickable(true);
                ll_file_delete.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal=true;
        int id = item.getItemId();

        switch (id)
        {
            // The up arrow starts HomeActivity as a new activity rather than finishing this one,
            // and the item counts as handled.
            case android.R.id.home:

                Intent homeintent=new Intent(getApplicationContext(),HomeActivity.class);
                startActivity(homeintent);


                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    private void initCustomSpinnerAffliate() {
        Call<JsonObject> call = restfulService.userTypesForAffiliates(UtilDeclarartions.GetAPPID(getApplicationContext()));
        final  ArrayList<String> affliatList=new ArrayList<>();
        // The first row is a placeholder; onClick compares the selection against this text to
        // detect that no type was chosen.
        affliatList.add(getResources().getString(R.string.affiliate_type));


        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(response.isSuccessful()){
                    if(response.body()!=null) {
                        JsonObject responeObject = response.body();

                        Log.d(TAG, "onResponse: " + responeObject.get("errCode").getAsInt() +"##");

                        // Only errCode 0 adds rows: each element of data.userTypes contributes its
                        // userType string, appended after the placeholder in server order. Any
                        // other code, an unsuccessful response or a failed call leaves just the
                        // placeholder.
                        if(responeObject.get("errCode").getAsInt()==0){
                            for(JsonElement usertype: responeObject.getAsJsonObject("data").getAsJsonArray("userTypes")){
                                affliatList.add(usertype.getAsJsonObject().get("userType").getAsString());
                                System.out.println(usertype.getAsJsonObject().get("userType")+"#@");
                            }
                            ((CustomSpinnerAdapter) spinnerAffliate.getAdapter()).notifyDataSetChanged();
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                 System.out.println("failed");

            }
        });
        // The adapter wraps the same list instance that the callback above appends to after this
        // method returns, and is notified there.
        CustomSpinnerAdapter customSpinnerAdapter= new CustomSpinnerAdapter(this,affliatList,1);
        spinnerAffliate.setAdapter(customSpinnerAdapter);
        spinnerAffliate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the row text, so picking the placeholder puts its text back here.
                spinnerItemAffliate=parent.getItemAtPosition(position).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Checks run in order: a type must be chosen, the device must be online, and a file
            // must be attached. The first failed check shows a toast and nothing is sent.
            case R.id.img_pro_save :
                if(spinnerItemAffliate.equalsIgnoreCase(getResources().getString(R.string.affiliate_type))){
                    Toast.makeText(getApplicationContext(),"please select Affiliate Type",Toast.LENGTH_LONG).show();
                    break;
                }
                if (UtilDeclarartions.isOnline(getApplicationContext())) {
                    if(affliateFile!=null) {
                        sendingImageToServer(affliateFile);

                    }
                    else{
                        Toast.makeText(getApplicationContext(),"please click on Browse select image",Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(),"Network not available",Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    private void sendingImageToServer(File file) {

        // The progress bar is hidden again on every path of the callback below.
        progressBarHandler.show();

        RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), affliateFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), reqFile);
        Call<Registration> call = restfulService.postImage(body,UtilDeclarartions.GetAPPID(this),sharedPreferences.getString("accessToken",""));
        call.enqueue(new retrofit2.Callback<Registration>() {
            @Override
            public void onResponse(Call<Registration> call, Response<Registration> response) {
                progressBarHandler.hide();
                // A null body only hides the progress bar. Success needs both an HTTP success and
                // error code 0; the message then becomes documenturl and starts the registration
                // step, which shows the progress bar again.
                if (response.body() != null) {
                    if ((response.isSuccessful()) && response.body().geterrorCode()== 0) {
                        documenturl = response.body().getMessage();
                        Log.d(TAG, "url" + documenturl);
                        Log.d(TAG,"affliate value"+spinnerItemAffliate);
                        callingAffiliateService(spinnerItemAffliate);
                    }
                    else {
                        Toast.makeText(getApplicationContext(), UtilDeclarartions.getErrorMsgFromResp(response, AffiliateActivity.this), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Registration> call, Throwable t) {
                progressBarHandler.hide();
                Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                Log.e(TAG, t.toString());            }


        });
    }

    /**
     * Step two: registers with role "affiliate", the chosen type, the uploaded document URL and
     * the current coordinates. currentLocation is only set once the location service has a fix;
     * without one the location settings prompt is shown and nothing is sent.
     */
    private void callingAffiliateService(final String affliateType) {
        if (currentLocation == null) {
            locationService.showSettingsAlert();
            return;
        }
        Call<Registration> call=restfulService.bevolenteer(UtilDeclarartions.GetAPPID(AffiliateActivity.this),access_token,"affiliate",sharedPreferences.getString("mobile",""),affliateType,documenturl,currentLocation.latitude,currentLocation.longitude);
        if (progressBarHandler!=null) {
            progressBarHandler.show();
        }
        // Both callbacks hide the progress bar. After a failure the screen stays open with the
        // chosen file, so pressing save again uploads the file again before retrying registration.
        call.enqueue(new retrofit2.Callback<Registration>() {
            @Override
            public void onResponse(Call<Registration> call, Response<Registration> response) {
                System.out.println("affiliate Type"+affliateType);
                if (progressBarHandler!=null) {
                    progressBarHandler.hide();
                }
                // Success here needs only an HTTP success with a body, and the body's error code
                // is not checked as it is in the upload step. The returned user ID goes into the
                // local Registration object before the screen closes.
                if(response.isSuccessful() && response.body()!=null){
                    response.body().getMessage();
                    registration.setUserID(response.body().getUserID());
                    ll_file_delete.setVisibility(View.GONE);
                    rl_document.setClickable(true);
                    Toast.makeText(getApplicationContext(), "Affiliate Registered Sucessfully", Toast.LENGTH_LONG).show();
                    finish();
                }
                else{
                    Toast.makeText(getApplicationContext(), UtilDeclarartions.getErrorMsgFromResp(response, AffiliateActivity.this), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Registration> call, Throwable t) {
                if (progressBarHandler!=null) {
                    progressBarHandler.hide();
                }
                Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                Log.e(TAG, t.toString());
            }
        });


    }
    @Override
    public void onResume() {
        // Runs after onCreate and on every return, including from the location settings opened by
        // showSettingsAlert, so a fix obtained there becomes currentLocation. Without a fix the
        // alert is shown each time the screen resumes.
        if(locationService.canGetLocation())
        {
            Log.v(TAG,"LatLong" + locationService.getLatitude() + "/" + locationService.getLongitude());
            currentLocation = new LatLng(locationService.getLatitude(), locationService.getLongitude());

        }else{
            locationService.showSettingsAlert();
        }
        super.onResume();
        Log.v(TAG,"resume");
    }

    public void selectImage() {

        // The handler below matches on these labels, so changing a label means changing its
        // comparison too; Cancel only closes the dialog.
        final CharSequence[] options = { "Take Photo", "Choose from Gallery","Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder( this);
        builder.setTitle("Add Photo!");

        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (options[item].equals("Take Photo"))
                {

                    // Started without an output URI, so onActivityResult reads the captured image
                    // from the "data" extra.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE );

                    startActivityForResult(cameraIntent, TAKE_PICTURE);
                }
                else if (options[item].equals("Choose from Gallery"))
                {
                    Intent intent = new   Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    startActivityForResult(intent, SELECT_PICTURE);

                }

                else if (options[item].equals("Cancel")) {

                    dialog.dismiss();

                }

            }

        });

        builder.show();

    }

    @Override
    public void onActivityResult( int  requestcode, int resultcode, Intent intent){

        super.onActivityResult(requestcode, resultcode, intent);

        // Cancelled or failed picks are ignored, leaving any earlier file in place.
        if (resultcode == RESULT_OK)
        {
            Uri tempUri;
            switch(requestcode)
            {
                case TAKE_PICTURE :
                    // The camera returns a thumbnail bitmap; store it in the gallery to get a file path
                    Bitmap photo = (Bitmap) intent.getExtras().get("data");

                     // The bitmap is inserted into the media store and its file path is looked up,
                     // so both sources end as a File for the upload.
                     tempUri = getImageUri(getApplicationContext(), photo);

                     affliateFile = new File(getRealPathFromURI(tempUri));
                    tv_upload_file_name.setText(affliateFile.getName());
                    ll_file_delete.setVisibility(View.VISIBLE);
                    // Both branches show the file name and the delete row and make the document
                    // area unclickable, so a second image can be chosen only after deleting this
                    // one.
                    rl_document.setClickable(false);
                    break;
                case SELECT_PICTURE :
                    Uri selectedImage = intent.getData();
                    // Asks the content provider for the DATA column of the picked image and reads
                    // it from the first row as the file path.
                    String[] filePath = { MediaStore.Images.Media.DATA };
                    Cursor c = getContentResolver().query(selectedImage,filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    c.close();
                     affliateFile = new File(picturePath);
                    tv_upload_file_name.setText(affliateFile.getName());
                    ll_file_delete.setVisibility(View.VISIBLE);
                    rl_document.setClickable(false);
                    break;
            }
        }
    }
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage stores the bitmap in the media store under the title "Title" and returns a
        // content URI string for it.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Queries every column of the URI and returns the DATA column of its first row as a file path.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Checks the permission again instead of reading grantResults. A denial asks again
        // straight away, unless the user chose not to be asked again.
        if(requestCode==CAMERA_PERMISSION_CODE) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(AffiliateActivity.this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(AffiliateActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
            }
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Log.v(TAG,"Connected:-"+isConnected);
    }




    /**
     * When online, fetches all user types and logs the entry whose userType matches the stored
     * usertype, ignoring case. Nothing is stored or shown, except a toast when the call fails.
     */
    public void gettingUserType() {
        if (UtilDeclarartions.isOnline(getApplicationContext())) {

            Call<JsonObject> call = restfulService.getUserType(UtilDeclarartions.GetAPPID(getApplication()));
            Log.d(TAG, "sector request" + call.request().toString());
            call.enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.body() != null) {
                        JsonObject jsonObject = response.body();
                        Log.v(TAG,"USERTYPE jsonObject" + jsonObject);
                        int errorCode= jsonObject.get("errCode").getAsInt();
                        Log.v(TAG,"errorCode" + errorCode);
                        if(errorCode==0) {
                            JsonArray jsonArray = jsonObject.getAsJsonObject("data").getAsJsonArray("userTypes");

                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject jsonObjectType = jsonArray.get(i).getAsJsonObject();
                                String userType = jsonObjectType.get("userType").getAsString();
                                Log.v(TAG, "Usertype new #"+userType);
                                if (sharedPreferences.getString("usertype","").equalsIgnoreCase(userType)) {
                                Log.d(TAG, "jsonobj...." + jsonObjectType);
                                }
                            }

                        }



                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                    Log.e(TAG, t.toString());
                }
            });
        }

    }
    }
