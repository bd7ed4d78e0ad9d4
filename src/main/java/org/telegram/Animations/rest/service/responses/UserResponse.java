/*
 * Holds a user's profile as Gson reads it from JSON. Some key names differ from the field names,
 * so id fills userId and quickblox_id fills quickbloxId. An absent key leaves an int field at 0
 * and a string field null.
 */
package org.telegram.Animations.rest.service.responses;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings("unused")
public class UserResponse {
    @SerializedName("id")
    public int userId;
    @SerializedName("username")
    public String userName;
    @SerializedName("avatar_id")
    public String avatarId;
    @SerializedName("phone_number")
    public String phoneNumber;
    /**
     * Parsed into a Date with the date format set on the Gson instance.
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
    public int quickbloxId;
    @SerializedName("status")
    public String status;
}
