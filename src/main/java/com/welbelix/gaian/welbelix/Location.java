package com.welbelix.gaian.welbelix;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Where an affiliate or volunteer is, nested in model.Presentations, so it is Serializable too.
 */
public class Location implements Serializable {

    @SerializedName("lat")
    private double lat;

    @SerializedName("lng")
    private double lng;

    @SerializedName("district")
    private String district;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getDistrict() {
        return district;
    }
}
