/*
 * Full-screen dialog that lists LcSelection names under a caption and lets the user pick one. A
 * tap on a row writes the chosen name and id into TextViews that the caller passed in, resets the
 * district and landing-center labels, and closes the dialog. The caller's list and views are held
 * by reference, so each row shows the list as it is when that row is built.
 */
package com.welbelix.gaian.welbelix.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.model.LcSelection;

import java.util.ArrayList;

public class ListPopupOne extends Dialog {

    private TextView tvCustomPopuphead;

    private LinearLayout layout;

    private ArrayList<LcSelection> list;
    private ListAdapter adapter;
    private ListView listView;
    Context setcontext;
    public static String TAG="adapter";
    private TextView tvset,tvsetid,tvdist,tvdistid,tvLanding;
    /**
     * Name and id of the most recently tapped row, overwritten on each selection.
     */
    private String names,ids;
    private String stateSelect;
    private String[][] lookupdata;

    public ListPopupOne(Context context, String caption, ArrayList<LcSelection> list, View tvset, TextView tvsetid, TextView tvdist, TextView tvdistid,TextView tvLanding,String stateSelect) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        init(context, caption, list,tvset,tvsetid,tvdist,tvdistid,tvLanding,stateSelect);
    }

    private void init(Context context, String caption, ArrayList<LcSelection> list, View tvset, TextView tvsetid, TextView tvdist, TextView tvdistid,TextView tvLanding,String stateSelect) {
        // The caller must pass a TextView here even though the parameter is typed View, or this
        // cast throws ClassCastException.
        this.tvset=(TextView)tvset;
        this.tvsetid=tvsetid;
        this.tvdist=tvdist;
        this.tvdistid=tvdistid;
        this.tvLanding=tvLanding;
        this.list=list;
        this.stateSelect=stateSelect;
        LayoutInflater inflater = getLayoutInflater();
        // requestWindowFeature has to run before setContentView, otherwise Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout llEntirechrt = (LinearLayout) inflater.inflate(R.layout.custem_list_popup, null);
        layout = (LinearLayout) llEntirechrt.findViewById(R.id.llCustomPopupbody);
        // The inflated root fills the translucent window in both directions.
        setContentView(llEntirechrt, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        tvCustomPopuphead=(TextView)llEntirechrt.findViewById(R.id.tvCustomPopuphead);
        tvCustomPopuphead.setText(caption);
        adapter = new ListAdapter();
        // The ListView is built in code and added to the llCustomPopupbody container, so it takes
        // the space that container gives it.
        listView=new ListView(context);
        listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0, 0x0FFFFFFF, 0}));
        listView.setDividerHeight(0);
        // A cache colour hint of 0 (transparent) and zero-length fading edges keep the popup's
        // background visible behind rows while scrolling.
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setAdapter(adapter);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private class ListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Logs on every call, and list must be non-null or this throws.
            Log.d(TAG,"list size"+list.size());
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the LcSelection, so code that needs the item must
            // use list.get(position).
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LinearLayout llLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.rating_cell, null);
            TextView tvName = (TextView) llLayout.findViewById(R.id.tvratingtext);
            // The radio button only mirrors the choice, and making it non-clickable lets touches
            // reach the row's touch listener.
            final RadioButton rbutton= (RadioButton)llLayout.findViewById(R.id.rbutton); 
            tvName.setText(list.get(position).getName());
            try{
                // Any exception from getId or setTag is swallowed so that the row still renders.
                rbutton.setTag(list.get(position).getId());
            }catch (Exception e){
            }
            rbutton.setClickable(false);
            llLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                @SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {

                    // Selection happens only on ACTION_UP, when the finger lifts, and returning
                    // true for every action keeps the whole gesture on this row.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        rbutton.setChecked(true);
                        names=list.get(position).getName();
                        ids=list.get(position).getId();
                        tvset.setText(names);
                        // The concatenation turns a null id into the text "null".
                        tvsetid.setText(""+ids);
                        Log.d(TAG,"state"+names);
                        // stateSelect must be non-null. Only a state choice (compared
                        // case-insensitively) clears the district, while the landing-center label
                        // is reset for every choice.
                        if(stateSelect.equalsIgnoreCase("state")) {
                            tvdist.setText("District");
                            tvdistid.setText("");
                        }
                        tvLanding.setText("Landing Centers");
                        // Closes the dialog only after all the caller's labels have been updated.
                        dismiss();
                    }

                    return true;
                }
            });

            return llLayout;
        }

    }
}
