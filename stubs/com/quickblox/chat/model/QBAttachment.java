// Stand-in for QuickBlox's SDK (not served): a file attached to a chat message.
package com.quickblox.chat.model;

public class QBAttachment {

    private String type;
    private String url;
    private String id;

    public QBAttachment(String type, String url, String id) {
        this.type = type;
        this.url = url;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }
}
