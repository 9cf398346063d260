/*
 * Shows the logged-in user's family member requests in a list fetched from a REST service, and
 * lets the list's adapter accept or reject entries through the FamilyMemberAcceptOrReject
 * callback. onCreate wires the views, the progress handler, the shared preferences and the
 * Retrofit service, and onStart then hides the error text and requests the list. Because of this,
 * the list is fetched again each time the screen becomes visible, including after returning from
 * AddFamilyActivity. A successful fetch installs a new FamilyRecycleListAdapter. A successful
 * accept or reject removes one entry from the passed FamilyRequestList and refreshes the current
 * adapter.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.adapter.FamilyRecycleListAdapter;
import com.welbelix.gaian.welbelix.controller.FamilyMemberAcceptOrReject;
import com.welbelix.gaian.welbelix.controller.ProgressBarHandler;
import com.welbelix.gaian.welbelix.model.FamilyRequestList;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FamilyListActivity extends AppCompatActivity implements View.OnClickListener, FamilyMemberAcceptOrReject {


    private ImageView iv_add_family_toolbar;
    private TextView tv_add_family_toolbar_title, tv_family_error_msg;
    private RecyclerView recyclerView;
    private String TAG = "FamilyListActivity";
    /**
     * Opened in onCreate on the same preference file the other screens use; the fetch reads its
     * "mobile" key.
     */
    private SharedPreferences sharedPreferences;
    private Retrofit retrofit;
    private RestfulService restfulService;
    /**
     * Shown before each request is enqueued and hidden in every branch of both callbacks, so the
     * spinner never outlives a finished call.
     */
    private ProgressBarHandler progressBarHandler;

    /**
     * Only defers to the superclass, so no menu is inflated here; the add icon lives in the
     * toolbar layout instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar up arrow simply finishes this activity rather than navigating to a
            // declared parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.myfamily_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        // If there is no support action bar, the NullPointerException is logged and the screen
        // carries on without an up arrow.
        try {
            ab.setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.d(TAG, "Actionbar not defined" + e);
            e.printStackTrace();
        }

        iv_add_family_toolbar = (ImageView) findViewById(R.id.iv_add_family_toolbar);
        // The title is looked up inside the toolbar view, not the whole layout.
        tv_add_family_toolbar_title = (TextView) toolbar.findViewById(R.id.tv_add_family_toolbar_title);
        tv_family_error_msg = (TextView) findViewById(R.id.tv_family_error_msg);
        iv_add_family_toolbar.setOnClickListener(this);
        iv_add_family_toolbar.setVisibility(View.VISIBLE);
        UtilDeclarartions.setFont(tv_add_family_toolbar_title, 1);
        UtilDeclarartions.setFont(tv_family_error_msg, 1);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_family_list);
        // Tells RecyclerView its own size does not depend on the adapter contents, so data changes
        // need not trigger a full relayout.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // These must exist before onStart runs listOfFamilyMembers, which uses progressBarHandler,
        // sharedPreferences and restfulService; Android always calls onCreate first.
        progressBarHandler = new ProgressBarHandler(this);
        sharedPreferences = getApplicationContext().getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        retrofit = UtilDeclarartions.getRetrofit(this);
        restfulService = retrofit.create(RestfulService.class);

    }

    @Override
    public void onClick(View view) {
        // Only the add icon is handled; clicks from any other view id are ignored.
        switch (view.getId()) {

            case R.id.iv_add_family_toolbar:
                // When the user comes back from AddFamilyActivity, onStart runs again and
                // refetches, so a newly added member appears without extra code.
                startActivity(new Intent(FamilyListActivity.this, AddFamilyActivity.class));
                break;
        }

    }

    /**
     * Fetches the request list asynchronously. Offline, it shows a network message without calling
     * the service; otherwise the Retrofit callback updates the list or the error text on the main
     * thread.
     */
    private void listOfFamilyMembers() {
        if (UtilDeclarartions.isOnline(FamilyListActivity.this)) {
            progressBarHandler.show();
            // If "mobile" was never stored, the request is still sent with an empty string.
            Call<FamilyRequestList> call = restfulService.getAddFamilyList(UtilDeclarartions.GetAPPID(this), sharedPreferences.getString("mobile", ""));
            call.enqueue(new retrofit2.Callback<FamilyRequestList>() {
                @Override
                public void onResponse(Call<FamilyRequestList> call, Response<FamilyRequestList> response) {

                    // Retrofit leaves body() null for non-2xx responses, so this branch also
                    // covers HTTP errors.
                    if (response.body() != null) {
                        Log.v(TAG, "Error code" + response.body().getErrCode());
                        // The adapter is replaced only on HTTP 200 with errCode 0; any other code
                        // leaves the previous list on screen and shows the error text.
                        if (response.code() == 200 && response.body().getErrCode() == 0) {
                            Log.v(TAG, "LIST RESPONSE " + response.body().getData().toString());
                            progressBarHandler.hide();
                            // A fresh adapter replaces any previous one on each successful fetch,
                            // so stale rows are dropped.
                            recyclerView.setAdapter(new FamilyRecycleListAdapter(FamilyListActivity.this, response.body()));
                        } else {
                            progressBarHandler.hide();
                            tv_family_error_msg.setVisibility(View.VISIBLE);
                            tv_family_error_msg.setText("Unable to process request now, please try later");
                        }

                    } else {
                        progressBarHandler.hide();
                        // On a null body the error text is hidden rather than shown, leaving only
                        // whatever list was already displayed.
                        tv_family_error_msg.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<FamilyRequestList> call, Throwable t) {
                    // Reached on transport failures or when the response cannot be converted.
                    progressBarHandler.hide();
                    tv_family_error_msg.setVisibility(View.VISIBLE);
                    tv_family_error_msg.setText("Unable to process request now, please try later");
                }
            });
        } else {
            // Offline, the spinner is never shown, so there is nothing to hide.
            tv_family_error_msg.setText("Network not available");
            tv_family_error_msg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears any message from a previous visit before refetching; the callback shows it again
        // if this fetch fails.
        tv_family_error_msg.setVisibility(View.GONE);
        listOfFamilyMembers();
    }

    @Override
    public void acceptOrReject(final FamilyRequestList familyRequestList, final int position, String loginMobile, String familyMobile, boolean accept, String rejMessage) {
        Log.v(TAG, "acceptOrReject" + loginMobile + " ** " + familyMobile + " ** " + accept + " ** " + rejMessage);

        // When offline, nothing is sent and no message is shown.
        if (UtilDeclarartions.isOnline(FamilyListActivity.this)) {
            progressBarHandler.show();
            Call<JsonObject> call = restfulService.acceptOrRejectFamilyMember(UtilDeclarartions.GetAPPID(this), loginMobile, familyMobile, accept, rejMessage);
            call.enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    Log.v(TAG, "$$" + response.raw() + " ** " + String.valueOf(response.body()));
                    if (response.body() != null) {
                        JsonObject jsonObject = response.body();
                        Log.v(TAG, "ACCEPT RESPONSE " + response.body().toString());
                        Log.v(TAG, "Error code" + jsonObject.get("errCode").getAsInt());
                        // errCode 0 means success. Only then is the row removed. The spinner is
                        // hidden either way.
                        progressBarHandler.hide();
                        if (jsonObject.get("errCode").getAsInt() == 0) {
                            // For example, position 2 removes the third entry.
                            // notifyDataSetChanged then redraws every row, so later rows shift up
                            // by one.
                            familyRequestList.getData().remove(position);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }

                        // The server's "msg" is toasted for both success and non-zero error codes.
                        Toast.makeText(getApplicationContext(), jsonObject.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                    } else {
                        progressBarHandler.hide();
                        // response.message() is the HTTP reason phrase of the failed response.
                        Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressBarHandler.hide();
                    Toast.makeText(getApplicationContext(), "Unable to send Request", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }
}
