/*
 * Three constructors, one per pin kind, each set a different subset of fields. No field records
 * which constructor was used, so the code that reads an instance must already know which kind it
 * holds. Fields left out by a constructor keep Java defaults: null for references and 0.0 for the
 * coordinates.
 */
package com.welbelix.gaian.welbelix.model;

import org.json.JSONArray;

/**
 * What a map pin's dialog shows: a help area (first constructor), a family member (second) or an
 * affiliate or volunteer (third). Each constructor fills only its own fields; the rest stay null.
 */
public class NearByHelpAreas {
    private String id;
    private String state;
    private String district;
    private String name;
    private JSONArray emergencyContacts;
    private String type;

    /**
     * Set by the second and third constructors and null for a help area.
     */
    private String mobile;
    /**
     * lat and lng are primitives, so they read 0.0 rather than null unless the second constructor
     * set them. A help area or an affiliate therefore looks like a point at 0,0.
     */
    private double lat;
    private double lng;

    /**
     * affiliate and volunteer are boxed Booleans, so they are null, not false, on instances from
     * the first two constructors. Unboxing them there throws NullPointerException.
     */
    private Boolean affiliate;
    private Boolean volunteer;
    private String email;
    private String city;
    private String requestedAffiliateType;
    private String requestedVolunteerType;

    /**
     * Help area: emergencyContacts is kept as the same JSONArray object that was passed in.
     */
    public NearByHelpAreas(String id, String state, String district, String name, JSONArray emergencyContacts, String type) {
        this.id = id;
        this.state = state;
        this.district = district;
        this.name = name;
        this.emergencyContacts = emergencyContacts;
        this.type = type;
    }

    public NearByHelpAreas(String name, String mobile, double lat, double lng) {
        this.name = name;
        this.mobile = mobile;
        this.lat = lat;
        this.lng = lng;
    }

    public NearByHelpAreas(String name, Boolean affiliate, Boolean volunteer, String mobile, String email, String city,
                           String requestedAffiliateType, String requestedVolunteerType) {
        this.name = name;
        this.affiliate = affiliate;
        this.volunteer = volunteer;
        this.mobile = mobile;
        this.email = email;
        this.city = city;
        this.requestedAffiliateType = requestedAffiliateType;
        this.requestedVolunteerType = requestedVolunteerType;
    }

    public String getState() {
        return state;
    }

    public String getDistrict() {
        return district;
    }

    public String getName() {
        return name;
    }

    public JSONArray getEmergencyContacts() {
        return emergencyContacts;
    }

    public String getType() {
        return type;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getCity() {
        return city;
    }
}
