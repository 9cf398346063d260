/*
 * Builds a Marker at mPosition for a Point placemark, titled from the placemark's name and
 * description. A Styler gets onPoint; without one, the resolved style's icon replaces the default
 * marker icon when there is one.
 */
package com.welbelix.gaian.welbelix.osm.KML;

import android.graphics.drawable.BitmapDrawable;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

/**
 * A Point element, drawn as a Marker.
 */
public class KmlPoint extends KmlGeometry {

	GeoPoint mPosition;

	@Override
	Overlay buildOverlay(MapView map, Style defaultStyle, KmlFeature.Styler styler,
						 KmlPlacemark kmlPlacemark, KmlDocument kmlDocument) {
		// Marker needs the MapView itself, not just its context.
		Marker marker = new Marker(map);
		marker.setPosition(mPosition);
		setTitleAndSnippet(marker, kmlPlacemark);
		if (styler != null) {
			styler.onPoint(marker, kmlPlacemark, this);
		} else {
			Style style = kmlPlacemark.getStyle(defaultStyle, kmlDocument);
			if (style != null && style.mIcon != null) {
				// The Bitmap is wrapped with the map's Resources so it is drawn at the screen's
				// density.
				marker.setIcon(new BitmapDrawable(map.getContext().getResources(), style.mIcon));
			}
		}
		return marker;
	}
}
