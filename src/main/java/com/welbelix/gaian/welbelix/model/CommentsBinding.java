/*
 * Holds one comment: its text, who wrote it, the time it was made, and a mobile number, all as
 * strings. It has only getters and setters. It implements Serializable, so it can go into a Bundle
 * or an object stream whole.
 */
package com.welbelix.gaian.welbelix.model;

import java.io.Serializable;

/**
 * Every field is a String, so default Java serialization covers the whole object with no custom
 * code.
 */
public class CommentsBinding implements Serializable {
    private String comments;

    private String commentedby;

    private String commentsOn;

    private String mobilenumber;

    public String getComments ()
    {
        return comments;
    }

    public void setComments (String comments)
    {
        this.comments = comments;
    }

    public String getCommentedby ()
    {
        return commentedby;
    }

    public void setCommentedby (String commentedby)
    {
        this.commentedby = commentedby;
    }

    public String getCommentsOn ()
    {
        return commentsOn;
    }

    public void setCommentsOn (String commentsOn)
    {
        this.commentsOn = commentsOn;
    }

    public String getMobilenumber() {
        return mobilenumber;
    }

    public void setMobilenumber(String mobilenumber) {
        this.mobilenumber = mobilenumber;
    }
}
