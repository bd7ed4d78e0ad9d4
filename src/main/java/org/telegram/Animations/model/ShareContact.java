/*
 * Carries a shared contact's name, phone number, label and avatar id, which Gson maps to
 * snake_case JSON keys and which Android passes between components as a Parcelable. The Parcel
 * constructor reads the four strings in the same order writeToParcel writes them, so the two
 * methods must change together.
 */
package org.telegram.Animations.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.telegram.Animations.utils.parcelable.ParcelableUtils;

public class ShareContact implements Parcelable {

    /**
     * Android finds this static field by name to rebuild ShareContact objects from a Parcel.
     */
    public static final Parcelable.Creator<ShareContact> CREATOR =
            new Parcelable.Creator<ShareContact>() {

                @Override
                public ShareContact createFromParcel(Parcel source) {
                    return new ShareContact(source);
                }

                @Override
                public ShareContact[] newArray(int size) {
                    return new ShareContact[size];
                }
            };

    @SerializedName("user_name")
    public String userName;

    @SerializedName("phone_number")
    public String phoneNumber;

    @SerializedName("phone_label")
    public String phoneLabel;

    @SerializedName("avatar_id")
    public String avatarId;

    public ShareContact() {}

    public ShareContact(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Read order must mirror writeToParcel exactly, or every later value shifts into the wrong
     * field.
     */
    private void readFromParcel(Parcel in) {
        userName = ParcelableUtils.readNullableString(in);
        phoneNumber = ParcelableUtils.readNullableString(in);
        phoneLabel = ParcelableUtils.readNullableString(in);
        avatarId = ParcelableUtils.readNullableString(in);
    }

    @Override
    public int describeContents() {
        // Zero marks that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtils.writeNullableString(dest, userName);
        ParcelableUtils.writeNullableString(dest, phoneNumber);
        ParcelableUtils.writeNullableString(dest, phoneLabel);
        ParcelableUtils.writeNullableString(dest, avatarId);
    }
}
