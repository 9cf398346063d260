/*
 * There are no setters: the constructor takes every field of a zone in one call, and only the
 * location text can be read back. Position and timestamps are kept as the text that was passed in,
 * with no parsing or checks.
 */
package com.welbelix.gaian.welbelix.model;

/**
 * A reported danger zone (wreck, coral, rock or other hazard) as ws/mobile/dzones lists it.
 * Only its location text is shown, as the marker title.
 */
public class DanzerZones {
    private String id;
    private String type;
    private String name;
    private String location;
    private String latitude;
    private String longitude;
    private String createdOn;
    private String createdBy;
    private String approvedOn;
    private String approvedBy;
    private boolean isDeleted;
    private boolean isApproved;
    private String mobile;
    private String updatedOn;

    /**
     * The arguments are positional and most are Strings, so swapping two of them, such as latitude
     * and longitude, still compiles. Pass them in the declared order.
     */
    public DanzerZones(String id, String type, String name, String location, String latitude, String longitude,
                       String createdOn, String createdBy, String approvedOn, String approvedBy,
                       boolean isDeleted, boolean isApproved, String mobile, String updatedOn) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
        this.createdOn = createdOn;
        this.createdBy = createdBy;
        this.approvedOn = approvedOn;
        this.approvedBy = approvedBy;
        this.isDeleted = isDeleted;
        this.isApproved = isApproved;
        this.mobile = mobile;
        this.updatedOn = updatedOn;
    }

    /**
     * Returns the location text exactly as it was given to the constructor, which may be null.
     */
    public String getLocation() {
        return location;
    }
}
