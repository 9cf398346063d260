package com.welbelix.gaian.welbelix.osm.KML;

import org.osmdroid.views.overlay.Polyline;

/**
 * A gx:Track element, drawn as a Polyline through its gx:coord points. Its times are not kept.
 */
public class KmlTrack extends KmlLineString {

	@Override
	void onStyler(KmlFeature.Styler styler, Polyline polyline, KmlPlacemark kmlPlacemark) {
		styler.onTrack(polyline, kmlPlacemark, this);
	}
}
