/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method builds an unexecuted Call
 * for one path relative to the Retrofit instance's base URL, and nothing is sent until the caller
 * executes or enqueues that Call. Every method sends its IMEI argument as the APP_ID header. Some
 * calls also send an ACCESS_TOKEN header. Responses arrive either as raw Gson JsonObject trees for
 * the caller to walk or bound to model classes such as Registration, UserModel and OSFModel.
 */
package com.welbelix.gaian.welbelix.service;

import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.model.FamilyRequestList;
import com.welbelix.gaian.welbelix.model.LocationUpdate;
import com.welbelix.gaian.welbelix.model.OSFModel;
import com.welbelix.gaian.welbelix.model.Registration;
import com.welbelix.gaian.welbelix.model.User.Bootstrap;
import com.welbelix.gaian.welbelix.model.User.GroupSelection;
import com.welbelix.gaian.welbelix.model.User.UserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface RestfulService {

    /**
     * Form-posts the mobile and password as URL-encoded fields. The JSON reply is converted into
     * UserModel rather than returned as a raw tree.
     */
    @POST("ws/auth/login")
    @FormUrlEncoded
    Call<UserModel> Login(@Header("APP_ID") String IMEI,@Field("mobile") String mobile, @Field("password") String password);

    /**
     * The type=SECTOR filter is fixed inside the relative URL, so this method and getStates send
     * identical requests and differ only in name.
     */
    @GET("ws/landingCenters?type=SECTOR")
    Call<JsonObject> getLandingSenters(@Header("APP_ID") String IMEI);
    @GET("ws/landingCenters?type=SECTOR")
    Call<JsonObject> getStates(@Header("APP_ID") String IMEI);

    @GET("ws/landingCenters")
    Call<JsonObject> getDistricts(@Header("APP_ID") String IMEI,@Query("type") String type, @Query("sectorId") String sectorId);
    @GET("ws/landingCenters")
    Call<JsonObject> getLandingCenters(@Header("APP_ID") String IMEI,@Query("type") String type, @Query("sectorId") String sectorId,@Query("distId") String distId);
    /**
     * Coordinates travel as caller-formatted strings, so their precision and decimal format reach
     * the server unchanged.
     */
    @GET("ws/landingCenters/latlong")
    Call<JsonObject> getSector(@Header("APP_ID") String IMEI,@Query("latitude") String lat, @Query("longitude") String longitude);

    /**
     * serviceType selects which alert service's states are returned. getDistrictsService sends the
     * same parameter plus a state to list that state's districts.
     */
    @GET("ws/bootstrap/alertStateDists")
    Call<JsonObject> getStatesService(@Header("APP_ID") String IMEI,@Query("serviceType") String type);

    @GET("ws/bootstrap/alertStateDists")
    Call<JsonObject> getDistrictsService(@Header("APP_ID") String IMEI,@Query("serviceType") String type, @Query("state") String state);


    /**
     * Each map entry becomes one query parameter, with its value converted to a string, so the
     * caller chooses the filters. getTUNA, getPFZ and getOSF take their filters the same way.
     */
    @GET("ws/OSF/SS")
    Call<JsonObject> getSS (@Header("APP_ID") String IMEI, @QueryMap Map<String, Object> stringObjectMap);

    @GET("ws/TUNA")
    Call<JsonObject> getTUNA (@Header("APP_ID") String IMEI, @QueryMap Map<String, Object> stringObjectMap);

    @GET("ws/PFZ")
    Call<JsonObject> getPFZ (@Header("APP_ID") String IMEI, @QueryMap Map<String, Object> stringObjectMap);

    /**
     * The long timestamp is written as plain decimal digits in the ts parameter.
     */
    @GET("ws/NTWC/v2")
    Call<JsonObject> getTWA(@Header("APP_ID") String IMEI, @Query("ts") long timestamp);

    /**
     * Uses the same query-map form as getSS, but binds the reply to OSFModel instead of returning
     * a JsonObject.
     */
    @GET("ws/OSF/FLC")
    Call<OSFModel> getOSF (@Header("APP_ID") String IMEI, @QueryMap Map<String, Object> stringObjectMap);
    @GET("ws/user/userTypes")
    Call<JsonObject> getUserType(@Header("APP_ID") String IMEI);

    /**
     * The fixed mobileApps=true flag is the only difference from the getUserType request.
     */
    @GET("ws/user/userTypes?mobileApps=true")
    Call<JsonObject> userTypesForAffiliates(@Header("APP_ID") String imei);


    /**
     * mobileNo replaces {mobile} after percent-encoding, so characters such as spaces or slashes
     * cannot split the path into extra segments.
     */
    @GET("ws/user/families/list/{mobile}")
    Call<JsonObject> getFamilyList(@Header("APP_ID") String IMEI , @Path("mobile") String mobileNo);
@GET("ws/user/families/{mobile}")
    Call<FamilyRequestList> getAddFamilyList(@Header("APP_ID") String IMEI , @Path("mobile") String mobileNo);
    /**
     * Only the mobile is sent here. OTPVerification later sends that mobile together with the
     * received otp.
     */
    @POST("ws/user/otp/generate")
    @FormUrlEncoded
    Call<Registration> GenerateOTP(@Header("APP_ID") String IMEI,@Field("mobile") String mobile);

    @POST("ws/user/otp/verify")
    @FormUrlEncoded
    Call<Registration> OTPVerification(@Header("APP_ID") String IMEI,@Field("mobile") String mobile,@Field("otp") String otp);

    /**
     * Sends the location as form fields, whereas currentLocationUpdate PUTs to the same path with
     * a JSON body.
     */
    @PUT("ws/user/location/{mobile}")
    @FormUrlEncoded
    Call<Registration> updateUserLocation(@Header("APP_ID") String IMEI, @Path("mobile") String mobile,@Field("lat") String lat,@Field("lng") String lng,
                                               @Field("country") String country,@Field("state") String state,@Field("district") String district,@Field("mandal") String mandal);

    /**
     * Forgotten-password flow: this call requests a code for the mobile, and FPOTPVerification
     * then sends the mobile, the new password and that code together.
     */
    @POST("ws/user/forgetPassword/otp")
    @FormUrlEncoded
    Call<Registration> FPOTPGeneration(@Header("APP_ID") String IMEI,@Field("mobile") String mobile);
    @POST("ws/user/register")
    @FormUrlEncoded
    Call<Registration> registration(@Header("APP_ID") String IMEI, @Field("userType") String usertype,@Field("name") String name,@Field("dob") String dob,
                                         @Field("gender") String gender,@Field("number") String number,@Field("countryCode") String countrycode,
                                         @Field("email") String email,@Field("password") String password,@Field("location.lat") String lat,@Field("location.lng") String lng,
                                    @Field("location.name") String name_of_location,@Field("country") String country,@Field("state") String state,@Field("district") String district,
                                    @Field("address") String address,  @Field("city") String city,@Field("boatType") String boatType, @Field("boatSize") String boatSize);
    @POST("ws/user/forgetPassword/verify")
    @FormUrlEncoded
    Call<Registration> FPOTPVerification(@Header("APP_ID") String IMEI,@Field("mobile") String mobile,@Field("password") String password, @Field("otp") String otpp);

    @Multipart
    @POST ("ws/media/upload")
    Call<Registration> postImage(@Part MultipartBody.Part file, @Header("APP_ID") String IMEI, @Header("ACCESS_TOKEN") String token);
    /**
     * Sends the zone as form fields via PUT. All values, coordinates included, are
     * caller-formatted strings.
     */
    @FormUrlEncoded
    @PUT("ws/mobile/dzones")
    Call<Registration> dzonesSending(@Header("APP_ID") String IMEI, @Field("mobile") String mobile, @Field("type") String type,
                                     @Field("name") String name, @Field("location") String location, @Field("latitude") String latitude,
                                     @Field("longitude") String longitude, @Field("createdBy") String createdBy, @Field("dzoneId") String dzoneId);

    @GET("ws/bootstrap/info")
    Call<Bootstrap> getBootstapInfo(@Header("APP_ID") String IMEI);
    /**
     * The double coordinates are turned into text with their string form, so 17.5 is sent as
     * "17.5".
     */
    @POST("ws/user/update")
    @FormUrlEncoded
    Call<JsonObject> update(@Header("APP_ID") String IMEI,@Field("number") String mobile,@Field("name") String name,@Field("dob") String dob,
                            @Field("gender") String gender,@Field("email") String email,@Field("userType") String userType,
                            @Field("location.lat") double lattitude,@Field("location.lng") double longitude, @Field("location.name") String place,@Field("id") String id, @Field("profileImage") String profileImage );

    @GET("ws/user/profile/{phoneNumber}")
    Call<JsonObject> profiledatagetting(@Header("APP_ID") String IMEI , @Path("phoneNumber") String phoneNumber );

    /**
     * The static content-type header marks the body as JSON. The LocationUpdate object is
     * serialized by the converter registered on the Retrofit instance.
     */
    @Headers("content-type:application/json")
    @PUT("ws/user/location/{mobile}")
    Call<JsonObject> currentLocationUpdate(@Header("APP_ID") String IMEI , @Path("mobile") String phoneNumber , @Body LocationUpdate currentLocationModelDatum);
    /**
     * Here the caller supplies content-type per call and passes the body as an already built
     * String rather than a model object.
     */
    @POST ("ws/user/profile/update/{mobile}")
    Call<JsonObject> profileUpdate(@Header("APP_ID") String IMEI , @Header("content-type") String content_type, @Path("mobile") String phoneNumber , @Body String jsonArray);

    /**
     * Registers the device's push token for the mobile given in the path, sending the device id,
     * token and type as form fields.
     */
    @POST("ws/user/update/devicetoken/{mobile}")
    @FormUrlEncoded
    Call<JsonObject> updateDeviceToken(@Header("APP_ID") String IMEI,@Path("mobile") String mobile,@Field("deviceId") String deviceId,@Field("deviceToken") String deviceToken,
                                       @Field("deviceType") String deviceType
    );

    /**
     * id fills the path segment, and the reply is bound straight to GroupSelection.
     */
    @GET("ws/user/groups/{id}")
    Call<GroupSelection> getGroups(@Header("APP_ID") String IMEI , @Path ("id") String id);
    /**
     * List and ArrayList fields expand to one form key per element: values ["a","b"] sends
     * values=a&values=b, and an empty list sends no values key at all.
     */
    @POST("ws/jobs/emergencyMessage")
    @FormUrlEncoded
    Call<Registration> messageSubscribtion(@Header("APP_ID") String IMEI, @Header("ACCESS_TOKEN") String token,
                                                @Field("messageType") String messageType,@Field("message") String
                                       message,@Field("contentURI") String contentURI,@Field("deliveryPlatform") ArrayList<String> ModeofDelivery,
                                           @Field("disseminateTo") String transmitTo,@Field("sms") String checkbox_selection,
                                           @Field("values") List<String> values,@Field("createdBy") String affiliatedBy,
                                           @Field("expiresOn") String expirationDate,@Field("groupPermissions") String groupPitch,
                                           @Field("disseminateToType") String disseminateToType,@Field("title") String title,
                                           @Field("obd") String autoLimit);

    /**
     * Looks up subscriptions by mobile through a query parameter rather than a path segment.
     */
    @GET("ws/groups/subscriptions")
    Call<JsonObject> getSubscription(@Header("APP_ID") String IMEI , @Query ("mobile") String mobile);
    /**
     * The name_of_location argument is sent under the preferences key.
     */
    @POST("ws/groups/subscriptions/add")
    @FormUrlEncoded
    Call<JsonObject> addSubscription(@Header("APP_ID") String IMEI,  @Field("name") String name,@Field("preferences") String name_of_location,@Field
            ("mobile") String mobile,@Field ("email") String email,@Field("fax") String fax,  @Field("language") String language);

    /**
     * Unlike addSubscription, the subscription id comes first as a path segment. Positional
     * arguments must therefore be shifted by one when switching between the two calls.
     */
    @POST("ws/groups/subscriptions/update/{subscriptionID}")
    @FormUrlEncoded
    Call<JsonObject> updateSubscription (@Path("subscriptionID") String subscriptionID, @Header("APP_ID") String IMEI, @Field("name") String name, @Field("preferences") String name_of_location, @Field
            ("mobile") String mobile, @Field("email") String email, @Field("fax") String fax, @Field("language") String language);

    /**
     * Links mobile_number to the referring refmobile, recording the family member's name and
     * relation.
     */
    @POST("ws/user/addFamily")
    @FormUrlEncoded
    Call<JsonObject> addFamilymember(@Header("APP_ID") String IMEI,@Field("mobile") String mobile_number,@Field("refmobile") String refmobile,@Field
            ("name") String name,@Field("relation") String relation);

    /**
     * The boolean accept is sent as the text true or false, with rejMessage carrying the reason
     * alongside.
     */
    @POST("ws/user/family/actions")
    @FormUrlEncoded
    Call<JsonObject> acceptOrRejectFamilyMember(@Header("APP_ID") String IMEI,@Field("loginMobile") String loginMobile,@Field("familyMobile") String familyMobile,
                                                @Field("accept") boolean accept,@Field("rejMessage") String reason);


    @GET
    Call<JsonObject> getAOI(@Url String url, @Header("APP_ID") String IMEI);

    /**
     * Returns every event as a raw JsonObject. getComments fetches a single event by its id.
     */
    @GET("ws/mobile/events")
    Call<JsonObject> getAllEvents(@Header("APP_ID") String IMEI);
    //ws/mobile/events/{eventId}
    @GET("ws/mobile/events/{eventId}")
    Call<JsonObject> getComments(@Header("APP_ID") String IMEI, @Path("eventId") String eventId);

    /**
     * The event id goes into the path, while the comment text and its author travel as form
     * fields.
     */
    @POST("ws/mobile/events/{eventId}/comments")
    @FormUrlEncoded
    Call<Registration> commentsSending(@Header("APP_ID") String IMEI ,@Path("eventId") String eventID,@Field("mobile") String mobile,@Field("comment") String comment,
                                       @Field("commentBy") String  commentBy
    );

    /**
     * The three bulletin calls differ only in the fixed identifier written into their paths. Each
     * returns the raw JsonObject reply.
     */
    @GET("ws/NTWC/70096aaa-a7e1-4a59-bb7d-3b19b7303707")
    Call<JsonObject> getBulletenTWO(@Header("APP_ID")String IMEI);

    @GET("ws/NTWC/c19f5ea9-40fd-41ec-9528-8a2bc00674f1")
    Call<JsonObject> getBulletenOne(@Header("APP_ID")String IMEI);

    @GET("ws/NTWC/92c33009-79f7-4dd2-9eb3-f3094744c000")
    Call<JsonObject> getBulletenThree(@Header("APP_ID")String IMEI);

    /**
     * Takes no parameters beyond the APP_ID header.
     */
    @GET("ws/mobile/dzones")
    Call<JsonObject> getDanzerZonesList(@Header("APP_ID")String IMEI);

    /**
     * Neither like nor unLike declares a body, so Retrofit sends the POST with an empty body and
     * both ids go in the path.
     */
    @POST("ws/mobile/events/{eventId}/like/{mobile}")
    Call<JsonObject> like( @Header("APP_ID") String IMEI, @Path("eventId") String eventId, @Path("mobile") String mobileNo);

    @POST("ws/mobile/events/{eventId}/unlike/{mobile}")
    Call<JsonObject> unLike(@Header("APP_ID") String IMEI, @Path("eventId") String eventId, @Path("mobile") String mobileNo);
   // ws/mobile/events
    @POST("ws/mobile/events")
    @FormUrlEncoded
    Call<Registration> createEvent(@Header("APP_ID") String IMEI, @Header("ACCESS_TOKEN") String token,
                                   @Field("mobile") String mobile, @Field("eventTitle") String eventTitle,
                                   @Field("eventURL") String eventURL, @Field("createdBy") String createdBy,
                                   @Field("lattitude") String latitude, @Field("longitude") String longitude,
                                   @Field("location") String location);

    /**
     * Boolean objects let the caller drop a filter: affiliate=true with volunteer=null sends only
     * affiliate=true.
     */
    @GET("ws/mobile/nearbyAffiliatesVolunteers")
    Call<JsonObject> getAffliatesVolenterees(@Header("APP_ID") String IMEI, @Query ("latitude") String latitude, @Query ("longitude") String longitude,
                                             @Query ("affiliate") Boolean affiliate, @Query ("volunteer") Boolean volunteer);

    /**
     * Like getDanzerZonesList, takes no parameters beyond the APP_ID header.
     */
    @GET("ws/mobile/helpAreas")
    Call<JsonObject> getNearbyhelpAreas(@Header("APP_ID") String IMEI);

    /**
     * type and mobile both fill path segments, while the document link and the double coordinates
     * go in the form body.
     */
    @POST("ws/user/request/{type}/{mobile}")
    @FormUrlEncoded
    Call<Registration> bevolenteer(@Header("APP_ID") String IMEI, @Header("ACCESS_TOKEN") String token, @Path("type") String type, @Path("mobile") String mobile,
                                   @Field("requestFor") String requestFor, @Field("documentURL") String documentURL, @Field("latitude") double latitude,
                                   @Field("longitude") double longitude);
    /**
     * Number change flow: this call sends the current number, the new number and the password.
     * changemobileOTPVerify then sends both numbers with the received otp.
     */
    @POST("ws/user/changeMobile/otp")
    @FormUrlEncoded
    Call<Registration> changemobileOTPGeneration(@Header("APP_ID") String IMEI,@Header("ACCESS_TOKEN") String token,
                                                 @Field("mobile") String mobile,@Field("newMobile") String newMobile,
                                                 @Field("password") String password);

    @POST("ws/user/changeMobile/verify")
    @FormUrlEncoded
    Call<Registration> changemobileOTPVerify(@Header("APP_ID") String IMEI,@Header("ACCESS_TOKEN") String token,
                                             @Field("mobile") String mobile,@Field("newMobile") String newMobileNo,@Field("otp") String otp);

    /**
     * Returns the height/weight settings as a raw JsonObject.
     */
    @GET("ws/bootstrap/hwaSettings")
    Call<JsonObject> getHeighWeighLength(@Header("APP_ID") String IMEI);

    /**
     * Sends the SOS with the access token. Category, sector and location are strings, and the
     * coordinates are doubles sent in their string form.
     */
    @POST("ws/mobile/SOS")
    @FormUrlEncoded
    Call<JsonObject> requestSOS(@Header("APP_ID") String IMEI, @Header("ACCESS_TOKEN") String token,
                                @Field("mobile") String mobile, @Field("message") String message,
                                @Field("categoryType") String categoryType, @Field("location") String location,
                                @Field("sector") String sector, @Field("latitude") double latitude,
                                @Field("longitude") double longitude);

    /**
     * project and deviceType fill the two path segments, so the reply is specific to one project
     * and platform pair.
     */
    @GET("ws/v1/releases/{project}/{deviceType}")
    Call<JsonObject> getVersionDetails(@Header("APP_ID") String IMEI, @Path("project") String project,
                                       @Path("deviceType") String deviceType);

}
