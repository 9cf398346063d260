/*
 * Binds one family-request row. It looks up four text views, sets their fonts, and sends taps on
 * the reject and accept views to a FamilyClickListener as the row's layout position. The listener
 * must be passed in before any tap, because onClick calls it without a null check.
 */
package com.welbelix.gaian.welbelix.controller;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

public class FamilyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    /**
     * Only the name view gets its text through this class; the other three are just bound and
     * styled here.
     */
    private TextView tv_family_member_name, tv_family_member_txt,
            tv_family_reject, tv_family_accept;

    public void set_family_member_name(String family_member_name) {
        this.tv_family_member_name.setText(family_member_name);
    }


    /**
     * Package-private, and set once in the constructor; a null listener makes the first tap throw.
     */
    FamilyClickListener myClickListener;

    public FamilyViewHolder(View v, FamilyClickListener myClickListener)
    {
        super(v);

        tv_family_member_name= (TextView)v.findViewById(R.id.tv_family_member_name);
        tv_family_member_txt= (TextView)v.findViewById(R.id.tv_family_member_txt);
        tv_family_reject= (TextView)v.findViewById(R.id.tv_family_reject);
        tv_family_accept= (TextView)v.findViewById(R.id.tv_family_accept);

        // The second argument picks a font through UtilDeclarartions; names and buttons get one
        // style, the descriptive text another.
        UtilDeclarartions.setFont(tv_family_member_name, 2);
        UtilDeclarartions.setFont(tv_family_member_txt, 1);
        UtilDeclarartions.setFont(tv_family_reject, 2);
        UtilDeclarartions.setFont(tv_family_accept, 2);

        this.myClickListener= myClickListener;

        // Only reject and accept are clickable; taps on the name or text views never reach
        // onClick.
        tv_family_reject.setOnClickListener(this);
        tv_family_accept.setOnClickListener(this);
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_family_reject:
                 // getLayoutPosition gives the position as currently laid out; this can differ
                 // from the adapter position while an update is still pending.
                 myClickListener.onReject(getLayoutPosition());
                break;

            case R.id.tv_family_accept:
                myClickListener.onAccept(getLayoutPosition());
                break;
                default:
                    break;
        }

    }
}
