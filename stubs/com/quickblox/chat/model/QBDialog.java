// Stand-in for QuickBlox's SDK (not served): a chat dialog as the chat cache reads it.
package com.quickblox.chat.model;

import java.util.ArrayList;
import java.util.List;

public class QBDialog {

    private String dialogId;
    private String lastMessage;
    private long lastMessageDateSent;
    private Integer unreadMessageCount;
    private QBDialogType type;
    private List<Integer> occupants = new ArrayList<>();
    private String roomJid;
    private String name;
    private String photo;

    public QBDialog(String dialogId, QBDialogType type) {
        this.dialogId = dialogId;
        this.type = type;
    }

    public String getDialogId() {
        return dialogId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getLastMessageDateSent() {
        return lastMessageDateSent;
    }

    public void setLastMessageDateSent(long lastMessageDateSent) {
        this.lastMessageDateSent = lastMessageDateSent;
    }

    /**
     * Nothing in this stub sets unreadMessageCount, roomJid or photo, so their getters always
     * return null, unlike the SDK's dialog, which carries the server's values.
     */
    public Integer getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public QBDialogType getType() {
        return type;
    }

    public List<Integer> getOccupants() {
        return occupants;
    }

    public String getRoomJid() {
        return roomJid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }
}
