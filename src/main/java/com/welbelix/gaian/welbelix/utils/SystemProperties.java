/*
 * Loads key/value settings, such as the base, live and map URLs and the app id, from
 * system.properties once per process. A copy in the app's files directory takes priority over the
 * bundled asset of the same name.
 */
package com.welbelix.gaian.welbelix.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class SystemProperties {

    private Properties properties = new Properties();
    private static SystemProperties instance;

    public static final String OSM_URL = "OsmURL";
    public static final String BASE_URL = "BaseURL";
    public static final String LIVE_URL = "LiveURL";
    public static final String APP_ID = "APP_ID";

     /**
      * Any load failure is swallowed and leaves properties empty, so every lookup then returns
      * null.
      */
     private SystemProperties(Context context) {
        try {
            File filesDirFile = new File(context.getFilesDir(), "system.properties");

            InputStream inputStream;

            if (filesDirFile.exists()) {
                inputStream = new FileInputStream(filesDirFile);
            }  else {
                inputStream = context.getAssets().open("system.properties");
            }

            properties.load(inputStream);

        } catch (Exception e) {
        }
    }

    public String getProperty(String propertyName) {
        return properties.getProperty(propertyName);
    }

     /**
      * The first caller's context decides which file is read, and later calls reuse that instance.
      */
     public static SystemProperties getInstance(Context context) {
        if (instance == null) {
            instance = new SystemProperties(context);
        }
        return instance;
    }
}
