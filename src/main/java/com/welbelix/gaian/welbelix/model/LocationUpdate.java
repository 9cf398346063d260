/*
 * Captures a latitude, a longitude and four place names as strings, all passed to the constructor.
 * It has no getters, so the values can be read only by reflection-based tools such as JSON
 * serializers.
 */
package com.welbelix.gaian.welbelix.model;

public class LocationUpdate {
    private String lat;
    private String lng;
    private String country;
    private String state;
    private String district;
    private String mandal;

    public LocationUpdate(String lat,String lng,String country,String state,String district,String mandal)
    {
        this.lat=lat;
        this.lng=lng;
        this.country=country;
        this.state=state;
        this.district=district;
        this.mandal=mandal;
    }
}
