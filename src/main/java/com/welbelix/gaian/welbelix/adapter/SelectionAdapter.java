/*
 * Shows every service of every group as one checkbox row labelled "group-service" and collects the
 * checked labels in a set. The constructor flattens the group data into serviceList once, so each
 * row position indexes that flat list. getCheckBoxData later maps the checked labels back onto the
 * original group and service objects. Check state is kept only in checkedItems, so recycled rows
 * are redrawn from it.
 */
package com.welbelix.gaian.welbelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.model.User.GroupSelection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.View_Holder> {
    private List<GroupSelection.Data> dataList;
    public  static  String TAG = "SelectionAdapter";

    private  List<String> serviceList;

    /**
     * Holds the labels of checked rows. It is the only record of the selection, and it survives
     * row recycling.
     */
    private Set<String> checkedItems;

    private  List<GroupSelection.Data> resultList;

    public SelectionAdapter(List<GroupSelection.Data> dataList) {
         this.dataList = dataList;

        serviceList = new ArrayList<>();
        checkedItems = new HashSet<>();
        resultList = new ArrayList<>();


        // The flattening order sets the row order. For example, group A with services x and y plus
        // group B with service z gives the rows "A-x", "A-y" and "B-z", and getItemCount returns
        // 3.
        for(int i = 0   ; i < dataList.size(); i++)
        {
            System.out.println("## group name" +dataList.get(i).getGroup());

            for(GroupSelection.Service item : dataList.get(i).getServices()) {
                System.out.println("## for loop items" +item.getService());
                serviceList.add(dataList.get(i).getGroup() + "-" + item.getService());
            }
        }

    }


    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_inflateselection, parent,false);
        View_Holder holder = new View_Holder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(final View_Holder holder, final int position) {

        holder.checkBox.setText(serviceList.get(position));
        holder.checkBox.setTag(serviceList.get(position));
        // The previous row's listener is taken off before the box shows this row's state, so a
        // recycled box keeps the previous row's entry in checkedItems and shows this row's own.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checkedItems.contains(serviceList.get(position)));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The listener keeps the position it was bound with. This stays correct because every
            // bind clears the old listener and installs a new one.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // checkedItems is a set, so checking the same entry twice keeps one copy.
                if(isChecked) {
                    System.out.println("!selected"+serviceList.get(position));
                    checkedItems.add(serviceList.get(position));
                }else
                {
                    System.out.println("!removed"+serviceList.get(position));
                    checkedItems.remove(serviceList.get(position));
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return serviceList.size();
    }



    public class View_Holder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        View_Holder(View itemView) {
            super(itemView);
            checkBox=(CheckBox)itemView.findViewById(R.id.chkSelected);
        }
    }

    /**
     * Groups the checked "group-service" entries into a map of group name to its selected services.
     */
    public Map<String, List<GroupSelection.Service>> getCheckBoxData()
    {
        GroupSelection gs = new GroupSelection();
        gs.getDataobj();


        Log.d("templist", "" +checkedItems);

        List<String> groupsList = new ArrayList<>();
        List<GroupSelection.Service> serviceList  = new ArrayList<GroupSelection.Service>();

        Map<String, List<GroupSelection.Service>> dataList = new HashMap<>();


        List<String> selectedGroups = new ArrayList<>();


        // checkedItems is a HashSet, so labels come out in no fixed order, and the services in
        // each resulting list follow that order. Each label is split on "-": part 0 is taken as
        // the group and part 1 as the service, so "A-x" gives group A and service x. Any text
        // after a second hyphen is ignored.
        for(String selectedItems : checkedItems)
        {
            String ser;
            System.out.println("selected items" +selectedItems);

            String[] selectedGroupArr = selectedItems.split("-");
            ser = selectedGroupArr[1];



            // The label is matched back to the original data by comparing group and service names.
            // Every matching service object is added, so repeated names in the data add more than
            // one entry.
            for (GroupSelection.Data allItems: this.dataList)
            {
                if(selectedGroupArr[0].equals(allItems.getGroup()))
                {

                        System.out.println("selected group matched "  +allItems.getGroup() );

                        for(GroupSelection.Service services : allItems.getServices())
                        {
                            if(services.getService().equals(ser))
                            {
                                System.out.println("service is "  +allItems.getGroup() +services);
                                // A group's list is created when its first service is found and
                                // appended to for later ones. The put after appending stores the
                                // same list object again.
                                if(dataList.containsKey(selectedGroupArr[0]))
                                {
                                    List<GroupSelection.Service> tempServiceList = dataList.get(selectedGroupArr[0]);
                                    tempServiceList.add(services);
                                    dataList.put(selectedGroupArr[0],tempServiceList);
                                }

                                else {
                                    serviceList  = new ArrayList<GroupSelection.Service>();
                                    serviceList.add(services);
                                    dataList.put(selectedGroupArr[0],serviceList);



                                }
                            }
                        }


                }
            }
        }

        System.out.println("data list "+ dataList.toString());

        // Groups with no checked service get no key, so the map is empty when nothing is checked.
        return dataList;
    }
}
