/*
 * Downloads a file from a URL given in the intent to a local path, then announces it with a
 * broadcast. onHandleIntent stores the URL and path in fields, and getKMLfromServer reads them. On
 * success the broadcast carries the update action, EXTRA_UPDATE 3 and the file path under "kml".
 * Any exception is only printed, so no broadcast goes out and listeners hear nothing of the
 * failure.
 */
package com.welbelix.gaian.welbelix.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadKMLService extends IntentService {


    public static final String EXT_URL = "baseUrl";
    public static final String EXT_FILE = "filePath";
    public static final String TAG ="DownloadKMLService";
    String BaseURL;
    String filePath;

    public DownloadKMLService() {
        super("DownloadKMLService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        BaseURL = intent.getStringExtra(EXT_URL);
        filePath = intent.getStringExtra(EXT_FILE);
        getKMLfromServer();
    }




    void getKMLfromServer(){
        try {
            URL url = new URL(BaseURL);
            URLConnection conection = url.openConnection();
            conection.connect();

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
            // The broadcast is built only after the streams are closed, so the file at the sent
            // path is fully written.
            Intent intent = new Intent();
            intent.setAction("com.gaian.welbelix.UPDATE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // HomeFragmentService sends the same action with EXTRA_UPDATE 0, so receivers tell the
            // two apart by this value.
            intent.putExtra("EXTRA_UPDATE", 3);
            intent.putExtra("kml", filePath);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
