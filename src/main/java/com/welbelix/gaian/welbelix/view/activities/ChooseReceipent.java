/*
 * Android screen that picks who receives an emergency message whose type, text or audio path,
 * channels and expiry come from the launching intent. Three mutually exclusive choices set
 * desimanateTo: the all-subscribers row or checkbox gives "ALL", the group dialog gives "TARGET"
 * with a group-to-services map from the adapter, and the contacts screen result gives "INDIVIDUAL"
 * with a phone list. Each choice resets the fields that belong to the other two, so only the last
 * choice reaches the request. Submit sends the message directly, or for AUDIO first uploads the
 * file and uses the returned message as the content URI before sending.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.adapter.SelectionAdapter;
import com.welbelix.gaian.welbelix.controller.InternetStatus;
import com.welbelix.gaian.welbelix.controller.ProgressBarHandler;
import com.welbelix.gaian.welbelix.model.FLCSelectionModel;
import com.welbelix.gaian.welbelix.model.Registration;
import com.welbelix.gaian.welbelix.model.SelectionModel;
import com.welbelix.gaian.welbelix.model.User.GroupSelection;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChooseReceipent extends AppCompatActivity implements View.OnClickListener, InternetStatus {
    private TextView viewthree;
    RecyclerView recyclerView;
    RestfulService restfulService;
    Retrofit retrofit;
    private Dialog groupDialog;
    private Button btnSubmit;
    private CheckBox cbSubscriber;
    /**
     * Mirrors the all-subscribers checkbox; the group and contact rows force it back to false
     * along with the checkbox.
     */
    boolean checked = false;
    private TextView tvGroups, tvContacts;
    private RelativeLayout rtGroupSelection;
    private RelativeLayout rtContacts;
    private RelativeLayout rtallsubscription;
    SharedPreferences sharedPreferences;
    ProgressBarHandler progressBarHandler;
    /**
     * Only assigned from message on a non-audio submit, so for AUDIO it goes to the server as null
     * and the audio travels as contentURI instead.
     */
    private String userMessage;
    /**
     * Filled from the upload response message when the audio upload returns errorCode 0; stays
     * null for non-audio sends.
     */
    private String contentURI;
    /**
     * Holds the phone numbers returned by the contacts screen; the all-subscribers and group
     * choices replace it with an empty list.
     */
    private ArrayList<String> groupValues;
    /**
     * Channel names from the "chanels" extra; onCreate tests it for "EMAIL", "SMS", "OBD" and
     * "PUSH", and the whole list is passed to the send request.
     */
    private ArrayList<String> channelsList;
    /**
     * "ALL", "TARGET" or "INDIVIDUAL" depending on the last recipient choice; null if the user
     * submits before choosing anything.
     */
    private String desimanateTo;
    String access_token;
    private ImageView imageView;
    /**
     * Maps each checked group name to its checked services; sendingEmergencyMessages serializes it
     * to JSON, and every non-group choice resets it to an empty map.
     */
    private Map<String, List<GroupSelection.Service>> groupValuestemp = new HashMap<>();
    /**
     * Built from the message extra on every launch, but only uploaded when messageType is AUDIO,
     * where message holds a file path.
     */
    File audioFile;
    public static String TAG = "choosereceipent";
    SelectionAdapter adapter;
    private ArrayList<SelectionModel> groupsList;
    private ArrayList<FLCSelectionModel> flcselmodel;
    private ArrayList<GroupSelection.Data> groupDataList;
    /**
     * smsSending is the comma-joined contact list for INDIVIDUAL sends and null after the all or
     * group choices; the send call passes it in two argument positions.
     */
    private String messageType, message, expiraOn, email, smsSending;
    /**
     * "Groups" while groups are the target; the all-subscribers choice and picked contacts set it
     * back to "".
     */
    private String dissminationType = "";
    private TextView tvTitle;

    /**
     * Binds the views, reads the message extras, restricts the recipient options by channel, sets
     * up the REST client and wires the row clicks; the group dialog is built later, on demand, by
     * displyGroups.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_receipent);
        progressBarHandler = new ProgressBarHandler(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvGroups = (TextView) findViewById(R.id.tvgroups);
        rtGroupSelection = (RelativeLayout) findViewById(R.id.rtgroup);
        rtContacts = (RelativeLayout) findViewById(R.id.rtcontacts);
        viewthree = (TextView) findViewById(R.id.viewthree);
        tvContacts = (TextView) findViewById(R.id.tvcontacts);
        tvTitle.setText(getResources().getString(R.string.emmsgtitle));
        UtilDeclarartions.setFont(tvTitle, 1);
        cbSubscriber = (CheckBox) findViewById(R.id.chkallsubscriber);
        btnSubmit = (Button) findViewById(R.id.btnsubmit);
        rtallsubscription = (RelativeLayout) findViewById(R.id.rtallsubsc);
        imageView = (ImageView) findViewById(R.id.imgesubscriber);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(getResources().getColor(R.color.statusbarcolor));
        }
        // Empty defaults let later code use these lists when the activity is started without
        // extras.
        channelsList = new ArrayList<>();
        groupValues = new ArrayList<>();
        flcselmodel = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            channelsList = bundle.getStringArrayList("chanels");
            messageType = bundle.getString("messagetype");
            message = bundle.getString("message");
            expiraOn = bundle.getString("expiredate");
            audioFile = new File(message);
            // An email-only send hides the contacts row, so contacts can be picked only when at
            // least one of SMS, OBD or PUSH is selected: [EMAIL] hides it, [EMAIL, SMS] keeps it.
            if (channelsList.contains("EMAIL") && !channelsList.contains("SMS") && !channelsList.contains("OBD") && !channelsList.contains("PUSH")) {
                viewthree.setVisibility(View.GONE);
                rtContacts.setVisibility(View.GONE);
            }


            Log.d(TAG, "file" + audioFile.length());
        }
        email = getIntent().getStringExtra("title");
        Log.d(TAG, "onCreate: " + email);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The token is read once here for the send request; the audio upload reads it from
        // preferences again at call time.
        sharedPreferences = getApplicationContext().getSharedPreferences("INCOISDATA", MODE_PRIVATE);
        access_token = sharedPreferences.getString("accessToken", "");
        retrofit = UtilDeclarartions.getRetrofit(ChooseReceipent.this);
        restfulService = retrofit.create(RestfulService.class);
        btnSubmit.setOnClickListener(this);
        rtGroupSelection.setOnClickListener(this);
        rtContacts.setOnClickListener(this);

        // Same reset as checking the all-subscribers checkbox, plus showing the marker image that
        // the group and contact rows hide again.
        rtallsubscription.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageView.setVisibility(View.VISIBLE);
                btnSubmit.setVisibility(View.VISIBLE);
                desimanateTo = "ALL";
                dissminationType = "";
                groupValues = new ArrayList<>();
                smsSending = null;
                groupValuestemp = new HashMap<>();
                tvGroups.setText("Groups");
                tvContacts.setText("Contacts");
            }
        });
    }

    /**
     * The toolbar's up arrow closes this screen without sending.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checking switches to "ALL" and clears group and contact selections; unchecking only hides
     * submit and leaves desimanateTo as "ALL".
     */
    public void onCheckboxClicked(View view) {
        checked = ((CheckBox) view).isChecked();
        switch (view.getId()) {
            case R.id.chkallsubscriber:
                if (checked) {
                    btnSubmit.setVisibility(View.VISIBLE);
                    desimanateTo = "ALL";
                    dissminationType = "";
                    groupValues = new ArrayList<>();
                    smsSending = null;
                    groupValuestemp = new HashMap<>();
                    tvGroups.setText("Groups");
                    tvContacts.setText("Contacts");

                } else
                    btnSubmit.setVisibility(View.GONE);
                break;
        }
    }

    //postImage
    private void sendingImageToServer(File audioFile) {
        // The spinner is hidden in both callbacks; a response with a null body hides it without
        // any toast.
        progressBarHandler.show();
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), audioFile);
        Log.d(TAG, "fileee" + audioFile.length());
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", audioFile.getName(), requestFile);
        // Sends the file as multipart part "file" with its own file name, together with the app id
        // and current access token.
        Call<Registration> call = restfulService.postImage(body, UtilDeclarartions.GetAPPID(ChooseReceipent.this), sharedPreferences.getString("accessToken", ""));
        call.enqueue(new Callback<Registration>() {
            @Override
            public void onResponse(Call<Registration> call, Response<Registration> response) {
                progressBarHandler.hide();
                if (response.body() != null) {
                    // Only errorCode 0 moves on to the send; the 400 branch and the general error
                    // branch both just toast the server message, so the user must press submit
                    // again to retry the upload.
                    if (response.body().geterrorCode() == 0) {
                        contentURI = response.body().getMessage();
                        Log.d(TAG, "url content" + contentURI);
                        Toast.makeText(getApplicationContext(), "Audio upload sucessfully", Toast.LENGTH_LONG).show();
                        sendingEmergencyMessages();
                    } else if (response.body().geterrorCode() == 400) {
                        Log.v(TAG, "Upload status" + response.body().geterrorCode() + "/" + response.body().getMessage());
                        Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Log.v(TAG, "Upload status" + response.body().geterrorCode() + "/" + response.body().getMessage());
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

    }

    //sending emergency messages
    public void sendingEmergencyMessages() {

        // Serializes groupValuestemp into a JSON array of Data objects, one per group with its
        // services; an empty map yields "[]", and HashMap iteration leaves the group order
        // unspecified.
        Gson gson = new Gson();
        List<GroupSelection.Data> dataObject = new ArrayList<>();
        for (String group:groupValuestemp.keySet()){
            GroupSelection.Data pojo = new GroupSelection().getDataobj();
            pojo.setGroup(group);
            pojo.setServices(groupValuestemp.get(group));
            dataObject.add(pojo);
        }
        String requestJson = gson.toJson(dataObject);

        System.out.println("output :" + requestJson);

        Log.d(TAG, "sendingEmergencyMessages#: " + requestJson.toString());
        Log.d(TAG, messageType + "user mssg" + userMessage + "values" + groupValues + "  " + contentURI + " channelist " + channelsList + "did " + desimanateTo + " " + smsSending);
        if (sharedPreferences.getString("usertype", "").equals("admin")) {

        }
        Log.d(TAG, messageType + "user mssg" + userMessage + "values" + groupValues + "  " + contentURI + " channelist " + channelsList + "did " + desimanateTo + " " + smsSending);
        Log.d(TAG, "useid" + sharedPreferences.getString("useid", ""));
        // One request carries every mode's fields; the unused ones are empty or null because each
        // recipient choice cleared them.
        Call<Registration> call = restfulService.messageSubscribtion(UtilDeclarartions.GetAPPID(ChooseReceipent.this), access_token, messageType, userMessage, contentURI, channelsList, desimanateTo, smsSending, groupValues, sharedPreferences.getString("useid", ""), expiraOn,requestJson,dissminationType,email,smsSending);
        Log.d(TAG, "em request body" + call.request().body());
        call.enqueue(new Callback<Registration>() {
            @Override
            public void onResponse(Call<Registration> call, final Response<Registration> response) {
                // run() is called directly instead of start(), so the Runnable executes
                // synchronously on the callback thread, where the Toast can be shown.
                Thread r = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(TAG, "body" + response.body());
                        if (response.body() != null) {
                            Log.v(TAG, "message" + response.body().getMessage());
                            Log.v(TAG, "errorcode" + response.body().geterrorCode());
                            // Success and error both toast the server message; unlike the upload,
                            // this request shows no progress spinner.
                            if (response.body().geterrorCode() == 0) {
                                Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();

                            } else {
                                Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                });
                r.run();


            }


            @Override
            public void onFailure(Call<Registration> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                Log.e(TAG, t.toString());
            }
        });
    }


    /**
     * Loads the user's groups and, on success, fills the recycler view and shows the dialog;
     * displyGroups must have created recyclerView and groupDialog before this is called.
     */
    public void getGroups() {
        progressBarHandler.show();
        Log.v(TAG, "UserID:-" + sharedPreferences.getString("useid", ""));
        Call<GroupSelection> call = restfulService.getGroups(UtilDeclarartions.GetAPPID(ChooseReceipent.this), sharedPreferences.getString("useid", ""));
        call.enqueue(new Callback<GroupSelection>() {
            @Override
            public void onResponse(Call<GroupSelection> call, Response<GroupSelection> response) {
                progressBarHandler.hide();
                Log.v(TAG, "response" + response.code());

                // A non-200 code or null body shows the "not assigned" toast, but a 200 reply with
                // a non-zero error code shows nothing, so the dialog simply never appears.
                if (response.body() != null && response.code() == 200) {
                    Log.v(TAG, "response" + response.body());
                    if (response.body().getErrCode() == 0) {
                        groupDataList = new ArrayList<>();
                        GroupSelection groupSelection = response.body();
                        // Copies the response items into groupDataList, which backs the new
                        // adapter.
                        for (GroupSelection.Data tempDataObj : groupSelection.getData()) {
                            System.out.println("temp old data" + tempDataObj.toString());
                            groupDataList.add(tempDataObj);
                        }
                        // A fresh adapter replaces the previous one, discarding checks from an
                        // earlier dialog.
                        adapter = new SelectionAdapter(groupDataList);
                        recyclerView.setAdapter(adapter);
                        groupDialog.show();
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), "Groups are not assigned to you.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<GroupSelection> call, Throwable t) {
                progressBarHandler.hide();
                Toast.makeText(getApplicationContext(), "No Data to display", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The mode becomes TARGET, and picked contacts are dropped, before the dialog opens, so
            // it stays TARGET even if the dialog is cancelled.
            case R.id.rtgroup:
                imageView.setVisibility(View.GONE);
                tvContacts.setText("Contacts");
                btnSubmit.setVisibility(View.VISIBLE);
                checked = false;
                cbSubscriber.setChecked(false);
                desimanateTo = "TARGET";
                dissminationType = "Groups";
                groupValues = new ArrayList<>();
                smsSending = null;
                displyGroups();
                break;
            // Unlike the group row, this leaves desimanateTo and the group map alone until a
            // result arrives, so cancelling the contacts screen keeps the earlier choice except
            // for the unchecked checkbox and the reset group label.
            case R.id.rtcontacts:
                imageView.setVisibility(View.GONE);
                tvGroups.setText("Groups");
                checked = false;
                cbSubscriber.setChecked(false);
                btnSubmit.setVisibility(View.VISIBLE);
                intent = new Intent(getApplicationContext(), ContactsReading.class);
                // Request code 2 is what onActivityResult matches to accept the picked contacts.
                startActivityForResult(intent, 2);
                break;
            case R.id.btnsubmit:
                // AUDIO sends are chained: the upload callback calls sendingEmergencyMessages only
                // after the server returns the content URI.
                if (messageType.equalsIgnoreCase("AUDIO")) {
                    sendingImageToServer(audioFile);
                } else {
                    userMessage = message;
                    sendingEmergencyMessages();
                }

                break;
        }
    }

    /**
     * Each call builds a new bottom-aligned dialog; it is shown asynchronously by getGroups, so a
     * failed load leaves it unseen.
     */
    public void displyGroups() {
        groupDialog = new Dialog(this);

        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        groupDialog.setContentView(R.layout.activity_groupslist);
        recyclerView = (RecyclerView) groupDialog.findViewById(R.id.recyclerView);
        Button select_btn = (Button) groupDialog.findViewById(R.id.button);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        groupDialog.setCancelable(true);
        groupDialog.setCanceledOnTouchOutside(true);
        groupDialog.getWindow().setGravity(Gravity.BOTTOM);

        // the dialog is shown once the groups have been loaded
        getGroups();
        select_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing to read until a group list has loaded and a group-service is checked.
                if (adapter != null && !adapter.getCheckBoxData().isEmpty()) {

                    flcselmodel = new ArrayList<FLCSelectionModel>();
                    //get all checked groups and their services
                    groupValuestemp = adapter.getCheckBoxData();

                    Log.d(TAG, "groupvalues" + groupValues);

                    groupDialog.dismiss();
                    btnSubmit.setVisibility(View.VISIBLE);

                    // Builds the label as group-service pairs; for {A: [sms, email]} it produces
                    // "A-sms,A-email," and the trailing comma is replaced by a space.
                    StringBuilder builder = new StringBuilder();
                    for(String group:groupValuestemp.keySet()){
                        for (GroupSelection.Service service:groupValuestemp.get(group)) {
                            builder.append(group + "-" + service.getService()).append(",");
                        }
                    }
                    // The builder can still be empty if every checked group maps to an empty
                    // service list, which restores the plain "Groups" label.
                    if (builder.length() > 0) {
                        builder.replace(builder.length() - 1, builder.length(), " ");
                        tvGroups.setText(builder.toString());
                    } else {
                        tvGroups.setText("Groups");
                    }
                }

                else {

                        Toast.makeText(getApplicationContext(), "please select groups", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the contacts launch from onClick (request code 2) with result code 1 is accepted;
        // any other result leaves the current selection untouched.
        if (requestCode == 2 && resultCode == 1) {

            Bundle b = data.getExtras();
            if (b != null) {
                groupValues = new ArrayList<>();
                flcselmodel = new ArrayList<>();

                btnSubmit.setVisibility(View.VISIBLE);
                desimanateTo = "INDIVIDUAL";
                dissminationType = "";
                groupValuestemp = new HashMap<>();

                // Replaces the empty list just created with the returned contacts; an empty
                // selection leaves smsSending at its previous value while the label resets.
                groupValues = b.getStringArrayList("contacts");
                Log.d(TAG, "selectedcontacts : " + groupValues);
                StringBuilder builder = new StringBuilder();
                if (groupValues.size() > 0) {
                    for (int i = 0; i < groupValues.size(); i++) {
                        builder.append(groupValues.get(i)).append(",");

                    }
                }
                // Joins the numbers with commas and removes the last one: ["111", "222"] becomes
                // "111,222", used both as smsSending and as the row label.
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.lastIndexOf(","));
                    Log.d(TAG, "mobile numbers" + builder.toString());
                    smsSending = builder.toString();
                    tvContacts.setText(builder.toString());
                } else {
                    tvContacts.setText("Contacts");
                }
            }
        }
    }

    /**
     * Connectivity changes are only logged; no request is paused or retried here.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Log.v(TAG, "Connected:-" + isConnected);
    }
}
