/*
 * Describes one animation in a pack, as a single type that serves three roles. Gson fills it from
 * JSON through @SerializedName, the cache layer maps it to the animation table through @Column,
 * and Android passes it between components as a Parcelable. The Parcel constructor and
 * writeToParcel must keep the same field order, because fields are read back purely by position.
 */
package org.telegram.Animations.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.telegram.Animations.cache.dao.annotation.Column;
import org.telegram.Animations.cache.dao.annotation.ColumnType;
import org.telegram.Animations.cache.dao.annotation.ForeignKey;
import org.telegram.Animations.cache.dao.annotation.Table;
import org.telegram.Animations.cache.db.DBModel;

@Table(name = DBModel.Animation.TABLE)
public class Animation implements Parcelable {

    @Column(name = DBModel.Animation.PARENT_ID, type = ColumnType.INTEGER)
    @ForeignKey(tableName = DBModel.AnimationPack.TABLE, columnName = DBModel.AnimationPack.ID)
    public int parentId;

    @SerializedName(DBModel.Animation.ID)
    @Column(name = DBModel.Animation.ID, type = ColumnType.INTEGER, primaryKey = true)
    public int id;

    @SerializedName(DBModel.Animation.WIDTH)
    @Column(name = DBModel.Animation.WIDTH, type = ColumnType.INTEGER)
    public int width;

    @SerializedName(DBModel.Animation.HEIGHT)
    @Column(name = DBModel.Animation.HEIGHT, type = ColumnType.INTEGER)
    public int height;

    @SerializedName(DBModel.Animation.NAME)
    @Column(name = DBModel.Animation.NAME, type = ColumnType.STRING)
    public String name;

    @SerializedName(DBModel.Animation.PREVIEW_ID)
    @Column(name = DBModel.Animation.PREVIEW_ID, type = ColumnType.STRING)
    public String previewId;

    @SerializedName(DBModel.Animation.ARCHIVE_ID)
    @Column(name = DBModel.Animation.ARCHIVE_ID, type = ColumnType.STRING)
    public String archiveId;

    /**
     * Parcelable requires this public static CREATOR so that Android can rebuild single instances
     * and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Animation> CREATOR = new Parcelable.Creator<Animation>() {
        @Override
        public Animation createFromParcel(Parcel in) {
            return new Animation(in);
        }

        @Override
        public Animation[] newArray(int size) {
            return new Animation[size];
        }
    };

    public Animation() {
    }

    /**
     * Reads parentId, id, width and height, then the three strings, mirroring writeToParcel step
     * for step.
     */
    protected Animation(Parcel in) {
        this.parentId = in.readInt();
        this.id = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.name = in.readString();
        this.previewId = in.readString();
        this.archiveId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.parentId);
        dest.writeInt(this.id);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.name);
        dest.writeString(this.previewId);
        dest.writeString(this.archiveId);
    }

    public String getName() {
        return this.name;
    }

    public String getPreviewId() {
        return previewId;
    }

    /**
     * Returns the parent pack id boxed as an Integer, so the result is never null, and an unset
     * field gives 0.
     */
    public Integer getPack() {
        return this.parentId;
    }

    public Integer getId() {
        return this.id;
    }

}
