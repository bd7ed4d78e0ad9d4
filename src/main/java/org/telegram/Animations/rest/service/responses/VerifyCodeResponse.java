/*
 * Gson fills this from a code-verification reply: the user's profile fields plus a nested Session
 * read from the session key. The privace-named fields receive the privacy_* integers.
 */
package org.telegram.Animations.rest.service.responses;

import com.google.gson.annotations.SerializedName;

import org.telegram.Animations.rest.model.Session;

@SuppressWarnings("unused")
public class VerifyCodeResponse{
    @SerializedName("phone_number")
    public String phoneNumber;
    @SerializedName("id")
    public int id;
    @SerializedName("username")
    public String userName;
    @SerializedName("status")
    public String status;
    @SerializedName("avatar_id")
    public String avatarId;
    @SerializedName("quickblox_id")
    public int quickBloxId;
    @SerializedName("locale")
    public String locale;
    @SerializedName("translate_locale")
    public String translationLocale;
    /**
     * Stays null when the reply carries no session object.
     */
    @SerializedName("session")
    public Session session;
    @SerializedName("privacy_status")
    public int privaceStatus;
    @SerializedName("privacy_last_seen")
    public int privaceLastSeen;
    @SerializedName("privacy_avatar")
    public int privaceAvatar;
}
