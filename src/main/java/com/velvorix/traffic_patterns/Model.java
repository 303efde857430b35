package com.velvorix.traffic_patterns;

import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderAttribute;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.map_object.MapObjectTrafficPatternInfo;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.router.RouteLinkSpeedModifier;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;
import com.velvorix.rdf_psf_lite_compiler.traffic_pattern.SpeedDictionary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

// data/state model
public class Model implements RouteLinkSpeedModifier {
	// constants
	private final static double SIMILAR_DISTANCE_TOLERANCE_DEGREE = 0.0001;

	// currently selected link
	public MapDisplayObjectRoadLink selectedLink;

	// map
	Map map;

	// controller
	Controller controller;

	// tool states
	// ===========
	// show traffic patterns (true = show various pattern info, false = hide
	// pattern info)
	public boolean showTrafficPatterns = false;
	// show varying traffic patterns only (true = no patterns when speed is
	// constant, false = patterns even when speed is constant)
	public boolean showVaryingTrafficPatternsOnly = true;
	// show relative speeds only (true = same patterns when speed increases
	// uniform for all categories, false = different patterns with increased
	// average speed)
	public boolean showRelativeSpeedsOnly = true;
	// routing with traffic patterns (true = on, false = off)
	public boolean routeWithTrafficPatterns;

	// time fields for routing
	int dayOfWeek;
	/**
	 * Quarter-hour slot as used by the pattern lookup, starting at 0.
	 */
	int timeOfDay;

	// route parameters
	public int avoidMask;

	// context dependent states
	// ========================

	// layers needed to show traffic patterns (sort by map-link layers is by
	// FC0-to-FC4)
	LayerTileLoader navLinkLayersSortedByFc[];
	/**
	 * The list index is the FC index, 0 to 4. The list is null when the map has no pattern layers.
	 */
	List<LayerTileLoader> navLinkTraffPatternLayersSortedByFc;
	
	// needed for speed modification
	SpeedDictionary speedDictionary;

	// ------------
	// constructors
	// ------------
	// new tool
	public Model(Controller controller, Properties userSessionState, Map map) throws Exception {
		this.controller = controller;
		this.map = map;

		// initialize layers
		navLinkLayersSortedByFc = map.layers.getNavigableLinkLayerTileLoaderMapDisplaysSortedByFc();
		// Pattern layers are found by table name prefix, in arbitrary order.
		LayerTileLoader[] patternLayersUnsorted = map.layers.getLayerByTableNamePrefix("RDFPL_TRAFF_PATT");
		// build sorted array of pattern layers from base layers
		//   SANITY CHECK NOT NEEDED! -> one layer for each FC
		if(patternLayersUnsorted.length > 0) {
			navLinkTraffPatternLayersSortedByFc = new ArrayList<LayerTileLoader>();
			// This assumes exactly five pattern layers. An unsorted array shorter than five throws
			// an index exception. The list index equals the FC index only if each base layer
			// matches exactly one pattern layer.
			for(int fc=0; fc < 5; fc++) {
				int u=0;
				while(u < 5) {
					LayerTileLoader patternLayer = patternLayersUnsorted[u];
					// sort layers into list according to the associated base layer
					if(((LayerTileLoaderAttribute)patternLayer).baseLinkGeomLayer == navLinkLayersSortedByFc[fc]) {
						navLinkTraffPatternLayersSortedByFc.add(patternLayer);
					}
					u++;
				}
			}
		}
	}

	// helper methods
	// --------------
	// save context dependent session state (nothing to save)
	public void saveSessionState() {
	}

