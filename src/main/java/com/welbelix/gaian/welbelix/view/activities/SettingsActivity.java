/*
 * Lets the user view and change app settings stored in the private SharedPreferences file
 * INCOISDATA: an auto-refresh flag, a refresh-frequency position, a minimum magnitude, a language
 * and a sector. onCreate binds the screen rows to handlers, and each handler builds a fresh Dialog
 * on click. Every choice is committed synchronously. The sector list is fetched with Retrofit,
 * sorted by id and shown as generated radio buttons in a dialog anchored to the bottom of the
 * screen. Dialogs and their views are kept in shared fields, so each opening overwrites the
 * references from the last one.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SettingsActivity extends AppCompatActivity implements InternetStatus {

    RelativeLayout rl_refresh_freq, rl_language, rl_min_magnitude, rt_sector;
    TextView tv_alert_title, tv_settings_title, tv_auto_refresh, tv_language_text, tv_language_des,
            tv_refresh_freq_subtitle, tv_refresh_freq, tv_refresh_freq_title, tv_freq_dialog_submit, tv_freq_dialog_cancel,
            tv_min_magnitude, tv_min_magnitude_subtitle,
            tv_auto_refresh_subtitle, tv_magnitude_dialog_cancel, tv_magnitude_dialog_submit, tv_secDesc;
    ImageView btn_settings_back;
    ImageView imgback;
    CheckBox check_auto_refresh;
    SharedPreferences sharedPreferences;
    RadioGroup radio_group_freq;
    /**
     * Each dialog is rebuilt on every opening and kept here so its own inner listeners can dismiss
     * it.
     */
    Dialog language_dialog, ref_dialog, magnitude_dialog;
    ImageView btn_mdialog_plus, btn_mdialog_minus;
    EditText edt_dialog_magnitude;
    ProgressBarHandler progressBarHandler;
    /**
     * Becomes true once a sector is known to be chosen, either because the saved SECTORSEL matches
     * a listed key or because the user clicks a sector; nothing in this class sets it back to
     * false, so it stays true for the rest of the activity's life.
     */
    private boolean check;

    Retrofit retrofit;
    String sectorKey;
    String sectorName;
    Dialog groupDialog;
    RestfulService restfulService;
    /**
     * Child position of the chosen refresh-frequency radio button, not its view id; this position
     * is what is saved under refreshfreq.
     */
    int checkedIndex;
    private String secName;
    String[] languages_array;
    View line_sep;
    TextView tvTitle;
    String TAG = "Settings";
    /**
     * Last value parsed by the magnitude plus or minus button; both buttons share it and overwrite
     * it on each press before using it.
     */
    int number = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        getSupportActionBar();
        Toolbar toolbar = findViewById(R.id.toolbar1);
        toolbar.inflateMenu(R.menu.menu_main);
        tvTitle = toolbar.findViewById(R.id.toolbar_title);
        UtilDeclarartions.setFont(tvTitle, 1);
        imgback = toolbar.findViewById(R.id.img_pro_save);
        tvTitle.setText("Settings");
        line_sep = findViewById(R.id.linesep1);
        imgback.setVisibility(View.GONE);
        progressBarHandler = new ProgressBarHandler(this);

        // All keys read and written in this activity live in this one
        // file.
        sharedPreferences = getApplicationContext().getSharedPreferences("INCOISDATA", MODE_PRIVATE);
        languages_array = getResources().getStringArray(R.array.languages);
        rl_refresh_freq = findViewById(R.id.rl_refresh_freq);
        rl_min_magnitude = findViewById(R.id.rl_min_magnitude);
        rl_language = findViewById(R.id.rl_language);
        tv_settings_title = findViewById(R.id.tv_settings_title);
        tv_alert_title = findViewById(R.id.tv_alert_title);
        tv_auto_refresh_subtitle = findViewById(R.id.tv_auto_refresh_subtitle);
        tv_refresh_freq_subtitle = findViewById(R.id.tv_refresh_freq_subtitle);
        tv_min_magnitude_subtitle = findViewById(R.id.tv_min_magnitude_subtitle);
        tv_auto_refresh = findViewById(R.id.tv_auto_refresh);
        tv_refresh_freq = findViewById(R.id.tv_refresh_freq);
        tv_min_magnitude = findViewById(R.id.tv_min_magnitude);
        tv_language_des = findViewById(R.id.tv_language_des);
        tv_language_text = findViewById(R.id.tv_language_text);
        btn_settings_back = findViewById(R.id.btn_settings_back);
        check_auto_refresh = findViewById(R.id.check_auto_refresh);
        tv_secDesc = findViewById(R.id.tv_sector_desc);
        rt_sector = findViewById(R.id.rl_sector);

        // The checkbox shows the stored flag and falls back to unchecked when the key has never
        // been written.
        check_auto_refresh.setChecked(sharedPreferences.getBoolean("autorefresh", false));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The service is created once here and reused for every sector fetch.
        retrofit = UtilDeclarartions.getRetrofit(this);
        restfulService = retrofit.create(RestfulService.class);

        UtilDeclarartions.setFont(tv_settings_title, 3);
        UtilDeclarartions.setFont(tv_alert_title, 3);
        UtilDeclarartions.setFont(tv_auto_refresh_subtitle, 1);
        UtilDeclarartions.setFont(tv_min_magnitude_subtitle, 1);
        UtilDeclarartions.setFont(tv_refresh_freq_subtitle, 1);
        UtilDeclarartions.setFont(tv_auto_refresh, 3);
        UtilDeclarartions.setFont(tv_refresh_freq, 3);
        UtilDeclarartions.setFont(tv_min_magnitude, 3);
        UtilDeclarartions.setFont(tv_language_des, 1);

        // Labels show the display names saved earlier by the sector and language dialogs, and stay
        // blank until one has been chosen.
        tv_secDesc.setText(sharedPreferences.getString("sectorname", ""));
        tv_language_des.setText(sharedPreferences.getString("languagename", ""));

        check_auto_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isChecked already reports the new state when onClick runs, so checking the box
                // locks the frequency row and stores true; commit writes to disk before returning.
                if (check_auto_refresh.isChecked()) {
                    rl_refresh_freq.setClickable(false);
                    tv_refresh_freq_subtitle.setClickable(false);
                    tv_refresh_freq_subtitle.setEnabled(false);
                    sharedPreferences.edit().putBoolean("autorefresh", true).commit();
                } else {
                    rl_refresh_freq.setClickable(true);
                    tv_refresh_freq_subtitle.setClickable(true);
                    sharedPreferences.edit().putBoolean("autorefresh", false).commit();
                }
            }
        });

        btn_settings_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "back");
                // This handler and the toolbar home item are the exits shown; both start
                // HomeActivity and finish this one, because onBackPressed ignores the system back
                // key.
                Intent settings = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(settings);
                finish();
            }
        });

        // The subtitle and the whole row open the same frequency dialog.
        tv_refresh_freq_subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFreqpopup();
            }
        });

        rl_refresh_freq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFreqpopup();
            }
        });

        rl_min_magnitude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and new view references are made on every click, so the fields
                // below always point at the dialog now shown.
                magnitude_dialog = new Dialog(SettingsActivity.this);
                magnitude_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                magnitude_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                magnitude_dialog.setContentView(R.layout.dialog_magnitude);

                tv_magnitude_dialog_cancel = magnitude_dialog.findViewById(R.id.tv_magnitude_dialog_cancel);
                tv_magnitude_dialog_submit = magnitude_dialog.findViewById(R.id.tv_magnitude_dialog_submit);

                btn_mdialog_minus = magnitude_dialog.findViewById(R.id.img_btn_mdialog_minus);
                btn_mdialog_plus = magnitude_dialog.findViewById(R.id.img_btn_mdialog_plus);

                edt_dialog_magnitude = magnitude_dialog.findViewById(R.id.edt_dialog_magnitude);
                UtilDeclarartions.setFont(edt_dialog_magnitude, 2);
                UtilDeclarartions.setFont(tv_magnitude_dialog_submit, 3);
                UtilDeclarartions.setFont(tv_magnitude_dialog_cancel, 3);

                // The magnitude is stored as text; when the key is absent, the field keeps its
                // layout default.
                if (sharedPreferences.contains("magnitude")) {
                    edt_dialog_magnitude.setText(sharedPreferences.getString("magnitude", ""));
                }

                tv_magnitude_dialog_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the field's text unparsed under magnitude and closes the dialog.
                        if (edt_dialog_magnitude.getText().toString() != null) {
                            magnitude_dialog.dismiss();
                            sharedPreferences.edit().putString("magnitude", edt_dialog_magnitude.getText().toString()).commit();
                        }
                    }
                });

                btn_mdialog_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Steps down by one but never below zero: 3 becomes 2, 0 stays 0, and a
                        // negative entry such as -5 is replaced by 0. Text that is not a whole
                        // number, such as 4.5 or an empty field, throws, and the field is left
                        // unchanged.
                        try {
                            number = Integer.parseInt(edt_dialog_magnitude.getText().toString());
                            if (number > 0)
                                edt_dialog_magnitude.setText("" + (--number));
                            else {
                                number = 0;
                                edt_dialog_magnitude.setText("" + number);
                            }
                        } catch (NumberFormatException nfe) {
                        }
                    }
                });
                btn_mdialog_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Steps up by one only while the value is below 999, so 998 becomes 999
                        // and 999 stays as it is; text that is not a whole number is left as is.
                        try {
                            number = Integer.parseInt(edt_dialog_magnitude.getText().toString());
                            if (number < 999)
                                edt_dialog_magnitude.setText("" + (++number));
                        } catch (NumberFormatException nfe) {
                        }
                    }
                });
                magnitude_dialog.show();

                // Cancel only dismisses, so the stored magnitude is kept.
                tv_magnitude_dialog_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        magnitude_dialog.dismiss();
                    }
                });
            }
        });

        rl_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "languages");
                displayLanguagesDailog();
            }
        });

        // Tapping the sector row starts a network fetch; the sector dialog appears only after a
        // successful response.
        rt_sector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gettingSectors();
            }
        });
    }

    /**
     * Checks the radio child at the saved position, which defaults to the first, and seeds
     * checkedIndex with it. radio_group_freq must already point at the current frequency dialog's
     * group, so showFreqpopup calls this only after finding that group.
     */
    private void LoadPreferences() {
        // Restore the saved refresh frequency selection
        int savedRadioIndex = sharedPreferences.getInt("refreshfreq", 0);
        Log.v(TAG, "" + savedRadioIndex);
        RadioButton savedCheckedRadioButton = (RadioButton) radio_group_freq.getChildAt(savedRadioIndex);
        savedCheckedRadioButton.setChecked(true);
        checkedIndex = savedRadioIndex;
    }

    @Override
    public void onResume() {
        Log.v(TAG, "Onresume");
        // Reapplies the lock on the frequency row from the stored flag, because the click listener
        // updates it only when the box is toggled.
        rl_refresh_freq.setClickable(!sharedPreferences.getBoolean("autorefresh", false));
        super.onResume();
    }

    /**
     * Radio children and languages_array entries are matched by position, so the order of buttons
     * in the layout must follow the array order.
     */
    public void displayLanguagesDailog() {
        language_dialog = new Dialog(SettingsActivity.this);
        language_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        language_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        language_dialog.setContentView(R.layout.dialog_languages);

        language_dialog.show();
        RadioGroup lang_group = language_dialog.findViewById(R.id.languages_group);

        String selected_language = sharedPreferences.getString("language", "");
        Log.v(TAG, "" + selected_language);

        // The stored language is an array entry, so its index picks the radio child to check; when
        // no entry matches, no button starts checked.
        for (int d = 0; d < languages_array.length; d++) {
            if (languages_array[d].equals(selected_language)) {
                RadioButton savedCheckedRadioButton = (RadioButton) lang_group.getChildAt(d);
                savedCheckedRadioButton.setChecked(true);
            }
        }
        TextView tv_submit = language_dialog.findViewById(R.id.tv_lang_submit);
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = lang_group.getCheckedRadioButtonId();

                // getCheckedRadioButtonId returns -1 when nothing is checked; in that case a toast
                // is shown and the dialog stays open.
                if (selectedId != -1) {
                    language_dialog.dismiss();
                    RadioButton lang_button = language_dialog.findViewById(selectedId);
                    sharedPreferences.edit().putString("languagename", lang_button.getText().toString()).commit();

                    Log.v(TAG, "radio ID" + lang_button.getId());
                    // The child index maps the button to its languages_array entry. The label is
                    // saved under languagename for display, and the entry under language for the
                    // locale.
                    int idx = lang_group.indexOfChild(lang_button);
                    tv_language_des.setText(lang_button.getText().toString());
                    sharedPreferences.edit().putString("language", languages_array[idx]).commit();

                    Log.v(TAG, "radio index" + idx);

                    String languageToLoad = sharedPreferences.getString("language", "");
                    Locale locale = new Locale(languageToLoad);

                    Log.v(TAG, "languageload" + lang_button.getText().toString());

                    // The locale built from the stored entry becomes the JVM default and is pushed
                    // into the base context's resources; text already on screen is not reloaded by
                    // this code.
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());

                } else {
                    Toast.makeText(getApplicationContext(), "Please select the language", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void showFreqpopup() {
        ref_dialog = new Dialog(SettingsActivity.this);
        ref_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ref_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ref_dialog.setContentView(R.layout.dialog_refresh_frequency);

        // Views are looked up in the new dialog before LoadPreferences runs, because that method
        // reads radio_group_freq.
        tv_refresh_freq_title = ref_dialog.findViewById(R.id.tv_refresh_freq_title);
        tv_freq_dialog_submit = ref_dialog.findViewById(R.id.tv_freq_dialog_submit);
        tv_freq_dialog_cancel = ref_dialog.findViewById(R.id.tv_freq_dialog_cancel);
        radio_group_freq = ref_dialog.findViewById(R.id.radio_group_freq);

        UtilDeclarartions.setFont(tv_freq_dialog_submit, 2);
        UtilDeclarartions.setFont(tv_freq_dialog_cancel, 2);
        UtilDeclarartions.setFont(tv_refresh_freq_title, 3);

        // Restored before the listener is attached; LoadPreferences sets checkedIndex to the saved
        // position, so submitting without a change keeps it. A change made by the user updates it.
        LoadPreferences();

        // Converts the checked view id to a child position, because the saved value is a position.
        radio_group_freq.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) radio_group_freq.findViewById(checkedId);
                checkedIndex = radio_group_freq.indexOfChild(checkedRadioButton); //Saving the selected index
                Log.v(TAG, "" + checkedIndex);
            }
        });
        ref_dialog.show();
        tv_freq_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ref_dialog.dismiss();
            }
        });
        // Cancel leaves refreshfreq as it was. checkedIndex may already hold the new position, but
        // the next opening resets it through LoadPreferences.
        tv_freq_dialog_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ref_dialog.dismiss();
                sharedPreferences.edit().putInt("refreshfreq", checkedIndex).commit();
            }
        });
    }

    /**
     * Left empty so the system back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    //For checking Landing sectors from Server
    public void gettingSectors() {
        // The progress bar is shown before the asynchronous call, and both Retrofit callbacks hide
        // it on the main thread.
        try {
            progressBarHandler.show();
            Call<JsonObject> call = restfulService.getLandingSenters(UtilDeclarartions.GetAPPID(this));
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    progressBarHandler.hide();
                    // A null body, as with a non-2xx status, or a non-zero errCode only hides the
                    // bar and shows nothing else.
                    if (response.body() != null) {
                        JsonObject jsonObject = response.body();
                        Log.v(TAG, "jsonObject" + jsonObject);
                        int errorCode = jsonObject.get("errCode").getAsInt();
                        Log.v(TAG, "errorCode" + errorCode);
                        if (errorCode == 0) {
                            //Get the sector data from API Response
                            ArrayList sectorName = new ArrayList<Object>();
                            HashMap<String, String> sectorData = new HashMap<>();

                            // TreeMap orders entries by id compared as strings, so ids 2, 10 and
                            // AOI are listed as 10, 2, AOI; when an id repeats, the last name read
                            // is kept.
                            Map<String, String> tempMap = new TreeMap<String, String>();

                            JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject jsonObjectzones = jsonArray.get(i).getAsJsonObject();
                                tempMap.put(jsonObjectzones.get("id").getAsString(), jsonObjectzones.get("name").getAsString());
                            }
                            // An AOI entry labelled All India is always added and replaces any
                            // server entry with the same id.
                            tempMap.put("AOI", "All India");
                            //To display the dailog
                            displaySectorsDailog(tempMap);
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one radio button per map entry, in the map's iteration order; each button is labelled
     * with the name and tagged with the id.
     */
    public void displaySectorsDailog(Map sectors) {
        try {
            groupDialog = new Dialog(this);
            groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            groupDialog.setContentView(R.layout.dailogsectorcustem);
            final RadioGroup rdGroup = groupDialog.findViewById(R.id.sectorgroup);
            // The sector dialog's submit view is stored in tv_freq_dialog_submit, so from here on
            // that field no longer refers to the frequency dialog's button.
            tv_freq_dialog_submit = groupDialog.findViewById(R.id.tv_lang_submit);
            Set<Map.Entry<String, String>> entry = sectors.entrySet();
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(entry);
            for (Map.Entry<String, String> s : list) {
                // Create a radio button for each sector
                final RadioButton rbn;
                // The height of 50 is replaced by the radio_bw_space dimension on the next line;
                // the weight of 1 shares space within the group.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50, 1.0f);
                layoutParams.height = (int) getResources().getDimension(R.dimen.radio_bw_space);
                rbn = new RadioButton(this, null);
                rbn.setButtonDrawable(R.drawable.custom_radiobutton);
                rdGroup.addView(rbn);
                rbn.setLayoutParams(layoutParams);

                sectorKey = s.getKey();
                Log.d(TAG, "keys" + sectorKey);
                sectorName = s.getValue();
                rbn.setText(sectorName);
                rbn.setTag(sectorKey);
                // The button whose tag equals the saved SECTORSEL id starts checked, and check
                // becomes true, so submit works without a new click.
                secName = sharedPreferences.getString("SECTORSEL", "");
                if (secName.equals(sectorKey)) {
                    rbn.setChecked(true);
                    check = true;
                }

                // Store the selected sector and clear the cached times
                rbn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Writes happen on click rather than on submit, so the choice is kept even
                        // if the dialog is closed some other way; submit only refreshes the label
                        // and closes.
                        String secKey = rbn.getTag().toString();
                        final SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("sectorname", rbn.getText().toString());
                        editor.putString("SECTORSEL", secKey);
                        editor.remove("pfztime");
                        editor.remove("tunatime");
                        editor.remove("osftime");
                        editor.remove("hwatime");
                        editor.remove("tewtime");
                        editor.remove("sstime");
                        editor.commit();
                        check = true;
                        Log.d(TAG, "sectorputting" + sharedPreferences.getString("SECTORSEL", ""));
                    }
                });
            }

            groupDialog.show();

            //Display Modal at bottom of the screen
            groupDialog.getWindow().setGravity(Gravity.BOTTOM);

            tv_freq_dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no saved match and no click yet, a toast asks for a sector and the
                    // dialog stays open.
                    if (!check) {
                        Toast.makeText(getApplicationContext(), "please select Sector", Toast.LENGTH_LONG).show();

                    } else {
                        tv_secDesc.setText(sharedPreferences.getString("sectorname", ""));
                        groupDialog.dismiss();
                    }

                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Connectivity changes are only logged; failed sector fetches are reported by onFailure
     * instead.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Log.v(TAG, "Connected:-" + isConnected);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle toolbar item clicks here.
        int id = item.getItemId();

        switch (id) {

            // The toolbar up arrow goes to HomeActivity, the same as btn_settings_back; any other
            // item falls through to the superclass.
            case android.R.id.home:
                Intent settings = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(settings);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
