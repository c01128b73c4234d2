// Stand-in for Google Maps' OnMapReadyCallback, because Google Play services can't be had here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
