// Stand-in for the Telegram messenger's main screen, with the queue of animation packs to download.
package org.telegram.ui;

import android.app.Activity;

public class LaunchActivity extends Activity {

    public static int[] AnimPackLoad = new int[100];
    public static int countAnim = 0;
}
