/*
 * Fetches a route between two points from the Google Directions service and turns it into a point
 * list, bounds, distance, duration and, for transit, instruction text. fetchRoute first fills
 * straightDistance, a two-point path and the box around both points on the calling thread, so a
 * caller has something to draw at once. The BackgroundTask then fetches the reply with
 * HttpFetcher, decodes each step's polyline into routePath, widens the bounds, and replaces path
 * and the bounds at the end. appendSteps and appendStep build the instruction text, and the
 * callback runs on the UI thread unless the task was cancelled.
 */
package vvv.locationtracker.maps;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vvv.locationtracker.R;
import vvv.locationtracker.listener.Callback;
import vvv.locationtracker.util.AppUtils;
import vvv.locationtracker.util.Logger;

public class RouteRequest extends MapsRequest {
    public int travelMode;

    /**
     * Computed by AppUtils.distanceMeters from the two endpoints before any request is made.
     */
    public double straightDistance;
    public ArrayList<LatLng> path;
    /**
     * Sum of the legs' distance values from the reply, which the service gives in meters.
     */
    public double routeDistance = 0;
    public LatLng northeast;
    public LatLng southwest;
    /**
     * Sum of the legs' durations, in seconds as the service gives them; turned into milliseconds
     * at the end of a successful parse.
     */
    public long duration = 0;
    /**
     * Stays null unless travel mode 2 produced at least one instruction line.
     */
    public String instructions = null;
    // The route's points while they are decoded; path takes them when the request ends.
    private ArrayList<LatLng> routePath;

