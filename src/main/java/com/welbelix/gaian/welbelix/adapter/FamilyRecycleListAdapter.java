/*
 * Shows pending family requests in a RecyclerView, one row per entry of the request list's data,
 * each row showing a name above a mobile number. Accept and reject clicks on a row become calls on
 * the FamilyMemberAcceptOrReject handler, which is the activity given at construction. Each call
 * passes the whole request list, the row position, and that entry's reference and mobile numbers.
 */
package com.welbelix.gaian.welbelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.FamilyClickListener;
import com.welbelix.gaian.welbelix.controller.FamilyMemberAcceptOrReject;
import com.welbelix.gaian.welbelix.controller.FamilyViewHolder;
import com.welbelix.gaian.welbelix.model.FamilyRequestList;
import com.welbelix.gaian.welbelix.view.activities.FamilyListActivity;

public class FamilyRecycleListAdapter extends
        RecyclerView.Adapter<FamilyViewHolder> {
    private FamilyRequestList familyRequestList;
    private FamilyMemberAcceptOrReject familyMemberAcceptOrReject;

    /**
     * The activity is kept only in its FamilyMemberAcceptOrReject role, because acceptOrReject is
     * the only call the adapter makes on it.
     */
    public FamilyRecycleListAdapter(FamilyListActivity familyListActivityntext,
                                    FamilyRequestList familyRequestList) {
        familyMemberAcceptOrReject = familyListActivityntext;
        this.familyRequestList = familyRequestList;
    }

    @Override
    public FamilyViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_family_list, parent, false);
        // One listener is built for each created holder and receives the clicked position. The
        // entry is looked up in the request list at click time, so the call uses whatever the list
        // holds at that position when the button is pressed.
        FamilyViewHolder familyViewHolder = new FamilyViewHolder(
                v, new FamilyClickListener() {
            @Override
            public void onAccept(int position) {
                // Accept passes true with an empty reason. Reject below passes false with the text
                // "Rejected".
                familyMemberAcceptOrReject.
                        acceptOrReject(familyRequestList, position,familyRequestList.getData().get(position).getRefNumber(),familyRequestList.getData().get(position).getMobileNumber(),true, "");
            }

            @Override
            public void onReject(int position) {
                familyMemberAcceptOrReject.acceptOrReject(familyRequestList, position,familyRequestList.getData().get(position).getRefNumber(),familyRequestList.getData().get(position).getMobileNumber(), false, "Rejected");

            }
        });

        return familyViewHolder;
    }

    @Override
    public void onBindViewHolder(FamilyViewHolder familyViewHolder,
                                 int position) {

        // A null name becomes an empty string, so the row shows a blank line and then the number
        // instead of the word "null". For example, a null name with number N gives the text "\nN".
        familyViewHolder.set_family_member_name(((familyRequestList.getData().get(position).getName()==null)?""
                :familyRequestList.getData().get(position).getName())+"\n"+familyRequestList.getData().get(position).getMobileNumber());
    }

    @Override
    public int getItemCount() {
        return familyRequestList.getData().size();
    }

}
