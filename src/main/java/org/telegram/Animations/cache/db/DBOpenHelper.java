/*
 * Builds the cache.db schema at version 1 by passing each annotated model class, together with the
 * database, to TableUtils.createTables. An upgrade from an older stored version reruns that same
 * creation sequence.
 */
package org.telegram.Animations.cache.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.telegram.Animations.cache.dao.utils.TableUtils;
import org.telegram.Animations.model.Animation;
import org.telegram.Animations.model.AnimationPack;
import org.telegram.Animations.model.Attachment;
import org.telegram.Animations.model.Chat;
import org.telegram.Animations.model.ChatMessage;
import org.telegram.Animations.model.ChatParticipant;
import org.telegram.messenger.ApplicationLoader;

public class DBOpenHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "cache.db";
    public static final int DB_VERSION = 1;

    public DBOpenHelper() {
        // Uses the context from ApplicationLoader, so applicationContext must be set before the
        // first DB access constructs this helper.
        super(ApplicationLoader.applicationContext.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Attachment is created after ChatMessage, and Animation after AnimationPack, following
        // the order of their foreign-key references.
        TableUtils.createTables(Chat.class, db);
        TableUtils.createTables(ChatMessage.class, db);
        TableUtils.createTables(ChatParticipant.class, db);
        TableUtils.createTables(Attachment.class, db);
        TableUtils.createTables(AnimationPack.class, db);
        TableUtils.createTables(Animation.class, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

}
