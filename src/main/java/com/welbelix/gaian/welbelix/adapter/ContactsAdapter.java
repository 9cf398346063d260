/*
 * Shows SelectUser contacts as rows with a name, a phone number and a checkbox. Toggling the box
 * stores the checked state in the model, then passes that contact to the hosting activity through
 * IgetStatus.getStatus. The constructor casts the context to ContactsReading, so the adapter must
 * be created with that activity, or a ClassCastException is thrown.
 */
package com.welbelix.gaian.welbelix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.model.SelectUser;
import com.welbelix.gaian.welbelix.view.activities.ContactsReading;

import java.util.Collections;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {
    LayoutInflater inflater;
    /**
     * The empty list is only a default; the constructor replaces it with the list it is given,
     * kept by reference.
     */
    List<SelectUser> data = Collections.emptyList();
    IgetStatus igetStatus;

    public ContactsAdapter(Context ctx, List<SelectUser> data) {
        inflater = LayoutInflater.from(ctx);
        this.data = data;
        // The context must be a ContactsReading, which receives a getStatus call for every
        // checkbox change.
        igetStatus = (ContactsReading) ctx;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.custom_row, parent, false);
        MyViewHolder holder = new MyViewHolder(root);

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tname.setText(data.get(position).getName());
        holder.tphone.setText(data.get(position).getPhone());
        // The checked state is restored from the model on each bind, with the previous binding's
        // listener taken off first so that a recycled box does not report it for another contact.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(data.get(position).getCheckedBox());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is the one captured at bind. The model is updated before the
                // callback, so the activity sees the new checked state.
                data.get(position).setCheckedBox(isChecked);

                igetStatus.getStatus(data.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tname, tphone;
        CheckBox checkBox;

        ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            tname = (TextView) itemView.findViewById(R.id.tv_name);
            tphone = (TextView) itemView.findViewById(R.id.tv_phone);
            imageView = (ImageView) itemView.findViewById(R.id.iv1);
            checkBox = (CheckBox) itemView.findViewById(R.id.chb1);
        }
    }
}
