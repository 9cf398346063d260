/*
 * Feeds a list of Likes to a ListView as a BaseAdapter, one row per like, each showing who liked
 * it. getItem and getItemId return null and 0 for every position, so callers cannot get a row's
 * item or id through them.
 */
package com.welbelix.gaian.welbelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.model.Likes;

import java.util.ArrayList;
import java.util.List;

public class LikeListAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private final List<Likes> like_list;
    TextView tvMobilenumber;
    Context context;
    String eventID;

    public LikeListAdapter(final Context context, final ArrayList<Likes> like_list,String eventID) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.eventID= eventID;
        this.like_list = like_list;
    }

    @Override
    public int getCount() {
        return like_list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused. tvMobilenumber is a
        // field, so after each call it points at the row built last.
        View layout= mInflater.inflate(R.layout.like_list,null);
        tvMobilenumber=(TextView) layout.findViewById(R.id.tvlikedmobilenumber);
        tvMobilenumber.setText(like_list.get(position).getLikedBy());
        return layout;
    }

}
