package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's OverlayOptions: the description of something to draw on the map.
 */
public abstract class OverlayOptions {

    abstract Marker newOverlay();
}
