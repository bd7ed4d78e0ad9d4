/*
 * Represents a purchasable pack of animations that Gson fills from JSON, that is stored in the
 * animation_pack table through its @Column fields, and that is passed between Android components
 * as a Parcelable. Not every field takes all three forms. availableForDownload and animationList
 * come from JSON and travel in the Parcel but have no column. isDownloaded is a column and a
 * Parcel field that Gson ignores. The nested Animation list travels inside the pack's Parcel,
 * while in the database each Animation row points back here by parent_id.
 */
package org.telegram.Animations.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.telegram.Animations.cache.dao.annotation.Column;
import org.telegram.Animations.cache.dao.annotation.ColumnType;
import org.telegram.Animations.cache.dao.annotation.Table;
import org.telegram.Animations.cache.db.DBModel;
import org.telegram.Animations.utils.parcelable.ParcelableUtils;

@Table(name = DBModel.AnimationPack.TABLE)
public class AnimationPack implements Parcelable {

    @SerializedName(DBModel.AnimationPack.ID)
    @Column(name = DBModel.AnimationPack.ID, type = ColumnType.INTEGER, primaryKey = true)
    public int id;

    @SerializedName(DBModel.AnimationPack.VERSION)
    @Column(name = DBModel.AnimationPack.VERSION, type = ColumnType.INTEGER)
    public int version;

    /**
     * JSON supplies price_in_dollars, but the value is stored in the price column as a FLOAT.
     */
    @SerializedName("price_in_dollars")
    @Column(name = DBModel.AnimationPack.PRICE, type = ColumnType.FLOAT)
    public float priceInDollars;

    @SerializedName("purchased")
    @Column(name = DBModel.AnimationPack.IS_PURCHASED, type = ColumnType.BOOLEAN)
    public boolean isPurchased;

    @SerializedName("available_for_download")
    public boolean availableForDownload;

    /**
     * transient keeps Gson from reading or writing this flag, so it stays false after parsing
     * until local code sets it. It is still stored as an integer column and parceled.
     */
    @Column(name = DBModel.AnimationPack.IS_DOWNLOADED, type = ColumnType.BOOLEAN)
    public transient boolean isDownloaded;

    @SerializedName(DBModel.AnimationPack.NAME)
    @Column(name = DBModel.AnimationPack.NAME, type = ColumnType.STRING)
    public String name;

    @SerializedName(DBModel.AnimationPack.DESCRIPTION)
    @Column(name = DBModel.AnimationPack.DESCRIPTION, type = ColumnType.STRING)
    public String description;

    @SerializedName(DBModel.AnimationPack.PRODUCT_ID)
    @Column(name = DBModel.AnimationPack.PRODUCT_ID, type = ColumnType.STRING)
    public String productId;

    @SerializedName(DBModel.AnimationPack.ICON_ID)
    @Column(name = DBModel.AnimationPack.ICON_ID, type = ColumnType.STRING)
    public String iconId;

    @SerializedName(DBModel.AnimationPack.ICON_ACTIVE_ID)
    @Column(name = DBModel.AnimationPack.ICON_ACTIVE_ID, type = ColumnType.STRING)
    public String iconActiveId;

    @SerializedName(DBModel.AnimationPack.PREVIEW_ID)
    @Column(name = DBModel.AnimationPack.PREVIEW_ID, type = ColumnType.STRING)
    public String previewId;

    @SerializedName("animations")
    public List<Animation> animationList;

    public static final Parcelable.Creator<AnimationPack> CREATOR = new Parcelable.Creator<AnimationPack>() {
        @Override
        public AnimationPack createFromParcel(Parcel in) {
            return new AnimationPack(in);
        }

        @Override
        public AnimationPack[] newArray(int size) {
            return new AnimationPack[size];
        }
    };

    public AnimationPack() {
    }

    /**
     * The order must match writeToParcel exactly: three numbers, three booleans through
     * ParcelableUtils, six strings, then the list.
     */
    protected AnimationPack(Parcel in) {
        this.id = in.readInt();
        this.version = in.readInt();
        this.priceInDollars = in.readFloat();
        this.isPurchased = ParcelableUtils.readBoolean(in);
        this.availableForDownload = ParcelableUtils.readBoolean(in);
        this.isDownloaded = ParcelableUtils.readBoolean(in);
        this.name = in.readString();
        this.description = in.readString();
        this.productId = in.readString();
        this.iconId = in.readString();
        this.iconActiveId = in.readString();
        this.previewId = in.readString();
        // A fresh ArrayList is created because readList adds into the list it is given, using
        // Animation's class loader to rebuild each element.
        this.animationList = new ArrayList<>();
        in.readList(this.animationList, Animation.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.version);
        dest.writeFloat(this.priceInDollars);
        ParcelableUtils.writeBoolean(dest, this.isPurchased);
        ParcelableUtils.writeBoolean(dest, this.availableForDownload);
        ParcelableUtils.writeBoolean(dest, this.isDownloaded);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.productId);
        dest.writeString(this.iconId);
        dest.writeString(this.iconActiveId);
        dest.writeString(this.previewId);
        dest.writeList(this.animationList);
    }

}
