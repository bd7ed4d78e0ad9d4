package org.telegram.messenger;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;
import org.telegram.Animations.AnimCache;
import org.telegram.Animations.cache.ChatCache;
import org.telegram.Animations.cache.db.DB;
import org.telegram.Animations.model.Animation;
import org.telegram.Animations.model.AnimationPack;
import org.telegram.Animations.rest.RestClient;
import org.telegram.ui.LaunchActivity;

import server.AnimationsServer;

/**
 * The messenger's Application in tests (robolectric.properties): every test starts as a new app start,
 * with its own cache database, cache folder and download queue, against the stand-in animations server.
 */
public class TestApplicationLoader extends ApplicationLoader {

    /**
     * Created by the first onCreate and reused by every later test.
     */
    public static AnimationsServer server;

    @Override
    public void onCreate() {
        applicationContext = this;
        try {
            if (server == null) {
                server = new AnimationsServer(new File("stubs/server"));
            }
            // The previous test's database is closed before its singleton is replaced, so its
            // connection is not left open.
            DB.getInstance().getDatabase().close();
            renew(DB.class);
            renew(AnimCache.class);
            renew(ChatCache.class);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Set before super.onCreate, so the cache it initialises already sees the loopback server.
        System.setProperty(RestClient.SERVER_URL_PROPERTY, server.getUrl());
        // An empty 100-slot queue and a zero count, as the stub starts with.
        LaunchActivity.AnimPackLoad = new int[100];
        LaunchActivity.countAnim = 0;
        super.onCreate();
    }

    /**
     * Needs a no-arg constructor and a static field named "instance"; otherwise reflection throws.
     * The new object replaces the singleton without going through getInstance.
     */
    private static void renew(Class<?> singleton) throws ReflectiveOperationException {
        Constructor<?> constructor = singleton.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }

    /** A pack of the stand-in server's catalogue, as the server sends it. */
    public static AnimationPack pack(int id) {
        // The file is read on every call, so each caller gets its own object and may change it
        // (such as its version). An unknown id returns null.
        try (Reader reader = new FileReader("stubs/server/catalogue.json")) {
            List<AnimationPack> packs = new Gson().fromJson(reader, new TypeToken<List<AnimationPack>>() {}.getType());
            for (AnimationPack pack : packs) {
                if (pack.id == id) {
                    return pack;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** Saves a catalogue pack and its animations in the cache, as a pack download does before the archives. */
    public static AnimationPack cachedWithoutArchives(int id) {
        AnimationPack pack = pack(id);
        AnimCache.getInstance().savePack(pack);
        for (Animation animation : pack.animationList) {
            // The parentId is set first, so each saved animation points to its pack.
            animation.parentId = pack.id;
            AnimCache.getInstance().saveAnimation(animation);
        }
        return pack;
    }

    /** Runs the main looper, as the host does, until the condition holds (background work included). */
    public static void waitUntil(BooleanSupplier condition) {
        // Up to 1000 rounds, each sleeping 10 ms so background threads can progress and then
        // idling the looper for up to 100 ms; if the condition still fails, the test fails with
        // "timed out".
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
