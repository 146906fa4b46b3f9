package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Google Maps SDK's CameraUpdateFactory: builds the camera changes that
 * GoogleMap applies. GoogleMap clamps the resulting zoom to its 2..21 range.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((camera, width, height) ->
                new CameraPosition(camera.target, camera.zoom + 1.0f, camera.tilt, camera.bearing));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((camera, width, height) ->
                new CameraPosition(camera.target, camera.zoom - 1.0f, camera.tilt, camera.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((camera, width, height) -> cameraPosition);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((camera, width, height) ->
                new CameraPosition(latLng, camera.zoom, camera.tilt, camera.bearing));
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit inside the map view less
     * the padding on each side, with tilt and bearing 0. As in the SDK, applying it to a map view
     * that has no size yet throws IllegalStateException.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((camera, width, height) -> {
            if (width <= 0 || height <= 0)
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not"
                        + " yet occurred for the map view.");
            double west = Projection.worldX(bounds.southwest.longitude);
            double east = Projection.worldX(bounds.northeast.longitude);
            if (east < west)
                east += 1.0; // The bounds cross the 180th meridian.
            double north = Projection.worldY(bounds.northeast.latitude);
            double south = Projection.worldY(bounds.southwest.latitude);
            double fitWidth = Math.max(1, width - 2 * padding);
            double fitHeight = Math.max(1, height - 2 * padding);
            double zoom = Math.min(log2(fitWidth / (Projection.TILE_SIZE * (east - west))),
                    log2(fitHeight / (Projection.TILE_SIZE * (south - north))));
            LatLng center = new LatLng(Projection.latitude((north + south) / 2.0),
                    Projection.longitude((west + east) / 2.0));
            return new CameraPosition(center, (float) zoom, 0.0f, 0.0f);
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
