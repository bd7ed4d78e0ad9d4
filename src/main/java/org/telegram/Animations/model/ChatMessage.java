/*
 * Represents one chat message both as a row of the chat_messages table and as an Android
 * Parcelable. The static from() builds it from a QuickBlox QBChatMessage. The CELL_TYPE_KEY
 * property picks a CellType, and that type decides which properties and attachments fill the media
 * fields and the multi-use customParams string. Contact messages keep a ShareContact as JSON in
 * customParams, written and read through the shared Gson instance. Parceling writes and reads the
 * fields in one fixed order, and compareTo orders messages by send time.
 */
package org.telegram.Animations.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;

import java.util.Collection;
import java.util.Date;

import org.telegram.Animations.cache.dao.annotation.Column;
import org.telegram.Animations.cache.dao.annotation.ColumnType;
import org.telegram.Animations.cache.dao.annotation.ForeignKey;
import org.telegram.Animations.cache.dao.annotation.Index;
import org.telegram.Animations.cache.dao.annotation.Table;
import org.telegram.Animations.utils.parcelable.ParcelableUtils;

@Table(name = "chat_messages")
public class ChatMessage implements Comparable<ChatMessage>, Parcelable {

    /**
     * Shared by from(), getShareContact() and setShareContact(), so contact data is written and
     * read with the same JSON mapping.
     */
    private static Gson gson = new Gson();

    /**
     * Rebuilds a message through the Parcel constructor, which reads the fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<ChatMessage> CREATOR =
            new Parcelable.Creator<ChatMessage>() {

                @Override
                public ChatMessage createFromParcel(Parcel source) {
                    return new ChatMessage(source);
                }

                @Override
                public ChatMessage[] newArray(int size) {
                    return new ChatMessage[size];
                }
            };

    /**
     * The int value is what the cell_type column stores, and the label is what the CELL_TYPE_KEY
     * property carries.
     */
    public enum CellType {

        UNKNOWN(0),
        TEXT(1),
        SMILE(2),
        IMAGE(3),
        VIDEO(4),
        AUDIO(5),
        CONTACT(6);

        private int value;

        /**
         * Indexed by value, so the order must match the constants: IMAGE has value 3, and
         * labels[3] is "CELL_TYPE_IMAGE".
         */
        private static String[] labels = {
                "UNKNOWN",
                "CELL_TYPE_TEXT",
                "CELL_TYPE_SMILE",
                "CELL_TYPE_IMAGE",
                "CELL_TYPE_VIDEO",
                "CELL_TYPE_AUDIO",
                "CELL_TYPE_CONTACT"
        };

        public int getValue() {
            return value;
        }

        public String getLabelValue() {
            return labels[this.value];
        }

        CellType(int value) {
            this.value = value;
        }

        /**
         * Retrieve CellType by String Label value
         */
        public static CellType fromLabel(String label) {
            // A null or empty label gives UNKNOWN, as does any label other than labels[1] to
            // labels[6], including "UNKNOWN" itself. For example, "CELL_TYPE_VIDEO" matches
            // labels[4] and gives VIDEO.
            return TextUtils.isEmpty(label)             ? UNKNOWN
                    : label.equals(labels[1])   ? TEXT
                    : label.equals(labels[2])   ? SMILE
                    : label.equals(labels[3])   ? IMAGE
                    : label.equals(labels[4])   ? VIDEO
                    : label.equals(labels[5])   ? AUDIO
                    : label.equals(labels[6])   ? CONTACT

                    : UNKNOWN;
        }

        /**
         * Retrieve CellType by int value
         */
        public static CellType fromInt(int type) {
            // Values outside 1 to 6, including 0 and negatives, give UNKNOWN.
            return  type == 1 ? TEXT
                    : type == 2 ? SMILE
                    : type == 3 ? IMAGE
                    : type == 4 ? VIDEO
                    : type == 5 ? AUDIO
                    : type == 6 ? CONTACT

                    : UNKNOWN;
        }
    }

    /**
     * from() leaves this at 0.
     */
    @Column(name = "id", type = ColumnType.LONG, primaryKey = true)
    public long id;

    @Column(name = "message_id", type = ColumnType.STRING)
    @Index
    public String messageId;

    @Column(name = "body", type = ColumnType.STRING)
    public String body;

    /**
     * Holds CellType.getValue(); CellType.fromInt() turns it back into the enum.
     */
    @Column(name = "cell_type", type = ColumnType.INTEGER)
    public int cellType;

    @Column(name = "sender_id", type = ColumnType.INTEGER)
    public int senderId;

    @Column(name = "recipient_id", type = ColumnType.INTEGER)
    public int recipientId;

    @Column(name = "date_sent", type = ColumnType.DATE)
    public Date dateSent;

    @Column(name = "is_deleted", type = ColumnType.BOOLEAN)
    public boolean isDeleted;

