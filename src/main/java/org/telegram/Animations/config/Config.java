package org.telegram.Animations.config;

public class Config {
    public static final int STATUS_MAX_LENGTH = 25;
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    public static final String SERVER_URL = "http://messaging-server.example";
    public static final String CONTACT_SERVER = "http://203.0.113.10:8089/umbraco/api";
    public static final String AVATARS_URL = "http://media-host.example/";
}
