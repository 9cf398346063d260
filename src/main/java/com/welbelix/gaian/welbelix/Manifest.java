/*
 * Keeps permission names as string constants in a nested class, so other code can refer to them
 * without retyping the text.
 */
package com.welbelix.gaian.welbelix;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE = "com.welbelix.gaian.welbelix.permission.C2D_MESSAGE";
        public static final String APP_BROADCAST = "com.welbelix.gaian.welbelix.permission.APP_BROADCAST";
        public static final String MAPS_RECEIVE = "com.javapapers.currentlocationinmap.permission.MAPS_RECEIVE";
    }
}
