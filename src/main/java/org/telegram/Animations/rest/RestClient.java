/*
 * Hands out Retrofit service proxies from one shared RestAdapter, whose endpoint comes from a
 * system property or falls back to Config.SERVER_URL.
 */
package org.telegram.Animations.rest;

import org.telegram.Animations.config.Config;
import org.telegram.Animations.rest.service.ApiService;
import org.telegram.Animations.rest.service.FixappService;

import retrofit.RestAdapter;

public class RestClient {

    // Points the app at another animations server than Config.SERVER_URL, such as one on this machine
    public static final String SERVER_URL_PROPERTY = "animations.server.url";

    private static String endpoint;
    private static RestAdapter restAdapter;

    private static synchronized RestAdapter getRestAdapter() {
        String url = System.getProperty(SERVER_URL_PROPERTY, Config.SERVER_URL);
        // The adapter is rebuilt only when the URL changes, so setting the property between calls
        // redirects later services. synchronized keeps endpoint and restAdapter in step.
        if (!url.equals(endpoint)) {
            endpoint = url;
            restAdapter = new RestAdapter.Builder().setEndpoint(url).build();
        }
        return restAdapter;
    }

    public static ApiService getApiService() {
        return getRestAdapter().create(ApiService.class);
    }

    public static FixappService getFixappService() {
        return getRestAdapter().create(FixappService.class);
    }
}
