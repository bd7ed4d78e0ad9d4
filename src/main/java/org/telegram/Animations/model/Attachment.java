/*
 * Maps one message attachment to the attachments table of the cache, and is neither parceled nor
 * given JSON names.
 */
package org.telegram.Animations.model;

import org.telegram.Animations.cache.dao.annotation.Column;
import org.telegram.Animations.cache.dao.annotation.ColumnType;
import org.telegram.Animations.cache.dao.annotation.ForeignKey;
import org.telegram.Animations.cache.dao.annotation.Table;
import org.telegram.Animations.cache.db.DBModel;

@Table(name = DBModel.Attachments.TABLE)
public class Attachment {

    @Column(name = DBModel.Attachments.ID, primaryKey = true, type = ColumnType.LONG)
    public long id;
    @Column(name = DBModel.Attachments.CHAT_ID, type = ColumnType.LONG)
    public long chatId;
    @Column(name = DBModel.Attachments.MESSAGE_ID, type = ColumnType.LONG)
    @ForeignKey(tableName = DBModel.ChatMessages.TABLE, columnName = DBModel.ChatMessages.ID)
    public long messageId;
    @Column(name = DBModel.Attachments.SENDER_ID, type = ColumnType.INTEGER)
    public int senderId;

}
