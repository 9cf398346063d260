/*
 * Records one like: the event it belongs to, who gave it, and when it was created, each as a
 * string set through setters.
 */
package com.welbelix.gaian.welbelix.model;

public class Likes {

    private String eventId;

    private String likedBy;

    private String createdOn;

    public String getEventId ()
    {
        return eventId;
    }

    public void setEventId (String eventId)
    {
        this.eventId = eventId;
    }

    public String getLikedBy ()
    {
        return likedBy;
    }

    public void setLikedBy (String likedBy)
    {
        this.likedBy = likedBy;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }
}
