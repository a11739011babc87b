// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model): the style of the own-location dot (only named by the code).
package com.amap.api.maps.model;

/**
 * Empty here, unlike the AMap class, which has the style setters.
 */
public class MyLocationStyle {
}
