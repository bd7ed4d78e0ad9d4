/*
 * Gson maps a contacts-detection JSON reply onto these public fields. The top-level contacts array
 * becomes a list of Contact, and each contact's nested user object becomes a User. Any key missing
 * from the JSON leaves its field at the Java default: null, false or 0.
 */
package org.telegram.Animations.rest.service.responses;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

@SuppressWarnings("unused")
public class DetectContactsResponse {

    @SerializedName("contacts")
    public List<Contact> contacts;


    /**
     * One entry per contact checked, filled straight from the JSON, so a contact with no user
     * object keeps user as null.
     */
    static public class Contact {
        @SerializedName("user")
        public User user;
        @SerializedName("exists")
        public boolean isExists;
        @SerializedName("phone_numbers")
        public String phoneNumber;
        @SerializedName("mutual")
        public boolean isMutual;
        @SerializedName("phone_label")
        public String phoneLabel;
        @SerializedName("username")
        public String userName;
    }

    static public class User {
        @SerializedName("id")
        public int id;
        @SerializedName("username")
        public String userName;
        @SerializedName("status")
        public String status;
        @SerializedName("avatar_id")
        public String avatarId;
        @SerializedName("phone_number")
        public String phoneNumber;
        /**
         * Gson parses this key into a Date using the date format set on its builder.
         */
        @SerializedName("last_request_at")
        public Date lastRequestAt;
        @SerializedName("locale")
        public String locale;
        @SerializedName("translate_locale")
        public String translateLocale;
        @SerializedName("privacy_status")
        public int privacyStatus;
        @SerializedName("privacy_last_seen")
        public int privacyLastSeen;
        @SerializedName("privacy_avatar")
        public int privacyAvatar;
        @SerializedName("quickblox_id")
        public int quickBloxId;
    };

}