    public RouteRequest fetchRoute(Activity activity, LatLng source, LatLng destination, final int travelMode, Callback<RouteRequest> callback) {
        this.travelMode = travelMode;
        straightDistance = AppUtils.distanceMeters(source.latitude, source.longitude, destination.latitude, destination.longitude);

        path = new ArrayList<>();
        path.add(source);
        path.add(destination);
        // Preliminary bounds: northeast takes the larger latitude and longitude of the two points,
        // and southwest the smaller ones. For example, source (10, 20) and destination (12, 18)
        // give northeast (12, 20) and southwest (10, 18).
        northeast = new LatLng(Math.max(source.latitude, destination.latitude), Math.max(source.longitude, destination.longitude));
        southwest = new LatLng(Math.min(source.latitude, destination.latitude), Math.min(source.longitude, destination.longitude));

        this.task = new BackgroundTask((task) -> {
            // Decoded points land between source and destination in a list of their own; the
            // destination is added at the end on every path, including cancel and errors, and the
            // list then replaces path as source, route points, destination.
            routePath = new ArrayList<>();
            routePath.add(source);
            // The bounds are kept in locals while parsing and written to the fields only after it
            // ends.
            Double northeastLat = northeast.latitude;
            Double southwestLat = southwest.latitude;
            Double northeastLng = northeast.longitude;
            Double southwestLng = southwest.longitude;

            String mode;
            // travelMode 2, 34 and 4 pick transit, bicycling and walking; any other value, 0
            // included, asks for driving.
            if (travelMode == 2) mode = "transit";
            else if (travelMode == 34) mode = "bicycling";
            else if (travelMode == 4) mode = "walking";
            else mode = "driving";
            String url = "https://maps.googleapis.com/maps/api/directions/json?" +
                    "origin=" + source.latitude + "," + source.longitude +
                    "&destination=" + destination.latitude + "," + destination.longitude +
                    "&mode=" + mode +
                    "&key=" + activity.getString(R.string.google_directions_key);
            HttpFetcher fetcher = new HttpFetcher();
            task.setListener(fetcher);
            fetcher.fetch(url, task);
            if (!task.cancelled) {
                // Status 2 when the fetcher got no usable answer (statusCode -1), 3 for any other
                // HTTP code than 200.
                if (fetcher.statusCode != 200) {
                    if (fetcher.statusCode == -1) {
                        status = 2;
                    } else {
                        status = 3;
                    }
                } else {
                    // The label lets a cancel inside the step loop leave the whole try block while
                    // still running the write-back steps after it.
                    parse:
                    try {
                        JSONObject root = new JSONObject(fetcher.body.toString());
                        // The local string shadows the int field, so codes go to this.status: 4
                        // for NOT_FOUND, 5 for ZERO_RESULTS, 6 for any other value.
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
                            JSONArray routes = root.getJSONArray("routes");
                            JSONObject route, item;
                            JSONArray legs, steps;
                            // Only the first route is used; an empty routes array throws and ends
                            // as status 7.
                            route = (JSONObject) routes.get(0);
                            item = route.getJSONObject("bounds").getJSONObject("northeast");
                            // The reply's bounds can only widen the preliminary box, so both
                            // endpoints stay inside it even if the route's box leaves one out.
                            northeastLat = Math.max(northeastLat, item.getDouble("lat"));
                            northeastLng = Math.max(northeastLng, item.getDouble("lng"));
                            item = route.getJSONObject("bounds").getJSONObject("southwest");
                            southwestLat = Math.min(southwestLat, item.getDouble("lat"));
                            southwestLng = Math.min(southwestLng, item.getDouble("lng"));
                            legs = route.getJSONArray("legs");
                            StringBuilder s = new StringBuilder();
                            for (int i = 0; i < legs.length(); i++) {
                                item = (JSONObject) legs.get(i);
                                // Distance and duration add up over all legs; legs of 600 and 300
                                // seconds give duration 900, which becomes 900000 ms below.
                                routeDistance += item.getJSONObject("distance").getInt("value");
                                duration += item.getJSONObject("duration").getInt("value");
                                steps = item.getJSONArray("steps");
                                for (int j = 0; j < steps.length(); j++) {
                                    // Cancelled: stop parsing without setting a result
                                    if (task.cancelled) break parse;
                                    item = (JSONObject) steps.get(j);
                                    // Steps are decoded in order, so routePath follows the route
                                    // step by step after the source.
                                    decodePolyline(item.getJSONObject("polyline").getString("points"));
                                }
                                // Instruction text is built only for transit, one leg at a time
                                // after that leg's points are decoded.
                                if (travelMode == 2) appendSteps(activity, steps, s);
                            }
                            if (s.length() > 0) {
                                // Each appended line ends in '\n', so dropping the last character
                                // removes only the trailing newline.
                                instructions = s.substring(0, s.length() - 1); // Remove last '\n'
                            }
                            duration *= 1000;
                            this.status = 1;
                        }
                    } catch (Exception ex) {
                        Logger.logError("__Routing", "Exception", ex);
                        this.status = 7;
                    }
                }
            }
            routePath.add(destination);
            // After a failure, path holds the source, any points decoded before the failure, and
            // the destination.
            path = routePath;
            // Also written after a failure; the box then equals the preliminary one unless the
            // reply's bounds were read first.
            northeast = new LatLng(northeastLat, northeastLng);
            southwest = new LatLng(southwestLat, southwestLng);
            if (!task.cancelled) {
                activity.runOnUiThread(() -> callback.onResult(RouteRequest.this));
            }
            this.task = null;
        }).start();

