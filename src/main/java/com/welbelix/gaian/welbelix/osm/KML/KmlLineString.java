/*
 * Builds the Polyline for a LineString placemark. The points and the placemark's name and
 * description are set first. Then either the Styler is reached through onStyler, which a subclass
 * overrides to call a different Styler method, or the placemark's resolved style sets the line's
 * colour and width.
 */
package com.welbelix.gaian.welbelix.osm.KML;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;

/**
 * A LineString element, drawn as a Polyline.
 */
public class KmlLineString extends KmlGeometry {

	/**
	 * Public so a Styler can read it; TWAFragment's styler sizes the line width from its point
	 * count.
	 */
	public ArrayList<GeoPoint> mCoordinates = new ArrayList<>();

	@Override
	Overlay buildOverlay(MapView map, Style defaultStyle, KmlFeature.Styler styler,
						 KmlPlacemark kmlPlacemark, KmlDocument kmlDocument) {
		Polyline polyline = new Polyline();
		polyline.setPoints(mCoordinates);
		setTitleAndSnippet(polyline, kmlPlacemark);
		if (styler != null) {
			// Goes through onStyler rather than calling onLineString directly, so KmlTrack can
			// route to onTrack.
			onStyler(styler, polyline, kmlPlacemark);
		} else {
			Style style = kmlPlacemark.getStyle(defaultStyle, kmlDocument);
			// With no document style and a null defaultStyle, the Polyline keeps its own default
			// colour and width.
			if (style != null) {
				polyline.setColor(style.mLineColor);
				polyline.setWidth(style.mLineWidth);
			}
		}
		return polyline;
	}

	void onStyler(KmlFeature.Styler styler, Polyline polyline, KmlPlacemark kmlPlacemark) {
		styler.onLineString(polyline, kmlPlacemark, this);
	}
}
