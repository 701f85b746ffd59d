/*
 * Exposes an optional MapView so lifecycle callbacks can forward fragment events to it.
 */
package com.drarerex.frame.provider.helper

import com.google.android.gms.maps.MapView

interface MapViewOwner {
    val mapView: MapView?
}
