/*
 * Lists the files in the audio folder under UtilDeclarartions.BasePath, each with its duration, in
 * a RecyclerView. onCreate reads the file names, getDuration turns each one into an m:s text with
 * MediaMetadataRetriever, and the resulting AudioLibraryModel list is handed to a LibraryAdapter.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.adapter.LibraryAdapter;
import com.welbelix.gaian.welbelix.controller.InternetStatus;
import com.welbelix.gaian.welbelix.model.AudioLibraryModel;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioLibrary extends AppCompatActivity implements InternetStatus {
    private TextView tvTitle;
    private RecyclerView recyclerView;
    private ArrayList<String> audioList;
    List<AudioLibraryModel> audioLibraryModelList;
    File fileDirectory;
    String outputFile;
    LibraryAdapter adapter;
    AudioLibraryModel audioLibraryModel;
    public static String TAG="library";

    MediaMetadataRetriever mmr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_library);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvTitle=(TextView) toolbar.findViewById(R.id.toolbar_title);
        recyclerView = (RecyclerView) findViewById(R.id.adrecycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        tvTitle.setText("Library");
        UtilDeclarartions.setFont(tvTitle,1);

        // The path ends with a slash, which getDuration relies on when it appends a bare file
        // name.
        outputFile= UtilDeclarartions.BasePath+"/audio/";
        Log.v(TAG,outputFile.toString()+"%%%");
        fileDirectory = new File(outputFile); // Folder name.
        audioLibraryModelList=new ArrayList<AudioLibraryModel>();
        // If the folder does not exist, no adapter is set and the list stays empty.
        if(fileDirectory.isDirectory()) {

            for (String file : fileDirectory.list()) {
                Log.d(TAG,"filename"+file);
                // Built from the bare name, so its string form is just the name; getDuration adds
                // the folder path in front.
                File filename=new File(file);

                    audioLibraryModelList.add(new AudioLibraryModel(file, getDuration(filename)));
            }
            Log.v(TAG,audioLibraryModelList.size()+"##");
            adapter=new LibraryAdapter(audioLibraryModelList,this);

            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal=true;
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                // The up arrow closes this screen and returns to the previous one.
                finish();

                break;

            default:
                Log.v(TAG,"lib item   "+ item.getTitle());
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }
    private String getDuration(File file) {

        String path=outputFile+file;
        Log.d(TAG,"path"+path);
        try
        {
            mmr = new MediaMetadataRetriever();
            Uri uri=Uri.parse(path);
            // A failure to open the file is swallowed here, so the method still returns a text.
            mmr.setDataSource(AudioLibrary.this, uri);

        } catch (Exception e)
        {
            e.getMessage();
        }
        // The duration comes back in milliseconds as text, or null; null leaves mduration at 0, so
        // the result is 0:0.
        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try
        {
            mmr.release();
        } catch (Exception e)
        {
            e.getMessage();
        }
        Log.d(TAG,"duration"+durationStr);
        long mduration = 0;
        if (durationStr != null)
            mduration = Long.parseLong(durationStr);
        Log.d(TAG,"mduration"+mduration);

        // The cast applies before the division. Example: 125500 ms gives 125 seconds, then 2
        // minutes and 5 seconds, returned as 2:5 with no zero padding.
        int seconds = (int) mduration / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;

        String caltime=minutes + ":" + seconds;
        Log.d(TAG,"minutes"+minutes);
        Log.d(TAG,"secondssec"+seconds);
        Log.d(TAG,"caltime"+caltime);

        return caltime;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only logs the new connectivity state.
        Log.v(TAG,"Connected:-"+isConnected);
    }
}