    @Column(name = "is_read", type = ColumnType.BOOLEAN)
    public boolean isRead;

    /**
     * References chats.id. from() does not set it, so it stays 0 unless the caller assigns it.
     */
    @Column(name = "chat_id", type = ColumnType.LONG)
    @ForeignKey(tableName = "chats", columnName = "id")
    public long chatId;

    @Column(name = "attachment_type", type = ColumnType.STRING)
    public String attachmentType;

    @Column(name = "attachment_url", type = ColumnType.STRING)
    public String attachmentUrl;

    @Column(name = "preview_url", type = ColumnType.STRING)
    public String previewUrl;

    /**
     * Parsed from the attachment's string id with Integer.valueOf, so a non-numeric id makes
     * from() throw NumberFormatException.
     */
    @Column(name = "attachment_id", type = ColumnType.INTEGER)
    public int attachmentId;

    /**
     * from() never sets this; it is only carried through the parcel.
     */
    @Column(name = "preview_id", type = ColumnType.INTEGER)
    public int previewId;

    @Column(name = "attachment_size", type = ColumnType.INTEGER)
    public int attachmentSize;

    /**
     * Its meaning depends on cellType: the smile value for SMILE, an optional description for
     * IMAGE, AUDIO and VIDEO, or ShareContact JSON for CONTACT. TEXT and UNKNOWN leave it null.
     */
    @Column(name = "custom_params", type = ColumnType.STRING)
    public String customParams;

    public ChatMessage() {
        // nothing to do else
    }

    public ChatMessage(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Copies the common fields, then lets the resolved CellType fill the type-specific ones. Null
     * sender or recipient ids become 0. cellType is written last from the enum, so an unrecognised
     * label is stored as 0.
     */
    public static ChatMessage from(QBChatMessage qbChatMessage) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.messageId = qbChatMessage.getId();
        chatMessage.body = qbChatMessage.getBody();
        chatMessage.senderId = qbChatMessage.getSenderId() != null ? qbChatMessage.getSenderId() : 0;
        chatMessage.recipientId = qbChatMessage.getRecipientId() != null ? qbChatMessage.getRecipientId() : 0;
        // The server time is in seconds and Date takes milliseconds, so 90 becomes 90000. A time
        // of 0 is treated as unset and replaced with the current time.
        chatMessage.dateSent = qbChatMessage.getDateSent() == 0
                ? new Date()
                : new Date(qbChatMessage.getDateSent() * 1000);
        chatMessage.isRead = qbChatMessage.isRead();

        String cellTypeProperty = (String) qbChatMessage.getProperty("CELL_TYPE_KEY");
        CellType cellType = CellType.fromLabel(cellTypeProperty);

        switch (cellType) {
            case UNKNOWN:
                break;
            case TEXT:
                break;
            case SMILE:
                chatMessage.customParams = (String) qbChatMessage.getProperty("CELL_VALUE_KEY");
                break;
            case IMAGE:
            case AUDIO:
                // Getting description property; the string "null" means no description
                //
                chatMessage.customParams = (String) qbChatMessage.getProperty("CELL_DESC_KEY");
                if ("null".equals(chatMessage.customParams)) {
                    chatMessage.customParams = null;
                }

                // Getting attachment data
                //
                Collection<QBAttachment> mediaAttachments = qbChatMessage.getAttachments();
                // Uses only a single attachment; with none or several, the attachment fields keep
                // their defaults.
                if (mediaAttachments != null && mediaAttachments.size() == 1) {
                    QBAttachment attachment = mediaAttachments.iterator().next();
                    chatMessage.attachmentType = attachment.getType();
                    chatMessage.attachmentUrl = attachment.getUrl();
                    chatMessage.attachmentId = Integer.valueOf(attachment.getId());
                }

                // Getting audio message's size property value
                //
                if (cellType == CellType.AUDIO) {
                    // Only audio reads CELL_VALUE_KEY as a size; for an image, attachmentSize
                    // stays 0.
                    String audioSizeProperty = (String) qbChatMessage.getProperty("CELL_VALUE_KEY");
                    if (!TextUtils.isEmpty(audioSizeProperty)) {
                        // Integer.parseInt throws NumberFormatException on a non-numeric size,
                        // which ends from() with that exception.
                        chatMessage.attachmentSize = Integer.parseInt(audioSizeProperty);
                    }
                }
                break;
            case VIDEO:
                // Getting description property; the string "null" means no description
                //
                chatMessage.customParams = (String) qbChatMessage.getProperty("CELL_DESC_KEY");
                if ("null".equals(chatMessage.customParams)) {
                    chatMessage.customParams = null;
                }

                // Getting attachment & it's preview data
                //
                Collection<QBAttachment> videoAttachments = qbChatMessage.getAttachments();
                // A video needs exactly two attachments: the "image/jpeg" one is the preview and
                // the other is the video itself. With any other count, none of these fields are
                // set. If both were JPEG, previewUrl would keep the later one and the video fields
                // would stay empty.
                if (videoAttachments != null && videoAttachments.size() == 2) {
                    for (QBAttachment attachment : videoAttachments) {
                        if ("image/jpeg".equals(attachment.getType())) {
                            chatMessage.previewUrl = attachment.getUrl();
                        } else {
                            chatMessage.attachmentType = attachment.getType();
                            chatMessage.attachmentUrl = attachment.getUrl();
                            chatMessage.attachmentId = Integer.valueOf(attachment.getId());
                        }
                    }
                }

                // Getting video message's size property value
                //
                String videoSizeProperty = (String) qbChatMessage.getProperty("CELL_VALUE_KEY");
                // Unlike the attachment block above, the size is read even when there were not two
                // attachments.
                if (!TextUtils.isEmpty(videoSizeProperty)) {
                    chatMessage.attachmentSize = Integer.parseInt(videoSizeProperty);
                }
                break;
            case CONTACT:
                // Gathers the four contact properties into a ShareContact and stores it as JSON,
                // which getShareContact() turns back into an object.
                ShareContact shareContact = new ShareContact();
                shareContact.userName = (String) qbChatMessage.getProperty("CELL_USERNAME_KEY");
                shareContact.phoneNumber = (String) qbChatMessage.getProperty("CELL_PHONE_NUMBER_KEY");
                shareContact.phoneLabel = (String) qbChatMessage.getProperty("CELL_PHONE_LABEL_KEY");
                shareContact.avatarId = (String) qbChatMessage.getProperty("CELL_AVATAR_ID_KEY");

                chatMessage.customParams = gson.toJson(shareContact);
                break;
        }

        chatMessage.cellType = cellType.getValue();

        return chatMessage;
    }

