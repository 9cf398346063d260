/*
 * Binds a list of CrowedSource events into RecyclerView rows that show name, author, an "ago"
 * time, like and comment counts, and an image or video preview chosen from the media URL's
 * extension. A tap on the like icon sends a like or unlike request to RestfulService through
 * Retrofit. When errCode is 0, the icon, its tag and the count label are updated by parsing the
 * label's own text. Other taps open ExoPlayerHLS for video, or ListOfLikesAndComments with a flag
 * that picks likes, comments or adding a comment. onCreateViewHolder must run before any bind,
 * because it sets the sharedPreferences and progressBarHandler fields that binding and requests
 * read.
 */
package com.welbelix.gaian.welbelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.model.CrowedSource;
import com.welbelix.gaian.welbelix.model.Likes;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.MyMediaPlayer;
import com.welbelix.gaian.welbelix.utils.TransparentProgressDialog;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;
import com.welbelix.gaian.welbelix.utils.VolleySingleton;
import com.welbelix.gaian.welbelix.view.activities.ExoPlayerHLS;
import com.welbelix.gaian.welbelix.view.activities.ListOfLikesAndComments;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {
    /**
     * Backing list, kept by reference, read by index on every bind and by getItemCount.
     */
    List<CrowedSource> crowedSources;
    private List<CrowedSource> eventslist;
    private Context context;
    public static String TAG = "cardadapter";
    private ImageLoader imageLoader;
    String eventID;
    int eventPosition;
    public static String dateFormat = "dd-MM-yyyy HH:mm:ss";
    /**
     * Static and shared by every adapter instance; ConvertMilliSecondsToFormattedDate uses it to
     * format and parse in the local time zone to whole seconds, since the pattern has no
     * milliseconds.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
    Handler handler = new Handler();
    int delay = 1000;
    TransparentProgressDialog progressBarHandler;
    SharedPreferences sharedPreferences;
    private LoopingMediaSource loopingSource;
    MediaSource videoSource;
    Intent intent1;
    Uri vidUri;
   /**
    * Base URL for each like and unlike request, set once from UtilDeclarartions.GetRootPath;
    * Retrofit's Builder.baseUrl rejects a URL whose path does not end in '/'.
    */
   String ROOT_URL ;
    String link;
    public CardAdapter(List<CrowedSource> crowedSources,Context context) {
        this.crowedSources = crowedSources;
        eventslist = new ArrayList<CrowedSource>();
        this.context = context;
        ROOT_URL = UtilDeclarartions.GetRootPath(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.information_list, parent, false);
        // Preferences are opened here, not in the constructor, so a holder must be created before
        // any bind or request reads the "mobile" number from them.
        sharedPreferences = context.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        ViewHolder viewHolder = new ViewHolder(v);
        // Each new holder replaces the dialog, so requests show and hide whichever dialog was
        // created last.
        progressBarHandler = new TransparentProgressDialog(context);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CrowedSource crowedSource = crowedSources.get(position);
        Log.d(TAG, "eventssize" + crowedSource);
       // Label, icon and tag are set on every bind, so a recycled row keeps nothing of the event it
       // showed before. Null or empty likes hide the label and show the unliked icon.
       if(crowedSource.getLikes() != null && crowedSource.getLikes().size() >0){
           Log.d(TAG, "list size" + crowedSource.getLikes().size());
           holder.tv_like.setVisibility(View.VISIBLE);
           // Label format is "<n>like " or "<n>likes "; both request callbacks parse this text
           // back into a number, so a change in wording changes their parsing.
           if(crowedSource.getLikes().size() == 1) {
               holder.tv_like.setText(crowedSource.getLikes().size() + "like "); //to do localizable strings
           }else{
               holder.tv_like.setText(crowedSource.getLikes().size() + "likes ");
           }
           // getLikedBy() must not be null because equals is called on it. If no like matches,
           // each pass sets the unliked icon and tag, and the last pass leaves them that way.
           for (Likes l : crowedSource.getLikes()) {
               if (l.getLikedBy().equals(sharedPreferences.getString("mobile", ""))) {
                   holder.img_like.setImageResource(R.drawable.liked_icon);
                   holder.img_like.setTag("liked");
                   // the current user's like decides the icon
                   break;
               } else {
                   holder.img_like.setImageResource(R.drawable.like_icon);
                   holder.img_like.setTag("unlike");
               }
           }
       }else{
           holder.tv_like.setVisibility(View.GONE);
           // The hidden "0likes" text is what a first like parses: it contains "s", "likes" is
           // removed, "0" becomes 1, and the label shows "1like".
           holder.tv_like.setText("0likes");
           holder.img_like.setImageResource(R.drawable.like_icon);
           holder.img_like.setTag("unlike");
       }
        // Same rule as the likes label: singular for exactly one comment, and the label is hidden
        // when the list is empty or null.
        if(crowedSource.getComments() != null) {
            if (crowedSource.getComments().size() > 0) {
                holder.tv_comment.setVisibility(View.VISIBLE);
                Log.d(TAG, "comment size" + crowedSource.getComments().size());
                String comments = "";
                if (crowedSource.getComments().size() == 1) {
                    comments = "comment";
                } else {
                    comments = "comments";
                }
                holder.tv_comment.setText(crowedSource.getComments().size() + comments + " ");
            }
            else{
                holder.tv_comment.setVisibility(View.GONE);
                holder.tv_comment.setText("0comments");
            }
        }
        else{
            // With null comments only visibility changes, so a recycled row keeps its earlier
            // text; a tap on the label then shows the toast instead of opening the list.
            holder.tv_comment.setVisibility(View.GONE);
        }
        // The loader comes from VolleySingleton on each bind and is also stored in the field
        // shared by all rows.
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        // getImageUrl() must not be null. Both media views start hidden on every bind, so an empty
        // URL shows neither the image nor the video preview, whatever the row showed before.
        holder.imageView.setVisibility(View.GONE);
        holder.video_preview.setVisibility(View.GONE);
        if (crowedSource.getImageUrl().equalsIgnoreCase("")) {
            Log.v("imageurls", "1-");
        } else {
            Log.v("imageurls", "2-" + crowedSource.getImageUrl());
            // This exact response text counts as having no media, so both preview views stay
            // hidden.
            if (!crowedSource.getImageUrl().equalsIgnoreCase("ACCESS_TOKEN is required")) {
                System.out.println("image url " + crowedSource.getImageUrl().toString());
                // The extension is the text after the last dot, compared ignoring case, so "a.MP4"
                // matches "mp4". Without a dot, lastIndexOf gives -1 and substring(0) is the whole
                // URL.
                int dot = crowedSource.getImageUrl().lastIndexOf(".");
                if (crowedSource.getImageUrl().substring(dot + 1).equalsIgnoreCase("mp4") || crowedSource.getImageUrl().substring(dot + 1).equalsIgnoreCase("3gp") || crowedSource.getImageUrl().substring(dot + 1).equalsIgnoreCase("ogv") || crowedSource.getImageUrl().substring(dot + 1).equalsIgnoreCase("mov") || crowedSource.getImageUrl().substring(dot + 1).equalsIgnoreCase("avi")) {
                    holder.imageView.setVisibility(View.GONE);
                    holder.video_preview.setVisibility(View.VISIBLE);
                    // The intent is kept in the intent1 field with the URL and event name as
                    // extras; the preview's click listener below captures it.
                    intent1 = new Intent(context,ExoPlayerHLS.class);
                    intent1.putExtra("url", crowedSource.getImageUrl());
                    intent1.putExtra("eventName", crowedSource.getName());
                } else {
                    holder.video_preview.setVisibility(View.GONE);
                    Log.v(TAG, "3" + crowedSource.getImageUrl().substring(dot + 1));
                    try {
                        // Only jpg, jpeg and png load into the NetworkImageView. Any other
                        // non-video extension leaves imageView hidden.
                        if (crowedSource.getImageUrl().substring(dot + 1).equalsIgnoreCase("JPG") || crowedSource.getImageUrl().substring(dot + 1).equalsIgnoreCase("JPEG") || crowedSource.getImageUrl().substring(dot + 1).equalsIgnoreCase("PNG")) {
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.video_preview.setVisibility(View.GONE);
                            // The listener shows the launcher icon while the image loads and the
                            // alert icon on error. setImageUrl then binds the same URL to the
                            // NetworkImageView.
                            imageLoader.get(crowedSource.getImageUrl(), ImageLoader.getImageListener(holder.imageView,
                                            R.mipmap.ic_launcher, android.R.drawable.ic_dialog_alert)
                            );
                            holder.imageView.setImageUrl(crowedSource.getImageUrl(), imageLoader);

                        }
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                }

                Log.v(TAG, "image extension" + crowedSource.getImageUrl().substring(dot + 1));
                Log.v(TAG, "imageurl" + crowedSource.getImageUrl());
            }
        }
        holder.tv_info_status.setText(crowedSource.getName());
        holder.tv_info_name.setText(crowedSource.getCreatedBy());
        // getLastUpdated() is treated as epoch milliseconds in text form. Long.valueOf throws
        // NumberFormatException on null or non-numeric text.
        holder.tv_info_date.setText(ConvertMilliSecondsToFormattedDate(Long.valueOf(crowedSource.getLastUpdated())));
        eventID = crowedSource.getEventID();
        eventPosition = position;
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.img_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set during bind, and changed only by a successful request, decides the
                // direction: "liked" sends an unlike, anything else sends a like.
                if(holder.img_like.getTag().equals("liked")){
                    System.out.println("Events id+ unlike"+crowedSource.getEventID());
                    sendUnLikeTOServer(crowedSource.getEventID(), sharedPreferences.getString("mobile", ""),holder.img_like,holder.tv_like);
                }else{
                    System.out.println("Events id in like" +crowedSource.getEventID());
                    sendLikesTOServer(crowedSource.getEventID(),sharedPreferences.getString("mobile",""),holder.img_like,holder.tv_like);
                }
            }
        });

        // Copies the field at bind time so the click opens the intent built in this bind; the
        // preview is visible only when this bind found a video extension and set intent1.
        final Intent videoIntent = intent1;
        holder.video_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardAdapter.this.context.startActivity(videoIntent);
            }
        });

        holder.img_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other listeners, this one reads the list at the bound position when
                // tapped, not the item captured during bind.
                Intent intent = new Intent(CardAdapter.this.context,ListOfLikesAndComments.class);
                System.out.println(CardAdapter.this.crowedSources.get(position).getEventID());
                intent.putExtra("eventId", CardAdapter.this.crowedSources.get(position).getEventID());
                intent.putExtra("flag","addcomment");
                CardAdapter.this.context.startActivity(intent);
            }
        });

        holder.tv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list of likes only when the likes list is not null; the label is
                // hidden anyway when that list is empty.
                if(crowedSource.getLikes() != null) {
                    Intent intent = new Intent(CardAdapter.this.context, ListOfLikesAndComments.class);
                    intent.putExtra("flag", "listlikes");
                    intent.putExtra("eventId", crowedSource.getEventID());
                    CardAdapter.this.context.startActivity(intent);
                }
            }
        });
        holder.tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(crowedSource.getComments() != null){
                    Intent intent = new Intent(CardAdapter.this.context,ListOfLikesAndComments.class);
                    intent.putExtra("flag","listcomments");
                    intent.putExtra("eventId",crowedSource.getEventID());
                    CardAdapter.this.context.startActivity(intent);
                }else{
                    // A null comments list gives a toast with the event id instead of opening the
                    // list.
                    Toast.makeText(context.getApplicationContext(),"eventid" +crowedSource.getEventID()+ " there is no comments for ",Toast.LENGTH_LONG).show();

                }

            }
        });

    }

    @Override
    public int getItemCount() {
      return   crowedSources.size();
    }

    /**
     * Inner, not static, so it can pass the adapter's context to MyMediaPlayer.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_info_profile, img_like;
        public NetworkImageView imageView;
        public SimpleExoPlayerView simpleExoPlayerView;
        public MyMediaPlayer mediaPlayer;
        public TextView tv_info_status, tv_info_name, tv_info_date;
        public TextView tv_like,tv_comment;
        public ImageView img_comments,video_preview;
        public TextView tv_ago_time;

        public ViewHolder(View itemView) {
            super(itemView);
            img_like = (ImageView) itemView.findViewById(R.id.img_like);
            // The id is spelled video_preivew, as declared in the layout resources.
            video_preview = (ImageView) itemView.findViewById(R.id.video_preivew);
            imageView = (NetworkImageView) itemView.findViewById(R.id.img_info_weather_list);
            mediaPlayer = new MyMediaPlayer(CardAdapter.this.context);
            img_info_profile = (ImageView) itemView.findViewById(R.id.img_info_profile);
            img_comments = (ImageView) itemView.findViewById(R.id.img_comment);
            tv_info_name = (TextView) itemView.findViewById(R.id.tv_info_name);
            tv_info_date = (TextView) itemView.findViewById(R.id.tv_info_date);
            tv_info_status = (TextView) itemView.findViewById(R.id.tv_info_status);
            tv_ago_time = (TextView) itemView.findViewById(R.id.tv_ago_time);

            tv_comment = (TextView)itemView.findViewById(R.id.tv_comment_number);
            tv_like = (TextView)itemView.findViewById(R.id.tv_like_number);
            simpleExoPlayerView = (SimpleExoPlayerView) itemView.findViewById(R.id.player_view);
        }


    }

    /**
     * Shows the dialog and queues a like request; Retrofit on Android runs the callback on the
     * main thread, so it can change the views passed in. Only errCode 0 changes the icon, tag and
     * count, and the dialog is hidden whether the request succeeds or fails.
     */
    private  void sendLikesTOServer(String eventId,String mobile,final ImageView likeImage,final TextView likeCount){
        progressBarHandler.show();
        String mobile_number = sharedPreferences.getString("mobile","");
        // A new Retrofit instance and service are built for every request from ROOT_URL with a
        // Gson converter.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RestfulService restfulService = retrofit.create(RestfulService.class);
        // Sends the app id, the event id, and the number read from the "mobile" preference.
        Call<JsonObject> call = restfulService.like(UtilDeclarartions.GetAPPID(context), eventId,mobile_number);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressBarHandler.hide();
                if(response.body() != null) {
                    JsonObject itemObj = response.body();
                    // A body without errCode makes JsonObject.get return null, so getAsInt throws.
                    int errorCode = itemObj.get("errCode").getAsInt();
                    Log.v(TAG, "jsonobj like........"+itemObj.toString());
                    if (errorCode == 0) {
                        likeImage.setImageResource(R.drawable.liked_icon);
                        likeImage.setTag("liked");
                        String count = likeCount.getText().toString();
                        Log.v(TAG,"text valueee." +count);
                        // Trims the label to a number, for example "2likes " has an "s", loses
                        // "likes" and spaces, becomes 3 and shows "3likes"; "1like " loses "like"
                        // and becomes 2, shown as "2likes". Text written here has no trailing
                        // space.
                        if(count.contains("s")){
                            count = count.replace("likes","");
                            count = count.replaceAll("\\s","");
                        }else{
                            count = count.replace("like","");
                            count = count.replaceAll("\\s","");
                        }
                        Log.v(TAG,"after triming"+count);
                        if (count != null) {
                            try {
                                likeCount.setVisibility(View.VISIBLE);
                                // If the text does not parse, the exception is caught and the
                                // label stays as it was, although the icon and tag have already
                                // changed.
                                int number = Integer.parseInt(count);
                                number = number + 1;
                                if(number == 1){
                                    likeCount.setText(String.valueOf(number)+"like");
                                }
                                else{
                                    likeCount.setText(String.valueOf(number) + "likes");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressBarHandler.hide();
            }
        });
    }
    /**
     * Mirror of sendLikesTOServer: calls unLike and, when errCode is 0, sets the unliked icon and
     * tag, then lowers the parsed count by one.
     */
    private  void sendUnLikeTOServer(String eventId,String mobile,final ImageView likeImage,final TextView likeCount){
        progressBarHandler.show();
        String mobile_number = sharedPreferences.getString("mobile", "");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RestfulService restfulService = retrofit.create(RestfulService.class);
        Call<JsonObject> call = restfulService.unLike(UtilDeclarartions.GetAPPID(context), eventId, mobile_number);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressBarHandler.hide();
                if(response.body() != null) {
                    JsonObject itemObj = response.body();
                    int errorCode = itemObj.get("errCode").getAsInt();
                    Log.v(TAG, "errorCode" + errorCode);
                    if (errorCode == 0) {
                        likeImage.setImageResource(R.drawable.like_icon);
                        likeImage.setTag("unlike");
                        String count = likeCount.getText().toString();
                        // "like" is removed first, so "3likes" becomes "3s"; the "likes" replace
                        // then finds nothing, and the "s" is stripped below, giving 3, then 2,
                        // shown as "2likes".
                        count = count.replace("like","");
                        count = count.replace("likes","");
                        count = count.replaceAll("\\s","");
                        Log.v(TAG,"count"+count);
                        if (count != null) {
                            try {
                                Log.v(TAG, "number" + count);
                                if (count.contains("s")) {
                                    count = count.toString().replaceAll("s", "");
                                    Log.v(TAG, "number after trimming" + count);
                                }
                                    int number = Integer.parseInt(count);
                                number = number - 1;
                                // A count of 1 gets the singular label; 0 gives "0likes" and the
                                // label stays visible.
                                if(number == 1){
                                    likeCount.setText(String.valueOf(number) + "like");
                                }
                                else{
                                    likeCount.setText(String.valueOf(number) + "likes");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressBarHandler.hide();
            }
        });
    }


    /**
     * Turns an epoch-millisecond time into text such as "5 sec ago", "12 min ago", "3 hrs ago" or
     * "2days ago", measured against the current time. If parsing fails, the empty string is
     * returned.
     */
    public static String ConvertMilliSecondsToFormattedDate(long milliSeconds) {
        String agotime ="";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // Formatting and parsing back drops the milliseconds, so the difference below is from a
        // time rounded down to the second.
        String postdate = simpleDateFormat.format(calendar.getTime());
        try {
            Date past = simpleDateFormat.parse(postdate);
            Date now = new Date();
            // All four counts come from the same difference and are truncated, so 90 seconds gives
            // seconds=90, minutes=1, and the result is "1 min ago".
            long seconds=TimeUnit.MILLISECONDS.toSeconds(now.getTime() - past.getTime());
            long minutes=TimeUnit.MILLISECONDS.toMinutes(now.getTime() - past.getTime());
            long hours=TimeUnit.MILLISECONDS.toHours(now.getTime() - past.getTime());
            long days=TimeUnit.MILLISECONDS.toDays(now.getTime() - past.getTime());

            // The first unit below its limit wins. A time in the future makes the difference
            // negative, which falls into the seconds case, for example "-5 sec ago".
            if(seconds<60)
            {
                agotime = String.valueOf(seconds) +" sec ago";
                System.out.println(seconds+" sec ago");
            }
            else if(minutes<60)
            {
                agotime = String.valueOf(minutes) +" min ago";
                System.out.println(minutes+" min ago");
            }
            else if(hours<24)
            {
                agotime = String.valueOf(hours) +" hrs ago";
                System.out.println(hours+" hrs ago");
            }
            else
            {
                // Thirty hours gives days=1, shown as "1days ago".
                agotime = String.valueOf(days) +"days ago";
                System.out.println(days);
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
       return agotime;
    }

}
