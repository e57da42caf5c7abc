// Stand-in for the device's geocoding service behind android.location.Geocoder (a phone's
// location provider answers it; Robolectric, the Android host here, has none). Registered for the
// start program and every test in robolectric.properties.
package com.pelrivo.library;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks a place name up at the stub server's geocoding (GET maps/api/geocode/json?address=, below
 * the app's setting {@code geocoder_base_url}), the table its reverse geocoding uses too.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    /**
     * The form the app calls.
     */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        return lookUp(locationName, maxResults);
    }

    /**
     * The form SDK 35 routes the blocking calls through.
     */
    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
                                       double lowerLeftLongitude, double upperRightLatitude,
                                       double upperRightLongitude, Geocoder.GeocodeListener listener) {
        try {
            listener.onGeocode(lookUp(locationName, maxResults));
        } catch (IOException e) {
            listener.onError(e.toString());
        }
    }

    /**
     * @return the places the server finds for the name, at most maxResults
     */
    private static List<Address> lookUp(String locationName, int maxResults) throws IOException {
        String base = RuntimeEnvironment.getApplication().getString(R.string.geocoder_base_url);
        URL url = new URL(base + "maps/api/geocode/json?address=" + URLEncoder.encode(locationName, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        List<Address> found = new ArrayList<>();
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            JsonArray results = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("results");
            for (int i = 0; i < results.size() && found.size() < maxResults; i++) {
                JsonObject result = results.get(i).getAsJsonObject();
                JsonObject location = result.getAsJsonObject("geometry").getAsJsonObject("location");
                Address address = new Address(Locale.GERMANY);
                address.setAddressLine(0, result.get("formatted_address").getAsString());
                address.setLatitude(location.get("lat").getAsDouble());
                address.setLongitude(location.get("lng").getAsDouble());
                for (JsonElement element : result.getAsJsonArray("address_components")) {
                    JsonObject component = element.getAsJsonObject();
                    String types = component.get("types").toString();
                    if (types.contains("\"locality\"")) {
                        address.setLocality(component.get("long_name").getAsString());
                    } else if (types.contains("\"country\"")) {
                        address.setCountryName(component.get("long_name").getAsString());
                        address.setCountryCode(component.get("short_name").getAsString());
                    }
                }
                found.add(address);
            }
        } finally {
            connection.disconnect();
        }
        return found;
    }
}
