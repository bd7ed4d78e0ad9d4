// Stand-in for the Telegram messenger's Application, the host program this module runs in.
package org.telegram.messenger;

import android.app.Application;
import android.content.Context;

import org.telegram.Animations.AnimCache;

public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        // the messenger initialises the animation cache at its start
        AnimCache.getInstance().init(this);
    }
}
