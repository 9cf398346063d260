/*
 * Writes a small KML file to a temporary folder, parses it with KmlDocument, and checks the
 * overlay tree built from it. The checks cover the nesting of FolderOverlays, Markers, Polylines
 * and Polygons, the order of Styler calls, and when the document's shared Style reaches the
 * overlays. One test styles through a recording Styler, one passes no Styler, and one passes a
 * Styler with a null document. Two tests feed broken XML, for which parseKMLFile must return
 * false.
 */
package com.welbelix.gaian.welbelix.osm.KML;

import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KmlDocumentTest {

	/** A point and a line in a folder, a polygon with a hole and a track, two sharing a style. */
	private static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\">\n"
			+ "<Document><name>Advisory</name>\n"
			+ " <Style id=\"zone\"><LineStyle><color>ff0000ff</color><width>4</width></LineStyle>\n"
			+ "  <PolyStyle><color>7f00ff00</color></PolyStyle></Style>\n"
			+ " <Folder><name>Sector</name>\n"
			+ "  <Placemark><name>Buoy</name><description>Observed</description>\n"
			+ "   <Point><coordinates>80.25,13.05,0</coordinates></Point></Placemark>\n"
			+ "  <Placemark><name>Line</name><styleUrl>#zone</styleUrl>\n"
			+ "   <LineString><coordinates>\n 80.0,13.0 80.5,13.5\n 81.0,14.0\n </coordinates></LineString></Placemark>\n"
			+ " </Folder>\n"
			+ " <Placemark><name>Zone A</name>\n"
			+ "  <description><![CDATA[<table><tr><td>Depth 40</td></tr></table>]]></description>\n"
			+ "  <styleUrl>#zone</styleUrl><Polygon>\n"
			+ "   <outerBoundaryIs><LinearRing><coordinates>80,13 82,13 82,15 80,15 80,13</coordinates></LinearRing></outerBoundaryIs>\n"
			+ "   <innerBoundaryIs><LinearRing><coordinates>80.5,13.5 81,13.5 81,14 80.5,13.5</coordinates></LinearRing></innerBoundaryIs>\n"
			+ "  </Polygon></Placemark>\n"
			+ " <Placemark><name>Path</name><gx:Track>\n"
			+ "  <when>2017-11-30T00:00:00Z</when><when>2017-11-30T06:00:00Z</when>\n"
			+ "  <gx:coord>79.5 8.0 0</gx:coord><gx:coord>78.9 8.6 0</gx:coord>\n"
			+ " </gx:Track></Placemark>\n"
			+ "</Document></kml>\n";

	/**
	 * JUnit creates and deletes this folder around each test, so write can reuse the fixed name
	 * test.kml; each test calls it once.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MapView map;

	@Before
	public void setUp() {
		// A fresh MapView per test is the map that buildOverlay and the polygon styling receive;
		// tearDown detaches it.
		map = new MapView(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		map.onDetach();
	}

	private File write(String content) throws IOException {
		File file = tmp.newFile("test.kml");
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Records each Styler call; polygons are styled from the document, as the fragments do. */
	private static class RecordingStyler implements KmlFeature.Styler {
		/**
		 * Each entry is kind:detail, so the first test can compare the whole call order against
		 * one list.
		 */
		final List<String> calls = new ArrayList<>();
		final KmlDocument document;
		final MapView map;

		RecordingStyler(KmlDocument document, MapView map) {
			this.document = document;
			this.map = map;
		}

		@Override
		public void onFeature(Overlay overlay, KmlFeature kmlFeature) {
			// Only the overlay's class is recorded, which is enough to show that each placemark's
			// shape callback comes before its onFeature, and that a folder's onFeature comes after
			// all its children.
			calls.add("feature:" + overlay.getClass().getSimpleName());
		}

		@Override
		public void onPoint(Marker marker, KmlPlacemark kmlPlacemark, KmlPoint kmlPoint) {
			calls.add("point:" + marker.getTitle() + ":" + marker.getSnippet());
		}

		@Override
		public void onLineString(Polyline polyline, KmlPlacemark kmlPlacemark, KmlLineString kmlLineString) {
			calls.add("line:" + kmlLineString.mCoordinates.size());
		}

		@Override
		public void onPolygon(Polygon polygon, KmlPlacemark kmlPlacemark, KmlPolygon kmlPolygon) {
			calls.add("polygon:" + polygon.getTitle());
			// This call is what puts the zone style on the polygon in the first test; with a null
			// document, the third test expects the fill to stay at a new Polygon's default.
			kmlPolygon.applyDefaultStyling(polygon, null, kmlPlacemark, document, map);
		}

		@Override
		public void onTrack(Polyline polyline, KmlPlacemark kmlPlacemark, KmlTrack kmlTrack) {
			calls.add("track:" + polyline.getPoints().size());
		}
	}

	@Test
	public void parsedFileBuildsOverlaysThroughTheStyler() throws IOException {
		KmlDocument document = new KmlDocument();
		assertTrue(document.parseKMLFile(write(KML)));

		RecordingStyler styler = new RecordingStyler(document, map);
		// The root built from mKmlRoot holds the Document's FolderOverlay as its first item, so
		// every lookup below starts from root.getItems().get(0).
		FolderOverlay root = (FolderOverlay) document.mKmlRoot.buildOverlay(map, null, styler, document);

		// Traced on the KML: Buoy gives point then Marker, the three-pair LineString gives line:3
		// then Polyline, and Sector closes with FolderOverlay. Zone A then gives polygon then
		// Polygon, and the two-coord track gives track:2 then Polyline. The Document folder and
		// finally the root folder come last.
		assertEquals(Arrays.asList(
				"point:Buoy:Observed", "feature:Marker",
				"line:3", "feature:Polyline",
				"feature:FolderOverlay",
				"polygon:Zone A", "feature:Polygon",
				"track:2", "feature:Polyline",
				"feature:FolderOverlay",
				"feature:FolderOverlay"), styler.calls);

		FolderOverlay doc = (FolderOverlay) root.getItems().get(0);
		FolderOverlay sector = (FolderOverlay) doc.getItems().get(0);
		Marker marker = (Marker) sector.getItems().get(0);
		// KML writes longitude first, so 80.25,13.05 becomes latitude 13.05 and longitude 80.25.
		assertEquals(13.05, marker.getPosition().getLatitude(), 1e-9);
		assertEquals(80.25, marker.getPosition().getLongitude(), 1e-9);

		// the line's shared style is not applied when a Styler is given
		Polyline line = (Polyline) sector.getItems().get(1);
		assertNotEquals(Color.RED, line.getColor());

		Polygon polygon = (Polygon) doc.getItems().get(1);
		assertEquals("<table><tr><td>Depth 40</td></tr></table>", polygon.getSnippet());
		// Five points match the five outer coordinates, the repeated closing one included, and the
		// hole likewise keeps its four.
		assertEquals(5, polygon.getPoints().size());
		assertEquals(1, polygon.getHoles().size());
		assertEquals(4, polygon.getHoles().get(0).size());
		// KML colors read aabbggrr, so ff0000ff is opaque red and 7f00ff00 is green at alpha 0x7f,
		// matching these checks; width 4 comes from the LineStyle.
		assertEquals(Color.RED, polygon.getStrokeColor());
		assertEquals(4f, polygon.getStrokeWidth(), 0f);
		assertEquals(Color.argb(0x7f, 0, 0xff, 0), polygon.getFillColor());

		Polyline track = (Polyline) doc.getItems().get(2);
		// Track coords are space separated with longitude first, so the second gx:coord, 78.9 8.6,
		// gives latitude 8.6.
		assertEquals(8.6, track.getPoints().get(1).getLatitude(), 1e-9);
		assertEquals(78.9, track.getPoints().get(1).getLongitude(), 1e-9);
	}

	@Test
	public void withoutStylerTheSharedStyleIsApplied() throws IOException {
		KmlDocument document = new KmlDocument();
		assertTrue(document.parseKMLFile(write(KML)));

		// With no Styler, the shared zone style is expected on the line as well as on the polygon.
		FolderOverlay root = (FolderOverlay) document.mKmlRoot.buildOverlay(map, null, null, document);

		FolderOverlay doc = (FolderOverlay) root.getItems().get(0);
		Polyline line = (Polyline) ((FolderOverlay) doc.getItems().get(0)).getItems().get(1);
		assertEquals(Color.RED, line.getColor());
		assertEquals(4f, line.getWidth(), 0f);
		assertEquals(Color.argb(0x7f, 0, 0xff, 0), ((Polygon) doc.getItems().get(1)).getFillColor());
	}

	/** HomeFragment and PFZfragment pass a document field that is never set. */
	@Test
	public void polygonStylingWithoutDocumentLeavesPolygonAsItIs() throws IOException {
		KmlDocument document = new KmlDocument();
		assertTrue(document.parseKMLFile(write(KML)));
		// The styler still records calls but hands applyDefaultStyling a null document; below, the
		// fill must stay at the default while the title is still set from the placemark.
		RecordingStyler styler = new RecordingStyler(null, map);

		FolderOverlay root = (FolderOverlay) document.mKmlRoot.buildOverlay(map, null, styler, document);

		Polygon polygon = (Polygon) ((FolderOverlay) root.getItems().get(0)).getItems().get(1);
		assertEquals(new Polygon().getFillColor(), polygon.getFillColor());
		assertEquals("Zone A", polygon.getTitle());
	}

	@Test
	public void malformedFileIsRejected() throws IOException {
		KmlDocument document = new KmlDocument();
		// The Placemark is never closed before Document ends, so the tags mismatch and parsing
		// must report failure.
		assertFalse(document.parseKMLFile(write(
				"<kml><Document><Placemark><name>Buoy</name></Document></kml>")));
	}

	@Test
	public void truncatedFileIsRejected() throws IOException {
		KmlDocument document = new KmlDocument();
		// Here the file ends while its elements are still open.
		assertFalse(document.parseKMLFile(write("<kml><Document><Placemark><name>Buoy</name>")));
	}
}
