/*
 * Reads the contacts provider's phone rows, sorted by display name, into SelectUser objects and
 * shows them in a RecyclerView through ContactsAdapter. getStatus keeps a second list in step with
 * each row's checkbox flag. Pressing done turns that list into phone numbers, returns them to the
 * caller and finishes.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.adapter.ContactsAdapter;
import com.welbelix.gaian.welbelix.adapter.IgetStatus;
import com.welbelix.gaian.welbelix.model.SelectUser;

import java.util.ArrayList;

/**
 * Lists the phone's contacts with a checkbox each (READ_CONTACTS is asked for by
 * EmergencyMessagesActivity). Done returns result code 1 with the chosen numbers in the string
 * list extra "contacts".
 */
public class ContactsReading extends AppCompatActivity implements IgetStatus {
    /**
     * Holds one entry per phone row, so a contact with several numbers appears once for each
     * number.
     */
    private ArrayList<SelectUser> selectUsers = new ArrayList<>();
    /**
     * Holds the ticked rows in the order they were ticked, and getStatus keeps duplicates out.
     */
    private ArrayList<SelectUser> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_reading);
        setSupportActionBar((Toolbar) findViewById(R.id.screens_toolbar));
        setTitle("Contacts");

        // Only name and number are projected, so column indexes 0 and 1 below are those two. A
        // null selection returns all phone rows.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // When the query returns null, the list stays empty and an empty list is shown.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SelectUser selectUser = new SelectUser();
                selectUser.setName(cursor.getString(0));
                selectUser.setPhone(cursor.getString(1));
                selectUsers.add(selectUser);
            }
            // Closed once read, since every row has already been copied into a SelectUser.
            cursor.close();
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.contacts_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Passing this as the first argument gives the adapter the activity through which
        // getStatus can be called.
        recyclerView.setAdapter(new ContactsAdapter(this, selectUsers));

        findViewById(R.id.contacts_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The numbers follow the order of ticking, not list order. When nothing is ticked,
                // an empty list is returned.
                ArrayList<String> numbers = new ArrayList<>();
                for (SelectUser selectUser : selected) {
                    numbers.add(selectUser.getPhone());
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("contacts", numbers);
                // ChooseReceipent reads the numbers only with result code 1.
                setResult(1, intent);
                finish();
            }
        });
    }

    @Override
    public void getStatus(SelectUser status) {
        if (status.getCheckedBox()) {
            // The contains check keeps a row from being added twice if its checked state is
            // reported again.
            if (!selected.contains(status)) {
                selected.add(status);
            }
        } else {
            // Removing a row that is not in the list has no effect.
            selected.remove(status);
        }
    }
}
