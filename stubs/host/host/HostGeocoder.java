// Stand-in for the device's reverse geocoder (a Play services / network service on a phone, absent
// under Robolectric): registered for every run in robolectric.properties, it answers a point with
// the nearest place of places.json beside this file within MAX_KM, else with nothing.
package host;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class HostGeocoder {

    static final double MAX_KM = 40;
    private static JsonArray places;

    /**
     * Always reports a geocoder as present, while Android's Geocoder.isPresent can return false on
     * devices without a geocoding service.
     */
    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /**
     * Unlike Android's Geocoder, which throws IllegalArgumentException for a latitude outside
     * -90..90 or a longitude outside -180..180, this stub checks neither, and it returns at most
     * one address whatever maxResults is.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        JsonObject nearest = null;
        double nearestKm = MAX_KM;
        for (JsonElement e : places()) {
            JsonObject place = e.getAsJsonObject();
            double km = distanceKm(latitude, longitude, place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
            if (km <= nearestKm) {
                nearest = place;
                nearestKm = km;
            }
        }
        List<Address> found = new ArrayList<>();
        if (nearest != null && maxResults > 0) {
            Address a = new Address(Locale.getDefault());
            a.setThoroughfare(nearest.get("street").getAsString());
            a.setSubLocality(nearest.get("district").getAsString());
            a.setPostalCode(nearest.get("postalCode").getAsString());
            a.setLocality(nearest.get("city").getAsString());
            a.setAdminArea(nearest.get("region").getAsString());
            a.setCountryName(nearest.get("country").getAsString());
            a.setAddressLine(0, a.getThoroughfare() + ", " + a.getSubLocality() + ", " + a.getLocality());
            a.setLatitude(nearest.get("latitude").getAsDouble());
            a.setLongitude(nearest.get("longitude").getAsDouble());
            found.add(a);
        }
        return found;
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static synchronized JsonArray places() throws IOException {
        if (places == null) {
            Path file = Path.of("stubs/host/host/places.json").toAbsolutePath();
            for (Path d = Path.of("").toAbsolutePath(); d != null && !Files.exists(file); d = d.getParent()) {
                file = d.resolve("stubs/host/host/places.json");
            }
            places = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray();
        }
        return places;
    }
}
