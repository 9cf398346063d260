package com.welbelix.gaian.welbelix.osm.KML;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;

import java.util.ArrayList;

/**
 * A Polygon element: its outer boundary and its holes (inner boundaries), drawn as a Polygon.
 */
public class KmlPolygon extends KmlGeometry {

	ArrayList<GeoPoint> mCoordinates = new ArrayList<>();
	ArrayList<ArrayList<GeoPoint>> mHoles = new ArrayList<>();

	@Override
	Overlay buildOverlay(MapView map, Style defaultStyle, KmlFeature.Styler styler,
						 KmlPlacemark kmlPlacemark, KmlDocument kmlDocument) {
		Polygon polygon = new Polygon();
		polygon.setPoints(mCoordinates);
		polygon.setHoles(mHoles);
		setTitleAndSnippet(polygon, kmlPlacemark);
		if (styler != null) {
			styler.onPolygon(polygon, kmlPlacemark, this);
		} else {
			applyDefaultStyling(polygon, defaultStyle, kmlPlacemark, kmlDocument, map);
		}
		return polygon;
	}

	/**
	 * Applies the style that the placemark's styleUrl names in kmlDocument, else defaultStyle.
	 * kmlDocument and defaultStyle may be null; with no style the polygon is left as it is.
	 */
	public void applyDefaultStyling(Polygon polygon, Style defaultStyle, KmlPlacemark kmlPlacemark,
									KmlDocument kmlDocument, MapView map) {
		Style style = kmlPlacemark.getStyle(defaultStyle, kmlDocument);
		if (style != null) {
			polygon.setStrokeColor(style.mLineColor);
			polygon.setStrokeWidth(style.mLineWidth);
			polygon.setFillColor(style.mFillColor);
		}
	}
}
