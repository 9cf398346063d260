package com.welbelix.gaian.welbelix.controller;

import com.welbelix.gaian.welbelix.model.LandingCentre;

import java.util.ArrayList;

/**
 * Eagerly created single instance holding the landing centres of the last ocean state forecast
 * and the high wave height range. Values are null until set and are stored by reference.
 */
public class LandingInfoUpdater {
    private static final LandingInfoUpdater ourInstance = new LandingInfoUpdater();

    public static LandingInfoUpdater getInstance() {
        return ourInstance;
    }

    private LandingInfoUpdater() {

    }

    public ArrayList<LandingCentre> getLandingCentres() {
        return landingCentres;
    }

    public void setLandingCentres(ArrayList<LandingCentre> landingCentres) {
        this.landingCentres = landingCentres;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    private ArrayList<LandingCentre> landingCentres;
    private String minValue;
    private String maxValue;
}
