package com.welbelix.gaian.welbelix.model.subscription;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The tuna advisory (TUNA) section of a subscription, which also keeps the picked landing
 * centres under flcNames.
 */
public class Tuna extends SubscriptionSection {

    @SerializedName("flcNames")
    private ArrayList<String> flcNames;

    public List<String> getFlcNames() {
        return flcNames;
    }

    public void setFlcNames(ArrayList<String> flcNames) {
        this.flcNames = flcNames;
    }
}
