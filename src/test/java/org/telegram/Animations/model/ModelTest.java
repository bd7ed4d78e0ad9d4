/*
 * Checks the model conversions: building chat messages from QuickBlox messages for each cell type,
 * and passing chats and chat messages through a Parcel and back. The message helper sets the cell
 * type property when given one, then applies the remaining arguments as key and value pairs. The
 * parcel tests copy objects through ParcelableUtils with each class's CREATOR and compare fields,
 * including the cases where optional fields are null.
 */
package org.telegram.Animations.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.Animations.utils.parcelable.ParcelableUtils;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    private static QBChatMessage message(String cellType, String... properties) {
        QBChatMessage message = new QBChatMessage("m", "body", null, 0, true);
        if (cellType != null) {
            message.setProperty("CELL_TYPE_KEY", cellType);
        }
        // Steps by two: properties[i] is a key and properties[i + 1] its value.
        for (int i = 0; i < properties.length; i += 2) {
            message.setProperty(properties[i], properties[i + 1]);
        }
        return message;
    }

    @Test
    public void chatMessageFromReadsEachCellType() {
        // With no cell type the message is UNKNOWN, a null sender reads as 0, and a date of 0 is
        // replaced by the current time, as the one-minute window checks.
        ChatMessage unknown = ChatMessage.from(message(null));
        assertEquals(ChatMessage.CellType.UNKNOWN.getValue(), unknown.cellType);
        assertEquals(0, unknown.senderId);
        assertTrue(System.currentTimeMillis() - unknown.dateSent.getTime() < 60000);
        assertEquals(ChatMessage.CellType.TEXT.getValue(), ChatMessage.from(message("CELL_TYPE_TEXT")).cellType);
        // For smile cells the value property is copied into customParams.
        assertEquals(":)", ChatMessage.from(message("CELL_TYPE_SMILE", "CELL_VALUE_KEY", ":)")).customParams);

        // The description is the literal text null, which ends up as a real null in customParams.
        QBChatMessage image = message("CELL_TYPE_IMAGE", "CELL_DESC_KEY", "null");
        image.addAttachment(new QBAttachment("image/png", "http://files.example/1", "11"));
        ChatMessage imageMessage = ChatMessage.from(image);
        assertNull(imageMessage.customParams);
        assertEquals("image/png", imageMessage.attachmentType);
        // The attachment id arrives as the string 11 and is stored as a number.
        assertEquals(11, imageMessage.attachmentId);

        QBChatMessage audio = message("CELL_TYPE_AUDIO", "CELL_DESC_KEY", "a song", "CELL_VALUE_KEY", "42");
        audio.addAttachment(new QBAttachment("audio/mp4", "http://files.example/2", "12"));
        ChatMessage audioMessage = ChatMessage.from(audio);
        assertEquals("a song", audioMessage.customParams);
        // For audio the value property gives the size, 42, and the description goes to
        // customParams.
        assertEquals(42, audioMessage.attachmentSize);
        assertEquals("http://files.example/2", audioMessage.attachmentUrl);

        QBChatMessage video = message("CELL_TYPE_VIDEO", "CELL_VALUE_KEY", "900");
        // With two attachments, the image one supplies the preview and the video one supplies the
        // attachment id and URL.
        video.addAttachment(new QBAttachment("image/jpeg", "http://files.example/preview", "13"));
        video.addAttachment(new QBAttachment("video/mp4", "http://files.example/video", "14"));
        ChatMessage videoMessage = ChatMessage.from(video);
        assertEquals("http://files.example/preview", videoMessage.previewUrl);
        assertEquals("http://files.example/video", videoMessage.attachmentUrl);
        assertEquals(14, videoMessage.attachmentId);
        // The value property gives the size, 900.
        assertEquals(900, videoMessage.attachmentSize);

        // Contact fields come from their own properties; no phone label property is set, so the
        // label stays null.
        ChatMessage contact = ChatMessage.from(message("CELL_TYPE_CONTACT",
                "CELL_USERNAME_KEY", "Bob", "CELL_PHONE_NUMBER_KEY", "+100", "CELL_AVATAR_ID_KEY", "av"));
        assertEquals(ChatMessage.CellType.CONTACT.getValue(), contact.cellType);
        assertEquals("Bob", contact.getShareContact().userName);
        assertEquals("+100", contact.getShareContact().phoneNumber);
        assertNull(contact.getShareContact().phoneLabel);
    }

    private static Chat throughParcel(Chat chat) {
        // Marshals the chat to bytes and rebuilds it with the class's CREATOR, as a Parcel round
        // trip would.
        return ParcelableUtils.unmarshall(ParcelableUtils.marshall(chat), Chat.CREATOR);
    }

    @Test
    public void groupChatParcelKeepsItsGroupFields() {
        QBDialog dialog = new QBDialog("d-team", QBDialogType.GROUP);
        dialog.getOccupants().addAll(List.of(1, 2, 3));
        dialog.setName("Team");
        dialog.setLastMessage("hi");
        dialog.setLastMessageDateSent(1000);
        // The current user is id 1, so the participants are users 2 and 3.
        Chat chat = Chat.fromQBDialog(dialog, new QBUser(1));
        chat.id = 5;
        chat.chatPhoto = "photo-1";

        Chat copy = throughParcel(chat);
        assertEquals("Team", copy.chatName);
        assertEquals("photo-1", copy.chatPhoto);
        assertEquals("hi", copy.lastMessage);
        // The dialog's 1000 seconds become 1,000,000 ms.
        assertEquals(1000000L, copy.lastMessageDate.getTime());
        assertEquals(2, copy.participants.size());
        assertEquals(3, copy.participants.get(1).qbloxUserId);
        // Each participant carries the chat's id, 5, which is set just before marshalling.
        assertEquals(5, copy.participants.get(1).chatId);

        // Clearing the optional fields checks that nulls are written and read back as null.
        chat.chatPhoto = null;
        chat.participants = null;
        copy = throughParcel(chat);
        assertNull(copy.chatPhoto);
        assertNull(copy.participants);
        // The chat type is kept as the dialog type's code.
        assertEquals(QBDialogType.GROUP.getCode(), copy.chatType);
    }

    @Test
    public void chatMessageParcelKeepsItsDateStateAndPreviewAndSortsByDate() {
        QBChatMessage video = message("CELL_TYPE_VIDEO", "CELL_VALUE_KEY", "900");
        video.addAttachment(new QBAttachment("image/jpeg", "http://files.example/preview", "13"));
        video.addAttachment(new QBAttachment("video/mp4", "http://files.example/video", "14"));
        ChatMessage message = ChatMessage.from(video);
        message.dateSent = new Date(5000);
        ChatMessage copy = ParcelableUtils.unmarshall(ParcelableUtils.marshall(message), ChatMessage.CREATOR);
        assertEquals(new Date(5000), copy.dateSent);
        // The read flag comes from the last constructor argument of the source message, true here.
        assertTrue(copy.isRead);
        assertEquals("http://files.example/preview", copy.previewUrl);
        assertEquals(900, copy.attachmentSize);

        ChatMessage earlier = new ChatMessage();
        earlier.dateSent = new Date(1000);
        List<ChatMessage> messages = new ArrayList<>(List.of(copy, earlier));
        // ChatMessage orders by date sent, so the message at 1000 ms sorts before the one at 5000
        // ms.
        Collections.sort(messages);
        assertSame(earlier, messages.get(0));
    }
}
