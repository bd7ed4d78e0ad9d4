// Stand-in for the Telegram messenger's build settings; it holds no real API key.
package org.telegram.messenger;

public class BuildVars {

    public static String API_KEY = "";
}
