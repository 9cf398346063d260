/*
 * Callback through which an implementer receives a SelectUser status.
 */
package com.welbelix.gaian.welbelix.adapter;

import com.welbelix.gaian.welbelix.model.SelectUser;

public interface IgetStatus {

    void getStatus(SelectUser status);
}
