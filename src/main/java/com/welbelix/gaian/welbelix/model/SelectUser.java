package com.welbelix.gaian.welbelix.model;

/**
 * A phone contact in the contact picker, with whether its row is ticked.
 */
public class SelectUser {
    private String name;
    private String phone;
    private boolean checkedBox;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean getCheckedBox() {
        return checkedBox;
    }

    public void setCheckedBox(boolean checkedBox) {
        this.checkedBox = checkedBox;
    }
}