	/**
	 * Logs the pattern ids and the speeds for the current day and slot of the single link under
	 * the screen point.
	 */
	public void showLinkTrafficPatternInfo(int screenX, int screenY) throws Exception {
		// display link (= street element, edge)
		// =====================================
		// find link which autor clicked on

		MDContext mdContext = controller.getMainComponent().getMapComponent().getCurrentMDContext();
		double[] lonLat = new double[2];
		mdContext.screenToMap(screenX, screenY, lonLat);
		WgsRectangle rect = mdContext.getCurrentMapViewRect();

		List<MapDisplayObject> links = map.findNearestVisibleLinks(lonLat[0], lonLat[1], rect.left, rect.right,
				rect.bottom, rect.top, SIMILAR_DISTANCE_TOLERANCE_DEGREE, true, false, false, false);
		// The click must hit exactly one visible link. Null, zero and several hits all abort.
		if (links == null)
			throw new Exception("No visible link found");
		if (links.size() != 1)
			throw new Exception("Found " + links.size() + " visible links instead of 1");
		// The nearest link must be a road link, or the cast fails.
		selectedLink = (MapDisplayObjectRoadLink) links.get(0);
		for (int i = 0; i < 5; i++) {
			// All five FC pattern layers are searched with the link's tile id, and every entry
			// with a matching tiled key is logged.
			List<MapObject> linkSet = map.getMapObjects(navLinkTraffPatternLayersSortedByFc.get(i), (int) selectedLink.getTileId());
			for (MapObject mapObject : linkSet) {
				MapObjectTrafficPatternInfo tpo = (MapObjectTrafficPatternInfo) mapObject;
				// log every entry for the link the autor clicked on
				if(tpo.tiledKey == selectedLink.tiledKey) {
					controller.logger.info("LINK_ID = " + selectedLink.linkId + " (TILED_KEY = " + tpo.tiledKey + ")");
					
					if(tpo.fromInfoAvailable)
						controller.logger.info("Speed patterns in positive direction are ["
								+tpo.fromWeekday[0] + "|"
								+tpo.fromWeekday[1] + "|"
								+tpo.fromWeekday[2] + "|"
								+tpo.fromWeekday[3] + "|"
								+tpo.fromWeekday[4] + "|"
								+tpo.fromWeekday[5] + "|"
								+tpo.fromWeekday[6] + "]");
					
					if(tpo.toInfoAvailable)
						controller.logger.info("Speed patterns in negative direction are ["
								+tpo.toWeekday[0] + "|"
								+tpo.toWeekday[1] + "|"
								+tpo.toWeekday[2] + "|"
								+tpo.toWeekday[3] + "|"
								+tpo.toWeekday[4] + "|"
								+tpo.toWeekday[5] + "|"
								+tpo.toWeekday[6] + "]");
					
					// This must run before any speedDictionary call below.
					loadSpeedDictionary();
					
					if(tpo.fromInfoAvailable) {
						// dayOfWeek indexes the weekday pattern array directly, so it must be 0 to
						// 6.
						controller.logger.info("Speed in positive direction on day # " + dayOfWeek + " at timestamp " + timeOfDay + " = "
								+ speedDictionary.getSpeed(tpo.fromWeekday[dayOfWeek], timeOfDay) + " ...");
						controller.logger.info("Min. speed for link on day # " + dayOfWeek + " = "
								+ speedDictionary.getSpeed(tpo.fromWeekday[dayOfWeek], 96)
								+ " ...");
						controller.logger.info("Max. speed for link on day # " + dayOfWeek + " = "
								+ speedDictionary.getSpeed(tpo.fromWeekday[dayOfWeek], 97)
								+ " ...");
						controller.logger.info("Avg. speed for link on day # " + dayOfWeek + " = "
								+ speedDictionary.getSpeed(tpo.fromWeekday[dayOfWeek], 99)
								+ " ...");
						// The classification depends on showRelativeSpeedsOnly and on the entry's
						// own average speed.
						final double classification = speedDictionary.getSpeedClassification(tpo.fromWeekday[dayOfWeek], timeOfDay, 
								showRelativeSpeedsOnly, tpo.avgSpeed);
						controller.logger.info("Classification for speed for link on day # " + dayOfWeek + " at timestamp " + timeOfDay + " = "
								+ classification + " ...");
					}
					
					if(tpo.toInfoAvailable) {
						controller.logger.info("Speed in negative direction on day # " + dayOfWeek + " at timestamp " + timeOfDay + " = "
								+ speedDictionary.getSpeed(tpo.toWeekday[dayOfWeek], timeOfDay) + " ...");
						controller.logger.info("Min. speed for link on day # " + dayOfWeek + " = "
								+ speedDictionary.getSpeed(tpo.toWeekday[dayOfWeek], 96)
								+ " ...");
						controller.logger.info("Max. speed for link on day # " + dayOfWeek + " = "
								+ speedDictionary.getSpeed(tpo.toWeekday[dayOfWeek], 97)
								+ " ...");
						controller.logger.info("Avg. speed for link on day # " + dayOfWeek + " = "
								+ speedDictionary.getSpeed(tpo.toWeekday[dayOfWeek], 99)
								+ " ...");
						final double classification = speedDictionary.getSpeedClassification(tpo.toWeekday[dayOfWeek], timeOfDay, 
								showRelativeSpeedsOnly, tpo.avgSpeed);
						controller.logger.info("Classification for speed for link on day # " + dayOfWeek + " at timestamp " + timeOfDay + " = "
								+ classification + " ...");
					}
				}
			}
		}
		
	}
	
