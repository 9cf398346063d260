package com.welbelix.gaian.welbelix.controller;

import android.app.Activity;

import com.welbelix.gaian.welbelix.utils.TransparentProgressDialog;

/**
 * The busy indicator of the list screens: the same transparent progress dialog, shown with
 * show() and put away with hide().
 */
public class ProgressBarHandler extends TransparentProgressDialog {

    public ProgressBarHandler(Activity activity) {
        super(activity);
    }
}
