/*
 * Fetches details for one place id from the Google Places details service on a BackgroundTask and
 * copies them into public fields. fetchDetails stores its inputs, builds the URL, and fetches it
 * with HttpFetcher registered as the task's listener. It maps the HTTP and API outcome to the
 * inherited status code and passes itself to the callback on the UI thread unless the task was
 * cancelled.
 */
package vvv.locationtracker.maps;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import org.json.JSONObject;

import vvv.locationtracker.R;
import vvv.locationtracker.listener.Callback;
import vvv.locationtracker.util.Logger;

public class PlaceDetailsRequest extends MapsRequest {
    public String query;
    public LatLng location;

    public String placeId;
    public LatLng resolvedLocation;
    /**
     * Optional values missing from the reply keep these defaults: empty strings and a rating of
     * 0.0.
     */
    public String name = "";
    public Double rating = 0.0;
    public String address = "";
    public String url = "";
    public String website = "";
    public String phoneNumber = "";

    /**
     * query and location are only stored; the URL is built from placeId alone.
     */
    public PlaceDetailsRequest fetchDetails(Activity activity, String query, LatLng location, String placeId, Callback<PlaceDetailsRequest> callback) {
        this.query = query;
        this.location = location;
        this.placeId = placeId;

        this.task = new BackgroundTask((task) -> {
            // The place id is inserted as given, without URL encoding, and the reply language
            // follows the device locale.
            String url = "https://maps.googleapis.com/maps/api/place/details/json?" +
                    "&placeid=" + placeId +
                    "&language=" + Locale.getDefault().getLanguage() +
                    "&key=" + activity.getString(R.string.google_placing_key);
            HttpFetcher fetcher = new HttpFetcher();
            task.setListener(fetcher);
            fetcher.fetch(url, task);
            if (!task.cancelled) {
                // Status 2 when the fetcher never got a usable answer (statusCode -1), 3 for any
                // other HTTP code than 200.
                if (fetcher.statusCode != 200) {
                    if (fetcher.statusCode == -1) {
                        status = 2;
                    } else {
                        status = 3;
                    }
                } else {
                    try {
                        JSONObject root = new JSONObject(fetcher.body.toString());
                        // The local string shadows the int field, so results go to this.status: 4
                        // for NOT_FOUND, 5 for ZERO_RESULTS, 6 for any other non-OK value.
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
                            root = root.getJSONObject("result");
                            if (root.has("name")) name = root.getString("name");
                            if (root.has("rating")) rating = root.getDouble("rating");
                            if (root.has("formatted_address")) address = root.getString("formatted_address");
                            if (root.has("url")) this.url = root.getString("url");
                            if (root.has("website")) website = root.getString("website");
                            if (root.has("international_phone_number")) phoneNumber = root.getString("international_phone_number");
                            // geometry.location is required; if it is missing, the exception gives
                            // status 7 even though some text fields may already be set.
                            JSONObject item = root.getJSONObject("geometry").getJSONObject("location");
                            resolvedLocation = new LatLng(item.getDouble("lat"), item.getDouble("lng"));
                            this.status = 1;
                        }
                    } catch (Exception ex) {
                        Logger.logError("__Placing", "Exception", ex);
                        this.status = 7;
                    }
                }
            }
            if (!task.cancelled) {
                activity.runOnUiThread(() -> callback.onResult(PlaceDetailsRequest.this));
            }
            // Cleared on every exit, so isRunning turns false once the worker ends.
            this.task = null;
        }).start();

        return this;
    }
}
