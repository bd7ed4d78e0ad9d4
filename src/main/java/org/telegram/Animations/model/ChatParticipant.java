package org.telegram.Animations.model;

import org.telegram.Animations.cache.dao.annotation.Column;
import org.telegram.Animations.cache.dao.annotation.ForeignKey;
import org.telegram.Animations.cache.dao.annotation.Table;

@Table(name = "chat_participant")
public class ChatParticipant {

    @Column(name = "user_id", type = 0, notNull = true)
    public int qbloxUserId;

    @Column(name = "chat_id", type = 5)
    @ForeignKey(tableName = "chats", columnName = "id")
    public long chatId;
}
