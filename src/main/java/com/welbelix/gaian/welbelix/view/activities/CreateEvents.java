/*
 * Lets a signed-in user report an event by choosing a category, attaching one photo or video, and
 * posting it to the server. The image and video rows check camera permission and open a chooser
 * dialog. onActivityResult then turns the result into a File in mediaFile and sets file_type: 2
 * for an image, 0 for a video. A video may go through VideoCompressAsyncTask, which hands the
 * compressed path back through getFilePath. Saving uploads the file with sendingImageToServer and
 * passes the returned URL to createEvent, which adds the category, the stored user values and the
 * coordinates read in onResume.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.adapter.CustomSpinnerAdapter;
import com.welbelix.gaian.welbelix.controller.ICompressVideoListener;
import com.welbelix.gaian.welbelix.controller.InternetStatus;
import com.welbelix.gaian.welbelix.controller.ProgressBarHandler;
import com.welbelix.gaian.welbelix.model.Registration;
import com.welbelix.gaian.welbelix.service.AppLocationService;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;
import com.welbelix.gaian.welbelix.utils.VideoCompressAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Receives clicks on the save icon as a View.OnClickListener, network changes as InternetStatus
 * (which are only logged), and the compressed-video path as ICompressVideoListener.
 */
public class CreateEvents extends AppCompatActivity implements View.OnClickListener, InternetStatus, ICompressVideoListener {

