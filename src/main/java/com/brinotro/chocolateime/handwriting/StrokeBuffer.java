package com.brinotro.chocolateime.handwriting;

/**
 * The points StrokeView captures, in view coordinates, as (x, y) pairs. The pair (-1, 0) ends a
 * stroke. HandwritingManager.clearStrokePoints empties it at the end of each round.
 */
public class StrokeBuffer {
    private static StrokeBuffer instance;

    private short[] points = new short[512];
    private int size;

    public static synchronized StrokeBuffer getInstance() {
        if (instance == null) {
            instance = new StrokeBuffer();
        }
        return instance;
    }

    public synchronized void addPoint(short x, short y) {
        if (size + 2 > points.length) {
            short[] grown = new short[points.length * 2];
            System.arraycopy(points, 0, grown, 0, size);
            points = grown;
        }
        points[size++] = x;
        points[size++] = y;
    }

    synchronized void clear() {
        size = 0;
    }
}
