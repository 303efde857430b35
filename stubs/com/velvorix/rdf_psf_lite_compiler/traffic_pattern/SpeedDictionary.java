package com.velvorix.rdf_psf_lite_compiler.traffic_pattern;

import com.velvorix.rdf_psf_lite.Map;

import java.util.Arrays;
import java.util.HashMap;
import java.util.IntSummaryStatistics;

import org.apache.log4j.Logger;

/**
 * Stand-in for the map compiler's speed dictionary: the speed patterns of a map by id, with the
 * speed of each quarter hour in slots 0 to 95 (km/h from 00:00), the minimum in 96, the maximum in
 * 97 and the average in 99.
 */
public class SpeedDictionary
{
    /** Slots of each pattern */
    private final java.util.Map<Integer, int[]> patterns = new HashMap<Integer, int[]>();

    /**
     * Reads the speed patterns of a map.
     * @param map
     *            Map
     * @param verbose
     *            Log how many patterns were read
     * @param logger
     *            Logger
     */
    public SpeedDictionary(Map map, boolean verbose, Logger logger)
    {
        for (java.util.Map.Entry<Integer, int[]> pattern : map.speedPatterns.entrySet())
        {
            int[] slots = Arrays.copyOf(pattern.getValue(), 100);
            IntSummaryStatistics statistics = Arrays.stream(pattern.getValue()).summaryStatistics();
            slots[96] = statistics.getMin();
            slots[97] = statistics.getMax();
            slots[99] = (int) Math.round(statistics.getAverage());
            patterns.put(pattern.getKey(), slots);
        }
        if (verbose)
            logger.info("Speed dictionary holds " + patterns.size() + " patterns");
    }

    /**
     * @return Speed in km/h of a pattern's slot
     */
    public int getSpeed(int patternId, int slot) throws Exception
    {
        return getPattern(patternId)[slot];
    }

    /**
     * @return Whether a pattern's minimum differs from its maximum; false for an id that the map lacks
     */
    public boolean isSpeedVarying(int patternId)
    {
        int[] slots = patterns.get(patternId);
        return slots != null && slots[96] != slots[97];
    }

    /**
     * @return How far a slot's speed lies below its reference, in tenths: below the pattern's maximum,
     *         against its range, when relative (0 when constant); else below the average speed,
     *         negative when faster
     */
    public double getSpeedClassification(int patternId, int slot, boolean relative, int avgSpeed) throws Exception
    {
        int[] slots = getPattern(patternId);
        if (!relative)
            return 10.0 * (avgSpeed - slots[slot]) / avgSpeed;
        return slots[96] == slots[97] ? 0 : 10.0 * (slots[97] - slots[slot]) / (slots[97] - slots[96]);
    }

    private int[] getPattern(int patternId) throws Exception
    {
        int[] slots = patterns.get(patternId);
        if (slots == null)
            throw new Exception("No speed pattern with id " + patternId);
        return slots;
    }
}
