/*
 * Lets the user compose an emergency message as typed text or as audio, set an expiry date and
 * time, and pass it on to ChannelTypeMessages. Two layout rows set the type field and swap the
 * text editor for the audio controls. The save icon runs nextStep, which checks the inputs in
 * order and builds an intent with messagetype, message, expiredate and title extras. Audio comes
 * either from the microphone through MediaRecorder or from an AudioLibrary result; both end up in
 * recodingFileName and audioPlayerName, which MediaPlayer plays back. The isRecording and
 * isPlaying flags drive the button icons and which button is enabled, and onPause and onStop
 * release the recorder and player.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ikovac.timepickerwithseconds.MyTimePickerDialog;
import com.ikovac.timepickerwithseconds.TimePicker;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.InternetStatus;
import com.welbelix.gaian.welbelix.controller.Validation;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Serves as click listener for the save icon and the library label, and its InternetStatus
 * callback only logs the new connection state.
 */
public class EmergencyMessagesActivity extends AppCompatActivity implements View.OnClickListener, InternetStatus {
    public static String TAG = "emmessages";
    Context context;
    private TextView tv_msg;
    private TextView tv_audio;
    private MyTimePickerDialog mStartTimePicker;
    private TextView tvtimepicker;
    private RelativeLayout rtmessageselection;
    private RelativeLayout rtaudioselection;
    private TextView tvLibrary;
    private RelativeLayout rttextmessage;
    private RelativeLayout audioLayout;
    private DatePickerDialog startDatePickerDialog;
    /**
     * Uses the same yyyy-MM-dd pattern as simpleDateFormat, so nextStep can compare the picked
     * text with currentDate as a string and also parse it back.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private TextView tvDatePicker;
    private EditText edtMessage, edt_email;
    private TextView tv_audiofile, tv_record;
    // MediaRecorder for recording audio.
    MediaRecorder mediaRecorder;
    // String object to hold path to a file which system will use to record and save the audio.
    private String outputFile;
    Random random;
    // timer for showing the recording time.
    CountDownTimer ctimer;
    // File for voice recording storage path.
    private String recodingFileName;
    private TextView tv_timer;
    // path of the audio file to play.
    private static String audioPlayerName = null;
    private ImageView recordButton = null;
    private ImageView playButton = null;
    private MediaRecorder recorder = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Toggled by the record and play listeners and cleared together by reset, which startPlaying
     * and both completion handlers call.
     */
    private boolean isPlaying = false;
    private boolean isRecording = false;
    // flag for email validation
    private boolean validationEmail;

    /**
     * Bare file name returned by AudioLibrary; the full path built from it goes into
     * recodingFileName.
     */
    String selectedAudioFile;
    private CheckBox ckselectText, ckSelectAudio;
    String currentDate, currentTime;
    /**
     * Set in onCreate with the patterns yyyy-MM-dd and HH:mm:ss, and reused by nextStep to parse
     * both the stored current values and the picker text.
     */
    SimpleDateFormat  sdfTime,simpleDateFormat;
    // flag for check the selection
    boolean checked = false;

