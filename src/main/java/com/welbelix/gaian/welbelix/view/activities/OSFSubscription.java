/*
 * A plain screen that inflates the activity_osfsubscription layout in onCreate and adds no fields,
 * listeners or other behaviour.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welbelix.gaian.welbelix.R;

public class OSFSubscription extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osfsubscription);
    }
}
