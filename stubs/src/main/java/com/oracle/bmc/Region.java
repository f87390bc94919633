// Stand-in for the cloud SDK (the maker's library, not served): a cloud region, by its id. The instance
// metadata service is asked at the address the setting oci.imds.url names (default: none, so a
// machine without one has no region).
package com.oracle.bmc;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

public final class Region {
    private static boolean imdsEnabled;
    private static Region imdsRegion;
    private final String regionId;

    private Region(String regionId) {
        this.regionId = regionId;
    }

    public static Region fromRegionId(String regionId) {
        return new Region(regionId);
    }

    public String getRegionId() {
        return regionId;
    }

    public static void enableInstanceMetadataService() {
        imdsEnabled = true;
    }

    public static void registerFromInstanceMetadataService() {
        String url = System.getProperty("oci.imds.url");
        if (!imdsEnabled || url == null) {
            return;
        }
        try {
            HttpResponse<String> r = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()
                    .send(HttpRequest.newBuilder(URI.create(url + "/instance/canonicalRegionName")).build(),
                            HttpResponse.BodyHandlers.ofString());
            if (r.statusCode() == HttpURLConnection.HTTP_OK) {
                imdsRegion = new Region(r.body().trim());
            }
        } catch (java.io.IOException e) {
            imdsRegion = null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static Region getRegionFromImds() {
        if (imdsRegion == null) {
            throw new IllegalStateException("The region is not known: no instance metadata service");
        }
        return imdsRegion;
    }

    @Override
    public String toString() {
        return regionId;
    }
}
