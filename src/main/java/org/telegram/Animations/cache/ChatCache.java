/*
 * Keeps a local SQLite copy of chats, chat participants, messages and media attachments, and an
 * in-memory list of chats. The in-memory list loads lazily on the first getChatList call. Each
 * save method merges new data into the stored rows and then rebuilds a map keyed by dialog id,
 * which getChatByQBId reads. Messages are soft-deleted with an is_deleted flag rather than
 * removed. Image and video messages also get a row in the attachments table so they can be listed
 * per chat or per sender.
 */
package org.telegram.Animations.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.telegram.Animations.BuildConfig;
import org.telegram.Animations.cache.dao.Dao;
import org.telegram.Animations.cache.dao.DaoManager;
import org.telegram.Animations.cache.db.DB;
import org.telegram.Animations.model.Attachment;
import org.telegram.Animations.model.Chat;
import org.telegram.Animations.model.ChatMessage;
import org.telegram.Animations.model.ChatParticipant;

public class ChatCache {
    private static final String TAG = ChatCache.class.getSimpleName();
    /**
     * Null means the chat list has not been loaded from the database yet; getChatList fills it,
     * and updateChat resets it to null to force a reload.
     */
    private List<Chat> cachedList;
    private Dao<Chat> chatsDao;
    private Dao<ChatMessage> messagesDao;
    private Dao<ChatParticipant> participantsDao;
    private Dao<Attachment> attachmentsDao;
    /**
     * Index from dialogId to the chat objects in cachedList; it is rebuilt from cachedList by
     * updateChatListMap, so it only reflects the list as of the last rebuild.
     */
    private Map<String, Chat> chatListMap;
    /**
     * Created eagerly when the class loads, so the constructor runs once and opens every DAO over
     * the single shared database.
     */
    private static ChatCache instance = new ChatCache();

    public static ChatCache getInstance() {
        return instance;
    }

    private ChatCache() {
        SQLiteDatabase db = DB.getInstance().getDatabase();
        chatsDao = DaoManager.createDao(Chat.class, db);
        messagesDao = DaoManager.createDao(ChatMessage.class, db);
        participantsDao = DaoManager.createDao(ChatParticipant.class, db);
        attachmentsDao = DaoManager.createDao(Attachment.class, db);
        chatListMap = new HashMap<>();
    }

    /**
     * Makes the stored chats match chatsList: chats found by dialogId are updated, new ones are
     * inserted, and stored ones missing from chatsList are deleted. For example, with A and B
     * stored and B, C passed in, B is updated, C is inserted, A is deleted, and the cache becomes
     * [B, C] in the given order.
     */
    public synchronized List<Chat> saveChatList(List<Chat> chatsList) {
        // make map from current cache chat list
        List<Chat> currentChatList = getChatList();
        Map<String, Chat> currentChatMap = new HashMap<>();
        if (currentChatList != null && !currentChatList.isEmpty()) {
            for (Chat chat : currentChatList) {
                currentChatMap.put(chat.dialogId, chat);
            }
        }

        // start saving
        // * new chats - insert
        // * chats with already existed dialog id - update and remove chat from currentChatMap
        List<Chat> newChats = new ArrayList<>();
        for (Chat chat : chatsList) {
            Chat existingChat = currentChatMap.get(chat.dialogId);

            // Each match is removed from currentChatMap, so whatever remains after the loop is the
            // set of stored chats to delete.
            if (existingChat != null) {
                // update existing chat and replace its participants
                currentChatMap.remove(chat.dialogId);

                // The incoming chat carries no local row id, so the stored one is copied over; the
                // participant rows below are keyed by this id.
                chat.id = existingChat.id;

                chatsDao.update("dialog_id=?", new String[]{chat.dialogId}, chat);
                if(chat.chatType == QBDialogType.GROUP.getCode()) {
                    // Old participants are dropped before the current set is inserted, so the
                    // table holds only the latest membership rather than both sets.
                    participantsDao.removeWhere("chat_id=?", new String[]{String.valueOf(chat.id)});
                    saveChatParticipants(chat);
                }
                continue;
            }

            chatsDao.save(chat);
            if (chat.chatType == QBDialogType.GROUP.getCode()) {
                saveChatParticipants(chat);
            }
            newChats.add(chat);
        }

        // delete unused items
        if (!currentChatMap.isEmpty()) {
            // Remaining entries are stored chats absent from the incoming list; they are removed
            // by dialog_id.
            Iterator<Map.Entry<String, Chat>> iterator = currentChatMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Chat> entry = iterator.next();
                chatsDao.removeWhere("dialog_id=?", new String[]{entry.getKey()});
            }
        }

