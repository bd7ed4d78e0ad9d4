/*
 * Runs the Shop activity under Robolectric against a local AnimationsServer serving files from
 * stubs/server. It waits for the pack list to finish loading, then prints each pack's name, its
 * status and whether its update label shows. The server URL is set as a system property before the
 * activity is built, so RestClient builds its adapter against that server.
 */
package org.telegram.Animations.shop;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import multi.messenger.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.Animations.rest.RestClient;
import org.telegram.messenger.ApplicationLoader;

import server.AnimationsServer;

/**
 * The start: runs the launcher screen, Shop, under Robolectric against the stand-in animations server
 * and prints the packs it lists with their status (mvn -q test -Dtest=ShopStart).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationLoader.class)
public class ShopStart {

    @Test
    public void start() throws Exception {
        AnimationsServer server = new AnimationsServer(new File("stubs/server"));
        System.setProperty(RestClient.SERVER_URL_PROPERTY, server.getUrl());
        System.out.println("Animations server (stand-in): " + server.getUrl());

        ListView listView = Robolectric.buildActivity(Shop.class).setup().get().findViewById(R.id.listView2);
        ListAdapter adapter = listView.getAdapter();
        // every page is loaded once the loading row is gone
        for (int i = 0; i < 500 && (adapter.getCount() == 0 || adapter.getItem(adapter.getCount() - 1) == null); i++) {
            // The wait is bounded at 500 rounds: the sleep gives background work time to run, and
            // idleMainLooper runs whatever it posted to the main thread. If the limit is reached,
            // whatever has loaded so far is printed.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        System.out.println("Shop lists " + adapter.getCount() + " packs:");
        for (int position = 0; position < adapter.getCount(); position++) {
            // Each row is inflated fresh with no convertView, so its views show only that
            // position's pack.
            View row = adapter.getView(position, null, listView);
            String name = ((TextView) row.findViewById(R.id.pack_name)).getText().toString();
            String status = ((TextView) row.findViewById(R.id.pack_status)).getText().toString();
            boolean update = row.findViewById(R.id.update_label).getVisibility() == View.VISIBLE;
            System.out.println("  " + name + ": " + status + (update ? " (update)" : ""));
        }
        server.stop();
    }
}
