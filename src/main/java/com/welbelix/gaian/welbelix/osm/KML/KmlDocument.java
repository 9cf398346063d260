package com.welbelix.gaian.welbelix.osm.KML;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

import org.osmdroid.util.GeoPoint;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A KML file read into folders, placemarks and shared styles.
 * Reads Document, Folder, Placemark (name, description, styleUrl), Point, LineString, Polygon
 * (outer boundary and holes), gx:Track, and Style elements with an id (LineStyle colour and
 * width, PolyStyle colour, IconStyle icon from a file beside the KML file).
 */
public class KmlDocument {

	private static final String TAG = "KmlDocument";

	/** Holds what the kml element holds. */
	public KmlFolder mKmlRoot = new KmlFolder();

	/** Shared styles by id. */
	HashMap<String, Style> mStyles = new HashMap<>();

	public KmlDocument() {
	}

	/**
	 * @param styleUrl e.g. "#sector"; only the part after '#' is used. May be null.
	 * @return the style with that id, or null
	 */
	Style getStyle(String styleUrl) {
		if (styleUrl == null) {
			return null;
		}
		return mStyles.get(styleUrl.substring(styleUrl.indexOf('#') + 1));
	}

	/**
	 * Reads a KML file into mKmlRoot and the styles.
	 * @return false if the file cannot be read or is not well-formed
	 */
	public boolean parseKMLFile(File file) {
		mKmlRoot = new KmlFolder();
		mStyles.clear();
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parse(parser, file.getParentFile());
			return true;
		} catch (XmlPullParserException | IOException | NumberFormatException | IndexOutOfBoundsException e) {
			Log.e(TAG, "parseKMLFile " + file + ": " + e.getMessage());
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}

	private void parse(XmlPullParser parser, File dir) throws XmlPullParserException, IOException {
		ArrayDeque<KmlFolder> folders = new ArrayDeque<>();
		folders.push(mKmlRoot);
		KmlPlacemark placemark = null;
		KmlGeometry geometry = null;
		boolean inHole = false;
		Style style = null;
		String styleId = null;
		String subStyle = null;
		StringBuilder text = new StringBuilder();
		boolean kmlEnded = false;

		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
				continue;
			}
			if (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
				continue;
			}
			// gx:Track and Track are read alike
			String name = parser.getName();
			name = name.substring(name.indexOf(':') + 1);

			if (event == XmlPullParser.START_TAG) {
				text.setLength(0);
				switch (name) {
					case "Document":
					case "Folder":
						KmlFolder folder = new KmlFolder();
						folders.peek().mItems.add(folder);
						folders.push(folder);
						break;
					case "Placemark":
						placemark = new KmlPlacemark();
						break;
					case "Point":
						geometry = new KmlPoint();
						break;
					case "LineString":
						geometry = new KmlLineString();
						break;
					case "Polygon":
						geometry = new KmlPolygon();
						break;
					case "Track":
						geometry = new KmlTrack();
						break;
					case "innerBoundaryIs":
						inHole = true;
						break;
					case "Style":
						// KML defaults: opaque white lines of width 1 and opaque white fill
						style = new Style(null, 0xFFFFFFFF, 1.0f, 0xFFFFFFFF);
						styleId = parser.getAttributeValue(null, "id");
						break;
					case "LineStyle":
					case "PolyStyle":
					case "IconStyle":
						subStyle = name;
						break;
				}
				continue;
			}

			// END_TAG
			String value = text.toString().trim();
			text.setLength(0);
			switch (name) {
				case "kml":
					kmlEnded = true;
					break;
				case "Document":
				case "Folder":
					folders.pop();
					break;
				case "Placemark":
					if (placemark != null) {
						folders.peek().mItems.add(placemark);
					}
					placemark = null;
					break;
				case "name":
					feature(placemark, folders).mName = value;
					break;
				case "description":
					feature(placemark, folders).mDescription = value;
					break;
				case "styleUrl":
					if (placemark != null) {
						placemark.mStyle = value;
					}
					break;
				case "Point":
				case "LineString":
				case "Polygon":
				case "Track":
					if (placemark != null) {
						placemark.mGeometry = geometry;
					}
					geometry = null;
					break;
				case "innerBoundaryIs":
					inHole = false;
					break;
				case "coordinates":
					ArrayList<GeoPoint> points = parseCoordinates(value);
					if (geometry instanceof KmlPoint && !points.isEmpty()) {
						((KmlPoint) geometry).mPosition = points.get(0);
					} else if (geometry instanceof KmlLineString) {
						((KmlLineString) geometry).mCoordinates = points;
					} else if (geometry instanceof KmlPolygon) {
						if (inHole) {
							((KmlPolygon) geometry).mHoles.add(points);
						} else {
							((KmlPolygon) geometry).mCoordinates = points;
						}
					}
					break;
				case "coord":
					if (geometry instanceof KmlTrack) {
						// "lon lat alt"
						String[] parts = value.split("\\s+");
						((KmlTrack) geometry).mCoordinates.add(
								new GeoPoint(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
					}
					break;
				case "color":
					if (style != null && "LineStyle".equals(subStyle)) {
						style.mLineColor = Style.parseKmlColor(value);
					} else if (style != null && "PolyStyle".equals(subStyle)) {
						style.mFillColor = Style.parseKmlColor(value);
					}
					break;
				case "width":
					if (style != null && "LineStyle".equals(subStyle)) {
						style.mLineWidth = Float.parseFloat(value);
					}
					break;
				case "href":
					if (style != null && "IconStyle".equals(subStyle)) {
						File icon = new File(dir, value);
						if (icon.isFile()) {
							style.mIcon = BitmapFactory.decodeFile(icon.getPath());
						}
					}
					break;
				case "LineStyle":
				case "PolyStyle":
				case "IconStyle":
					subStyle = null;
					break;
				case "Style":
					if (styleId != null) {
						mStyles.put(styleId, style);
					}
					style = null;
					styleId = null;
					break;
			}
		}
		// the parser stops at the end of the file even inside an element
		if (!kmlEnded) {
			throw new XmlPullParserException("no closed kml element");
		}
	}

	/** The placemark being read, else the innermost folder. */
	private static KmlFeature feature(KmlPlacemark placemark, ArrayDeque<KmlFolder> folders) {
		return placemark != null ? placemark : folders.peek();
	}

	/** Reads "lon,lat[,alt]" tuples separated by white space. */
	private static ArrayList<GeoPoint> parseCoordinates(String value) {
		ArrayList<GeoPoint> points = new ArrayList<>();
		if (value.isEmpty()) {
			return points;
		}
		for (String tuple : value.split("\\s+")) {
			String[] parts = tuple.split(",");
			points.add(new GeoPoint(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
		}
		return points;
	}
}
