package com.welbelix.gaian.welbelix.osm.KML;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * A Placemark element: a name, a description, a styleUrl and one geometry.
 */
public class KmlPlacemark extends KmlFeature {

	/** The styleUrl text, e.g. "#sector"; null when the placemark has none. */
	String mStyle;

	/** Point, LineString, Polygon or Track; null when the placemark has none. */
	KmlGeometry mGeometry;

	@Override
	public Overlay buildOverlay(MapView map, Style defaultStyle, Styler styler, KmlDocument kmlDocument) {
		if (mGeometry == null) {
			return null;
		}
		Overlay overlay = mGeometry.buildOverlay(map, defaultStyle, styler, this, kmlDocument);
		if (styler != null) {
			styler.onFeature(overlay, this);
		}
		return overlay;
	}

	/**
	 * The style this placemark's styleUrl names in the document, else defaultStyle.
	 */
	Style getStyle(Style defaultStyle, KmlDocument kmlDocument) {
		Style style = null;
		if (kmlDocument != null) {
			style = kmlDocument.getStyle(mStyle);
		}
		return style != null ? style : defaultStyle;
	}
}
