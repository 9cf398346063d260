/*
 * Shows either the likes or the comments of one event, fetched from the server, or a text box for
 * posting a new comment, depending on the "flag" intent extra. onCreate reads "eventId" and "flag"
 * and either calls getComments (true for likes, false for comments) or swaps the list for the text
 * field. onCreateOptionsMenu hides the done item in the two list modes, so the done handler posts
 * text through sendCommetsTOServer only in add mode. A successful post, the up button and back
 * each end in gotoEventPage, which opens HomeActivity and finishes this screen. Both requests are
 * asynchronous Retrofit calls that show the progress bar before queueing and hide it in either
 * callback.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.adapter.CommentsListAdapter;
import com.welbelix.gaian.welbelix.adapter.LikeListAdapter;
import com.welbelix.gaian.welbelix.controller.ProgressBarHandler;
import com.welbelix.gaian.welbelix.model.CommentsBinding;
import com.welbelix.gaian.welbelix.model.CrowedSource;
import com.welbelix.gaian.welbelix.model.Likes;
import com.welbelix.gaian.welbelix.model.Registration;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ListOfLikesAndComments extends AppCompatActivity {
    private static final String TAG = "likecomment";
    SharedPreferences sharedPreferences;
    String ROOT_URL;
    /**
     * Each likes response replaces this list rather than appending to it, so a refresh never
     * duplicates rows.
     */
    ArrayList<Likes> like_List;
    /**
     * Built fresh on each comments response, like like_List.
     */
    ArrayList<CommentsBinding> comment_List;
    Retrofit retrofit;
    RestfulService restfulService;
    ListView listView;
    EditText et_comment;
    ProgressBarHandler progressBarHandler;
    MenuItem item1;
    String eventID;
    CrowedSource crowedSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_comments);
        Toolbar toolbar = (Toolbar) findViewById(R.id.event_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        retrofit = UtilDeclarartions.getRetrofit(this);
        restfulService = retrofit.create(RestfulService.class);
        ROOT_URL = UtilDeclarartions.GetRootPath(getApplicationContext());
        like_List = new ArrayList<>();
        sharedPreferences = getSharedPreferences("INCOISDATA", MODE_PRIVATE);
        progressBarHandler = new ProgressBarHandler(this);
        listView = (ListView) findViewById(R.id.lv_comments);
        eventID = getIntent().getStringExtra("eventId");
        // A switch on a null String throws NullPointerException, so the launching intent must
        // carry "flag". A value matching no case sends no request and leaves the list empty.
        switch (getIntent().getStringExtra("flag")) {
            case "listlikes": {
                toolbar.setTitle("Likes");
                setSupportActionBar(toolbar);
                // true makes the shared response handler read each entry's "likes" array instead
                // of "comments".
                getComments(eventID, true);
                break;
            }
            case "listcomments": {
                toolbar.setTitle("Comments");
                getComments(eventID, false);
                setSupportActionBar(toolbar);
                break;
            }
            case "addcomment": {
                toolbar.setTitle("Add comment");
                setSupportActionBar(toolbar);
                // et_comment is assigned only in this mode, and only the add-mode branch of
                // onOptionsItemSelected reads it.
                et_comment = (EditText) findViewById(R.id.et_new_comment);
                listView.setVisibility(View.GONE);
                et_comment.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        String comments = getIntent().getStringExtra("flag");
        // In both list modes the done item is hidden, leaving only the up arrow to leave the
        // screen.
        if (comments.equalsIgnoreCase("listcomments") || comments.equalsIgnoreCase("listlikes")) {
            item1 = menu.findItem(R.id.done);
            item1.setVisible(false);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean flag = true;
        item1 = item;
        switch (id) {
            case R.id.done: {
                // In list modes done only closes the screen; otherwise the typed text is posted if
                // it is not empty.
                if (getIntent().getStringExtra("flag").equals("listlikes") || getIntent().getStringExtra("flag").equals("listcomments")) {
                    this.finish();
                } else {
                    Log.v(TAG, "nameusernameee");
                    if (et_comment.getText().toString().length() > 0) {
                        // The stored "name" preference, or "" when none is saved, becomes the
                        // third argument, which sendCommetsTOServer passes on as its mobile
                        // parameter.
                        sendCommetsTOServer(eventID, et_comment.getText().toString(), sharedPreferences.getString("name", ""));
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Enter a Comment", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case android.R.id.home: {
                gotoEventPage();
                break;
            }
            default: {
                // Items not handled here return the superclass result instead of true.
                flag = super.onOptionsItemSelected(item);
                break;
            }
        }
        return flag;
    }

    private void sendCommetsTOServer(String eventId, String comments, String mobile) {
        progressBarHandler.show();
        // The request carries the app ID, event ID, the name value, the comment text and an empty
        // final argument.
        Call<Registration> call = restfulService.commentsSending(UtilDeclarartions.GetAPPID(this), eventId, mobile, comments, "");
        String url = call.request().toString();
        call.enqueue(new Callback<Registration>() {
            @Override
            public void onResponse(Call<Registration> call, Response<Registration> response) {
                Log.v(TAG, "body" + response.body());
                progressBarHandler.hide();
                // A response with no body only hides the progress bar, so the user sees no
                // message.
                if (response.body() != null) {
                    Log.v(TAG, "message" + response.body().getMessage());
                    Log.v(TAG, "errorcode" + response.body().geterrorCode());
                    // errCode 0 counts as success and returns to the event page; any other code
                    // shows the server's message and keeps the typed text.
                    if (response.body().geterrorCode() == 0) {
                        gotoEventPage();
                    } else {
                        Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Registration> call, Throwable t) {
                progressBarHandler.hide();
                Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * The same endpoint returns both likes and comments for the event; flag chooses which nested
     * arrays become list rows.
     */
    private void getComments(String eventId, final boolean flag) {
        progressBarHandler.show();
        Log.v(TAG, "like eventdid" + eventId);
        Call<JsonObject> call = restfulService.getComments(UtilDeclarartions.GetAPPID(this), eventId);
        String url = call.request().toString();
        Log.v(TAG, "request" + url);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.v(TAG, "body" + response.body());
                progressBarHandler.hide();
                if (response.body() != null) {
                    JsonObject json = response.body().getAsJsonObject();
                    CommentsBinding commentsBinding;
                    int errCode = json.get("errCode").getAsInt();
                    JsonObject jsonlikeobj;
                    // A non-zero errCode leaves the list as it was and shows no message.
                    if (errCode == 0) {
                        if (flag) {
                            like_List = new ArrayList<>();
                            // "data" holds objects, each with its own "likes" array, and the two
                            // loops flatten them. Two entries holding 2 and 3 likes give one list
                            // of 5 rows.
                            JsonArray jsonArray = json.getAsJsonArray("data");
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonArray likeJson = jsonArray.get(i).getAsJsonObject().getAsJsonArray("likes");
                                for (int j = 0; j < likeJson.size(); j++) {
                                    jsonlikeobj = likeJson.get(j).getAsJsonObject();
                                    Log.v(TAG, "likejson" + jsonlikeobj.toString());
                                    Likes likes = new Likes();
                                    likes.setLikedBy(jsonlikeobj.get("likedBy").getAsString());
                                    likes.setCreatedOn(jsonlikeobj.get("createdOn").getAsString());
                                    like_List.add(likes);
                                }
                            }
                            // The adapter gets the event ID straight from the intent, which holds
                            // the same value as eventID.
                            LikeListAdapter likeListAdapter = new LikeListAdapter(getApplicationContext(), like_List, getIntent().getStringExtra("eventId"));
                            listView.setAdapter(likeListAdapter);
                        } else {
                            comment_List = new ArrayList<>();
                            JsonArray jsonArray = json.getAsJsonArray("data");
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonArray likeJson = jsonArray.get(i).getAsJsonObject().getAsJsonArray("comments");
                                for (int j = 0; j < likeJson.size(); j++) {
                                    commentsBinding = new CommentsBinding();
                                    jsonlikeobj = likeJson.get(j).getAsJsonObject();
                                    Log.v(TAG, "likejson" + jsonlikeobj.toString());
                                    commentsBinding.setComments(jsonlikeobj.get("comment").getAsString());

                                    // When "commentedBy" is an empty string, the row shows
                                    // "mobileNumber" instead. Either value is stored through
                                    // setMobilenumber.
                                    if (jsonlikeobj.get("commentedBy").getAsString().equals("")) {
                                        commentsBinding.setMobilenumber(jsonlikeobj.get("mobileNumber").getAsString());
                                    } else {
                                        commentsBinding.setMobilenumber(jsonlikeobj.get("commentedBy").getAsString());
                                    }
                                    comment_List.add(commentsBinding);
                                }
                            }
                            CommentsListAdapter commentsListAdapter = new CommentsListAdapter(
                                    getApplicationContext(), comment_List, getIntent().getStringExtra("eventId"));
                            listView.setAdapter(commentsListAdapter);
                        }
                    }

                }
            }


            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressBarHandler.hide();
                Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then gotoEventPage opens HomeActivity, so back
        // from any mode leads to the event page.
        super.onBackPressed();
        gotoEventPage();
    }

    public void gotoEventPage() {
        Intent intent = new Intent(ListOfLikesAndComments.this, HomeActivity.class);
        // HomeActivity receives push type "EVENT" under the same extra key that LoginScreen sets
        // to "Home".
        intent.putExtra("com.welbelix.gaian.welbelix.service.push_type", "EVENT");
        startActivity(intent);
        // finish keeps this screen out of the back stack once the home screen is open.
        finish();
    }

}
