package com.welbelix.gaian.welbelix.controller;

import com.welbelix.gaian.welbelix.model.FamilyRequestList;

public interface FamilyMemberAcceptOrReject
{
    /**
     * accept tells acceptance from rejection; position is the request's index in list.getData(),
     * and loginMobile and familyMobile are the two numbers of that request.
     */
    public void acceptOrReject(FamilyRequestList list, int position, String loginMobile, String familyMobile, boolean accept, String rejMessage);

}
