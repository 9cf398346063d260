/*
 * Holds one flcid string, set and read through a setter and getter.
 */
package com.welbelix.gaian.welbelix.model;

public class FLCSelectionModel {
    private String flcid;

    public String getFlcid() {
        return flcid;
    }

    public void setFlcid(String flcid) {
        this.flcid = flcid;
    }
}
