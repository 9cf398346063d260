/*
 * Lets the user pick the delivery channels for a message before choosing recipients. Four switches
 * add or remove a channel tag (SMS, EMAIL, OBD, PUSH) in the channelType list through
 * onCheckedChanged. The incoming "messagetype" extra hides the OBD row for TEXT messages and the
 * SMS row for anything else. The toolbar next icon forwards the list, together with the message,
 * type, expiry date and title taken from the launching intent, to ChooseReceipent. If the list is
 * empty it shows a toast instead.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.InternetStatus;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import java.util.ArrayList;

public class ChannelTypeMessages extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener,InternetStatus{

    public static String TAG="ChannelTypeMessages";
    private SwitchCompat switchSms,switchMobileusers,switchObd,switchEmail;
    private TextView tvTitle;
    private ImageView tvNext;
    /**
     * Tags appear in the order their switches were turned on. For example, turning on EMAIL then
     * SMS gives [EMAIL, SMS], and turning EMAIL off again leaves [SMS].
     */
    ArrayList<String> channelType;
    private String messageType;
    /**
     * Kept so the click handler can copy the original extras forward when the user presses next.
     */
    private Intent intent;
    private RelativeLayout rtSms,rtObd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_type_messages);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        tvTitle=(TextView)toolbar.findViewById(R.id.toolbar_title);
        UtilDeclarartions.setFont(tvTitle,1);
        tvTitle.setText(getResources().getString(R.string.emmsgtitle));
        tvNext=(ImageView)toolbar.findViewById(R.id.img_pro_save);
        tvNext.setVisibility(View.VISIBLE);
        // New params pin the icon to the right edge, which assumes the icon's parent inside the
        // toolbar is a RelativeLayout; with any other parent type the cast would fail at layout
        // time.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvNext.setLayoutParams(layoutParams);
        tvNext.invalidate();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rtSms=(RelativeLayout)findViewById(R.id.rtsms);
        rtObd=(RelativeLayout)findViewById(R.id.rtobd);
        switchSms=(SwitchCompat)findViewById(R.id.switchcompactsms);
        switchEmail=(SwitchCompat)findViewById(R.id.switchcompactemail);
        switchObd=(SwitchCompat)findViewById(R.id.switchcompactobd);
        switchMobileusers=(SwitchCompat)findViewById(R.id.switchcompactmobileusers);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the default
        // status bar colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.setStatusBarColor(getResources().getColor(R.color.statusbarcolor));
        }
        switchSms.setOnCheckedChangeListener(this);
        switchEmail.setOnCheckedChangeListener(this);
        switchObd.setOnCheckedChangeListener(this);
        switchMobileusers.setOnCheckedChangeListener(this);
        intent=getIntent();
        messageType=intent.getStringExtra("messagetype");
        // Created fresh on each onCreate, so selections from an earlier instance of the screen are
        // not carried over.
        channelType=new ArrayList<>();
        Log.d(TAG, "message "+messageType);

        // A null or unrecognised type takes the else branch and hides the SMS row. A hidden row's
        // switch stays unchecked, so its tag never enters the list.
        if (messageType!=null&&messageType.equalsIgnoreCase("TEXT")){
            rtObd.setVisibility(View.GONE);
        }
        else {
            rtSms.setVisibility(View.GONE);
        }

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no switch on, the list is empty and the user is stopped with a toast
                // instead of moving on.
                if (channelType!=null&&channelType.size()>0){
                    Log.d(TAG, "chlist"+channelType);
                    Intent intentReceipent=new Intent(getApplicationContext(),ChooseReceipent.class);
                    // The extra key is spelled "chanels"; the receiving screen has to read that
                    // exact key.
                    intentReceipent.putStringArrayListExtra("chanels",channelType);
                    intentReceipent.putExtra("messagetype",messageType);
                    intentReceipent.putExtra("message",intent.getStringExtra("message"));
                    intentReceipent.putExtra("expiredate",intent.getStringExtra("expiredate"));
                    if (switchEmail.isChecked()){
                        intentReceipent.putExtra("title",intent.getStringExtra("title"));
                        Log.d(TAG, "onClick: "+switchEmail.isChecked()+intent.getStringExtra("title"));
                    }
                    else {
                        intentReceipent.putExtra("title","");
                    }
                    intentReceipent.putExtra("title",intent.getStringExtra("title"));
                    startActivity(intentReceipent);
                }
                else {
                    Toast.makeText(getApplicationContext(), "please select any one platform", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {

                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);

        }
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatch is by switch id. remove(String) deletes the first equal entry and keeps the
        // remaining tags in their order, so toggling one switch never disturbs the others.
        switch (buttonView.getId()){
            case R.id.switchcompactsms:
                if (isChecked){
                    channelType.add("SMS");
                }
                else {
                    channelType.remove("SMS");
                }
                break;
            case R.id.switchcompactemail:
                if (isChecked){
                    channelType.add("EMAIL");
                }
                else {
                    channelType.remove("EMAIL");
                }
                break;
            case R.id.switchcompactobd:
                if (isChecked){
                    channelType.add("OBD");
                }
                else {
                    channelType.remove("OBD");
                }
                break;
            case R.id.switchcompactmobileusers:
                if (isChecked){
                    channelType.add("PUSH");
                }
                else {
                    channelType.remove("PUSH");
                }
                break;
        }

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Connectivity changes are only logged here; the screen's state and the next button are
        // not affected.
        Log.v(TAG, "Connected:-" + isConnected);
    }
}