    public ShareContact getShareContact() {
        // Returns null for non-contact messages and for an empty customParams, so callers must
        // handle null.
        return cellType == CellType.CONTACT.getValue() && !TextUtils.isEmpty(customParams)
                ? gson.fromJson(customParams, ShareContact.class) : null;
    }

    public void setShareContact(ShareContact shareContact) {
        // Ignored unless the message is already a contact, so cellType must be set first.
        if(cellType == CellType.CONTACT.getValue()) {
            customParams = gson.toJson(shareContact);
        }
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ChatMessage) {
            ChatMessage chatMessage = (ChatMessage) obj;
        }

        return false;
    }

    // sorting chat messages by date (ascending order)
    //
    @Override
    public int compareTo(@NonNull ChatMessage another) {
        // The millisecond difference is reduced to -1, 0 or 1. For example, 1000 minus 4000 gives
        // -3000, so the result is -1 and the earlier message sorts first. Both dateSent values
        // must be non-null, or getTime throws.
        long result = this.dateSent.getTime() - another.dateSent.getTime();
        return result == 0
                ? 0
                : result < 0
                ?-1
                : 1;
    }

    /**
     * Must read in exactly the order writeToParcel writes. Any shift makes every later field read
     * the wrong data.
     */
    private void readFromParcel(Parcel in) {
        id = in.readLong();
        chatId = in.readLong();
        senderId = in.readInt();
        recipientId = in.readInt();
        cellType = in.readInt();
        messageId = in.readString();
        body = in.readString();
        // Each ParcelableUtils reader must sit at the same position as its matching writer in
        // writeToParcel.
        customParams = ParcelableUtils.readNullableString(in);
        attachmentType = ParcelableUtils.readNullableString(in);
        attachmentUrl = ParcelableUtils.readNullableString(in);
        attachmentId = in.readInt();
        // The Date goes through Java serialization, so readSerializable returns an Object and
        // needs the cast.
        dateSent = (Date) in.readSerializable();
        isDeleted = ParcelableUtils.readBoolean(in);
        isRead = ParcelableUtils.readBoolean(in);
        previewUrl = ParcelableUtils.readNullableString(in);
        previewId = in.readInt();
        attachmentSize = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The field order here defines the parcel layout that readFromParcel replays, so a new
        // field must go at the same position in both methods.
        dest.writeLong(id);
        dest.writeLong(chatId);
        dest.writeInt(senderId);
        dest.writeInt(recipientId);
        dest.writeInt(cellType);
        dest.writeString(messageId);
        dest.writeString(body);
        ParcelableUtils.writeNullableString(dest, customParams);
        ParcelableUtils.writeNullableString(dest, attachmentType);
        ParcelableUtils.writeNullableString(dest, attachmentUrl);
        dest.writeInt(attachmentId);
        dest.writeSerializable(dateSent);
        ParcelableUtils.writeBoolean(dest, isDeleted);
        ParcelableUtils.writeBoolean(dest, isRead);
        ParcelableUtils.writeNullableString(dest, previewUrl);
        dest.writeInt(previewId);
        dest.writeInt(attachmentSize);
    }
}
