/*
 * Chat holds one conversation that maps to a database table through Column annotations, travels
 * between Android components as a Parcelable, and can be built from a QuickBlox dialog.
 * writeToParcel and readFromParcel must keep exactly the same field order, and both write or read
 * the group-only tail only when chatType equals the group code. Participants are not a column and
 * cross the parcel only as user ids. On read they are rebuilt with chatId set to this chat's id.
 */
package org.telegram.Animations.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.telegram.Animations.cache.dao.annotation.Column;
import org.telegram.Animations.cache.dao.annotation.ColumnType;
import org.telegram.Animations.cache.dao.annotation.Table;
import org.telegram.Animations.cache.db.DBModel;

@Table(name = DBModel.Chats.TABLE)
public class Chat implements Parcelable{

    @Column(name = DBModel.Chats.ID, type = ColumnType.LONG, primaryKey = true)
    public long id;
    @Column(name = DBModel.Chats.USER_ID, type = ColumnType.INTEGER, notNull = true)
    public int qbloxUserId;
    @Column(name = DBModel.Chats.DIALOG_ID, type = ColumnType.STRING, notNull = true, unique = true)
    public String dialogId;
    @Column(name = DBModel.Chats.CHAT_NAME, type = ColumnType.STRING)
    public String chatName;
    @Column(name = DBModel.Chats.LAST_MESSAGE_DATE, type = ColumnType.DATE, notNull = true)
    public Date lastMessageDate;
    @Column(name = DBModel.Chats.LAST_MESSAGE, type = ColumnType.STRING)
    public String lastMessage;
    @Column(name = DBModel.Chats.UNREAD_MESSAGE_COUNT, type = ColumnType.INTEGER, notNull = true)
    public int unreadMessageCount;
    @Column(name = DBModel.Chats.CHAT_TYPE, type = ColumnType.INTEGER, notNull = true)
    public int chatType;
    @Column(name = DBModel.Chats.ROOM_JID, type = ColumnType.STRING)
    public String roomJid;
    @Column(name = DBModel.Chats.CHAT_PHOTO, type = ColumnType.STRING)
    public String chatPhoto;
    /**
     * Has no Column annotation, so it is not one of the table's columns; it is filled only by
     * fromQBDialog or readFromParcel.
     */
    public List<ChatParticipant> participants;

    public static final Parcelable.Creator<Chat> CREATOR = new Parcelable.Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel in) {
            return new Chat(in);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

    public Chat() {

    }

    public Chat(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // lastMessageDate must be non-null here or getTime throws; fromQBDialog always sets it.
        dest.writeLong(lastMessageDate.getTime());
        dest.writeLong(id);
        dest.writeInt(qbloxUserId);
        dest.writeInt(unreadMessageCount);
        dest.writeInt(chatType);
        dest.writeString(dialogId);
        dest.writeString(lastMessage);
        // readFromParcel tests the same condition after reading chatType, so the group fields stay
        // in step on both sides.
        if (chatType == QBDialogType.GROUP.getCode()) {
            dest.writeString(chatName);
            dest.writeString(roomJid);
            // The flag byte tells the reader whether a string follows; an empty photo is written
            // as flag 0 and reads back as null.
            if (!TextUtils.isEmpty(chatPhoto)) {
                dest.writeByte((byte) 1);
                dest.writeString(chatPhoto);
            } else {
                dest.writeByte((byte) 0);
            }
            // The count goes first so the reader can size its array; a null or empty list writes 0
            // and no array.
            if (participants != null && !participants.isEmpty()) {
                dest.writeInt(participants.size());
                int[] array = new int[participants.size()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = participants.get(i).qbloxUserId;
                }
                dest.writeIntArray(array);
            } else {
                dest.writeInt(0);
            }
        }
    }

    /**
     * Must read the fields in the same order and under the same conditions as writeToParcel writes
     * them.
     */
    private void readFromParcel(Parcel in) {
        lastMessageDate = new Date(in.readLong());
        id = in.readLong();
        qbloxUserId = in.readInt();
        unreadMessageCount = in.readInt();
        chatType = in.readInt();
        dialogId = in.readString();
        lastMessage = in.readString();
        if (chatType == QBDialogType.GROUP.getCode()) {
            chatName = in.readString();
            roomJid = in.readString();
            byte isSetChatPhoto = in.readByte();
            if (isSetChatPhoto != 0) {
                chatPhoto = in.readString();
            }
            // A count of 0 leaves participants null, not an empty list.
            int size = in.readInt();
            if (size != 0) {
                int[] array = new int[size];
                in.readIntArray(array);
                participants = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    ChatParticipant participant = new ChatParticipant();
                    // id has already been read above, so each rebuilt participant points back to
                    // this chat.
                    participant.chatId = id;
                    participant.qbloxUserId = array[i];
                    participants.add(participant);
                }
            }
        }
    }

    /**
     * id is not set here and stays 0; private chats get no participants list.
     */
    public static Chat fromQBDialog(QBDialog qbDialog, QBUser currentUser) {
        Chat chat = new Chat();
        Integer currentUserId = currentUser.getId();
        chat.dialogId = qbDialog.getDialogId();
        chat.lastMessage = qbDialog.getLastMessage();
        chat.chatType = qbDialog.getType().getCode();
        // Takes the first occupant who is not the current user; with occupants 5 and 9 and current
        // user 5, qbloxUserId becomes 9, and it stays 0 if none differ.
        if (qbDialog.getType() == QBDialogType.PRIVATE) {
            for (Integer occupantId : qbDialog.getOccupants()) {
                if (!occupantId.equals(currentUserId)) {
                    chat.qbloxUserId = occupantId;
                    break;
                }
            }
        } else if (qbDialog.getType() == QBDialogType.GROUP) {
            // A group has no single partner, so -1 is used; every other occupant becomes a
            // participant without a chatId.
            chat.qbloxUserId = -1;
            chat.participants = new ArrayList<>();
            chat.roomJid = qbDialog.getRoomJid();
            chat.chatName = qbDialog.getName();
            chat.chatPhoto = qbDialog.getPhoto();
            for (Integer occupantId : qbDialog.getOccupants()) {
                if (!occupantId.equals(currentUserId)) {
                    ChatParticipant participant = new ChatParticipant();
                    participant.qbloxUserId = occupantId;
                    chat.participants.add(participant);
                }
            }
        }
        // A missing unread count becomes 0, which fits the not-null column.
        chat.unreadMessageCount = qbDialog.getUnreadMessageCount() != null ? qbDialog.getUnreadMessageCount() : 0;
        // The dialog gives seconds and Date expects milliseconds, so 1000 seconds becomes 1000000
        // ms.
        chat.lastMessageDate = new Date(qbDialog.getLastMessageDateSent() * 1000L);
        return chat;
    }

}
