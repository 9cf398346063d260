/*
 * Describes one family member: a mobile number, location and address text, a latlon string, and
 * two flags. The flags record whether a notification was sent and whether it was accepted. All six
 * values are given in the constructor and can be changed afterwards through setters.
 */
package com.welbelix.gaian.welbelix.model;

public class FamilyMembers {

    private String mobileNumber;
    private String location;
    private String address;
    /**
     * The two flags are independent booleans; nothing here stops accepted being true while sent is
     * false.
     */
    private boolean isNotificationSent;
    private boolean isNotificationAccepted;
    /**
     * Coordinates are kept as one unparsed string, separate from the location text.
     */
    private String latlon;
    /**
     * Arguments are stored in order with no checks; swapping the two boolean arguments at a call
     * site compiles without any warning.
     */
    public FamilyMembers(String mobileNumber, String location, String address, boolean isNotificationSent, boolean isNotificationAccepted, String latlon) {
        this.mobileNumber = mobileNumber;
        this.location = location;
        this.address = address;
        this.isNotificationSent = isNotificationSent;
        this.isNotificationAccepted = isNotificationAccepted;
        this.latlon = latlon;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isNotificationSent() {
        return isNotificationSent;
    }

    /**
     * The setter drops the is prefix from the parameter name, so the field is assigned without a
     * this qualifier.
     */
    public void setNotificationSent(boolean notificationSent) {
        isNotificationSent = notificationSent;
    }

    public boolean isNotificationAccepted() {
        return isNotificationAccepted;
    }

    public void setNotificationAccepted(boolean notificationAccepted) {
        isNotificationAccepted = notificationAccepted;
    }

    public String getLatlon() {
        return latlon;
    }

    public void setLatlon(String latlon) {
        this.latlon = latlon;
    }
}
