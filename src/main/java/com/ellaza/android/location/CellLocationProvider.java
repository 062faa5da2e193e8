package com.ellaza.android.location;

/**
 * The position from the phone network (cell towers). NaviManager keeps a field of this type;
 * the cell fixes themselves come through gps.GpsManager (startCellLocation).
 */
public class CellLocationProvider {
}
