/*
 * A ListView adapter with one row per entry in names. Each row shows a name and the mobile number
 * at the same index. Tapping the call icon passes that number to HomeFragment.getDialMobileNumber.
 * The two lists are held by reference and read on each getView, so they must stay the same length
 * and in step.
 */
package com.welbelix.gaian.welbelix.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.view.Fragments.HomeFragment;

import java.util.List;

public class CustomAdapter extends BaseAdapter {
    List<String> names;
    List<String> mobilenumbers;
    HomeFragment homeFragment;
    int[] imageId;
    String[] result;
    /**
     * Static, so each new adapter replaces the inflater for all instances; every instance keeps
     * using whichever one was set most recently.
     */
    private static LayoutInflater inflater = null;
    Context context;


    public CustomAdapter(Context context, List<String> names, List<String> mobilenumbers, HomeFragment homeFragment) {
        this.names = names;
        this.mobilenumbers = mobilenumbers;
        this.context = context;
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.homeFragment = homeFragment;
    }

    @Override
    public int getCount() {
        // The count comes from names alone; if mobilenumbers is shorter, getView throws
        // IndexOutOfBoundsException for the extra rows.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than a list element; callers get an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not consulted, so Holder is only
        // a local grouping of views.
        Holder holder = new Holder();
        View rowView;
        // Inflating with a null parent means the row root's layout parameters from XML are not
        // applied against the list.
        rowView = inflater.inflate(R.layout.sos_custom_row, null);
        holder.tvname = (TextView) rowView.findViewById(R.id.tvusername);
        holder.ivcall = (ImageView) rowView.findViewById(R.id.iv_callsos);
        holder.tv_phone = (TextView) rowView.findViewById(R.id.tvmobilenumber);
        holder.tvname.setText(names.get(position).toString());
        holder.tv_phone.setText(mobilenumbers.get(position).toString());
        holder.ivcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures position, so each row dials the number at its own index as
                // the list stands at tap time.
                homeFragment.getDialMobileNumber(mobilenumbers.get(position).toString());
            }
        });
        return rowView;
    }


    public class Holder {
        TextView tvname;
        TextView tv_phone;
        public ImageView ivcall;
    }
}
