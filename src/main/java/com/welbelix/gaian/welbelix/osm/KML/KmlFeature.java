package com.welbelix.gaian.welbelix.osm.KML;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

/**
 * Something a KML file holds: a folder or a placemark.
 */
public abstract class KmlFeature {

	/** Text of the name and description elements; null when the file has none. */
	String mName;
	String mDescription;

	/**
	 * Lets a caller style each overlay itself. When a Styler is given, buildOverlay calls it for
	 * each item instead of applying the KML style.
	 */
	public interface Styler {
		/** Called for each feature, with the overlay built for it. */
		void onFeature(Overlay overlay, KmlFeature kmlFeature);

		void onPoint(Marker marker, KmlPlacemark kmlPlacemark, KmlPoint kmlPoint);

		void onLineString(Polyline polyline, KmlPlacemark kmlPlacemark, KmlLineString kmlLineString);

		void onPolygon(Polygon polygon, KmlPlacemark kmlPlacemark, KmlPolygon kmlPolygon);

		void onTrack(Polyline polyline, KmlPlacemark kmlPlacemark, KmlTrack kmlTrack);
	}

	/**
	 * Builds the map overlay of this feature.
	 * @param defaultStyle used when the document has no style for a placemark; may be null
	 * @param styler may be null
	 * @return the overlay, or null when there is nothing to draw
	 */
	public abstract Overlay buildOverlay(MapView map, Style defaultStyle, Styler styler, KmlDocument kmlDocument);
}
