/*
 * Callback that hands over the list of LcSelection entries the user picked.
 */
package com.welbelix.gaian.welbelix.controller;

import com.welbelix.gaian.welbelix.model.LcSelection;

import java.util.ArrayList;

public interface SubscriptionListner {
    void selectedList(ArrayList<LcSelection> selectedLanc);
}