	void loadSpeedDictionary() throws Exception {
		// The dictionary is built lazily on first use and reused afterwards.
		if(speedDictionary == null) speedDictionary = new SpeedDictionary(map, true, controller.logger);
	}
	
	public void showLinkSpeed(int screenX, int screenY) throws Exception {
		// display link (= street element, edge)
		// =====================================
		// find link which autor clicked on

		MDContext mdContext = controller.getMainComponent().getMapComponent().getCurrentMDContext();
		double[] lonLat = new double[2];
		mdContext.screenToMap(screenX, screenY, lonLat);
		WgsRectangle rect = mdContext.getCurrentMapViewRect();

		List<MapDisplayObject> links = map.findNearestVisibleLinks(lonLat[0], lonLat[1], rect.left, rect.right,
				rect.bottom, rect.top, SIMILAR_DISTANCE_TOLERANCE_DEGREE, true, false, false, false);
		if (links == null)
			throw new Exception("No visible link found");
		if (links.size() != 1)
			throw new Exception("Found " + links.size() + " visible links instead of 1");
		selectedLink = (MapDisplayObjectRoadLink) links.get(0);
		
		// Each FC pattern layer is probed with a fixed reference speed of 20 m/s. Index 0 is
		// logged as FC1, so a link absent from a layer logs 20 for that layer.
		controller.logger.info("Speed in positive direction (FC1) on day # " + dayOfWeek + " at timestamp " + timeOfDay + " = "
				+modifyLinkSpeed(selectedLink,0,true,dayOfWeek,timeOfDay,20) + " ... \n");
		controller.logger.info("Speed in positive direction (FC2) on day # " + dayOfWeek + " at timestamp " + timeOfDay + " = "
				+modifyLinkSpeed(selectedLink,1,true,dayOfWeek,timeOfDay,20) + " ... \n");
		controller.logger.info("Speed in positive direction (FC3) on day # " + dayOfWeek + " at timestamp " + timeOfDay + " = "
				+modifyLinkSpeed(selectedLink,2,true,dayOfWeek,timeOfDay,20) + " ... \n");
		controller.logger.info("Speed in positive direction (FC4) on day # " + dayOfWeek + " at timestamp " + timeOfDay + " = "
				+modifyLinkSpeed(selectedLink,3,true,dayOfWeek,timeOfDay,20) + " ... \n");
		controller.logger.info("Speed in positive direction (FC5) on day # " + dayOfWeek + " at timestamp " + timeOfDay + " = "
				+modifyLinkSpeed(selectedLink,4,true,dayOfWeek,timeOfDay,20) + " ... \n");
		
		controller.logger.info("Speed in negative direction (FC1) on day # " + dayOfWeek + " at timestamp " + timeOfDay + " = "
				+modifyLinkSpeed(selectedLink,0,false,dayOfWeek,timeOfDay,20) + " ... \n");
		controller.logger.info("Speed in negative direction (FC2) on day # " + dayOfWeek + " at timestamp " + timeOfDay + " = "
				+modifyLinkSpeed(selectedLink,1,false,dayOfWeek,timeOfDay,20) + " ... \n");
		controller.logger.info("Speed in negative direction (FC3) on day # " + dayOfWeek + " at timestamp " + timeOfDay + " = "
				+modifyLinkSpeed(selectedLink,2,false,dayOfWeek,timeOfDay,20) + " ... \n");
		controller.logger.info("Speed in negative direction (FC4) on day # " + dayOfWeek + " at timestamp " + timeOfDay + " = "
				+modifyLinkSpeed(selectedLink,3,false,dayOfWeek,timeOfDay,20) + " ... \n");
		controller.logger.info("Speed in negative direction (FC5) on day # " + dayOfWeek + " at timestamp " + timeOfDay + " = "
				+modifyLinkSpeed(selectedLink,4,false,dayOfWeek,timeOfDay,20) + " ... \n");
	}
	
