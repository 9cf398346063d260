/*
 * Settings screen for six on/off switches and a three-way service choice, all stored in the shared
 * "INCOISDATA" preferences. Each change is written as soon as it happens, through onCheckedChanged
 * for the switches and the radio group listener for the service. There is no separate save step,
 * so the toolbar save icon only opens HomeActivity and finishes. statusofPreviousData runs last in
 * onCreate, after the listeners are attached, to restore the stored state. Any restore that
 * changes a widget therefore writes the same value back through those listeners.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

public class InformationSource extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    SwitchCompat cb_eez, cb_sector, cb_lc, cb_nbh, cb_nba, cb_nbv;
    ImageView send;
    RadioGroup radioGroup;
    RadioButton radioButtonpfz, radioButtontuna, radioButtonhwa;
    String TAG = "InformationSource";
    TextView title;
    SharedPreferences sharedPreferences;
    /**
     * Holds the last restored "inforamtionSourceService" value; it is only read during
     * statusofPreviousData.
     */
    private String serviceType;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The up arrow resets the push_type preference to an empty string with apply,
                // which writes asynchronously, before closing.
                sharedPreferences.edit().putString("com.welbelix.gaian.welbelix.service.push_type", "").apply();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informationsource);
        sharedPreferences = getApplicationContext().getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        // Logs only how many preference entries exist, as a quick check that the file was loaded.
        Log.v(TAG, "shared" + sharedPreferences.getAll().size());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Window w = getWindow();
        // The translucent status flag is cleared and system bar drawing is enabled so the colour
        // set below is actually drawn.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            w.setStatusBarColor(getResources().getColor(R.color.statusbarcolor));
        }

        send = (ImageView) toolbar.findViewById(R.id.img_pro_save);
        send.setVisibility(View.VISIBLE);
        title = (TextView) toolbar.findViewById(R.id.tv_toolbar_profile_title);
        title.setText("Information Source");
        UtilDeclarartions.setFont(title, 1);
        radioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
        radioButtonpfz = (RadioButton) findViewById(R.id.rbpfz);
        radioButtontuna = (RadioButton) findViewById(R.id.rbttuna);
        radioButtonhwa = (RadioButton) findViewById(R.id.rbhwa);
        cb_eez = (SwitchCompat) findViewById(R.id.cbeez);
        cb_sector = (SwitchCompat) findViewById(R.id.cbsectors);
        cb_lc = (SwitchCompat) findViewById(R.id.cblandingcenters);
        cb_nbh = (SwitchCompat) findViewById(R.id.cbnearbyhelp);
        cb_nba = (SwitchCompat) findViewById(R.id.cbnba);
        cb_nbv = (SwitchCompat) findViewById(R.id.cbnbv);

        UtilDeclarartions.setFont(cb_eez, 1);
        UtilDeclarartions.setFont(cb_sector, 1);
        UtilDeclarartions.setFont(cb_lc, 1);
        UtilDeclarartions.setFont(cb_nbh, 1);
        UtilDeclarartions.setFont(cb_nba, 1);
        UtilDeclarartions.setFont(cb_nbv, 1);

        UtilDeclarartions.setFont(radioButtonpfz, 1);
        UtilDeclarartions.setFont(radioButtontuna, 1);
        UtilDeclarartions.setFont(radioButtonhwa, 1);
        cb_eez.setOnCheckedChangeListener(this);
        cb_sector.setOnCheckedChangeListener(this);
        cb_lc.setOnCheckedChangeListener(this);
        cb_nba.setOnCheckedChangeListener(this);
        cb_nbh.setOnCheckedChangeListener(this);
        cb_nbv.setOnCheckedChangeListener(this);

        send.setOnClickListener(this);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.v(TAG, "##" + checkedId);
                // Any checked id other than the PFZ and tuna buttons, including the hwa button, is
                // stored as "OSF". The key spelling "inforamtionSourceService" must match the one
                // read in statusofPreviousData.
                if (checkedId == R.id.rbpfz)
                    sharedPreferences.edit().putString("inforamtionSourceService", "PFZ").commit();
                else if (checkedId == R.id.rbttuna)
                    sharedPreferences.edit().putString("inforamtionSourceService", "Tuna").commit();
                else
                    sharedPreferences.edit().putString("inforamtionSourceService", "OSF").commit();

            }
        });
        statusofPreviousData();

    }

    /**
     * Restores all six switches, defaulting each to off when its key is missing, then checks the
     * radio button matching the stored service.
     */
    private void statusofPreviousData() {
        cb_eez.setChecked(sharedPreferences.getBoolean("eez", false));
        cb_sector.setChecked(sharedPreferences.getBoolean("sector", false));
        cb_lc.setChecked(sharedPreferences.getBoolean("landingcenter", false));
        cb_nbh.setChecked(sharedPreferences.getBoolean("nbh", false));
        cb_nba.setChecked(sharedPreferences.getBoolean("nba", false));
        cb_nbv.setChecked(sharedPreferences.getBoolean("nbv", false));

        serviceType = sharedPreferences.getString("inforamtionSourceService","");
        Log.d(TAG,"serviceType"+serviceType);

        // An empty value, meaning never chosen, leaves every radio button unchecked. An
        // unrecognised value has the same effect.
        if (!serviceType.isEmpty()) {
            if (serviceType.equals("PFZ")) {
                radioButtonpfz.setChecked(true);
            } else if (serviceType.equals("OSF")) {
                // "OSF" maps back to the hwa button, mirroring the else branch in the radio group
                // listener.
                radioButtonhwa.setChecked(true);
            } else if (serviceType.equals("Tuna")) {
                radioButtontuna.setChecked(true);
            }

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.img_pro_save:
                // No settings are written here; they were already committed as each control
                // changed.
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                finish();
                break;
                  }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Each switch id maps to its own boolean key, and commit writes synchronously. For
        // example, turning cbnbv on stores "nbv" as true, and statusofPreviousData reads it back
        // on the next launch.
        switch (buttonView.getId()) {
            case R.id.cbeez:
                sharedPreferences.edit().putBoolean("eez", isChecked).commit();
                break;
            case R.id.cbsectors:
                sharedPreferences.edit().putBoolean("sector", isChecked).commit();
                break;

            case R.id.cblandingcenters:
                sharedPreferences.edit().putBoolean("landingcenter", isChecked).commit();
                break;
            case R.id.cbnearbyhelp:
                sharedPreferences.edit().putBoolean("nbh", isChecked).commit();
                break;
            case R.id.cbnba:
                sharedPreferences.edit().putBoolean("nba", isChecked).commit();
                break;
            case R.id.cbnbv:
                sharedPreferences.edit().putBoolean("nbv", isChecked).commit();
                break;
        }
    }
}
