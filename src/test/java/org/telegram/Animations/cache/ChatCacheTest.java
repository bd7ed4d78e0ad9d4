/*
 * Checks how the chat cache turns QuickBlox dialogs and messages into stored chats and chat
 * messages. Dialogs are saved either as a whole list, which replaces the stored one, or one at a
 * time. Messages are saved per chat and matched by their QuickBlox id; they can be soft-deleted,
 * or saved as pending before they have an id. The helpers build dialogs with given occupants and a
 * fixed date, and image messages that carry an attachment; the current user is the occupant with
 * id 1.
 */
package org.telegram.Animations.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.Animations.model.Chat;
import org.telegram.Animations.model.ChatMessage;

@RunWith(RobolectricTestRunner.class)
public class ChatCacheTest {

    /**
     * The current user, id 1, is left out of a chat's participants, so the other occupant of a
     * private dialog becomes that chat's user id.
     */
    private static final QBUser ME = new QBUser(1);

    private static QBDialog dialog(String id, QBDialogType type, Integer... occupants) {
        QBDialog dialog = new QBDialog(id, type);
        dialog.getOccupants().addAll(List.of(occupants));
        // ModelTest turns this same 1000 into a date of 1,000,000 ms, so the value is in seconds.
        dialog.setLastMessageDateSent(1000);
        return dialog;
    }

    private static QBChatMessage photo(String id, int senderId) {
        // The fifth argument is the read state, as the second save of m1 below shows.
        QBChatMessage message = new QBChatMessage(id, null, senderId, 2000, true);
        // The cell type property marks the message as an image, which counts it among the
        // attachment messages checked below.
        message.setProperty("CELL_TYPE_KEY", "CELL_TYPE_IMAGE");
        message.addAttachment(new QBAttachment("image/jpeg", "http://files.example/" + id, "7"));
        return message;
    }

    @Test
    public void dialogsBecomeChatsAndTheSavedListReplacesTheOldOne() {
        ChatCache cache = ChatCache.getInstance();
        QBDialog alice = dialog("d-alice", QBDialogType.PRIVATE, 1, 2);
        QBDialog team = dialog("d-team", QBDialogType.GROUP, 1, 2, 3);
        team.setName("Team");
        // A private dialog's chat takes the id of its occupant other than the current user: 2 for
        // alice.
        cache.saveDialogList(List.of(alice, team), ME);
        Chat aliceChat = cache.getChatByQBId("d-alice");
        assertEquals(2, aliceChat.qbloxUserId);
        long teamId = cache.getChatByQBId("d-team").id;

        // team is updated, bob inserted, alice deleted
        team.setName("Team 2");
        team.getOccupants().remove(Integer.valueOf(3));
        // Chats are matched by dialog id, so team keeps its row id, which the lookup by teamId
        // below relies on.
        cache.saveDialogList(List.of(team, dialog("d-bob", QBDialogType.PRIVATE, 1, 4)), ME);

        assertNull(cache.getChat(aliceChat.id));
        Chat teamChat = cache.getChat(teamId);
        assertEquals("Team 2", teamChat.chatName);
        cache.loadChatParticipants(teamChat);
        // Removing occupant 3 leaves only occupant 2 once the current user is excluded.
        assertEquals(1, teamChat.participants.size());
        assertEquals(2, teamChat.participants.get(0).qbloxUserId);
        assertEquals(4, cache.getChatByQBId("d-bob").qbloxUserId);
        assertEquals(2, cache.getChatList().size());

        // a dialog saved after the list was dropped joins the list read back from the database
        cache.updateChat(teamChat);
        cache.saveDialog(dialog("d-carol", QBDialogType.PRIVATE, 1, 5), ME);
        // The three chats are team, bob and carol; alice stays gone.
        assertEquals(3, cache.getChatList().size());
        assertEquals(5, cache.getChatByQBId("d-carol").qbloxUserId);
    }

    @Test
    public void messagesKeepTheirReadStateAttachmentsAndSoftDeletes() {
        ChatCache cache = ChatCache.getInstance();
        // The saved chat supplies the row id that the messages below are attached to.
        Chat team = cache.saveDialogList(List.of(dialog("d-team", QBDialogType.GROUP, 1, 2, 3)), ME).get(0);

        QBChatMessage hello = new QBChatMessage("m1", "hello", 2, 1500, false);
        // Two of the three messages are images with attachments: m2 from user 3 and m3 from user
        // 2.
        cache.saveChatMessages(new ArrayList<>(List.of(hello, photo("m2", 3), photo("m3", 2))), team);
        // the same message, now read, updates the saved one and is not saved twice
        List<ChatMessage> added = cache.saveChatMessages(new ArrayList<>(List.of(new QBChatMessage("m1", "hello", 2, 1500, true))), team);
        // The returned list holds only newly inserted messages, so a message whose id is already
        // stored adds nothing.
        assertTrue(added.isEmpty());
        List<ChatMessage> messages = cache.loadChatMessages(team.id, false);
        assertEquals(3, messages.size());
        // m1, dated 1500 and inserted first, comes back ahead of the images dated 2000.
        assertEquals("m1", messages.get(0).messageId);
        assertTrue(messages.get(0).isRead);

        assertEquals(2, cache.loadAttachmentMessagesForChat(team.id).size());
        // The lookup is by sender, and user 3 sent only m2.
        assertEquals("m2", cache.loadAttachmentMessagesForUser(3).get(0).messageId);

        // Deleting m2 is a soft delete: the row stays and is shown only when the second argument
        // asks for deleted messages, and it no longer counts toward the chat or attachment totals.
        cache.deleteChatMessage(messages.get(1));
        assertEquals(2, cache.loadChatMessages(team.id, false).size());
        assertEquals(3, cache.loadChatMessages(team.id, true).size());
        assertEquals(2, cache.getMessagesCountForChat(team.id));
        assertEquals(1, cache.loadAttachmentMessagesForChat(team.id).size());

        // media not sent yet has no QuickBlox id
        ChatMessage pending = new ChatMessage();
        pending.cellType = ChatMessage.CellType.VIDEO.getValue();
        pending.chatId = team.id;
        pending.dateSent = new Date();
        // Saving fills in the row id that the unsent lookup returns, and the pending message
        // raises the chat's count from 2 to 3.
        cache.savePendingChatMessage(pending);
        List<ChatMessage> unsent = cache.findUnsentMessages();
        assertEquals(1, unsent.size());
        assertEquals(pending.id, unsent.get(0).id);
        assertEquals(3, cache.getMessagesCountForChat(team.id));
    }
}