        return this;
    }

    /**
     * Walks the steps in order and writes one line per walking step: the walking string, a space
     * and the formatted distance. A step with nested steps is walked recursively, so only leaf
     * steps that are not walking reach appendStep.
     */
    private void appendSteps(Activity activity, JSONArray steps, StringBuilder s) throws JSONException {
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = (JSONObject) steps.get(i);
            if (step.getString("travel_mode").equals("WALKING")) {
                s.append(activity.getString(R.string.walking)).append(" ").append(AppUtils.formatDistance(activity, step.getJSONObject("distance").getInt("value"))).append("\n");
            } else {
                JSONArray substeps;
                if ((substeps = step.optJSONArray("steps")) != null) appendSteps(activity, substeps, s);
                else appendStep(activity, step, s);
            }
        }
    }

    private void appendStep(Activity activity, JSONObject step, StringBuilder s) throws JSONException {
        JSONObject details = step.optJSONObject("transit_details");
        if (details != null) { // Transit
            String type = details.getJSONObject("line").getJSONObject("vehicle").getString("type");
            if (type.equals("BUS")) s.append(activity.getString(R.string.bus));
            else if (type.equals("SHARE_TAXI")) s.append(activity.getString(R.string.shareTaxi));
            else if (type.equals("TRAM")) s.append(activity.getString(R.string.tram));
            else if (type.equals("TROLLEYBUS")) s.append(activity.getString(R.string.trolleybus));
            else if (type.equals("INTERCITY_BUS")) s.append(activity.getString(R.string.bus));
            else if (type.equals("RAIL")) s.append(activity.getString(R.string.rail));
            else if (type.equals("METRO_RAIL")) s.append(activity.getString(R.string.metro));
            else if (type.equals("SUBWAY")) s.append(activity.getString(R.string.subway));
            else if (type.equals("MONORAIL")) s.append(activity.getString(R.string.rail));
            else if (type.equals("HEAVY_RAIL")) s.append(activity.getString(R.string.rail));
            else if (type.equals("COMMUTER_TRAIN")) s.append(activity.getString(R.string.rail));
            else if (type.equals("HIGH_SPEED_TRAIN")) s.append(activity.getString(R.string.rail));
            else if (type.equals("FERRY")) s.append(activity.getString(R.string.ferry));
            else if (type.equals("CABLE_CAR")) s.append(activity.getString(R.string.cableCar));
            else if (type.equals("GONDOLA_LIFT")) s.append(activity.getString(R.string.cableCar));
            else if (type.equals("FUNICULAR")) s.append(activity.getString(R.string.funicular));
            else if (type.equals("OTHER")) s.append(activity.getString(R.string.otherTransport));
            else s.append(type);
            // opt returns null for a missing key, so a missing short name, stop count or stop is
            // left out.
            if (details.getJSONObject("line").opt("short_name") != null)
                s.append(" No_").append(details.getJSONObject("line").getString("short_name"));
            s.append(", ").append(AppUtils.formatDistance(activity, step.getJSONObject("distance").getInt("value")));
            if (details.opt("num_stops") != null)
                s.append(", ").append(details.getInt("num_stops")).append(" ").append(activity.getString(R.string.stops));
            s.append("\n");
            if (details.opt("departure_stop") != null)
                s.append(activity.getString(R.string.fromStop)).append(" ").append(details.getJSONObject("departure_stop").getString("name")).append("\n");
            if (details.opt("arrival_stop") != null)
                s.append(activity.getString(R.string.toStop)).append(" ").append(details.getJSONObject("arrival_stop").getString("name")).append("\n");
        } else {
            s.append(step.getString("travel_mode")).append(" ").append(AppUtils.formatDistance(activity, step.getJSONObject("distance").getInt("value"))).append("\n");
        }
    }

    // Decodes an encoded polyline and appends its points to routePath
    private void decodePolyline(String encoded) {
        // The string holds latitude and longitude deltas in the encoded polyline format, each
        // split into 5-bit chunks; lat and lng add up the deltas from zero on each call, in units
        // of 1e-5 degrees.
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 1;
            do {
                // Subtracting 64 instead of 63 and starting result at 1 gives the usual value: a
                // continuation chunk adds 31 to its 5 bits, and the carries from the starting 1
                // cancel that out. The test b >= 0x1f matches a raw chunk of 32 or more, which
                // marks continuation. The single character '?' gives b = -1 and result 0, a delta
                // of 0.
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            // The lowest bit carries the sign: when it is set, the delta is the complement of the
            // remaining bits, so result 1 gives -1 and result 2 gives +1.
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            shift = 0;
            result = 1;
            do {
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            // Each latitude and longitude pair becomes one point, scaled by 1e-5 to degrees.
            routePath.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
    }
}
