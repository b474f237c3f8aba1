/*
 * Carries a vendor news post with its vendor, text, photos, counters and times across Parcel
 * boundaries, and compares it field by field. Gson maps the snake_case server keys through
 * @SerializedName. getId serves Identifiable. The parcel constructor must read the fields in
 * exactly the order that writeToParcel writes them, or every later field is misread.
 */
package com.welvator.common.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.Identifiable;
import com.welvator.common.utils.AppUtils;

import java.util.List;

import org.joda.time.DateTime;

/**
 * A vendor's news post as sent by the server. The customer database keeps it in the news table
 * (NewsDaoImpl).
 */
public class Post implements Parcelable, Identifiable {
    public String id;
    public Vendor vendor;
    public String text;
    public List<Photo> photos;
    @SerializedName("is_new")
    public boolean isNew;
    @SerializedName("views_count")
    public int viewsCount;
    @SerializedName("open_count")
    public int openCount;
    @SerializedName("creation_time")
    public DateTime creationTime;
    @SerializedName("edit_time")
    public DateTime editTime;

    public Post() {
    }

    private Post(Parcel in) {
        id = in.readString();
        // The nested Vendor is read with Vendor's class loader so that its Parcelable creator can
        // be found.
        vendor = in.readParcelable(Vendor.class.getClassLoader());
        text = in.readString();
        // Pairs with writeTypedList; a null list written there comes back as null, not as an empty
        // list.
        photos = in.createTypedArrayList(Photo.CREATOR);
        // The boolean travels as a byte, 1 for true and 0 for false.
        isNew = in.readByte() != 0;
        viewsCount = in.readInt();
        openCount = in.readInt();
        // Both DateTime fields go through Java serialization, which writes and reads back a null
        // time as null.
        creationTime = (DateTime) in.readSerializable();
        editTime = (DateTime) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(vendor, flags);
        dest.writeString(text);
        dest.writeTypedList(photos);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeInt(viewsCount);
        dest.writeInt(openCount);
        dest.writeSerializable(creationTime);
        dest.writeSerializable(editTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    @Override
    public String getId() {
        return id;
    }

    public DateTime getCreationTime() {
        return creationTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Post post = (Post) o;
        // Both lists are passed typed as Object, so the call resolves to an equalsNullSafe
        // overload that takes Object parameters.
        return isNew == post.isNew
                && viewsCount == post.viewsCount
                && openCount == post.openCount
                && AppUtils.equalsNullSafe(id, post.id)
                && AppUtils.equalsNullSafe(vendor, post.vendor)
                && AppUtils.equalsNullSafe(text, post.text)
                && AppUtils.equalsNullSafe((Object) photos, (Object) post.photos)
                && AppUtils.equalsNullSafe(creationTime, post.creationTime)
                && AppUtils.equalsNullSafe(editTime, post.editTime);
    }

    @Override
    public int hashCode() {
        // Each step computes result = 31*result + field hash, with a null reference counting as 0
        // and isNew as 1 or 0; a Post with no fields set hashes to 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (vendor != null ? vendor.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (photos != null ? photos.hashCode() : 0);
        result = 31 * result + (isNew ? 1 : 0);
        result = 31 * result + viewsCount;
        result = 31 * result + openCount;
        result = 31 * result + (creationTime != null ? creationTime.hashCode() : 0);
        result = 31 * result + (editTime != null ? editTime.hashCode() : 0);
        return result;
    }
}