	/* (non-Javadoc)
	 * @see RouteLinkSpeedModifier#modifyLinkSpeed(MapDisplayObjectRoadLink, int, boolean, long, double)
	 */
	@Override
	public double modifyLinkSpeed(MapDisplayObjectRoadLink link, int functionalClass, boolean drivingFromRef, long timestampMillis, double originalSpeed) throws Exception {
		final Calendar tmpCalendar = Calendar.getInstance();
		tmpCalendar.setTimeInMillis(timestampMillis);
		// Calendar counts Sunday as 1, so this gives 0 for Sunday through 6 for Saturday. It is
		// read in the default time zone.
		final int dayOfWeek = tmpCalendar.get(Calendar.DAY_OF_WEEK) - 1; // weekday pattern index starts with 0
		final int hour = tmpCalendar.get(Calendar.HOUR_OF_DAY);
		final int minute = tmpCalendar.get(Calendar.MINUTE);
		// Quarter-hour slot of the day, counted from 0 to 95; for example, 08:37 gives 8*4 + 37/15
		// = 32 + 2 = 34.
		final int timeOfDay = (hour * 4) + (minute/15); // enumeration starts with 0
		return modifyLinkSpeed(link, functionalClass, drivingFromRef, dayOfWeek, timeOfDay, originalSpeed);
	}
	
	/**
	 * Speeds go in and out in m/s, with km/h used inside; 20 m/s becomes 72 km/h. functionalClass
	 * indexes the pattern layer list (0 to 4), and dayOfWeek must be 0 to 6. With no matching
	 * entry or no data for the direction, the original speed comes back after a round trip through
	 * km/h.
	 */
	public double modifyLinkSpeed(MapDisplayObjectRoadLink link, int functionalClass, boolean drivingFromRef, int dayOfWeek, int timeOfDay, double originalSpeedMeterPerSecond) throws Exception {
		// extract tileId
		final int tileID = (int)navLinkTraffPatternLayersSortedByFc.get(functionalClass).getTileIdFromTileKey(link.tiledKey);
		// defaulting
		double modifiedSpeedKmH = originalSpeedMeterPerSecond*3.6; // m/s -> km/h
		// load speed dictionary
		loadSpeedDictionary();
		// get pattern entries for this tile
		List<MapObject> linkSet = map.getMapObjects(navLinkTraffPatternLayersSortedByFc.get(functionalClass), tileID);
		for (int i = 0; i < linkSet.size(); i++) {
			MapObjectTrafficPatternInfo tpo = (MapObjectTrafficPatternInfo) linkSet.get(i);
			// look for the entry matching the tiled key of the current link ...
			if(tpo.tiledKey != link.tiledKey) continue;
			// ... then modify speed according to current time of day and day of week
			if(drivingFromRef) {
				// Driving from the reference node uses the "from" patterns, and the other
				// direction uses the "to" patterns. The dictionary result is treated as km/h.
				if(tpo.fromInfoAvailable) modifiedSpeedKmH = speedDictionary.getSpeed(tpo.fromWeekday[dayOfWeek], timeOfDay);
			} else { // driving to ref
				if(tpo.toInfoAvailable) modifiedSpeedKmH = speedDictionary.getSpeed(tpo.toWeekday[dayOfWeek], timeOfDay);
			}
			// Only the first entry with this tiled key is used, even when it has no data for the
			// requested direction.
			break;
		}
		// convert speed to [m/s]
		final double modifiedSpeedMeterPerSecond = modifiedSpeedKmH*1000.0/3600.0; // km/h -> m/s
		// This is an exact double comparison, so it prints only when the value differs after the
		// unit round trip.
		if(modifiedSpeedMeterPerSecond != originalSpeedMeterPerSecond)
			System.out.println("Speed modified from " + originalSpeedMeterPerSecond + " m/s to " + modifiedSpeedMeterPerSecond);
		// return
		return modifiedSpeedMeterPerSecond;
	}
}
