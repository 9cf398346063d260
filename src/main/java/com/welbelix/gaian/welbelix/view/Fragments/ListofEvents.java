/*
 * Fetches a list of events from a server and shows them as cards in a vertical RecyclerView, with
 * a label that opens CreateEvents. onCreate keeps the host activity, and onCreateView sets up the
 * list, the progress bar and the shared preferences before it calls getAllevents. getAllevents
 * sends one Volley GET with app-id and access-token headers, and its success callback passes the
 * JSON to parseData. parseData turns each element of "data" into a CrowedSource with its likes and
 * comments, then attaches a new CardAdapter. The callbacks rely on fields assigned in
 * onCreateView, so the request must be sent only after those assignments.
 */
package com.welbelix.gaian.welbelix.view.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.adapter.CardAdapter;
import com.welbelix.gaian.welbelix.controller.ProgressBarHandler;
import com.welbelix.gaian.welbelix.model.Comments;
import com.welbelix.gaian.welbelix.model.CrowedSource;
import com.welbelix.gaian.welbelix.model.Likes;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;
import com.welbelix.gaian.welbelix.view.activities.CreateEvents;
import com.welbelix.gaian.welbelix.view.activities.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListofEvents extends Fragment{

    /**
     * Set in onCreate and used as the Context for views, intents, toasts, the adapter and the
     * request queue.
     */
    HomeActivity parent;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    /**
     * Recreated empty in each onCreateView; parseData only appends to it.
     */
    private List<CrowedSource> eventslist;
    Activity context;


    String TAG="ListofEvents";
    TextView tv_add_events;
    SharedPreferences sharedPreferences;
    ProgressBarHandler progressBarHandler;
    /**
     * The cast throws ClassCastException if the fragment is attached to any activity other than
     * HomeActivity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parent = (HomeActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_of_evnets, container, false);
        // Alias of parent, used here only to reach the application-wide shared preferences.
        context=parent;
        progressBarHandler=new ProgressBarHandler(parent);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(parent);
        recyclerView.setLayoutManager(layoutManager);

        eventslist = new ArrayList<>();
        tv_add_events=(TextView)rootView.findViewById(R.id.tv_add_event);
        // getHeaders reads "accessToken" from this preferences file on every request, and sends an
        // empty string when no token is stored.
        sharedPreferences = context.getApplicationContext().getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);

       // Must stay after the assignments above, because the request callbacks use
       // progressBarHandler and recyclerView and the headers use sharedPreferences.
       getAllevents();

        tv_add_events.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(parent, CreateEvents.class);
                startActivity(i);

            }
        });
        return rootView;
    }


    /**
     * Sends a request only when UtilDeclarartions.isOnline reports a connection; otherwise it
     * hides the progress bar and shows a toast.
     */
    public void getAllevents() {
        if (UtilDeclarartions.isOnline(parent)) {
            progressBarHandler.show();

            // A new request queue is created on every call, and stopped once its answer is in.
            final RequestQueue requestQueue = Volley.newRequestQueue(parent);

            // GET with no body to the root path joined with getAll_URL; Volley parses the response
            // body as a single JSONObject.
            JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(Request.Method.GET, UtilDeclarartions.GetRootPath(parent) + UtilDeclarartions.getAll_URL, (JSONObject) null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {
                            // Both listeners hide the progress bar and stop this call's own queue,
                            // so every finished request releases its queue.
                            progressBarHandler.hide();
                            requestQueue.stop();
                            Log.v(TAG,"Response-"+response);
                            parseData(response);

                        }
                    }, new Response.ErrorListener() {
                // On failure nothing is shown to the user, and no adapter is attached, so the list
                // stays as it was.
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBarHandler.hide();
                    requestQueue.stop();
                }
            }) {


                // Volley calls this when it sends the request, so the token reflects the
                // preferences at send time, not at call time.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("APP_ID",UtilDeclarartions.GetAPPID(parent));
                    params.put("ACCESS_TOKEN",sharedPreferences.getString("accessToken",""));
                    return params;
                }
            };
            // Adding request to request queue
            requestQueue.add(jsonArrayRequest);

        }else
        {
            // Hiding here covers a progress bar that an earlier call may have left visible.
            progressBarHandler.hide();
            Toast.makeText(parent,"Network not available",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads "errCode" and parses "data" only when it is 0. A missing key or a wrongly typed field
     * throws JSONException, which is caught. The adapter is then still set with whatever events
     * were added before the failure.
     */
    private void parseData(JSONObject array){
        try {
            System.out.println("event list before "+eventslist.size());
            int errcode=array.getInt("errCode");
            if(errcode==0) {

               JSONArray data_array=array.getJSONArray("data");
                for(int i = 0; i < data_array.length(); i++) {
                    // Populating a metadata object from the json.

                    JSONObject json = data_array.getJSONObject(i);
                    CrowedSource crowedSource =new CrowedSource();
                    Log.v(TAG,"ImageURL"+json.getString("eventURL"));
                    // Only spaces are encoded, for example "a b.jpg" becomes "a%20b.jpg"; other
                    // characters pass through unchanged.
                    crowedSource.setImageUrl(json.getString("eventURL").replaceAll(" ","%20"));
                    crowedSource.setName(json.getString("eventTitle"));
                    // The event's createdOn is read as an int, while likes and comments read their
                    // createdOn and commentedOn as strings.
                    crowedSource.setCreatedOn(json.getInt("createdOn"));
                    crowedSource.setLastUpdated(json.getString("lastUpdated"));
                    crowedSource.setMobileNumber(json.getString("mobileNumber"));
                    crowedSource.setEventID(json.getString("id"));
                    crowedSource.setCreatedBy(json.getString("createdBy"));

                    System.out.println("json" + json);
                    // "likes" and "comments" are optional; when a key is absent, its setter is
                    // never called on this event.
                    if(json.has("likes"))
                    {
                        ArrayList<Likes> likesArray = new ArrayList<Likes>();
                        JSONArray likesobject=json.getJSONArray("likes");
                        for (int j = 0; j < likesobject.length(); j++) {
                            Log.d(TAG, "likes lenght" + likesobject.length());
                            Likes likes = new Likes();
                            JSONObject groupinfoObject = likesobject.getJSONObject(j);
                            // Each like is tagged with the id of its enclosing event, not with an
                            // id from the like object.
                            likes.setEventId(json.getString("id"));
                            likes.setLikedBy(groupinfoObject.getString("likedBy"));
                            likes.setCreatedOn(groupinfoObject.getString("createdOn"));
                            likesArray.add(likes);
                            Log.d(TAG, "likes array" + likesArray.size() + "###" + likesArray.toArray().toString());
                        }
                        crowedSource.setLikes(likesArray);
                    }
                    if(json.has("comments"))
                    {
                        JSONArray commentsobject=json.getJSONArray("comments");
                        ArrayList<Comments> commentsarray = new ArrayList<>();
                        for (int j = 0; j < commentsobject.length(); j++) {
                            Comments comments = new Comments();
                            JSONObject groupinfoObject =   commentsobject.getJSONObject(j);
                            comments.setEventId(json.getString("id"));
                            comments.setComment(groupinfoObject.getString("comment"));
                            comments.setCommentedBy(groupinfoObject.getString("commentedBy"));
                            comments.setCommentedOn(groupinfoObject.getString("commentedOn"));
                            comments.setMobileNumber(groupinfoObject.getString("mobileNumber"));
                            commentsarray.add(comments);
                        }
                        crowedSource.setComments(commentsarray);
                    }
                    // An event is added only after all its fields and nested arrays parse. An
                    // exception inside one element drops that element and every later one.
                    eventslist.add(crowedSource);
                }

            }
            else {
                // A non-zero errCode leaves the list unchanged and shows the server's "msg"; if
                // "msg" is absent, getString throws and the catch below handles it.
                Toast.makeText(parent,array.getString("msg"),Toast.LENGTH_LONG).show();
            }
            System.out.println("event list after "+eventslist.size());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each call builds a fresh adapter over the same list and replaces any adapter already
        // attached.
        adapter = new CardAdapter(eventslist, parent);
        recyclerView.setAdapter(adapter);

    }





}
