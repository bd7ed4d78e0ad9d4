// Stand-in for QuickBlox's SDK (not served): a chat message with its custom properties and attachments.
package com.quickblox.chat.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class QBChatMessage {

    private String id;
    private String body;
    private Integer senderId;
    private Integer recipientId;
    private long dateSent;
    private boolean read;
    private Map<String, Object> properties = new HashMap<>();
    private Collection<QBAttachment> attachments = new ArrayList<>();

    public QBChatMessage(String id, String body, Integer senderId, long dateSent, boolean read) {
        this.id = id;
        this.body = body;
        this.senderId = senderId;
        this.dateSent = dateSent;
        this.read = read;
    }

    public String getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public Integer getSenderId() {
        return senderId;
    }

    /**
     * Nothing in this stub sets recipientId, so this always returns null, whereas the SDK's
     * message has setRecipientId.
     */
    public Integer getRecipientId() {
        return recipientId;
    }

    public long getDateSent() {
        return dateSent;
    }

    public boolean isRead() {
        return read;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Collection<QBAttachment> getAttachments() {
        return attachments;
    }

    public void addAttachment(QBAttachment attachment) {
        attachments.add(attachment);
    }
}
