package com.welbelix.gaian.welbelix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows a list of labels in a Spinner; the selected item is the label itself. The list is kept
 * by reference, so entries the caller adds later are shown too.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {
    /**
     * 0 on the registration form, 1 everywhere else; the rows look the same for both.
     */
    private int flag;

    public CustomSpinnerAdapter(Context context, ArrayList<String> items, int flag) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.flag = flag;
    }
}
