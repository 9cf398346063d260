/*
 * Feeds a ListView from a list of CommentsBinding, showing each comment's text and mobile number
 * in a font set through UtilDeclarartions.setFont. getView inflates a new row on every call and
 * does not reuse convertView. getItem returns null and getItemId returns 0, so callers cannot look
 * items up through them.
 */
package com.welbelix.gaian.welbelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.model.CommentsBinding;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import java.util.ArrayList;

public class CommentsListAdapter extends BaseAdapter {
 private LayoutInflater mInflater;
    /**
     * These fields only refer to the views of the row built last, since each getView call
     * overwrites them.
     */
    TextView tvMobilenumber,tvComment,tvCommentedON,tvCommentBY;
    Context context;
    public static String TAG = "CommentsListAdapter";
    ArrayList<CommentsBinding> comments;
    String eventID;
    public CommentsListAdapter(Context context,ArrayList<CommentsBinding> comments,String eventid){
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.eventID =eventid;
        this.comments = comments;
    }

    @Override
    public int getCount() {
       // The comments list must not be null; the count is read from it on each call.
       return comments.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a null root, the row's own layout_ parameters are not applied from the parent when
        // inflating.
        View view = mInflater.inflate(R.layout.comment_list,null);
        tvMobilenumber = (TextView)view.findViewById(R.id.tvcommentmobilenumber);
        tvComment = (TextView)view.findViewById(R.id.tv_cmnt_comment);
        tvComment.setText(comments.get(position).getComments());
        tvMobilenumber.setText(comments.get(position).getMobilenumber());
        UtilDeclarartions.setFont(tvComment,2);
        UtilDeclarartions.setFont(tvMobilenumber,2);
        return view;
    }
}
