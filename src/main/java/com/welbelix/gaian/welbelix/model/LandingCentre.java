package com.welbelix.gaian.welbelix.model;

import com.google.gson.JsonArray;

/**
 * One landing centre of a sector with its position as text and its forecast rows. info is null
 * when the forecast has no rows for this centre.
 */
public class LandingCentre {
    private String id;
    private String name;
    private String lat;
    private String lon;
    private String dist;
    private JsonArray info;

    public LandingCentre(String id, String name, String lat, String lon, String dist, JsonArray info) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.dist = dist;
        this.info = info;
    }

    public String getName() {
        return name;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public JsonArray getInfoObj() {
        return info;
    }
}
