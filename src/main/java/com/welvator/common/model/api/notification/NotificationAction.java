/*
 * Abstract base for typed notification actions. It holds the id and creation time that all
 * subclasses share and parcels them after the TypedObject part. The nested Gson factory gives
 * TypedObject.AdapterFactory the base class and the JSON keys "action_type" and "data". It maps
 * each NotificationActionType to its subclass through the enum's notificationActionClass field.
 */
package com.welvator.common.model.api.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.Copyable;
import com.welvator.common.copy.Identifiable;
import com.welvator.common.utils.gson.TypedObject;

import org.joda.time.DateTime;

public abstract class NotificationAction extends TypedObject<NotificationActionType>
        implements Parcelable, Copyable<NotificationAction>, Identifiable {

    public String id;

    @SerializedName("creation_time")
    public DateTime creationTime;

    NotificationAction(NotificationActionType type) {
        super(type);
    }

    /**
     * Subclass Parcel constructors call this first, so their own fields follow id and creationTime
     * in the stream.
     */
    NotificationAction(Parcel in) {
        super(in);
        id = in.readString();
        creationTime = (DateTime) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeSerializable(creationTime);
    }

    @Override
    public String getId() {
        return id;
    }

    public static class GsonAdapterFactory extends TypedObject.AdapterFactory<NotificationActionType, NotificationAction> {

        public GsonAdapterFactory() {
            super(NotificationAction.class, "action_type", "data");
        }

        @Override
        protected Class<? extends NotificationAction> getClassByType(NotificationActionType type) {
            return type.notificationActionClass;
        }
    }
}
