package com.welbelix.gaian.welbelix.osm.KML;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.io.Writer;

/**
 * A KML Style: the icon of points, the colour and width of lines and outlines, and the fill
 * colour of polygons. Colours are Android ARGB ints.
 */
public class Style extends StyleSelector {

	private static final String TAG = "Style";

	Bitmap mIcon;
	int mLineColor;
	float mLineWidth;
	int mFillColor;

	public Style(Bitmap icon, int lineColor, float lineWidth, int fillColor) {
		mIcon = icon;
		mLineColor = lineColor;
		mLineWidth = lineWidth;
		mFillColor = fillColor;
	}

	/**
	 * Writes a Style element with its LineStyle and PolyStyle. The icon is not written.
	 * @param key the id under which the document keeps this style
	 */
	@Override
	public void writeAsKML(Writer writer, String key) {
		try {
			writer.write("<Style id=\"" + key + "\">\n");
			writer.write("<LineStyle><color>" + kmlColor(mLineColor) + "</color><width>" + mLineWidth
					+ "</width></LineStyle>\n");
			writer.write("<PolyStyle><color>" + kmlColor(mFillColor) + "</color></PolyStyle>\n");
			writer.write("</Style>\n");
		} catch (IOException e) {
			Log.e(TAG, "writeAsKML: " + e.getMessage());
		}
	}

	/** KML writes a colour as hex aabbggrr. */
	static String kmlColor(int color) {
		return String.format("%02x%02x%02x%02x", Color.alpha(color), Color.blue(color),
				Color.green(color), Color.red(color));
	}

	/** Reads a KML aabbggrr colour. */
	static int parseKmlColor(String text) {
		long abgr = Long.parseLong(text.trim(), 16);
		return Color.argb((int) (abgr >> 24) & 0xFF, (int) abgr & 0xFF,
				(int) (abgr >> 8) & 0xFF, (int) (abgr >> 16) & 0xFF);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(mIcon, flags);
		out.writeInt(mLineColor);
		out.writeFloat(mLineWidth);
		out.writeInt(mFillColor);
	}

	public static final Parcelable.Creator<Style> CREATOR = new Parcelable.Creator<Style>() {
		@Override
		public Style createFromParcel(Parcel in) {
			Bitmap icon = in.readParcelable(Bitmap.class.getClassLoader());
			return new Style(icon, in.readInt(), in.readFloat(), in.readInt());
		}

		@Override
		public Style[] newArray(int size) {
			return new Style[size];
		}
	};
}
