/*
 * Lists saved audio recordings in a RecyclerView, showing each file name and duration from the
 * list given at construction. Tapping a row returns that entry's file name and duration to the
 * hosting activity with result code 1 and finishes that activity. The delete button asks for
 * confirmation, then removes the entry from the list and its file from the audio folder on
 * external storage. The context passed in must be an Activity, because the adapter casts it to
 * build dialogs and to set the result. Both click handlers share selectedPos, which holds the last
 * clicked position.
 */
package com.welbelix.gaian.welbelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.model.AudioLibraryModel;
import com.welbelix.gaian.welbelix.model.SelectionModel;
import com.welbelix.gaian.welbelix.view.activities.EmergencyMessagesActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.View_Holder> {
    public static String TAG = "SelectionAdapter";
    private List<AudioLibraryModel> customerList;
    Context context;
    Activity activity;
    AudioLibraryModel model;
    int selectedPos = 0;
    private ArrayList<SelectionModel> arraylist;

    /**
     * The cast to Activity throws ClassCastException if the context passed in is not an Activity.
     */
    public LibraryAdapter(List<AudioLibraryModel> customerList,Context context) {
        this.customerList = customerList;
        this.context=context;
        activity= (Activity) context;
        notifyDataSetChanged();
    }


    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_inflateactivity, parent,false);
        View_Holder holder = new View_Holder(v);

        return holder;
    }


    @Override
    public void onBindViewHolder(View_Holder holder, int position) {
        // model is an adapter field that every bind overwrites, so after binding it holds
        // whichever row was bound last, not any particular row.
        model =customerList.get(position);
        Log.d(TAG,"ids"+model.getFileNmae());
        holder.tvFileName.setText(model.getFileNmae());
        holder.tvDuration.setText("Duration :"+model.getDuration());
    }

    @Override
    public int getItemCount() {
        return customerList.size();
    }

    public class View_Holder extends RecyclerView.ViewHolder{
        TextView tvFileName,tvDuration;
        LinearLayout mainLayout;
        Button btn_delete;
        /**
         * Click listeners are attached once per holder and read getAdapterPosition() when the
         * click happens, so they act on the row the holder currently shows, not the row it showed
         * when it was created.
         */
        View_Holder(View itemView) {
            super(itemView);
            tvFileName=(TextView) itemView.findViewById(R.id.audiofilename);
            tvDuration=(TextView) itemView.findViewById(R.id.audioduration);
            mainLayout=(LinearLayout)itemView.findViewById(R.id.ltaudio);
            btn_delete=(Button)itemView.findViewById(R.id.btn_deleteAudio);

            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity,R.style.LightDialogTheme);
                    alertDialogBuilder.setMessage("Are you sure,to delete the File");
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The position is read when "yes" is pressed, not when the dialog
                            // opened. A value of -1 (RecyclerView.NO_POSITION) means the holder no
                            // longer shows a row, and in that case nothing is removed.
                            selectedPos = getAdapterPosition();
                            Log.d(TAG,"selected " +selectedPos);
                            if(selectedPos != -1) {
                                String selectedfileName = customerList.get(selectedPos).getFileNmae();
                                // Files live under the external storage root in
                                // .welbelix_conf/audio, named after the list entry.
                                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/.welbelix_conf/audio/" + selectedfileName);
                                Log.v(TAG,"selected " +file.getAbsolutePath());
                                // The list entry is removed whatever File.delete() then returns.
                                // notifyDataSetChanged redraws every row, so all later rows move
                                // up one position.
                                customerList.remove(selectedPos);
                                file.delete();
                                notifyDataSetChanged();
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPos = getAdapterPosition();
                    Log.d(TAG,"selected " +selectedPos);
                    if(selectedPos != -1) {
                        String selectedfileName = customerList.get(selectedPos).getFileNmae();
                        String duratin = customerList.get(selectedPos).getDuration();

                        Log.d(TAG,"data " +selectedfileName);
                        // The chosen file name and duration are returned under the extras
                        // "filename" and "duration" with result code 1, and finish() then closes
                        // this screen.
                        Intent intent = new Intent(context.getApplicationContext(), EmergencyMessagesActivity.class);
                        intent.putExtra("filename", selectedfileName);
                        intent.putExtra("duration",duratin);
                        activity.setResult(1, intent);
                        activity.finish();
                    }
                }
            });
        }
    }
}
