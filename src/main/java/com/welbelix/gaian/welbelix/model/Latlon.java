/*
 * Five independent address strings, each with a getter and a setter. No setter checks or trims its
 * value, and nothing ties the parts together, so any subset may be set.
 */
package com.welbelix.gaian.welbelix.model;

/**
 * Address parts of a position as the geocoder names them. Each part stays null until set.
 */
public class Latlon {
    private String name;
    private String state;
    private String country;
    private String mandal;
    private String district;

    public String getName() {
        return name;
    }

    /**
     * Overwrites any earlier value. Passing null puts the part back to its unset state.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getMandal() {
        return mandal;
    }

    public void setMandal(String mandal) {
        this.mandal = mandal;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
