/*
 * Abstract base for parcelable KML styles, each of which writes itself as KML text to a Writer.
 */
package com.welbelix.gaian.welbelix.osm.KML;

import android.os.Parcelable;

import java.io.Writer;

/**
 * Superclass for styles (Kml0bjects)
 */
public abstract class StyleSelector implements Parcelable {

	public abstract void writeAsKML(Writer writer, String keyIndent);
}
