package com.welbelix.gaian.welbelix.model.subscription;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The shape every service section of a subscription shares: the picked states, districts and
 * landing centres (values), the deepest level picked (type "STATE", "DISTRICT" or "FLC") and the
 * channels the alerts go out on.
 */
public class SubscriptionSection {

    @SerializedName("state")
    private ArrayList<String> state;

    @SerializedName("district")
    private ArrayList<String> district;

    @SerializedName("type")
    private String type;

    @SerializedName("values")
    private ArrayList<String> values;

    @SerializedName("channels")
    private ArrayList<String> channels;

    public ArrayList<String> getState() {
        return state;
    }

    public void setState(ArrayList<String> state) {
        this.state = state;
    }

    public ArrayList<String> getDistrict() {
        return district;
    }

    public void setDistrict(ArrayList<String> district) {
        this.district = district;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public List<String> getChannels() {
        return channels;
    }
}
