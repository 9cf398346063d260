/*
 * Downloads a file from a URL into a local path and reports progress to a ResultReceiver passed in
 * the intent. onHandleIntent reads the receiver, URL and path into fields. getKMLfromServer then
 * sends STATUS_RUNNING and copies the stream to the file. It finishes by sending STATUS_FINISHED,
 * or STATUS_ERROR on any exception. Every status goes out with the same empty bundle, so a
 * receiver learns only the status code.
 */
package com.welbelix.gaian.welbelix.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.welbelix.gaian.welbelix.controller.AppPreferences;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DTsunamiKMLService extends IntentService {
    private ResultReceiver receiver;
    public static final String EXT_URL = "baseUrl";
    public static final String EXT_FILE = "filePath";
    public static final String TAG ="DownloadKMLService";
    private String BaseURL;
    private String filePath;
    private Bundle bundle = new Bundle();
    public DTsunamiKMLService() {
        super("DTsunamiKMLService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            // The receiver comes from the extra keyed "receiver", not from one of the EXT_
            // constants, so a caller must use that literal key.
            receiver = intent.getParcelableExtra("receiver");
            BaseURL = intent.getStringExtra(EXT_URL);
            filePath = intent.getStringExtra(EXT_FILE);
            getKMLfromServer();

        }catch (NullPointerException ex){
            ex.printStackTrace();
            receiver.send(AppPreferences.STATUS_ERROR,bundle);
        }
    }

    void getKMLfromServer(){
        // RUNNING is sent before the URL is parsed, so a receiver sees it even when the download
        // fails at once.
        receiver.send(AppPreferences.STATUS_RUNNING, bundle);
        try {
            URL url = new URL(BaseURL);
            URLConnection conection = url.openConnection();
            conection.connect();

            // The stream is read in 1024-byte chunks through an 8192-byte buffer, and each chunk
            // is written as read.
            // Both streams are closed when the block ends, also when the read or the write throws.
            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 FileOutputStream output = new FileOutputStream(filePath)) {
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                }
                output.flush();
            }

            // This is sent only after the try-with-resources has closed the file, so the file is
            // fully written when FINISHED arrives.
            receiver.send(AppPreferences.STATUS_FINISHED, bundle);
        } catch (Exception e) {
            e.printStackTrace();
            receiver.send(AppPreferences.STATUS_ERROR,bundle);
        }
    }
}
