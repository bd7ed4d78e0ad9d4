/*
 * Exercises the annotation-driven data layer directly on the app database. DaoManager builds a Dao
 * for a model class; save inserts one or many objects and writes each new row id back into its
 * object. update, removeWhere and loadWhere take raw SQL where clauses with bound arguments, and
 * load reads every row. The other tests read sqlite_master to check the generated table and index
 * definitions, and check that foreign keys reject orphan rows and cascade deletes.
 */
package org.telegram.Animations.cache.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.Animations.cache.dao.utils.TableUtils;
import org.telegram.Animations.cache.db.DB;
import org.telegram.Animations.model.Animation;
import org.telegram.Animations.model.AnimationPack;
import org.telegram.Animations.model.Chat;
import org.telegram.Animations.model.ChatMessage;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * A fixed date lets the round trip through the database be compared exactly.
     */
    private static ChatMessage message(String messageId, long chatId) {
        ChatMessage message = new ChatMessage();
        message.messageId = messageId;
        message.chatId = chatId;
        message.dateSent = new Date(1234567L);
        return message;
    }

    private static String sql(SQLiteDatabase db, String name) {
        // sqlite_master holds the CREATE statement of each table and index; the helper returns
        // null when no object has that name.
        try (Cursor cursor = db.rawQuery("select sql from sqlite_master where name=?", new String[]{name})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void saveFillsInThePrimaryKeyAndWhereClausesPickTheRows() {
        SQLiteDatabase db = DB.getInstance().getDatabase();
        Chat chat = new Chat();
        chat.dialogId = "d1";
        chat.lastMessageDate = new Date();
        // The explicit type arguments choose the Dao type that the generic factory returns.
        DaoManager.<Dao<Chat>, Chat>createDao(Chat.class, db).save(chat);
        // Save writes the inserted row id back into the object, so a positive id means the insert
        // happened.
        assertTrue(chat.id > 0);
        // a refused insert leaves the key unset
        Chat twin = new Chat();
        twin.dialogId = "d1";
        twin.lastMessageDate = new Date();
        DaoManager.<Dao<Chat>, Chat>createDao(Chat.class, db).save(twin);
        // The unique dialog id makes the second insert fail, so its id stays at the default 0.
        assertEquals(0, twin.id);

        Dao<ChatMessage> messages = DaoManager.createDao(ChatMessage.class, db);
        ChatMessage first = message("m1", chat.id);
        ChatMessage second = message("m2", chat.id);
        messages.save(List.of(first, second));
        assertTrue(first.id > 0);
        // A list save inserts in order, so the second row id is one more than the first.
        assertEquals(first.id + 1, second.id);

        second.body = "changed";
        second.isRead = true;
        // Rows are chosen by the where clause and its bound arguments, not by the object's own id.
        messages.update("id=?", new String[]{String.valueOf(second.id)}, second);
        // Clauses use the stored column names, such as message_id for messageId.
        messages.removeWhere("message_id=?", new String[]{"m1"});

        List<ChatMessage> left = messages.load();
        assertEquals(1, left.size());
        assertEquals("changed", left.get(0).body);
        assertTrue(left.get(0).isRead);
        // The date comes back to the millisecond.
        assertEquals(new Date(1234567L), left.get(0).dateSent);
    }

    @Test
    public void foreignKeysAreEnforcedAndCascade() {
        SQLiteDatabase db = DB.getInstance().getDatabase();
        Dao<Animation> animations = DaoManager.createDao(Animation.class, db);
        Animation orphan = new Animation();
        // No pack 999 exists, so the foreign key rejects the insert and nothing is stored.
        orphan.id = 900;
        orphan.parentId = 999;
        animations.save(orphan);
        assertTrue(animations.loadWhere("id=900", null, null, null, null).isEmpty());

        Dao<AnimationPack> packs = DaoManager.createDao(AnimationPack.class, db);
        // Deleting pack 1 cascades to the preinstalled animations whose parent_id is 1.
        packs.removeWhere("id=?", new String[]{"1"});
        assertTrue(animations.loadWhere("parent_id=1", null, null, null, null).isEmpty());
    }

    @Test
    public void tablesFollowTheModelAnnotations() {
        SQLiteDatabase db = DB.getInstance().getDatabase();
        String animation = sql(db, "animation");
        // parent_id, id and width appear side by side in that order, and the keys follow the
        // columns as table constraints.
        assertTrue(animation, animation.contains("parent_id integer,id integer,width integer"));
        assertTrue(animation, animation.endsWith(", primary key(id), foreign key(parent_id) references animation_pack(id) on delete cascade)"));
        assertTrue(sql(db, "chats").contains("dialog_id text not null unique"));
        assertTrue(sql(db, "animation_pack").contains("price float,is_purchased integer"));
        // The index name joins the table name and the column name.
        assertEquals("CREATE INDEX chat_messages_message_id on chat_messages (message_id)", sql(db, "chat_messages_message_id"));
        // creating them again keeps what is there
        TableUtils.createTables(ChatMessage.class, db);
    }
}
