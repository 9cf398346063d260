package com.welbelix.gaian.welbelix.controller;

import com.welbelix.gaian.welbelix.model.FamilyRequestList;

public interface FamilyMemberAcceptOrReject
{
    /**
     * isAccept tells acceptance from rejection, and the model and contact details travel with it.
     */
    public void acceptOrReject(FamilyRequestList model, int status, String mobileNumber, String addr, boolean isAccept, String latlon);

}
