package org.telegram.Animations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.messenger.TestApplicationLoader.cachedWithoutArchives;
import static org.telegram.messenger.TestApplicationLoader.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.Animations.model.Animation;
import org.telegram.Animations.shop.AnimImageViewForGrid;
import org.telegram.messenger.MessageObject;
import org.telegram.ui.ChatActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatAnimCellTest {

    // the 73 characters that the messenger appends to an animation's message
    private static final String TRAILER = " - sent with an animation of Multi Messenger Pro, get it from the shop.  ";

    private Activity chat;
    private ChatAnimCell cell;

    @Before
    public void createCell() {
        // The static field outlives each test, so it is cleared to keep a view left playing
        // earlier from passing for this test's one.
        ChatActivity.tempView = null;
        chat = Robolectric.setupActivity(Activity.class);
        cell = new ChatAnimCell(chat);
    }

    @After
    public void stopPlaying() {
        // Stops any view still playing, so its animation does not run on into the next test.
        if (ChatActivity.tempView != null) {
            ChatActivity.tempView.startAnimations(false);
        }
    }

    private void show(String text, boolean out) {
        // Fails fast if the trailer text is edited away from its 73 characters.
        assertEquals(73, TRAILER.length());
        cell.setMessage(new MessageObject(text + TRAILER, 7, out), 0);
        // The cell becomes the content only once; later calls reuse the attached cell with a new
        // message.
        if (cell.getParent() == null) {
            chat.setContentView(cell);
        }
    }

    // side 0 holds incoming messages, side 1 outgoing ones: the animation view, then the progress bar
    private View view(int side, int index) {
        // Layout: cell, then its first child, then the row whose two children are the sides.
        ViewGroup row = (ViewGroup) ((ViewGroup) cell.getChildAt(0)).getChildAt(0);
        return ((ViewGroup) row.getChildAt(side)).getChildAt(index);
    }

    @Test
    public void outgoingMessageShowsItsCachedAnimationAndPlaysItOnATap() {
        // The text reads name!id#pack and is followed by the trailer.
        show("wave!101#01", true);
        AnimImageViewForGrid out = (AnimImageViewForGrid) view(1, 0);
        assertEquals(View.VISIBLE, out.getVisibility());
        assertEquals(View.INVISIBLE, view(0, 0).getVisibility());
        assertEquals(View.GONE, view(1, 1).getVisibility());

        out.performClick();
        // Playing sets the static tempView to the tapped view, so it is polled for.
        waitUntil(() -> ChatActivity.tempView == out);
        assertEquals("wave", out.animation.name);
        // its archive is preinstalled: nothing to download
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void readsNameIdAndPackFromTheText() {
        // found by name in the pack whose number ends the text before the trailer
        show("clap!999#01", false);
        assertEquals(View.VISIBLE, view(0, 0).getVisibility());
        assertEquals(View.GONE, view(0, 1).getVisibility());

        // not in the cache: fetched from the server by id and cached under pack -1
        show("goal!401#04", false);
        assertEquals(View.VISIBLE, view(0, 1).getVisibility());
        // The progress bar hides once the fetch finishes.
        waitUntil(() -> view(0, 1).getVisibility() == View.GONE);
        assertEquals(-1, AnimCache.getInstance().loadAnimation(401).parentId);

        // the server's animation of that id has another name: it is shown, the pack holds no sixth one
        show("hello!401#01", false);
        waitUntil(() -> view(0, 1).getVisibility() == View.GONE);

        // in the cache without its archive: a tap downloads it first
        cachedWithoutArchives(2);
        show("balloon!201#02", false);
        view(0, 0).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), download.getComponent().getClassName());
        assertEquals(201, ((Animation) download.getParcelableExtra(UploadService.PARAM_ANIMATION)).id);

        // a '!' with no '#' after it: no id to read, the server is asked
        show("hello!", false);
        assertEquals(View.VISIBLE, view(0, 1).getVisibility());
    }
}
