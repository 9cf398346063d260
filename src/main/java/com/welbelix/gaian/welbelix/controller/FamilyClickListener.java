/*
 * Callback for the reject and accept controls of a family-request row, each given the row's
 * adapter position.
 */
package com.welbelix.gaian.welbelix.controller;

public interface FamilyClickListener {
    void onReject(int position);
    void onAccept(int position);
}
