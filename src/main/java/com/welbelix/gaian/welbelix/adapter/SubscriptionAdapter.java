/*
 * Shows a searchable list of LcSelection names, where tapping a row toggles its selected flag and
 * shows or hides a tick image. After each tap, the currently displayed list is handed to the
 * SubscriptionListner, which is held through a weak reference. getFilter narrows the displayed
 * list to names that contain the search text, ignoring case, and always searches the full list.
 * The filtered list holds the same objects as the full list, so a flag set while filtered also
 * shows once the full list returns.
 */
package com.welbelix.gaian.welbelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.SubscriptionListner;
import com.welbelix.gaian.welbelix.model.LcSelection;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.MyViewHolder> {
    /**
     * The listener is held weakly so the adapter does not keep it alive. WeakReference.get()
     * returns null once the listener has been collected.
     */
    private WeakReference<SubscriptionListner> stateWeakReference;
    private ArrayList<LcSelection> selectionModels ;
    /** The whole list given at construction; each filter runs over it. */
    private ArrayList<LcSelection> allSelectionModels;
    /**
     * Both fields start as the same list object, and only publishResults later points
     * selectionModels at a different list.
     */
    public SubscriptionAdapter(ArrayList<LcSelection> selectionModels, SubscriptionListner subscriptionListner) {
        this.selectionModels=selectionModels;
        this.allSelectionModels=selectionModels;
        this.stateWeakReference=new WeakReference<>(subscriptionListner);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_inflatestateselection, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final LcSelection model =selectionModels.get(position);
        holder.title.setText(model.getName());

        // The tick's visibility follows the stored flag, so a recycled holder shows the state of
        // the row it is now bound to.
        if(selectionModels.get(position).isSelected()){
            selectionModels.get(position).setSelected(true);
            holder.imgview.setVisibility(View.VISIBLE);
        }else {
            selectionModels.get(position).setSelected(false);
            holder.imgview.setVisibility(View.GONE);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectionModels.get(position).isSelected()){
                    selectionModels.get(position).setSelected(false);
                    holder.imgview.setVisibility(View.GONE);
                }else{
                    selectionModels.get(position).setSelected(true);
                    holder.imgview.setVisibility(View.VISIBLE);
                }
                // notifyDataSetChanged rebinds every row. The listener then receives
                // selectionModels, which after filtering holds only the matching entries, not the
                // full list.
                notifyDataSetChanged();
                stateWeakReference.get().selectedList(selectionModels);
            }
        });
    }

    @Override
    public int getItemCount() {
        return selectionModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RelativeLayout layout;
        ImageView imgview;
        public MyViewHolder(View itemView) {
            super(itemView);
            layout=(RelativeLayout)itemView.findViewById(R.id.rtlayoutselction);
            title=(TextView) itemView.findViewById(R.id.tvName);
            imgview=(ImageView)itemView.findViewById(R.id.imgselection);

            // The font is set once per holder, so reused rows keep it without setting it again on
            // every bind.
            UtilDeclarartions.setFont(title,2);
        }
    }



    public Filter getFilter() {
        Filter filter=new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android runs performFiltering on a worker thread and publishResults on the UI
                // thread, so the displayed list is swapped and redrawn only here.
                selectionModels = (ArrayList<LcSelection>) results.values;  // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                List<LcSelection> FilteredArrayNames = new ArrayList<LcSelection>();

                // Both sides are lowercased, so the match ignores case. For example, the search
                // text "Ka" becomes "ka" and matches the name "Alaska".
                if (constraint != null && constraint.length() != 0) {
                    constraint = constraint.toString().toLowerCase();
                    // Every search scans allSelectionModels, so typing more or deleting text both
                    // filter the full list rather than the previous result.
                    for (int i = 0; i < allSelectionModels.size(); i++) {
                        LcSelection dataNames = allSelectionModels.get(i);
                        if (dataNames.getName().toLowerCase().contains(constraint.toString()))  {
                            FilteredArrayNames.add(dataNames);
                        }
                    }

                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;
                } else {
                    // no search text: the whole list again
                    results.count = allSelectionModels.size();
                    results.values = allSelectionModels;
                }

                return results;
            }
        };

        return filter;

    }

}
