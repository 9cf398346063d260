package com.welbelix.gaian.welbelix.utils;

import android.content.Context;

/**
 * Made once per event card with the card's Context; nothing is played through it yet.
 */
public class MyMediaPlayer {
    private Context context;

    public MyMediaPlayer(Context context) {
        this.context = context;
    }
}
