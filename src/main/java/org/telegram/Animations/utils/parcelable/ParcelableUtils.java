/*
 * Converts Parcelables to and from byte arrays through pooled Parcels, and adds paired helpers for
 * booleans and nullable strings. Each read helper must be called in the same order as its write
 * counterpart.
 */
package org.telegram.Animations.utils.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableUtils {

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end of the data, so it is reset before the creator
        // reads.
        parcel.setDataPosition(0);
        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    public static void writeBoolean(Parcel dest, boolean value) {
        dest.writeByte((byte) (value ? 1 : 0));
    }

    public static boolean readBoolean(Parcel in) {
        return in.readByte() != 0;
    }

    public static void writeNullableString(Parcel dest, String value) {
        // A one-byte presence flag precedes the string, so null and an actual string each
        // round-trip correctly.
        writeBoolean(dest, value != null);
        if (value != null) {
            dest.writeString(value);
        }
    }

    public static String readNullableString(Parcel in) {
        return readBoolean(in) ? in.readString() : null;
    }
}
