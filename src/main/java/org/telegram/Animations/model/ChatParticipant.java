/*
 * Links a QuickBlox user id to a chat as a row of chat_participant. Its chat_id references
 * chats.id, and its user_id column is declared not null.
 */
package org.telegram.Animations.model;

import org.telegram.Animations.cache.dao.annotation.Column;
import org.telegram.Animations.cache.dao.annotation.ColumnType;
import org.telegram.Animations.cache.dao.annotation.ForeignKey;
import org.telegram.Animations.cache.dao.annotation.Table;

@Table(name = "chat_participant")
public class ChatParticipant {

    @Column(name = "user_id", type = ColumnType.INTEGER, notNull = true)
    public int qbloxUserId;

    @Column(name = "chat_id", type = ColumnType.LONG)
    @ForeignKey(tableName = "chats", columnName = "id")
    public long chatId;
}
