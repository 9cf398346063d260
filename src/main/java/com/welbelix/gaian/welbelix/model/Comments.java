package com.welbelix.gaian.welbelix.model;

/**
 * A comment on an event, kept in the fields of CommentsBinding under the names the events feed
 * uses, plus the id of the event it belongs to.
 */
public class Comments extends CommentsBinding {
    private String eventId;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setComment(String comment) {
        setComments(comment);
    }

    public void setCommentedBy(String commentedBy) {
        setCommentedby(commentedBy);
    }

    public void setCommentedOn(String commentedOn) {
        setCommentsOn(commentedOn);
    }

    public void setMobileNumber(String mobileNumber) {
        setMobilenumber(mobileNumber);
    }
}