    /**
     * Built by nextStep from the picked date, a space and the picked time, then sent as the
     * expiredate extra.
     */
    private String expireDate;
    /**
     * Becomes TEXT or AUDIO once a row is tapped and stays null until then, which is why nextStep
     * tests checked before reading it.
     */
    private String type;
    int t = 1;
    private TextView tvTitle;
    private ImageView img_pro_save;
    /**
     * One request code serves every permission request here, so onRequestPermissionsResult handles
     * them all in a single branch.
     */
    int PERMISSION_ALL = 1;
    /**
     * Every path that needs permission asks for both entries at once: folder setup, saving,
     * recording, playback and opening the library.
     */
    String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO};

    /**
     * Creates the audio folder directly under UtilDeclarartions.BasePath. mkdir makes a single
     * level, so it succeeds only when the base folder already exists, and its result is not
     * checked.
     */
    private void createDirectoriesIfNeeded() {

        // File for audio storage path.
        File file = new File(outputFile, "audio");
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Created on the main thread, so runnables posted to it run on the UI thread.
     */
    private Handler handler = new Handler();

    // polls the recorder amplitude while a recorder is set
    final Runnable updater = new Runnable() {
        @Override
        public void run() {
            if (mediaRecorder != null) {
                // Reposts itself every 40 ms, about 25 times a second, until mediaRecorder is
                // null. Example: a max amplitude of 1000 gives 20 × log10(1000) = 60 dB, while 0
                // gives negative infinity.
                handler.postDelayed(this, 40L);
                int maxAmplitude = mediaRecorder.getMaxAmplitude();
                double amplitudeDb = 20.0 * Math.log10(Math.abs(maxAmplitude));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergencymessages);

        // outputFile must be set before createDirectoriesIfNeeded runs and before onActivityResult
        // builds a library path from it.
        outputFile = UtilDeclarartions.BasePath;

        // CHecking permissions
        if(Splashscreen.hasPermissions(this, PERMISSIONS)) {
            try {
                createDirectoriesIfNeeded();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Without both permissions the folder is not created here; onRequestPermissionsResult
            // later retries only a pending save, not this step.
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        random = new Random();
        // Ten-minute countdown with one-second ticks that shows the remaining time while
        // recording. Example: with 545000 ms left, minutes = 545000 / 60000 = 9 and seconds = 545
        // % 60 = 5, shown as 09:05; the first tick reads just under 10:00.
        ctimer = new CountDownTimer(10 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = (millisUntilFinished / 1000) % 60;
                long minutes = (millisUntilFinished / (1000 * 60)) % 60;
                String time = String.format("%02d:%02d", minutes, seconds);
                tv_timer.setText("" + time);

            }

            @Override
            public void onFinish() {

            }
        };
        // Kept so the anonymous listeners below can load drawables.
        context=this;
        rttextmessage = (RelativeLayout) findViewById(R.id.rtmlttextmsg);
        audioLayout = (RelativeLayout) findViewById(R.id.audio_layout);
        ckselectText = (CheckBox) findViewById(R.id.chkseltxtmsg);
        ckSelectAudio = (CheckBox) findViewById(R.id.chkSelaudiomsg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvLibrary = (TextView) findViewById(R.id.tvlibrary);
        edtMessage = (EditText) findViewById(R.id.edttxtmessage);
        edt_email = (EditText) findViewById(R.id.edt_emaergemail);
        UtilDeclarartions.setFont(tvTitle, 1);
        tvTitle.setText(getResources().getString(R.string.emmsgtitle));
        img_pro_save = (ImageView) findViewById(R.id.img_pro_save);
        img_pro_save.setVisibility(View.VISIBLE);
        // views for audio recording and playing
        playButton = (ImageView) findViewById(R.id.play_button);
        recordButton = (ImageView) findViewById(R.id.record_button);
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        tv_audiofile = (TextView) findViewById(R.id.tv_audiofilename);

        tv_audio = (TextView) findViewById(R.id.tv_audio);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_record = (TextView) findViewById(R.id.tv_record);

        // setting the layout
        tvDatePicker = (TextView) findViewById(R.id.tvdate);
        tvtimepicker = (TextView) findViewById(R.id.tvtime);
        rtmessageselection = (RelativeLayout) findViewById(R.id.rtmylayout2);
        rtaudioselection = (RelativeLayout) findViewById(R.id.rtmylayout3);

        // Clearing the translucent flag and letting the window draw the bar background lets
        // setStatusBarColor take effect; that call exists only from Lollipop on, hence the version
        // check.
        final android.view.Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.statusbarcolor));
        }

        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        UtilDeclarartions.setFont(tvTitle, 1);
        UtilDeclarartions.setFont(tv_audiofile, 2);


        UtilDeclarartions.setFont(tv_timer, 2);
        UtilDeclarartions.setFont(tvtimepicker, 2);
        UtilDeclarartions.setFont(tvDatePicker, 2);
        UtilDeclarartions.setFont(tvLibrary, 2);
        UtilDeclarartions.setFont(edtMessage, 2);
        UtilDeclarartions.setFont(tv_audio, 2);
        UtilDeclarartions.setFont(tv_msg, 2);

        img_pro_save.setOnClickListener(this);
        tvLibrary.setOnClickListener(this);
        //for audo play
        recordButton.setOnClickListener(recordClickListener);
        playButton.setOnClickListener(playClickListener);
        // Each tap builds a fresh dialog through setDateTimeField, so it opens on today's date,
        // not on the previous pick.
        tvDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setDateTimeField();
                startDatePickerDialog.show();

            }
        });

        // showPicker likewise rebuilds the dialog each time, starting at the current hour, minute
        // and second.
        tvtimepicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showPicker();
                mStartTimePicker.show();
            }
        });


        rtmessageselection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Lets nextStep know a type was chosen, so type is non-null by the time it is
                // read.
                checked = true;

                // Switching to text hides the audio controls and file name but leaves
                // recodingFileName as it is.
                type = "TEXT";
                ckSelectAudio.setChecked(false);
                ckselectText.setChecked(true);
                // enable showing the textview and hiding the audio layout
                tv_audiofile.setVisibility(View.GONE);
                audioLayout.setVisibility(View.GONE);
                rttextmessage.setVisibility(View.VISIBLE);

            }
        });


        rtaudioselection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checked = true;
                // set the message type as AUDIO
                type = "AUDIO";
                ckselectText.setChecked(false);
                ckSelectAudio.setChecked(true);
                // hide the text layout and show the audio layout when audio type is selected.
                rttextmessage.setVisibility(View.GONE);
                audioLayout.setVisibility(View.VISIBLE);
                // The typed text is cleared on switching to audio, so switching back to text
                // starts with an empty message.
                edtMessage.setText("");

            }
        });
        // getting the current date
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        //for getting Current Date Time
        Date date = Calendar.getInstance().getTime();
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // currentDate and currentTime are captured once here, so nextStep compares the picks with
        // the moment the screen opened, not the moment of saving.
        currentDate = simpleDateFormat.format(date);
        Log.d(TAG, "currentdate...." + currentDate);
        sdfTime = new SimpleDateFormat("HH:mm:ss");
        currentTime = sdfTime.format(date);
        Log.d(TAG, "currenttime...." + currentTime);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_pro_save:
                // Marks a save as pending so that if the permission dialog interrupts it,
                // onRequestPermissionsResult can run nextStep once both permissions are granted.
                isNextStep=true;
                if (Splashscreen.hasPermissions(this, PERMISSIONS)) {
                    try {
                        nextStep();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else{
                    ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
                }
                break;
            case R.id.tvlibrary:
                // Before leaving for the library, the countdown, any playback and any recording
                // are stopped and the shown name is cleared; an empty audioPlayerName makes
                // startPlaying skip playback until a file is chosen.
                ctimer.cancel();
                audioPlayerName = "";
                tv_audiofile.setText(audioPlayerName);
                tv_timer.setText("00:00");
                if(isPlaying){
                    stopPlaying();
                }
                if (isRecording){
                    stopRecording();
                }
                if (Splashscreen.hasPermissions(this, PERMISSIONS)) {
                    Intent libraryIntent = new Intent(this, AudioLibrary.class);
                    // Request code 2 is the one onActivityResult checks for.
                    startActivityForResult(libraryIntent, 2);
                }else{
                    ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
                }
                break;
        }
    }
    boolean isNextStep;
    /**
     * Checks run in a fixed order and stop at the first failure with a toast: a type is chosen,
     * then for text a non-empty message, a picked date, a date not before today, a picked time,
     * and on today's date a time not before the current one. The strings Expire Date and Time are
     * matched ignoring case to detect an unpicked field.
     */
    void nextStep() throws ParseException {
        String strDate = tvDatePicker.getText().toString();
        // Cleared first so a later permission result does not repeat this save.
        isNextStep = false;
        if (!checked) {
            Toast.makeText(getApplicationContext(), "please select atleast one message type", Toast.LENGTH_SHORT).show();
        } else {
            if (type.equalsIgnoreCase("TEXT")) {
                String title = "";
                // use the entered email as title
                if (Validation.hasEmail(edt_email)) {
                    title = edt_email.getText().toString();
                }

                if (edtMessage.getText().toString().trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), "please enter the message", Toast.LENGTH_SHORT).show();
                } else if (tvDatePicker.getText().toString().equalsIgnoreCase("Expire Date")) {
                    Toast.makeText(getApplicationContext(), "Please Select Date", Toast.LENGTH_SHORT).show();
                } else if (simpleDateFormat.parse(currentDate).after(simpleDateFormat.parse(tvDatePicker.getText().toString()))) {
                    Toast.makeText(getApplicationContext(), "Please Select  currentDate", Toast.LENGTH_SHORT).show();
                } else if (tvtimepicker.getText().toString().equalsIgnoreCase("Time")) {
                    Toast.makeText(getApplicationContext(), "Please Select  Time", Toast.LENGTH_SHORT).show();
                } else if (strDate.equals(currentDate) && sdfTime.parse(currentTime).after(sdfTime.parse((tvtimepicker.getText().toString())))) {
                    Toast.makeText(getApplicationContext(), "Please Select  currentTime", Toast.LENGTH_SHORT).show();
                } else {
                    // Without an email nothing is sent and no toast appears; the entered message
                    // stays on screen.
                    if (Validation.hasEmail(edt_email)) {
                        expireDate = tvDatePicker.getText().toString() + " " + tvtimepicker.getText().toString();
                        Log.d(TAG, "date" + expireDate);
                        Intent channelIntent = new Intent(EmergencyMessagesActivity.this, ChannelTypeMessages.class);
                        channelIntent.putExtra("messagetype", type);
                        channelIntent.putExtra("message", edtMessage.getText().toString());
                        channelIntent.putExtra("expiredate", expireDate);
                        channelIntent.putExtra("title", title);
                        startActivity(channelIntent);
                    }
                }
            } else {
                // For audio the title is filled only when the email is present and passes
                // isEmailAddress; a present email that fails that check still reaches the launch
                // below, with an empty title.
                String email = "";
                // email should not be empty and should be a valid address
                if (Validation.hasEmail(edt_email)) {
                    if (Validation.isEmailAddress(edt_email, true)) {
                        email = edt_email.getText().toString();
                    }
                }
                // Audio skips the message check but repeats the same date and time checks in the
                // same order.
                if (tvDatePicker.getText().toString().equalsIgnoreCase("Expire Date")) {
                    Toast.makeText(getApplicationContext(), "Please Select Date", Toast.LENGTH_SHORT).show();
                } else if (simpleDateFormat.parse(currentDate).after(simpleDateFormat.parse(tvDatePicker.getText().toString()))) {
                    Toast.makeText(getApplicationContext(), "Please Select  currentDate", Toast.LENGTH_SHORT).show();
                } else if (tvtimepicker.getText().toString().equalsIgnoreCase("Time")) {
                    Toast.makeText(getApplicationContext(), "Please Select  Time", Toast.LENGTH_SHORT).show();
                } else if (strDate.equals(currentDate) && sdfTime.parse(currentTime).after(sdfTime.parse((tvtimepicker.getText().toString())))) {
                    Toast.makeText(getApplicationContext(), "Please Select  currentTime", Toast.LENGTH_SHORT).show();
                } else {
                    // for audio file selection


                    if (recodingFileName != null) {
                        if (Validation.hasEmail(edt_email)) {
                            expireDate = tvDatePicker.getText().toString() + " " + tvtimepicker.getText().toString();
                            Intent channelIntent = new Intent(EmergencyMessagesActivity.this, ChannelTypeMessages.class);
                            channelIntent.putExtra("messagetype", type);
                            channelIntent.putExtra("message", recodingFileName);
                            channelIntent.putExtra("expiredate", expireDate);
                            channelIntent.putExtra("title", email);
                            startActivity(channelIntent);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "please capture the audio", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    // activity result for getting the selected file from the audio library
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 1 is the value this screen expects from AudioLibrary on a pick; any other
        // result, such as a cancel, leaves the current file unchanged.
        if (requestCode == 2 && resultCode == 1) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                selectedAudioFile = bundle.getString("filename");
                String duration = bundle.getString("duration");
                Log.d(TAG, "selectedfilenamefilename" + selectedAudioFile);
                Log.d(TAG, "duration" + duration);
                // Example: a returned name clip.wav becomes BasePath/audio/clip.wav, inside the
                // folder that createDirectoriesIfNeeded makes.
                recodingFileName = outputFile + "/audio/" + selectedAudioFile;
                Log.d(TAG, "otputfile" + outputFile);
                // assiding selected file name to text view so that we need to concat folder path with it.
                tv_audiofile.setText(selectedAudioFile);
                // making field visible
                tv_audiofile.setVisibility(View.VISIBLE);
                // assigning selected file name to  audio player name so that the selected file is played.
                audioPlayerName = recodingFileName;
                Log.d(TAG, "otputfile" + audioPlayerName);
                Log.d(TAG, "recording" + selectedAudioFile);

            }
        }

    }

    /**
     * Builds the date dialog starting on today. onDateSet receives a zero-based month, which
     * Calendar.set also expects, so January arrives as 0 and is formatted as 01.
     */
    private void setDateTimeField() {
        Calendar newCalendar = Calendar.getInstance();
        startDatePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Material_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                tvDatePicker.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Builds a 24-hour dialog with seconds. Example: 9 h, 5 min, 7 s is written as 09:05:07, the
     * HH:mm:ss shape that sdfTime parses in nextStep.
     */
    public void showPicker() {
        Calendar now = Calendar.getInstance();
        mStartTimePicker = new MyTimePickerDialog(this, android.R.style.Theme_Material_Light_Dialog,
                new MyTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds) {
                        tvtimepicker.setText(String.format("%02d", hourOfDay) + ":" +
                                String.format("%02d", minute) + ":" + String.format("%02d", seconds));
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), true);
    }

    /**
     * Once both permissions are granted, only a pending save resumes; recording, playback and the
     * library have to be tapped again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_ALL) {
            if (Splashscreen.hasPermissions(this, PERMISSIONS)) {
                if (isNextStep) {
                    try {
                        nextStep();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[0])
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[1])) {
                // While a missing permission may still be asked for, the request is shown again;
                // one denied for good is not asked for again here.
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            }
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Log.v(TAG, "Connected:-" + isConnected);
    }

    /**
     * Flips isRecording before acting and reads it again after onRecord, so if startRecording
     * fails and clears the flag, the label and icon fall back to the start state. The play button
     * stays disabled while recording.
     */
    private View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isRecording = !isRecording;
            onRecord(isRecording);
            tv_record.setText(isRecording ? R.string.stop_recording : R.string.start_recording);
            recordButton.setImageDrawable(isRecording ?
                    ContextCompat.getDrawable(context, R.drawable.record_stop) : ContextCompat.getDrawable(context, R.drawable.record_start));
            playButton.setEnabled(isRecording ? false : true);


        }
    };

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Splashscreen.hasPermissions(EmergencyMessagesActivity.this, PERMISSIONS)) {
                 tv_timer.setVisibility(View.INVISIBLE);
                if (!isPlaying) {
                    // startPlaying calls reset(), which clears isPlaying, so the flag is set only
                    // after it returns; it keeps a player only when playback started.
                    startPlaying();
                    isPlaying = mediaPlayer != null;
                    if (isPlaying) {
                        playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pause));
                    }
                } else {
                    // stopPlaying already clears the flags when a player exists; setting the flag
                    // and icon here also covers the case where no player is held.
                    stopPlaying();
                    isPlaying = false;
                    playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play));
                }
            }else{
                ActivityCompat.requestPermissions(EmergencyMessagesActivity.this, PERMISSIONS, PERMISSION_ALL);
            }
            // Runs after either branch, including the permission request, so recording is allowed
            // only while nothing is playing.
            recordButton.setEnabled(isPlaying ? false : true);
        }
    };


    /**
     * Starting shows the timer and starts the countdown before the recorder, so startRecording can
     * cancel it on failure. Stopping resets the display to 00:00 before releasing the recorder.
     */
    private void onRecord(boolean start) {
        if (start) {
            if (Splashscreen.hasPermissions(EmergencyMessagesActivity.this, PERMISSIONS)) {
                tv_timer.setVisibility(View.VISIBLE);
                ctimer.start();
                startRecording();
            } else {
                ActivityCompat.requestPermissions(EmergencyMessagesActivity.this, PERMISSIONS, PERMISSION_ALL);
            }
        } else {
             tv_timer.setVisibility(View.VISIBLE);
            tv_timer.setText("00:00");
            ctimer.cancel();
            stopRecording();
        }
    }

    /**
     * Same permission gate and timer hiding as the play listener, but it changes neither icons nor
     * flags.
     */
    private void onPlay(boolean start) {
        if (Splashscreen.hasPermissions(EmergencyMessagesActivity.this, PERMISSIONS)) {
             tv_timer.setVisibility(View.INVISIBLE);
            if (start) {
                startPlaying();
            } else {
                stopPlaying();
            }
        }else{
            ActivityCompat.requestPermissions(EmergencyMessagesActivity.this, PERMISSIONS, PERMISSION_ALL);
        }
    }

    /**
     * Each call makes a new MediaPlayer. With a path set, flags are cleared and the player is
     * prepared synchronously and started; the shown name is the text after the last slash, so
     * /x/audio/Voice1.wav shows Voice1.wav. With no path, stopPlaying releases the new player at
     * once and leaves mediaPlayer null, so the caller sees that playback did not start.
     */
    private void startPlaying() {
        mediaPlayer = new MediaPlayer();
        try {
            if (audioPlayerName != "" && audioPlayerName != null) {
                tv_audiofile.setVisibility(View.VISIBLE);
                reset();
                mediaPlayer.reset();
                Log.v(TAG, "##" + audioPlayerName);
                mediaPlayer.setDataSource(audioPlayerName);
                tv_audiofile.setText(audioPlayerName.substring(audioPlayerName.lastIndexOf("/")).replace("/", ""));
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } else {
                playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pause));
                stopPlaying();
            }
        } catch (IOException e) {
            // On a read or prepare failure the player is released and nulled, so the play listener
            // keeps isPlaying false and the play icon.
            playButton.setImageDrawable(ContextCompat.getDrawable(EmergencyMessagesActivity.this, R.drawable.play));
            tv_audiofile.setVisibility(View.INVISIBLE);
            reset();
            mediaPlayer.release();
            mediaPlayer = null;
            e.printStackTrace();
        }

    }

    private void startRecording() {
        // The output path is also stored in audioPlayerName, so the new recording is what the play
        // button plays next.
        audioPlayerName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.welbelix_conf/audio/Voice" + UtilDeclarartions.getCurrentDate() + ".wav";
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
         tv_audiofile.setVisibility(View.INVISIBLE);
        // MediaRecorder needs the source, then the output format, then the encoder, all set before
        // prepare.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        // 44100 Hz sampling and 96000 bit/s, that is 96 kbps.
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioEncodingBitRate(96000);
        recorder.setOutputFile(audioPlayerName);

        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            // Nothing is recorded, so the screen goes back to not recording.
            recorder.release();
            recorder = null;
            isRecording = false;
            ctimer.cancel();
            e.printStackTrace();
        }
    }

    /**
     * At the end of playback this takes the same path as a manual stop: the player is released,
     * the flags are cleared and the play icon returns.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            stopPlaying();

        }
    };

    /**
     * Does nothing when no recorder exists, so the repeated calls from onPause, onStop and the
     * library click are harmless; otherwise it releases the recorder and records the finished file
     * as the message.
     */
    private void stopRecording() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
            completionRecording();
        }
    }

    private void stopPlaying() {
        // When mediaplayer is stopped.
        if (mediaPlayer != null) {
            // The player is released, as each play makes a new one; onPause and onStop call this
            // too.
            mediaPlayer.release();
            mediaPlayer = null;
            completionPlaying();
        }
    }


    /**
     * Clears both flags together; callers set the icons themselves.
     */
    private void reset() {
        isRecording = false;
        isPlaying = false;
    }

    /**
     * Makes the last recorded path the message nextStep will send and shows only its file name, so
     * .../audio/Voice1.wav shows Voice1.wav.
     */
    private void completionRecording() {
        reset();

        recodingFileName = audioPlayerName;
        Log.v("audio file", audioPlayerName);
        tv_audiofile.setVisibility(View.VISIBLE);
        tv_audiofile.setText(audioPlayerName.substring(audioPlayerName.lastIndexOf("/") + 1));
        tv_record.setText(R.string.start_recording);
        recordButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.record_start));
    }

    /**
     * Re-enables recording, which the play listener disabled while playback ran.
     */
    private void completionPlaying() {
        reset();
        playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play));
        recordButton.setEnabled(true);
    }

    /**
     * Releases the microphone and player as soon as the activity leaves the foreground; onStop
     * repeats this, and the null checks make the second call do nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopRecording();
        stopPlaying();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRecording();
        stopPlaying();
    }


}
