/*
 * Gathers the cache's table and column names as compile-time string constants, one nested
 * interface per table, so model classes can use them inside @Table, @Column, @ForeignKey and
 * @SerializedName annotations. Where one constant serves as both a column name and a JSON key, the
 * database layout is tied to the field names expected in parsed JSON, so renaming such a constant
 * changes both at once.
 */
package org.telegram.Animations.cache.db;

public class DBModel {

    public interface Chats {
        String TABLE = "chats";
        String ID = "id";
        String USER_ID = "user_id";
        String DIALOG_ID = "dialog_id";
        String CHAT_NAME = "chat_name";
        String LAST_MESSAGE_DATE = "last_message_date";
        String LAST_MESSAGE = "last_message";
        String UNREAD_MESSAGE_COUNT = "unread_message_count";
        String CHAT_TYPE = "chat_type";
        String ROOM_JID = "room_jid";
        String CHAT_PHOTO = "chat_photo";
    }

    public interface User {
        String TABLE = "users";
        String ID = "id";
        String USER_ID = "user_id";
        String IS_EXIST = "is_exist";
        String IS_FAVOURITE = "is_favourite";
        String IS_IN_CONTACT_LIST = "is_in_contacts";
        String STATUS = "status";
        String USER_NAME = "user_name";
        String PHONE_NUMBER = "phone_number";
        String PHONE_LABEL = "phone_label";
        String LOCALE = "locale";
        String TRANSLATE_LOCALE = "translate_locale";
        String PRIVACY_STATUS = "privacy_status";
        String PRIVACY_LAST_SEEN = "privacy_last_seen";
        String PRIVACY_AVATAR = "privacy_avatar";
        String AVATAR_ID = "avatar_id";
        String QUICKBLOX_ID = "quickblox_id";
        String IS_MUTUAL = "is_mutual";
        String LAST_REQUEST_AT = "last_request_at";
    }

    public interface ChatMessages {
        String TABLE = "chat_messages";
        String ID = "id";
        String MESSAGE_ID = "message_id";
        String DATE_SENT = "date_sent";
        String CHAT_ID = "chat_id";
        String SENDER_ID = "sender_id";
        String RECIPIENT_ID = "recipient_id";
        String CELL_TYPE = "cell_type";
        String IS_DELETED = "is_deleted";
        String ATTACHMENT_TYPE = "attachment_type";
        String ATTACHMENT_URL = "attachment_url";
        String ATTACHMENT_ID = "attachment_id";
        String ATTACHMENT_SIZE = "attachment_size";
        String IS_READ = "is_read";
        String BODY = "body";
        String CUSTOM_PARAMS = "custom_params";
        String PREVIEW_ID = "preview_id";
        String PREVIEW_URL = "preview_url";
    }

    /**
     * Has no ID constant, so its rows carry only the CHAT_ID and USER_ID pair.
     */
    public interface ChatParticipant {
        String TABLE = "chat_participant";
        String CHAT_ID = "chat_id";
        String USER_ID = "user_id";
    }

    /**
     * MESSAGE_ID is the column that Attachment annotates as a foreign key to ChatMessages.ID.
     */
    public interface Attachments {
        String TABLE = "attachments";
        String ID = "id";
        String MESSAGE_ID = "message_id";
        String CHAT_ID = "chat_id";
        String SENDER_ID = "sender_id";
    }

    /**
     * Most of these constants double as JSON keys in AnimationPack. PRICE and IS_PURCHASED get
     * separate JSON names there, and IS_DOWNLOADED is only a local column.
     */
    public interface AnimationPack {
        String TABLE = "animation_pack";
        String ID = "id";
        String NAME = "name";
        String VERSION = "version";
        String PRICE = "price";
        String IS_PURCHASED = "is_purchased";
        String DESCRIPTION = "description";
        String PRODUCT_ID = "product_id";
        String ICON_ID = "icon_id";
        String ICON_ACTIVE_ID = "icon_active_id";
        String PREVIEW_ID = "preview_id";
        String IS_DOWNLOADED="is_downloaded";
    }

    /**
     * PARENT_ID is the column that Animation annotates as a foreign key to AnimationPack.ID. The
     * other names also serve as JSON keys for Animation.
     */
    public interface Animation {
        String TABLE = "animation";
        String ID = "id";
        String NAME = "name";
        String WIDTH = "width";
        String HEIGHT = "height";
        String PREVIEW_ID = "preview_id";
        String ARCHIVE_ID = "archive_id";
        String PARENT_ID = "parent_id";

    }

}
