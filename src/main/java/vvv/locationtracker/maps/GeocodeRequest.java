/*
 * Looks up the address for a point, or the point for an address, through the Google Geocoding web
 * service on a BackgroundTask. Each public entry stores its input and calls startRequest, which
 * builds the URL and fetches it with HttpFetcher. It then fills the result fields and the
 * inherited status code, and passes the request itself to the callback on the UI thread unless the
 * task was cancelled. The fetcher is set as the task's listener, so cancelling the task closes its
 * stream.
 */
package vvv.locationtracker.maps;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

import vvv.locationtracker.R;
import vvv.locationtracker.listener.Callback;
import vvv.locationtracker.util.Logger;

public class GeocodeRequest extends MapsRequest {
    public boolean byAddress;
    public LatLng location;
    public String address;
    public LatLng resolvedLocation;
    public String formattedAddress;
    public int locationType;

    /**
     * Returns at once; the result fields are filled later on the worker thread and hold the answer
     * only once the callback runs.
     */
    public GeocodeRequest geocodeAddress(Activity activity, String address, Callback<GeocodeRequest> callback) {
        this.address = address;
        return startRequest(activity, true, callback);
    }

    public GeocodeRequest geocodeLocation(Activity activity, double latitude, double longitude, Callback<GeocodeRequest> callback) {
        this.location = new LatLng(latitude, longitude);
        return startRequest(activity, false, callback);
    }

    /**
     * When byAddress is true the query is by address, otherwise by latlng. The flag is also copied
     * to the field this.byAddress, which later decides whether location takes the resolved point.
     */
    private GeocodeRequest startRequest(Activity activity, boolean byAddress, Callback<GeocodeRequest> callback) {
        this.task = new BackgroundTask((task) -> {
            this.byAddress = byAddress;
            String param = "";
            if (byAddress) {
                try {
                    // If encoding throws, spaces become '+' and all other characters go in
                    // unencoded.
                    param = "address=" + URLEncoder.encode(address, "UTF-8");
                } catch (Exception ex) {
                    param = "address=" + address.replace(' ', '+');
                }
            } else {
                param = "latlng=" + location.latitude + "," + location.longitude;
            }
            // The reply language follows the device locale, and the key comes from a string
            // resource.
            String url = "https://maps.googleapis.com/maps/api/geocode/json?" + param + "&language=" + Locale.getDefault().getLanguage() + "&key=" + activity.getString(R.string.google_geocoding_key);
            HttpFetcher fetcher = new HttpFetcher();
            task.setListener(fetcher);
            fetcher.fetch(url, task);
            if (!task.cancelled) {
                // Status 2 means the fetcher got no usable answer, so its statusCode stayed or
                // went back to -1; status 3 means any HTTP code other than 200.
                if (fetcher.statusCode != 200) {
                    if (fetcher.statusCode == -1) {
                        status = 2;
                    } else {
                        status = 3;
                    }
                } else {
                    try {
                        JSONObject root = new JSONObject(fetcher.body.toString());
                        // This local string shadows the int field status, so the field is written
                        // as this.status: 4 for NOT_FOUND, 5 for ZERO_RESULTS, 6 for any other
                        // non-OK value.
                        String status = root.getString("status");
                        if (!status.equals("OK")) {
                            if (status.equals("NOT_FOUND")) {
                                this.status = 4;
                            } else if (status.equals("ZERO_RESULTS")) {
                                this.status = 5;
                            } else {
                                this.status = 6;
                            }
                        } else {
                            // Only the first result is used; an empty results array throws and
                            // ends as status 7.
                            JSONObject item = (JSONObject) root.getJSONArray("results").get(0);
                            formattedAddress = item.getString("formatted_address");
                            item = item.getJSONObject("geometry");
                            // The local string is reused for location_type; a value not listed
                            // below leaves locationType as it was.
                            status = item.getString("location_type");
                            if (status.equals("ROOFTOP")) {
                                locationType = 1;
                            } else if (status.equals("RANGE_INTERPOLATED")) {
                                locationType = 2;
                            } else if (status.equals("GEOMETRIC_CENTER")) {
                                locationType = 3;
                            } else if (status.equals("APPROXIMATE")) {
                                locationType = 4;
                            }
                            item = item.getJSONObject("location");
                            resolvedLocation = new LatLng(item.getDouble("lat"), item.getDouble("lng"));
                            // For an address query, location takes the resolved point, so location
                            // holds a point in both modes.
                            if (this.byAddress) location = resolvedLocation;
                            this.status = 1;
                        }
                    } catch (Exception ex) {
                        Logger.logError("__Geocoding", "Exception", ex);
                        this.status = 7;
                    }
                }
            }
            if (!task.cancelled) {
                activity.runOnUiThread(() -> callback.onResult(GeocodeRequest.this));
            }
            // Cleared on every exit, cancel included, so isRunning reports false once the worker
            // is done.
            this.task = null;
        }).start();
        return this;
    }
}
