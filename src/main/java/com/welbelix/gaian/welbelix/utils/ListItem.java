/*
 * Lets a list activate, deactivate and measure the visibility of a row.
 */
package com.welbelix.gaian.welbelix.utils;

import android.view.View;

public interface ListItem {
    void setActive(View view, int pos);
    void deactivate(View view, int pos);
    int getVisibilityPercents(View view);
}
