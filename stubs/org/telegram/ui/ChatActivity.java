// Stand-in for the Telegram messenger's chat screen: only the animation view it keeps playing.
package org.telegram.ui;

import org.telegram.Animations.shop.AnimImageViewForGrid;

public class ChatActivity {

    public static AnimImageViewForGrid tempView;
}
