/*
 * Pairs a contact kind, phone or email, with its identifier string. It supplies the icon and title
 * resources for each kind, display formatting, value equality and a copy. Fields go to and come
 * from a Parcel in the same order, type then identifier, so both sides must change together.
 */
package com.welvator.common.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.R;
import com.welvator.common.copy.Copyable;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.PhoneUtils;

public class Contact implements Parcelable, Copyable<Contact> {
    public Type type;
    public String identifier;

    public Contact() {
    }

    public Contact(Type type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.type);
        dest.writeString(this.identifier);
    }

    protected Contact(Parcel in) {
        this.type = (Type) in.readSerializable();
        this.identifier = in.readString();
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gson maps "phone" and "email" to these constants. Each constant carries its own icon and
     * title resource.
     */
    public enum Type {
        @SerializedName("phone")
        PHONE(R.drawable.ic_contact_phone, R.string.vendor_contacts_phone),
        @SerializedName("email")
        EMAIL(R.drawable.ic_contact_email, R.string.common_email);

        public final int iconResId;
        public final int titleResId;

        Type(int iconResId, int titleResId) {
            this.iconResId = iconResId;
            this.titleResId = titleResId;
        }
    }

    /**
     * A null identifier gives an empty string, and a null type returns the identifier unchanged.
     * Phone numbers go through PhoneUtils, while emails are only trimmed.
     */
    public String getFormattedIdentifier() {
        if (this.identifier == null) {
            return "";
        }
        if (this.type == null) {
            return this.identifier;
        }
        switch (this.type) {
            case PHONE:
                return PhoneUtils.formatPhoneNumber(this.identifier);
            case EMAIL:
                return this.identifier.trim();
            default:
                return this.identifier;
        }
    }

    /**
     * Two contacts are equal when they have the same type constant and null-safe equal
     * identifiers. hashCode folds exactly these two fields, so equal contacts always hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Contact contact = (Contact) o;

        if (type != contact.type) return false;
        //noinspection SimplifiableIfStatement
        if (!AppUtils.equalsNullSafe(identifier, contact.identifier)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
        return result;
    }

    @Override
    public Contact deepClone() {
        Contact c = new Contact();
        c.type = type;
        c.identifier = identifier;
        return c;
    }
}
