package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's CameraPosition: target, zoom, tilt and bearing. The bearing
 * is normalised into 0 (inclusive) .. 360 (exclusive); a tilt outside 0..90 throws
 * IllegalArgumentException.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null)
            throw new NullPointerException("camera target must not be null");
        if (!(tilt >= 0.0f && tilt <= 90.0f))
            throw new IllegalArgumentException("Tilt needs to be between 0 and 90 inclusive: "
                    + tilt);
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = (bearing % 360.0f + 360.0f) % 360.0f;
    }

    /**
     * Stand-in for CameraPosition.Builder. Unset numbers are zero; the target must be set.
     */
    public static final class Builder {
        private LatLng target;
        private float zoom, tilt, bearing;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
