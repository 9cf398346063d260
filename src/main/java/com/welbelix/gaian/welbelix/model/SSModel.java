/*
 * Carries the details of one storm-surge forecast. These are the cyclone name, where and when
 * landfall is expected, the expected wind speed, the maximum surge and inundation, a KML URL and
 * an expiry. Each value is kept as a raw string, exactly as given to its setter.
 */
package com.welbelix.gaian.welbelix.model;

public class SSModel {

    /**
     * Fields are package-private, so classes in model can set them directly and skip the setters.
     */
    String cycloneName;
    /*landfalltimes*/
    String placeofLandfall;
    /**
     * The landfall time is kept as text; any date parsing or time-zone handling is left to the
     * caller.
     */
    String timeofLandfall;
    /*exepctdMax*/
    String expWindSpeed;
    String expMaxStormSurge;
    String expMaxInundation;
    /**
     * The KML link is stored as given, with no check that it is a valid URL.
     */
    String kmlUrl;
    /**
     * The expiry is also stored as text, so comparing it with the current time requires parsing it
     * first.
     */
    String expires;

    public String getCycloneName() {
        return cycloneName;
    }

    public void setCycloneName(String cycloneName) {
        this.cycloneName = cycloneName;
    }

    public String getPlaceofLandfall() {
        return placeofLandfall;
    }

    public void setPlaceofLandfall(String placeofLandfall) {
        this.placeofLandfall = placeofLandfall;
    }

    public String getTimeofLandfall() {
        return timeofLandfall;
    }

    public void setTimeofLandfall(String timeofLandfall) {
        this.timeofLandfall = timeofLandfall;
    }

    public String getExpWindSpeed() {
        return expWindSpeed;
    }

    public void setExpWindSpeed(String expWindSpeed) {
        this.expWindSpeed = expWindSpeed;
    }

    public String getExpMaxStormSurge() {
        return expMaxStormSurge;
    }

    public void setExpMaxStormSurge(String expMaxStormSurge) {
        this.expMaxStormSurge = expMaxStormSurge;
    }

    public String getExpMaxInundation() {
        return expMaxInundation;
    }

    public void setExpMaxInundation(String expMaxInundation) {
        this.expMaxInundation = expMaxInundation;
    }

    public String getKmlUrl() {
        return kmlUrl;
    }

    public void setKmlUrl(String kmlUrl) {
        this.kmlUrl = kmlUrl;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }
}
