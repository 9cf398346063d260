/*
 * A plain mutable holder for one feed event. Code fills it field by field through the setters and
 * reads it back through the getters, with no checks or conversion in between. The lists are stored
 * and returned as the same objects, so whoever fills them and whoever reads them share one list.
 */
package com.welbelix.gaian.welbelix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One event of the events feed. likes and comments stay null when the event has none listed.
 * lastUpdated is the time of the event's last change in epoch milliseconds, as text.
 */
public class CrowedSource {
    private String imageUrl;
    private String name;
    private int createdOn;
    private String lastUpdated;
    private String mobileNumber;
    private String eventID;
    private String createdBy;
    /**
     * setLikes stores this list and getLikes returns the same list. It stays null until setLikes
     * is called.
     */
    private ArrayList<Likes> likes;
    private ArrayList<Comments> comments;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreatedOn(int createdOn) {
        this.createdOn = createdOn;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Returns the stored ArrayList typed as List, so changes made through it show in this event.
     * It is null when setLikes was never called or was given null.
     */
    public List<Likes> getLikes() {
        return likes;
    }

    public void setLikes(ArrayList<Likes> likes) {
        this.likes = likes;
    }

    public List<Comments> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comments> comments) {
        this.comments = comments;
    }
}
