/*
 * Compresses a video file off the UI thread with SiliCompressor while showing a progress dialog,
 * then passes the compressed file's path to the listener.
 */
package com.welbelix.gaian.welbelix.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.iceteck.silicompressorr.SiliCompressor;
import com.welbelix.gaian.welbelix.controller.ICompressVideoListener;

import java.io.File;
import java.net.URISyntaxException;

public class VideoCompressAsyncTask extends AsyncTask<String, String, String> {

    Context mContext;
    TransparentProgressDialog tDialog;
    ICompressVideoListener videoListener;

    public VideoCompressAsyncTask(Context context, ICompressVideoListener compressVideoListener) {
        mContext = context;
        tDialog = new TransparentProgressDialog(context);
        videoListener = compressVideoListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        tDialog.show();
    }

    @Override
    protected String doInBackground(String... paths) {
        String filePath = null;
        try {

            Uri uri = Uri.fromFile(new File(paths[0]));
            filePath = SiliCompressor.with(mContext).compressVideo(uri.toString(), paths[1]);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return filePath;

    }


    @Override
    protected void onPostExecute(String compressedFilePath) {
        // Runs on the UI thread. The dialog is dismissed before the listener is called, and the
        // listener receives null when doInBackground returned null.
        super.onPostExecute(compressedFilePath);
        tDialog.dismiss();
        videoListener.getFilePath(compressedFilePath);
        Log.i("Silicompressor", "Path: " + compressedFilePath);
    }
}
