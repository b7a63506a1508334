package edu.pdx.cs.niagarino.stream;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the creation time of a stream element in milliseconds and the ids of the segments
 * (windows) it belongs to.
 */
public class ElementMetadata implements Cloneable {
    private final long creationTime;
    private ArrayList<Long> segmentIds;

    public ElementMetadata() {
        creationTime = System.currentTimeMillis();
        segmentIds = new ArrayList<Long>();
    }

    public long getCreationTime() {
        return creationTime;
    }

    public List<Long> getSegmentIds() {
        return segmentIds;
    }

    public void addSegmentId(long segmentId) {
        segmentIds.add(segmentId);
    }

    public void clearSegmentIds() {
        segmentIds.clear();
    }

    /**
     * The clone keeps the creation time and gets its own list of segment ids.
     */
    @Override
    public ElementMetadata clone() {
        try {
            ElementMetadata clone = (ElementMetadata) super.clone();
            clone.segmentIds = new ArrayList<Long>(segmentIds);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