        // make new cache
        cachedList = new ArrayList<>(chatsList);

        // update map
        updateChatListMap();

        return cachedList;
    }

    public synchronized List<Chat> saveDialogList(List<QBDialog> dialogList, QBUser currentUser) {
        if(BuildConfig.DEBUG) Log.d(TAG, "Begin save dialogs list");
        List<Chat> chatList = new ArrayList<>();
        // On a null or empty dialog list nothing is saved, so the stored chats and the cache stay
        // as they were, and an empty list is returned.
        if (dialogList != null && !dialogList.isEmpty()) {
            for (QBDialog dialog : dialogList) {
                Chat chat = Chat.fromQBDialog(dialog, currentUser);
                chatList.add(chat);
            }
            chatList = saveChatList(chatList);
            if(BuildConfig.DEBUG) Log.d(TAG, "End save dialogs list");
        }
        return chatList;
    }

    public synchronized Chat saveDialog(QBDialog dialog, QBUser currentUser) {
        Chat newChat = Chat.fromQBDialog(dialog, currentUser);
        // getChatList loads the cache first if needed, so the new chat is appended to the full
        // list; cachedList is then replaced with a new list holding the same chats.
        getChatList().add(newChat);
        cachedList = new ArrayList<>(cachedList);
        chatsDao.save(newChat);
        if (newChat.chatType == QBDialogType.GROUP.getCode()) {
            saveChatParticipants(newChat);
        }
        updateChatListMap();
        return newChat;
    }

    /**
     * Stamps each participant with the chat's local id before the batch save, so the chat needs
     * its id set before this is called.
     */
    public void saveChatParticipants(Chat chat) {
        if (chat.participants != null && !chat.participants.isEmpty()) {
            for (ChatParticipant participant : chat.participants) {
                participant.chatId = chat.id;
            }
            participantsDao.save(chat.participants);
        }
    }

    public void loadChatParticipants(Chat chat) {
        chat.participants = participantsDao.loadWhere("chat_id=?", new String[]{String.valueOf(chat.id)}, null, null, null);
    }

    public synchronized List<Chat> getChatList() {
        if (cachedList == null) {
            // Chats come back newest first by last message date; only group chats have their
            // participants loaded.
            cachedList = chatsDao.loadWhere(null, null, null, null, "last_message_date DESC");
            if (cachedList != null && !cachedList.isEmpty()) {
                for (Chat chat : cachedList) {
                    if (chat.chatType == QBDialogType.GROUP.getCode()) {
                        loadChatParticipants(chat);
                    }
                }
            }
            updateChatListMap();
        }
        return cachedList;
    }

    /**
     * Converts the server messages, then splits them against every message already stored for the
     * chat, including soft-deleted ones. A known message is not inserted again and is updated only
     * when its read flag changed. For example, with m1 (unread) and m2 stored and m1 (read), m2,
     * m3 incoming, m1 is updated, m2 is skipped and only m3 is inserted. The returned list holds
     * only the inserted messages.
     */
    public synchronized List<ChatMessage> saveChatMessages(ArrayList<QBChatMessage> messages, @NonNull Chat chat) {
        List<ChatMessage> result = new ArrayList<>();
        if (messages != null) {
            for (QBChatMessage qbMessage : messages) {
                ChatMessage message = ChatMessage.from(qbMessage);
                message.chatId = chat.id;
                result.add(message);
            }

            // check for already saved messages
            List<ChatMessage> savedMessages = loadChatMessages(chat.id, true);
            List<ChatMessage> messagesToUpdate = new ArrayList<>();
            if(!savedMessages.isEmpty()) {
                HashMap<String, ChatMessage> savedMessagesMap = new HashMap<>();
                for(ChatMessage message : savedMessages) {
                    savedMessagesMap.put(message.messageId, message);
                }

                Iterator<ChatMessage> it = result.iterator();
                while(it.hasNext()) {
                    ChatMessage messageToSave = it.next();
                    ChatMessage cachedMessage = savedMessagesMap.get(messageToSave.messageId);
                    if(cachedMessage != null) {
                        // already cached, check the difference
                        if(cachedMessage.isRead != messageToSave.isRead) {
                            cachedMessage.isRead = messageToSave.isRead;
                            messagesToUpdate.add(cachedMessage);
                        }
                        // The iterator's remove is used so the list can shrink while it is being
                        // walked.
                        savedMessagesMap.remove(messageToSave.messageId);
                        it.remove();
                    }
                }
            }
            if(!result.isEmpty()) {
                messagesDao.save(result);
                // Attachments are built after the save, using each message's id as it stands then.
                processAttachments(result);
            }
            // update modified messages
            if(!messagesToUpdate.isEmpty()) {
                String where = "id=?";
                // One args array is reused across the loop; only its single slot changes per
                // message.
                String[] args = new String[1];
                for (ChatMessage message : messagesToUpdate) {
                    args[0] = String.valueOf(message.id);
                    messagesDao.update(where, args, message);
                }
            }
        }

        return result;
    }

    /**
     * Returns the chat's messages in date_sent order; loadDeleted decides whether rows flagged
     * is_deleted are included.
     */
    public synchronized List<ChatMessage> loadChatMessages(long chatId, boolean loadDeleted) {
        List<ChatMessage> firstSyncMessages;
        if(loadDeleted) {
            firstSyncMessages = messagesDao.loadWhere("chat_id=?", new String[]{String.valueOf(chatId)}, null, null, "date_sent");
        }
        else {
            firstSyncMessages = messagesDao.loadWhere("chat_id=? and is_deleted=0", new String[]{String.valueOf(chatId)}, null, null, "date_sent");
        }
        return firstSyncMessages;
    }

    public void savePendingChatMessage(ChatMessage messageToAdd) {
        messagesDao.save(messageToAdd);
        processAttachments(messageToAdd);
    }

    public void updatePendingChatMessage(ChatMessage messageToUpdate) {
        messagesDao.update("id=?", new String[]{String.valueOf(messageToUpdate.id)}, messageToUpdate);
    }

    /**
     * A soft delete: the row stays and only is_deleted is set, so loads that pass
     * loadDeleted=false and the attachment queries stop returning it.
     */
    public void deleteChatMessage(ChatMessage message) {
        message.isDeleted = true;
        messagesDao.update("id=?", new String[]{String.valueOf(message.id)}, message);
    }

    public void deleteChatMessages(long chatId) {
        SQLiteDatabase db = DB.getInstance().getDatabase();
        // Flags every message of the chat at once in SQL; objects already loaded in memory keep
        // their old isDeleted value.
        db.execSQL("update chat_messages set is_deleted=1 where chat_id=" + String.valueOf(chatId));
    }

    public void deleteChatMessages() {
        SQLiteDatabase db = DB.getInstance().getDatabase();
        // Soft-deletes every message in every chat.
        db.execSQL("update chat_messages set is_deleted=1");
    }

    public void saveChatMessage(ChatMessage chatMessage) {
        messagesDao.save(chatMessage);
        processAttachments(chatMessage);
    }

    public void updateChat(Chat chat) {
        chatsDao.update("id=?", new String[]{String.valueOf(chat.id)}, chat);
        // Only the list is dropped; the map keeps its old entries until the next getChatList call
        // rebuilds it.
        cachedList = null;
    }

    private void updateChatListMap() {
        chatListMap.clear();
        if (cachedList != null && !cachedList.isEmpty()) {
            for (Chat chat : cachedList) {
                chatListMap.put(chat.dialogId, chat);
            }
        }
    }

    /**
     * Reads only the map and never triggers a load, so it returns null until getChatList or a save
     * has filled the cache, and also returns null for a null or empty id.
     */
    public Chat getChatByQBId(String dialogId) {
        return chatListMap != null && !TextUtils.isEmpty(dialogId) ? chatListMap.get(dialogId) : null;
    }

    private void processAttachments(ChatMessage chatMessage) {
        // Only image and video messages get an attachment row; other cell types are ignored.
        if (chatMessage != null && (chatMessage.cellType == ChatMessage.CellType.IMAGE.getValue() || chatMessage.cellType == ChatMessage.CellType.VIDEO.getValue())) {
            Attachment attachment = new Attachment();
            attachment.messageId = chatMessage.id;
            attachment.senderId = chatMessage.senderId;
            attachment.chatId = chatMessage.chatId;
            attachmentsDao.save(attachment);
        }
    }

    private void processAttachments(List<ChatMessage> messages) {
        if (messages != null && !messages.isEmpty()) {
            List<Attachment> attachments = new ArrayList<>();
            for (ChatMessage message : messages) {
                if (message.cellType == ChatMessage.CellType.IMAGE.getValue() || message.cellType == ChatMessage.CellType.VIDEO.getValue()) {
                    Attachment attachment = new Attachment();
                    attachment.messageId = message.id;
                    attachment.senderId = message.senderId;
                    attachment.chatId = message.chatId;
                    attachments.add(attachment);
                }
            }
            // Saves all collected attachments in one call, even when none of the messages were
            // media.
            attachmentsDao.save(attachments);
        }
    }

    public List<ChatMessage> loadAttachmentMessagesForChat(long chatId) {
        // Joins attachments to their messages to list a chat's media messages, leaving out
        // soft-deleted ones.
        List<ChatMessage> result = messagesDao.rawQuery("select chat_messages.* from attachments " +
                                                        "inner join chat_messages on attachments.message_id=chat_messages.id " +
                                                        "where attachments.chat_id=" + String.valueOf(chatId) + " and is_deleted=0", null);
        return result;
    }

    public List<ChatMessage> loadAttachmentMessagesForUser(int qbUserId) {
        // Same join as the per-chat query, but filtered by the sender recorded on the attachment.
        List<ChatMessage> result = messagesDao.rawQuery("select chat_messages.* from attachments " +
                "inner join chat_messages on attachments.message_id=chat_messages.id " +
                "where attachments.sender_id=" + String.valueOf(qbUserId) + " and is_deleted=0", null);
        return result;
    }

    /**
     * A null message_id marks a media message that has no server id yet; audio is included here
     * though it gets no attachment row.
     */
    public List<ChatMessage> findUnsentMessages() {
        // find image/video/audio messages without QBChatMessageId
        List<ChatMessage> messages = messagesDao.loadWhere("message_id is null and (cell_type=? or cell_type=? or cell_type=?)",
                new String[]{String.valueOf(ChatMessage.CellType.IMAGE.getValue()),
                             String.valueOf(ChatMessage.CellType.VIDEO.getValue()),
                             String.valueOf(ChatMessage.CellType.AUDIO.getValue())}, null, null, null);
        return messages;
    }

    /**
     * Loads by local row id and returns the first match, or null when none is found.
     */
    public ChatMessage reloadMessage(long messageId) {
        List<ChatMessage> messages = messagesDao.loadWhere("id=" + messageId, null, null, null, null);
        if(messages != null && !messages.isEmpty()) {
            return messages.get(0);
        }
        else {
            return null;
        }
    }

    /**
     * Reads straight from the database, not the cache, so it reflects changes saved since the list
     * was loaded.
     */
    public Chat getChat(long chatId) {
        List<Chat> chats = chatsDao.loadWhere("id=" + chatId, null, null, null, null);
        if(chats != null && !chats.isEmpty()) {
            return chats.get(0);
        }
        else {
            return null;
        }
    }

    public int getMessagesCountForChat(long chatId) {
        SQLiteDatabase db = DB.getInstance().getDatabase();
        // count(*) returns exactly one row; result stays 0 if the cursor is null or has no first
        // row, and the cursor is closed once read.
        Cursor c = db.rawQuery("select count(*) from chat_messages where is_deleted=0 and chat_id=" + String.valueOf(chatId), null);
        int result = 0;
        if(c != null) {
            if(c.moveToFirst()) {
                result = c.getInt(0);
            }
            c.close();
        }
        return result;
    }
}
