package de.norrono.schattennetzchat;

/**
 * Automatisch erzeugte BuildConfig.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "de.norrono.schattennetzchat";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.1.8";
    public static final int VERSION_CODE = 20;
    public static final String AUTH_BASE_URL = "https://appstore.chatserver.example/api/mobile/";
    public static final String CHAT_BASE_URL = "https://appstore.chatserver.example/api/chat/";
}
