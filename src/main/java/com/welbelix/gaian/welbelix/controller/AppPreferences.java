/*
 * Holds the string keys, fixed messages, status codes and broadcast action names that the app's
 * classes share. Every field of an interface is implicitly public, static and final, so each value
 * is a compile-time constant. Code that uses these constants is compiled with the values copied
 * in. After a value changes, any code that reads or writes data under it must be rebuilt, or it
 * will still use the old key. Some names share a value and so address the same entry.
 */
package com.welbelix.gaian.welbelix.controller;

public interface AppPreferences {

    /**
     * The key value differs from the constant name, so any data already stored under it stays
     * reachable only while this spelling is kept.
     */
    String USERID= "useid";
    String USERTYPE= "usertype";
    String ROLE_GUEST= "Guest";
    String REGISTRATION= "registration";
    String CHANGEMOBILE= "ChangeMobile";
    String NEWMOBILE= "newMobile";
    String OTPMOBILE= "otp_mobile";
    String SELLANGUAGENAME= "languagename";
    String SELSECTORNAME= "sectorname";
    /**
     * Has the same value as SECTOR, so both constants read and write one entry wherever they are
     * used with the same store.
     */
    String SECTOR_STATUS= "sector";
    String LC_STATUS= "landingcenter";
    String EEZ_STATUS= "eez";
    String CYCLONE= "cyclone";
    String DANGER_ZONE= "dangerzone";
    String SSSTATEID= "ssstateid";
    String SSSTATAENAME= "ssstatename";
    String SSDISTRICTID= "ssdistrictid";
    String SSDISTRICTNAME= "ssdistrictname";
    String HWASSTATEID= "hwastateid";
    String HWASTATAENAME= "hwastatename";
    String HWADISTRICTID= "hwadistrictid";
    String HWADISTRICTNAME= "hwadistrictname";
    /**
     * The value for the maximum differs from the name's wording; renaming it would orphan anything
     * already saved under it.
     */
    String HWA_MAX= "mac";
    String HWA_MIN= "min";
    String TEWSSTATEID= "tewstateid";
    String TEWSTATAENAME= "tewstatename";
    String TEWDISTRICTID= "tewdistrictid";
    String TEWDISTRICTNAME= "tewdistrictname";
    String OSFSSTATEID= "osfstateid";
    String OSFSTATAENAME= "osfstatename";
    String OSFDISTRICTID= "osfdistrictid";
    String OSFDISTRICTNAME= "osfdistrictname";
    String DZ_OTHER= "otherTest";
    String PFZSSTATEID= "pfzstateid";
    String PFZSTATAENAME= "pfzstatename";
    String PFZDISTRICTID= "pfzdistrictid";
    String PFZDISTRICTNAME= "pfzdistrictname";
    String TUNASSTATEID= "tunastateid";
    String TUNASTATAENAME= "tunastatename";
    String TUNADISTRICTID= "tunadistrictid";
    String TUNADISTRICTNAME= "tunadistrictname";
    String BOUNDARY_KML= "boundaryKMLUrl";
    String SECTOR_KML= "sectorKMLUrl";
    String CREATED_ON= "createdOn";
    String FORECASTFOR= "forecastFor";
    String EXPIRESON= "expiresOn";
    String SECORKML= "sectorkml";
    String BOUNDARYKML= "boundarykml";
    String LANDING= "landingCenters";
    String NEARBYAFFILIATES= "nba";
    String NEARBYVOLUNTEERS= "nbv";
    String NEARBYAHELP= "nbh";
    /**
     * ID, LC_NAME and USER_NAME are short generic keys; LC_NAME and USER_NAME are both "name", so
     * they collide if used in one map or bundle.
     */
    String ID= "id";
    String LC_NAME= "name";
    String CURRENT_ACTIVITY= "activity";
    String SELECTED_LANDC= "lanc";
    String UNIT= "unit";
    String PR_LNG= "previous_language";
    String SELECTED_LANGUAGE= "language";
    String SECTOR= "sector";
    String SEC_IDS= "sec_ids";
    String DISTRICTNAME= "districtname";
    String DISTRICID= "districtid";
    String SUB_LANSELECT= "sublan";
    String SUB_TEW= "TEW";
    String SUB_OBD= "OBD";
    String SUB_FLC= "FLC";
    String SUB_SS= "OSF_SS";
    String SUB_HWA= "OSF_HW";
    String SUB_EMAIL= "EMAIL";
    String SUB_FAX= "FAX";
    /**
     * The PUSH value sits among the SUB_ tags, which are upper-case codes, unlike the lower-case
     * preference keys above.
     */
    String SUB_MOBILEUSERS= "PUSH";
    String SUB_PFZ= "PFZ";
    String SUB_TUNA= "TUNA";
    String SUB_SMS= "SMS";
    String SUB_DISTRICT= "DISTRICT";
    String SUB_OSF= "OSF_FLC";
    String SUB_STATE="STATE";
    String TUNA= "Tuna";
    String TUNA_TIME= "tunatime";
    String TUNA_FORECASTDATE= "tunaforecastDate";
    /**
     * Has the same value as SUB_PFZ, so a comparison against either constant matches the same
     * text.
     */
    String POTENTIAL_FISHING_ZONE= "PFZ";
    String PFZ_TIME= "pfztime";
    String PFZ_FORECASTDATE= "pfzforecastDate";
    String OCEAN_STATE_FORECAST= "OSF";
    String FISH_ZONE= "fishingzone";
    String SS_TIME= "sstime";
    String TEW_TIME= "tewtime";
    String TWA_FORECASTDATE= "twaforecastDate";
    String VALUE= "value";
    String HWA_TIME= "hwatime";
    String SS_FORECASTDATE= "SSforecastDate";
    String OSF_TIME= "osftime";
    String OSF_FORECASTDATE= "osfforecastDate";
    String OSF_ID= "osf_id";
    String PFZ_ID= "pfz_id";
    String TUNA_PFZ= "Tuna PFZ";
    String DATA= "data";
    String KML_PATH= "kml";
    String KMLS= "kmls";
    String OSF_KML_SIZE= "osf_kml_size";
    String OSF_KML_POSITION= "osf_kml_";
    String PFZ_KML_URL= "pfz_kml";
    String MEDIA= "media";
    String INFO= "info";
    String SELECTION_TYPE= "type";
    String ERROR_CODE= "errCode";
    String TITLE= "title";
    String MAGNITUDE= "magnitude";
    String LOCATION= "location";
    String FROM= "from";
    String TO= "to";
    String DEPTH= "depth";
    String LAT= "lat";
    String LON= "lon";
    String BEARING= "bearing";
    /**
     * These three are user-facing message texts, not keys; editing them changes only what is
     * shown.
     */
    String Server_ERROR= "Unable to process request now, please try later";
    String NETWORK_ERROR= "Network not available";
    String PERMISSION_MSG = "Your not allowing permission,Please try again";
     /**
      * Status codes are distinct small ints from 0 to 3; any switch over them must handle all four
      * to cover every reported state.
      */
     int STATUS_RUNNING = 0;
     int STATUS_FINISHED = 1;
     int STATUS_ERROR = 2;
     int STATUS_FINISHED_ERROR = 3;
    String REFRESH_FREQ = "refreshfreq";
    String ISMODIFIED = "modify";
    String AUTO_REFRESH = "autorefresh";
    String IS_SERVICE      = "inforamtionSourceService";
    String EVENT_TITLE     = "eventTitle";
    String EVENT_URL      = "eventURL";
    String ACCESSTOKEN = "accessToken";
    String FBTOKEN = "FBToken";

