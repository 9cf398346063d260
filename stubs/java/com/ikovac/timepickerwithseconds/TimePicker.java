/*
 * Stand-in for the timepickerwithseconds library, which no registry serves:
 * hour, minute and second pickers in one row.
 */
package com.ikovac.timepickerwithseconds;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimePicker extends LinearLayout {

    final NumberPicker hour, minute, second;

    public TimePicker(Context context, int hourOfDay, int minuteOfHour, int seconds) {
        super(context);
        hour = add(context, 23, hourOfDay);
        minute = add(context, 59, minuteOfHour);
        second = add(context, 59, seconds);
    }

    private NumberPicker add(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        addView(picker);
        return picker;
    }
}
