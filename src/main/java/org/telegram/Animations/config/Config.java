/*
 * Constants shared across the app: a status length limit, a date pattern with milliseconds and
 * zone offset, and base addresses of remote services.
 */
package org.telegram.Animations.config;

public class Config {
    public static final int STATUS_MAX_LENGTH = 25;
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    public static final String SERVER_URL = "https://messaging-server.example";
    public static final String CONTACT_SERVER = "https://203.0.113.10:8089/umbraco/api";
    public static final String AVATARS_URL = "https://media-host.example/";
}
