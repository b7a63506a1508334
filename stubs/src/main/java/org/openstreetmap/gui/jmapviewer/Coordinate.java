/*
 * Small stand-in for the outside map-viewer library, written from its callers in this code base.
 */
package org.openstreetmap.gui.jmapviewer;

/**
 * A geographic position. The code base only passes positions along, so this stand-in holds none.
 */
public class Coordinate {
}
