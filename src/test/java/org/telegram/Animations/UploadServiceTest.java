/*
 * Drives the upload service synchronously through Robolectric's intent-service controller and
 * checks what it leaves in the animation cache and which status broadcasts it sends. A local
 * receiver registered before each test records the boolean status of every download-finished
 * broadcast in order, so each test can compare the whole sequence. The cases cover a full pack
 * download, an update of a preinstalled pack, a truncated archive served by a local HTTP server,
 * and single-animation downloads through both service classes.
 */
package org.telegram.Animations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.telegram.messenger.TestApplicationLoader.cachedWithoutArchives;
import static org.telegram.messenger.TestApplicationLoader.pack;
import static org.telegram.messenger.TestApplicationLoader.waitUntil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.telegram.Animations.model.Animation;
import org.telegram.Animations.model.AnimationPack;
import org.telegram.Animations.rest.RestClient;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    /**
     * Holds one entry per download-finished broadcast, in arrival order.
     */
    private final List<Boolean> downloaded = new ArrayList<>();

    @Before
    public void listenForDownloads() {
        // The receiver is registered before any work starts so no broadcast is missed; JUnit
        // creates a new test object for each method, so each test gets a fresh list.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the status extra counts as false.
                downloaded.add(intent.getBooleanExtra(UploadService.PARAM_STATUS, false));
            }
        }, new IntentFilter(UploadService.ACTION_ANIMATION_DOWNLOADED));
    }

    private static void download(AnimationPack pack) {
        Intent intent = new Intent().putExtra(UploadService.PARAM_ANIMATION_PACK, pack);
        // handleIntent runs the service's work on the calling thread, so the download has finished
        // when it returns; idling the main looper then delivers what the service posted to the
        // main thread.
        Robolectric.buildIntentService(UploadService.class, intent).create().handleIntent();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void packDownloadFillsTheCacheAndMarksThePackDownloaded() {
        download(pack(2));

        AnimCache cache = AnimCache.getInstance();
        assertTrue(cache.loadPack(2).isDownloaded);
        List<Animation> animations = cache.loadAnimations(2);
        assertEquals(2, animations.size());
        for (Animation animation : animations) {
            assertTrue(cache.isAnimationSpriteExists(animation));
        }
        // There are two entries, matching the two animations loaded above.
        assertEquals(List.of(true, true), downloaded);
        assertEquals("Party Downloaded", ShadowToast.getTextOfLatestToast());
        // The static marker of the pack being downloaded is expected to be back at -1 once the
        // download is done.
        assertEquals(-1, UploadService.downloadingPackId);

        // Classic is preinstalled in version 1: the update stores the server's version 2
        download(pack(1));
        // The cached Classic pack must now carry version 2 and still list two animations, so the
        // update replaced its rows rather than duplicating them.
        AnimationPack classic = cache.loadPack(1);
        assertEquals(2, classic.version);
        assertTrue(classic.isDownloaded);
        assertEquals(2, cache.loadAnimations(1).size());
    }

    @Test
    public void shortArchiveIsDroppedAndThePackStaysNotDownloaded() throws IOException {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local;
        // closing the socket at the end of the try block makes accept throw, which ends the
        // thread's loop.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // announces 1000 bytes of archive, sends 2 and hangs up
            new Thread(() -> {
                while (true) {
                    try (Socket client = server.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                        String line;
                        // Reads the request headers up to the blank line that ends them, so the
                        // reply is written only after the whole request has arrived.
                        while ((line = request.readLine()) != null && !line.isEmpty()) {
                        }
                        // The reply declares a 1000-byte body but sends only two bytes before the
                        // socket closes, so the client gets a short read.
                        client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\nPK".getBytes(StandardCharsets.US_ASCII));
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            // Every request of the download below is expected to reach the local server through
            // this property.
            System.setProperty(RestClient.SERVER_URL_PROPERTY, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getLocalPort());

            download(pack(2));
        }

        AnimCache cache = AnimCache.getInstance();
        // The pack stays not downloaded and neither animation keeps a sprite, so nothing from the
        // partial archive is kept.
        assertFalse(cache.loadPack(2).isDownloaded);
        for (Animation animation : cache.loadAnimations(2)) {
            assertFalse(cache.isAnimationSpriteExists(animation));
        }
        // Each of the two animations reports failure.
        assertEquals(List.of(false, false), downloaded);
    }

    @Test
    public void singleAnimationDownloadsItsArchiveAndCompletesItsPack() {
        // Pack 2 is stored with its animation rows but without archives, so each animation has to
        // be fetched on its own.
        AnimationPack party = cachedWithoutArchives(2);
        AnimCache cache = AnimCache.getInstance();

        Animation balloon = party.animationList.get(0);
        // A single animation goes in under the animation extra instead of the pack extra; the pack
        // stays incomplete because its second animation still lacks an archive.
        Robolectric.buildIntentService(UploadService.class, new Intent().putExtra(UploadService.PARAM_ANIMATION, balloon)).create().handleIntent();
        assertTrue(cache.isAnimationSpriteExists(balloon));
        assertFalse(cache.loadPack(2).isDownloaded);

        // the older twin downloads the pack's last animation
        Animation confetti = party.animationList.get(1);
        Robolectric.buildIntentService(uploadAnim.class, new Intent().putExtra(uploadAnim.PARAM_ANIMATION, confetti)).create().handleIntent();
        assertTrue(cache.isAnimationSpriteExists(confetti));
        // Once every animation of the pack has its sprite, the pack is marked downloaded.
        assertTrue(cache.loadPack(2).isDownloaded);

        // an archive the server doesn't have is reported as not downloaded
        confetti.archiveId = "lost";
        // Only the archive id of the in-memory object changes; fetching it is expected to fail and
        // send a false status.
        Robolectric.buildIntentService(uploadAnim.class, new Intent().putExtra(uploadAnim.PARAM_ANIMATION, confetti)).create().handleIntent();

        // The test waits until three statuses have arrived instead of assuming they are already
        // recorded.
        waitUntil(() -> downloaded.size() == 3);
        assertEquals(List.of(true, true, false), downloaded);
    }
}
