// Stand-in for the Telegram messenger's chat message, as the chat hands it to ChatAnimCell.
package org.telegram.messenger;

public class MessageObject {

    public CharSequence messageText;
    public Message messageOwner = new Message();

    public MessageObject(CharSequence messageText, int fromId, boolean out) {
        this.messageText = messageText;
        messageOwner.from_id = fromId;
        messageOwner.out = out;
    }

    public boolean isOut() {
        return messageOwner.out;
    }

    public boolean isOutOwner() {
        return messageOwner.out && messageOwner.from_id > 0;
    }

    public static class Message {
        public int from_id;
        public boolean out;
    }
}