    public static String TAG = "CreateEvents";
    SharedPreferences sharedPreferences;
    private ImageView imgProBack, imgProSave;
    private Spinner spinnercategory;
    private String spinnerItem;
    private TextView tv_user_name, tv_user_type;
    private TextView tvheader;
    private AppLocationService gps;
    double latitude, longitude;
    RestfulService restfulService;
    /**
     * Both the image row and the video row request CAMERA with this one code, so
     * onRequestPermissionsResult cannot tell which of them asked.
     */
    private int CAMERA_PERMISSION_CODE = 55;
    private int CAPTURE_VIDEO_OUTPUT = 45;
    LinearLayout ll_info_delete_file;
    RelativeLayout rl_image, rl_video;
    /**
     * The value 2 marks an image; any other value makes sendingImageToServer send the file as
     * video/mp4. It starts at 0 and is not reset when the attachment is deleted.
     */
    int file_type = 0;
    /**
     * These four request codes are passed to startActivityForResult and matched again in the
     * switch in onActivityResult.
     */
    final int TAKE_PICTURE = 1;
    final int ACTIVITY_SELECT_IMAGE = 2;
    final int TAKE_VIDEO = 3;
    final int ACTIVITY_SELECT_VIDEO = 4;
    private File output = null;
    /**
     * Holds the single attachment, and null means nothing is attached. Each pick replaces it, and
     * so does the compression callback, so the file uploaded is whichever was set last.
     */
    File mediaFile;
    private EditText edtmessage;
    ProgressBarHandler progressBarHandler;
    private ImageView iv_deletefile;
    private TextView tv_upload_file_name;
    Retrofit retrofit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infomation_user_feeds);
        // Shown before each network call and hidden in every response and failure callback, so a
        // call that never returns leaves it visible.
        progressBarHandler = new ProgressBarHandler(this);
        // "INCOISDATA" holds the name, usertype, mobile and accessToken values read in this
        // activity.
        sharedPreferences = getApplicationContext().getSharedPreferences("INCOISDATA", MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which routes it to
        // homescreen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The flag is set on this activity's window, so the screen stays on only while this screen
        // is shown.
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //GPS Service
        gps = new AppLocationService(
                this);
        // The service created here supplies the postImage and createEvent calls used in the save
        // flow.
        retrofit = UtilDeclarartions.getRetrofit(this);
        restfulService = retrofit.create(RestfulService.class);
        spinnercategory = (Spinner) findViewById(R.id.spinner_category);
        edtmessage = (EditText) findViewById(R.id.edt_add_event_status);
        imgProSave = (ImageView) findViewById(R.id.img_pro_save);
        rl_image = (RelativeLayout) findViewById(R.id.rl_image);
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        tv_upload_file_name = (TextView) findViewById(R.id.tv_upload_file_name);
        iv_deletefile = (ImageView) findViewById(R.id.iv_add_event_delete);
        tv_user_name = (TextView) findViewById(R.id.tv_add_event_user);
        tv_user_type = (TextView) findViewById(R.id.tv_add_event_user_type);
        ll_info_delete_file = (LinearLayout) findViewById(R.id.ll_info_delete_file);
        tvheader = (TextView) findViewById(R.id.tv_toolbar_profile_title);
        imgProSave.setVisibility(View.VISIBLE);
        imgProSave.setOnClickListener(this);
        tvheader.setText("Report an  Event");
        UtilDeclarartions.setFont(tvheader, 1);
        UtilDeclarartions.setFont(edtmessage, 2);
        // Empty strings are shown if the preferences have no stored name or usertype.
        tv_user_name.setText(sharedPreferences.getString("name", ""));
        tv_user_type.setText(sharedPreferences.getString("usertype", ""));
        // spinnerItem stays null until the user picks a real category, which blocks saving.
        initCustomSpinner();
        rl_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked before the dialog opens, even though the dialog also
                // offers a gallery pick. Without the grant, only the request is made and no dialog
                // appears.
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("came inside image check");
                    selectImage();
                } else {
                    // The request result goes to onRequestPermissionsResult, which does not reopen
                    // the chooser.
                    ActivityCompat.requestPermissions(CreateEvents.this,
                            new String[]{Manifest.permission.CAMERA},
                            CAMERA_PERMISSION_CODE);
                }

            }
        });

        rl_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("came inside video check");
                    selectVideo();
                } else {
                    ActivityCompat.requestPermissions(CreateEvents.this, new String[]{Manifest.permission.CAMERA},
                            CAMERA_PERMISSION_CODE);
                }

            }
        });

        // Clears the attachment and its label. file_type keeps its last value, so the next pick
        // sets it again.
        iv_deletefile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaFile = null;
                tv_upload_file_name.setText("");
                ll_info_delete_file.setVisibility(View.GONE);
                // The image row is disabled once a photo is attached, so it is enabled again here.
                rl_image.setClickable(true);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean state = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                homescreen();
                break;

            default:
                state = super.onOptionsItemSelected(item);
                break;
        }
        return state;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.home:
                homescreen();
                break;
            // Checks run in a fixed order: the category first, then whether a file is attached.
            // Only when both pass does the upload start.
            case R.id.img_pro_save:
                if (spinnerItem != null) {
                    // Both branches upload through the same method. They differ only in which row
                    // is re-enabled and in the toast text shown when no file is attached.
                    if (file_type == 2) {
                        if (mediaFile != null) {
                            sendingImageToServer(mediaFile);
                        } else {
                            mediaFile = null;
                            tv_upload_file_name.setText("");
                            ll_info_delete_file.setVisibility(View.GONE);
                            rl_image.setClickable(true);
                            Toast.makeText(getApplicationContext(), "Please Select Image", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (mediaFile != null) {
                            sendingImageToServer(mediaFile);
                        } else {
                            mediaFile = null;
                            tv_upload_file_name.setText("");
                            ll_info_delete_file.setVisibility(View.GONE);
                            rl_video.setClickable(true);
                            Toast.makeText(getApplicationContext(), "Please upload Image File", Toast.LENGTH_LONG).show();
                        }

                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Select Category", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Position 0 holds the R.string.postcategory prompt rather than a category, so the listener
     * maps it to null and saving is refused. For example, choosing the entry at position 2
     * (floods) sets spinnerItem to that string's text.
     */
    private void initCustomSpinner() {
        ArrayList<String> userTypes = new ArrayList<String>();
        userTypes.add(getResources().getString(R.string.postcategory));
        userTypes.add(getResources().getString(R.string.general));
        userTypes.add(getResources().getString(R.string.floods));
        userTypes.add(getResources().getString(R.string.fisheries));
        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(this, userTypes, 1);
        spinnercategory.setAdapter(customSpinnerAdapter);
        spinnercategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // The display text itself is stored, and createEvent later sends it as the
                    // event title.
                    spinnerItem = parent.getItemAtPosition(position).toString();
                } else {
                    spinnerItem = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Only the reference is dropped here; any photo or video file already written to storage stays
     * on disk.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaFile != null) {
            mediaFile = null;
        }
    }

    private void sendingImageToServer(File mediaFile) {
        RequestBody requestFile = null;
        progressBarHandler.show();
        Log.v(TAG, "fileType" + file_type);
        if (file_type == 2) {
            requestFile = RequestBody.create(MediaType.parse("image/*"), mediaFile);
        } else {
            requestFile = RequestBody.create(MediaType.parse("video/mp4"), mediaFile);
        }

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", mediaFile.getName(), requestFile);
        Log.v(TAG, "body" + body);
        // The app id and the stored access token are sent with the part. If no token is stored, an
        // empty string is sent.
        Call<Registration> call = restfulService.postImage(body, UtilDeclarartions.GetAPPID(this),
                sharedPreferences.getString("accessToken", ""));
        Log.v(TAG, "image request" + call.request().toString());
        Log.v(TAG, "image request" + call.request().body());
        call.enqueue(new Callback<Registration>() {
            @Override
            public void onResponse(Call<Registration> call, Response<Registration> response) {
                progressBarHandler.hide();
                // Retrofit leaves the body null for unsuccessful HTTP responses. In that case the
                // progress bar is hidden and the user sees no message.
                if (response.body() != null) {
                    // An errorCode of 0 is the only path that goes on to create the event.
                    if (response.body().geterrorCode() == 0) {
                        String url = response.body().getMessage();
                        Log.v(TAG, "image url of post image  : " + url);
                        createEvent(url);
                    } else if (response.body().geterrorCode() == 400) {
                        Log.v(TAG, "Upload status" + response.body().geterrorCode() + "/" + response.body().getMessage());
                    } else {
                        Log.v(TAG, "Upload status" + response.body().geterrorCode() + "/" + response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Registration> call, Throwable t) {
                progressBarHandler.hide();
                Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                Log.e(TAG, t.toString());
            }

        });
    }

    /**
     * Runs only when UtilDeclarartions.isOnline reports a connection; otherwise a toast is shown
     * and nothing is sent. The request carries the app id, the token, the mobile number, the
     * category as title, the file URL, the user name, the coordinates and a place name. The text
     * typed into edtmessage is not among these values.
     */
    public void createEvent(String eventurl) {
        if (UtilDeclarartions.isOnline(this)) {
            progressBarHandler.show();
            Log.v(TAG, "*************** CREATE EVENT REQUEST***********");
            Log.v(TAG, "Event URL  :  " + eventurl);
            Log.v(TAG, "APP_ID  :  " + UtilDeclarartions.GetAPPID(this));
            Log.v(TAG, "USER MOBILE  :  " + sharedPreferences.getString("mobile", ""));
            Log.v(TAG, "TITLE   :  " + spinnerItem);
            Log.v(TAG, "USERNAME   :  " + sharedPreferences.getString("name", ""));
            // The coordinates are whatever onResume last read. If no fix was ever read, both are
            // the field default, and String.valueOf(0.0) sends "0.0".
            Log.v(TAG, "LAT   :  " + String.valueOf(latitude));
            Log.v(TAG, "LONG   :  " + String.valueOf(longitude));
            Log.v(TAG, "LOCATION   :  " + UtilDeclarartions.getLocationName(this, latitude, longitude));
            final Call<Registration> call = restfulService.createEvent(UtilDeclarartions.GetAPPID(this),
                    sharedPreferences.getString("accessToken", ""),
                    sharedPreferences.getString("mobile", ""),
                    spinnerItem,
                    eventurl,
                    sharedPreferences.getString("name", ""),
                    String.valueOf(latitude), String.valueOf(longitude),
                    UtilDeclarartions.getLocationName(this, latitude, longitude));

            call.enqueue(new Callback<Registration>() {
                @Override
                public void onResponse(Call<Registration> call, Response<Registration> response) {
                    progressBarHandler.hide();
                    if (response.body() != null) {
                        Log.v(TAG, "Error code" + response.body().geterrorCode());
                        // On success the attachment and its label are cleared, then homescreen
                        // finishes this activity.
                        if (response.body().geterrorCode() == 0) {
                            edtmessage.setHint("Write Something to share");
                            mediaFile = null;
                            tv_upload_file_name.setText("");
                            ll_info_delete_file.setVisibility(View.GONE);
                            rl_image.setClickable(true);
                            Toast.makeText(getApplicationContext(), "Event Created Sucessfully", Toast.LENGTH_LONG).show();
                            homescreen();
                        } else {
                            // On any other code the server's message is shown to the user as the
                            // toast text.
                            Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<Registration> call, Throwable t) {
                    progressBarHandler.hide();
                    Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                    Log.e(TAG, t.toString());
                }

            });
        } else {
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs every time the activity returns to the foreground, including after the camera or
     * gallery closes, so the coordinates are refreshed before the user saves.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (gps.canGetLocation()) {
            try {
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                Log.d(TAG, "latitude " + latitude);
                Log.d(TAG, "longitude " + longitude);
            } catch (Exception e) {
                // If reading fails, the exception is ignored and latitude and longitude keep their
                // previous values.
                e.getMessage();
            }
        } else {
            // Without a location source, a settings prompt is shown and the old coordinates stay
            // in place.
            gps.showSettingsAlert();
            Log.d(TAG, "Your Location not found");
        }
    }

    /**
     * The tapped option is matched by its label text, so renaming an entry in options also
     * requires changing the matching equals check.
     */
    public void selectVideo() {
        System.out.println("came to video recodring");
        final CharSequence[] options = {"Take Video", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateEvents.this);
        builder.setTitle("Add Video!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Video")) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // An EXTRA_VIDEO_QUALITY of 1 asks the camera app for high quality.
                    cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    startActivityForResult(cameraIntent, TAKE_VIDEO);

                } else if (options[item].equals("Choose from Gallery")) {
                    // The picked video's content URI comes back under ACTIVITY_SELECT_VIDEO and is
                    // resolved to a path there.
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, ACTIVITY_SELECT_VIDEO);

                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    public void selectImage() {
        System.out.println("came to still image ");
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(CreateEvents.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    // No EXTRA_OUTPUT is given, so the camera app returns only a small bitmap in
                    // the "data" extra, and that bitmap is what gets saved.
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, TAKE_PICTURE);

                } else if (options[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, ACTIVITY_SELECT_IMAGE);

                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }

        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick is ignored, so the earlier attachment and file_type are kept.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    file_type = 2;
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    // The pattern yields a prefix of the form JPEG_<yyyyMMdd>_<HHmmss>_.
                    // createTempFile then adds its own unique part and ".jpg", so two photos taken
                    // in the same second still get different names.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String imageFileName = "JPEG_" + timeStamp + "_";
                    FileOutputStream fo = null;
                    // The variable first holds the public Pictures directory and is then replaced
                    // by the temp file created inside it.
                    mediaFile = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES);
                    try {
                        mediaFile = File.createTempFile(
                                imageFileName,  /* prefix */
                                ".jpg",         /* suffix */
                                mediaFile      /* directory */
                        );
                        fo = new FileOutputStream(mediaFile);
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                        fo.write(bytes.toByteArray());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // No file could be made for the photo, so nothing is attached.
                    if (fo == null) {
                        mediaFile = null;
                        break;
                    }
                    try {
                        fo.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.v(TAG, "mediafile" + mediaFile);
                    tv_upload_file_name.setText(mediaFile.getName());
                    ll_info_delete_file.setVisibility(View.VISIBLE);
                    // Disabled so a second photo cannot replace this one until it is deleted or
                    // the event succeeds.
                    rl_image.setClickable(false);
                    break;


                case ACTIVITY_SELECT_IMAGE:
                    // The content URI is turned into a file path by reading the DATA column from
                    // the first row of the query.
                    Uri   selectedImage = data.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    c.close();
                    mediaFile = new File(picturePath);
                    file_type = 2;
                    tv_upload_file_name.setText(mediaFile.getName());
                    ll_info_delete_file.setVisibility(View.VISIBLE);
                    rl_image.setClickable(false);
                    break;

                // Copies the recorded video from its content URI into a RecordVideo folder on
                // external storage, 1 KB at a time, until read returns no more bytes.
                case TAKE_VIDEO:
                    file_type = 0;
                    try {
                        AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(data.getData(), "r");
                        FileInputStream fis = videoAsset.createInputStream();
                        File root = new File(Environment.getExternalStorageDirectory(), "/RecordVideo/");
                        if (!root.exists()) {
                            System.out.println("No directory");
                            root.mkdirs();
                        }
                        // The name uses the current time in milliseconds, so each recording gets
                        // its own file.
                        mediaFile = new File(root, "android_" + System.currentTimeMillis() + ".mp4");
                        FileOutputStream fos = new FileOutputStream(mediaFile);
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = fis.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }
                        fis.close();
                        fos.close();
                        // Compression is skipped on API 21
                        if (Build.VERSION.SDK_INT == 21) {
                            tv_upload_file_name.setText(mediaFile.getName());
                            ll_info_delete_file.setVisibility(View.VISIBLE);
                        } else {
                            // Here mediaFile already points at the uncompressed copy. When the
                            // task finishes, getFilePath replaces it with the compressed file and
                            // shows its name; a save before that uploads the uncompressed copy.
                            new VideoCompressAsyncTask(this, this).execute(mediaFile.getAbsolutePath(), "mnt/sdcard/DCIM");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressBarHandler.hide();
                    break;

                // A picked video is resolved to a path the same way as a picked image.
                case ACTIVITY_SELECT_VIDEO:
                    file_type = 0;
                    Uri videoPath = data.getData();
                    String[] videoFilePath = {MediaStore.Images.Media.DATA};

                    Cursor videoCursor = getContentResolver().query(videoPath, videoFilePath, null, null, null);
                    videoCursor.moveToFirst();
                    int videoColumnIndex = videoCursor.getColumnIndex(videoFilePath[0]);
                    String videoFileUripath = videoCursor.getString(videoColumnIndex);
                    videoCursor.close();
                    mediaFile = new File(videoFileUripath);
                    // Unlike a recorded video, a picked video is always sent through compression,
                    // whatever the API level. The label is filled in only later, by getFilePath.
                    new VideoCompressAsyncTask(this, this).execute(mediaFile.getAbsolutePath(), "mnt/sdcard/DCIM");

                    // The size is divided by 1024 before logging, so a 2,048,000-byte file logs
                    // 2000.
                    Log.v(TAG, Integer.parseInt(String.valueOf(mediaFile.length() / 1024)) + "bytes");
                    break;
            }
        }
    }

    /**
     * Stores the bitmap in the MediaStore image collection under the title "Title" and parses the
     * returned location string into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Queries every column for the URI and returns the DATA value of the first row, which is a
     * filesystem path.
     */
    public String getRealPathFromURI(Uri uri) {
        Log.d(TAG, "uriiii.." + uri.toString());
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        Log.d(TAG, "eventid.." + cursor.getString(idx).toString());
        return cursor.getString(idx);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both the image and video rows use this request code, so the result cannot tell which one
        // asked. A grant does not open a picker; the user has to tap again. A denial asks again
        // right away, unless the user chose not to be asked again.
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION_CODE);
            }
        }
    }

    /**
     * Connection changes are only logged; createEvent checks the network again itself before
     * sending.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Log.v(TAG, "Connected:-" + isConnected);
    }

    /**
     * Called by VideoCompressAsyncTask with the path of the compressed output, which becomes the
     * new attachment. file_type is left unchanged, so the file is still uploaded as video/mp4.
     */
    @Override
    public void getFilePath(String path) {
        mediaFile = new File(path);
        tv_upload_file_name.setText(mediaFile.getName());
        ll_info_delete_file.setVisibility(View.VISIBLE);
    }

    /**
     * Back does not simply pop this screen; it goes through the same route to HomeActivity.
     */
    @Override
    public void onBackPressed() {
        homescreen();
    }

    /**
     * Used by the up arrow, by back and by a successful event. It opens HomeActivity with the
     * push_type extra set to "EVENT" and then finishes, so this activity does not stay on the back
     * stack.
     */
    private void homescreen() {
        final Intent homeActivity = new Intent(getApplicationContext(), HomeActivity.class);
        homeActivity.putExtra("com.welbelix.gaian.welbelix.service.push_type", "EVENT");
        startActivity(homeActivity);
        finish();
    }
}
