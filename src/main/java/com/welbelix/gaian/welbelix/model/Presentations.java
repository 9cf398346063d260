/*
 * A read-only Gson model: each field is filled from the JSON key named in its @SerializedName and
 * is only read back through a getter. Location is nested inside it, and serializing this object
 * with Java serialization also requires Location to be Serializable.
 */
package com.welbelix.gaian.welbelix.model;

import com.google.gson.annotations.SerializedName;
import com.welbelix.gaian.welbelix.Location;

import java.io.Serializable;

/**
 * An affiliate or volunteer near the user, one element of the ws/mobile/nearbyAffiliatesVolunteers
 * data array. It is Serializable because the list travels in a broadcast Intent.
 */
public class Presentations implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("number")
    private String number;

    @SerializedName("email")
    private String email;

    /**
     * Boxed, so a response without this key leaves it null rather than false. Check for null
     * before unboxing.
     */
    @SerializedName("affiliate")
    private Boolean affiliate;

    @SerializedName("volunteer")
    private Boolean volunteer;

    @SerializedName("requestedAffiliateType")
    private String requestedAffiliateType;

    @SerializedName("requestedVolunteerType")
    private String requestedVolunteerType;

    /**
     * Null when the element carries no location object.
     */
    @SerializedName("location")
    private Location location;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getEmail() {
        return email;
    }

    public Boolean getAffiliate() {
        return affiliate;
    }

    public Boolean getVolunteer() {
        return volunteer;
    }

    public String getRequestedAffiliateType() {
        return requestedAffiliateType;
    }

    public String getRequestedVolunteerType() {
        return requestedVolunteerType;
    }

    public Location getLocation() {
        return location;
    }
}
