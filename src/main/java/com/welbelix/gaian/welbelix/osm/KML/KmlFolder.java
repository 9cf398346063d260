package com.welbelix.gaian.welbelix.osm.KML;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;

/**
 * A Document or Folder element, and the root of a KmlDocument.
 */
public class KmlFolder extends KmlFeature {

	/** Folders and placemarks in file order. */
	ArrayList<KmlFeature> mItems = new ArrayList<>();

	/**
	 * @return a FolderOverlay holding the overlay of each item
	 */
	@Override
	public Overlay buildOverlay(MapView map, Style defaultStyle, Styler styler, KmlDocument kmlDocument) {
		FolderOverlay folderOverlay = new FolderOverlay();
		folderOverlay.setName(mName);
		folderOverlay.setDescription(mDescription);
		for (KmlFeature item : mItems) {
			Overlay overlay = item.buildOverlay(map, defaultStyle, styler, kmlDocument);
			if (overlay != null) {
				folderOverlay.add(overlay);
			}
		}
		if (styler != null) {
			styler.onFeature(folderOverlay, this);
		}
		return folderOverlay;
	}
}
