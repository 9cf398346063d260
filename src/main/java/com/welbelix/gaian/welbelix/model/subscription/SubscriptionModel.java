package com.welbelix.gaian.welbelix.model.subscription;

import com.google.gson.annotations.SerializedName;

/**
 * A user's alert subscription, one section per service. A section the user never had stays
 * null and is left out when the model is turned back into JSON. id is null until the server has
 * stored the subscription.
 */
public class SubscriptionModel {

    @SerializedName("id")
    private String id;

    @SerializedName("pfz")
    private Pfz pfz;

    @SerializedName("tuna")
    private Tuna tuna;

    @SerializedName("osf")
    private Osf osf;

    @SerializedName("hwa")
    private Hwa hwa;

    @SerializedName("tew")
    private Tew tew;

    @SerializedName("ss")
    private Ss ss;

    public String getId() {
        return id;
    }

    public Pfz getPfz() {
        return pfz;
    }

    public void setPfz(Pfz pfz) {
        this.pfz = pfz;
    }

    public Tuna getTuna() {
        return tuna;
    }

    public void setTuna(Tuna tuna) {
        this.tuna = tuna;
    }

    public Osf getOsf() {
        return osf;
    }

    public void setOsf(Osf osf) {
        this.osf = osf;
    }

    public Hwa getHwa() {
        return hwa;
    }

    public void setHwa(Hwa hwa) {
        this.hwa = hwa;
    }

    public Tew getTew() {
        return tew;
    }

    public void setTew(Tew tew) {
        this.tew = tew;
    }

    public Ss getSs() {
        return ss;
    }

    public void setSs(Ss ss) {
        this.ss = ss;
    }
}