    //Login
    String USER_NAME="name";
    String USER_EMAIL="email";
    String USER_MOBILE="mobile";
    String USER_EMERGENCY="emergency";
    String USER_PROFILE="profile_url";
    String USER_FAX="fax";
    String VOLUNTEER="volunteer";

    String MSG="msg";
    String SERVICES="welbelix_services";
    String FORGOT="forgot";
    String OTPGENERATION="otp";

    String  COMMENTS="comments";
    String BOOT_UD ="updatedOn";
    String LASTUPDATED = "lastUpdated";

    String LIKES = "likes";
    String DISTANCE = "distance";
    String DIRECTION = "direction";
    String EXTRA_KEY_UPDATE= "EXTRA_UPDATE";
    String EXTRA_KEY_UPDATE_RESPONSE="EXTRA_UPDATE_RESPONSE";
    /**
     * Dotted action names; matching on such strings is exact, so a value must stay identical
     * everywhere it is sent and listened for.
     */
    String ACTION_MyUpdate="com.gaian.welbelix.UPDATE";
    String ACTION_OsfUpdate="com.gaian.welbelix.OSF_UPDATE";
    String ACTION_OsfTS="com.gaian.welbelix.OSF_UPDATE_HOME_TS";
    String ACTION_OsfUpdateHome="com.gaian.welbelix.OSF_UPDATE_HOME";
    String EXTRA_KEY_UPDATE_LAND="land";
    String EXTRA_KEY_UPDATE_DATE= "date";
    String EXTRA_KEY_UPDATE_RESPONSE_COMPLETED= "EXTRA_UPDATE_RESPONSE_COMPLETED";
    String EXTRA_KEY_UPDATE_RESPONSE_INDEX="EXTRA_UPDATE_RESPONSE_INDEX";

    /**
     * These extras carry the full package prefix, unlike EXT_SERVICE_POSITION, which is a bare
     * key.
     */
    String EXT_PUSH              = "com.welbelix.gaian.welbelix.service.push_type";
    String EXT_SECTOR           = "com.welbelix.gaian.welbelix.service.sector";
    String EXT_LEVEL            = "com.welbelix.gaian.welbelix.service.level";
    String EXT_SERVICE_POSITION = "serviceType";

    String EM_TEXT = "TEXT";
    String EM_AUDIO = "AUDIO";
    String SECTORSEL = "SECTORSEL";
    String MOBILENUMBER = "mobileNumber";
    String BUNDLE_LIST = "bundle_list";

}
