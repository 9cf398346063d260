/*
 * Keeps one list of OSFModel objects in an app-wide singleton, so separate screens or services can
 * share the last fetched OSF data. The list starts as null until setOsfModels is called.
 */
package com.welbelix.gaian.welbelix.model;

import java.util.ArrayList;

public class OsfInfoUpdate {
    /**
     * Created eagerly when the class loads, so getInstance always returns this one object without
     * locking.
     */
    private static final OsfInfoUpdate ourInstance = new OsfInfoUpdate();

    public static OsfInfoUpdate getInstance() {
        return ourInstance;
    }

    private OsfInfoUpdate() {

    }

    /**
     * Returns the stored reference itself; changes the caller makes to the list are seen by every
     * other user of the singleton.
     */
    public ArrayList<OSFModel> getOsfModels() {
        return osfModels;
    }

    /**
     * Replaces the reference without copying; nothing here synchronizes concurrent setters and
     * readers.
     */
    public void setOsfModels(ArrayList<OSFModel> osfModels) {
        this.osfModels = osfModels;
    }

    private ArrayList<OSFModel> osfModels;
}
