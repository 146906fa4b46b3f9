// Stand-in for the Google Maps web services (Geocoding, Directions, Place Details): a small local
// server that answers from places.tsv. This file: one place of that file, and its loader.
package webservices;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A place of places.tsv. phone, website and rating are null when the file leaves them empty.
 */
public final class Place {
    public final String placeId;
    public final String name;
    public final String address;
    public final double lat;
    public final double lng;
    public final String locationType;
    public final String phone;
    public final String website;
    public final String url;
    public final Double rating;

    private Place(String[] f) {
        placeId = f[0];
        name = f[1];
        address = f[2];
        lat = Double.parseDouble(f[3]);
        lng = Double.parseDouble(f[4]);
        locationType = f[5];
        phone = f[6].isEmpty() ? null : f[6];
        website = f[7].isEmpty() ? null : f[7];
        url = f[8];
        rating = f[9].isEmpty() ? null : Double.valueOf(f[9]);
    }

    /** Reads webservices/places.tsv from the class path; lines starting with '#' are comments. */
    public static List<Place> load() throws IOException {
        InputStream in = Place.class.getResourceAsStream("places.tsv");
        if (in == null) throw new IOException("webservices/places.tsv is not on the class path");
        List<Place> places = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            int number = 0;
            while ((line = reader.readLine()) != null) {
                number++;
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] fields = line.split("\t", -1);
                if (fields.length != 10) {
                    throw new IOException("places.tsv line " + number + ": 10 fields expected, found " + fields.length);
                }
                try {
                    places.add(new Place(fields));
                } catch (NumberFormatException ex) {
                    throw new IOException("places.tsv line " + number + ": bad number", ex);
                }
            }
        }
        return Collections.unmodifiableList(places);
    }

    /** True when every word (lower case) occurs in the name or the address, ignoring case. */
    boolean matches(String[] words) {
        String text = (name + " " + address).toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (!text.contains(word)) return false;
        }
        return true;
    }

    /** Great-circle distance in meters (haversine, mean earth radius). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6_371_000.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
