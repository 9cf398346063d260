package com.welbelix.gaian.welbelix.adapter;

import com.welbelix.gaian.welbelix.controller.SubscriptionListner;
import com.welbelix.gaian.welbelix.model.LcSelection;

import java.util.ArrayList;

/**
 * The landing centre picker: the same selectable, filterable list as SubscriptionAdapter.
 */
public class LandingCAdapter extends SubscriptionAdapter {

    public LandingCAdapter(ArrayList<LcSelection> selectionModels, SubscriptionListner subscriptionListner) {
        super(selectionModels, subscriptionListner);
    }
}
