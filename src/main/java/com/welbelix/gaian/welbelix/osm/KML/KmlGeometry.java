package com.welbelix.gaian.welbelix.osm.KML;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayWithIW;

/**
 * The geometry of a placemark.
 */
public abstract class KmlGeometry {

	/**
	 * Builds the overlay for this geometry. With a styler, calls its matching method; without,
	 * applies the placemark's style.
	 */
	abstract Overlay buildOverlay(MapView map, Style defaultStyle, KmlFeature.Styler styler,
								  KmlPlacemark kmlPlacemark, KmlDocument kmlDocument);

	/** The placemark's name and description become the title and snippet of the overlay. */
	static void setTitleAndSnippet(OverlayWithIW overlay, KmlPlacemark kmlPlacemark) {
		overlay.setTitle(kmlPlacemark.mName);
		overlay.setSnippet(kmlPlacemark.mDescription);
	}
}
