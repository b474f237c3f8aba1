/*
 * Describes one external integration as a type plus two nested parts, connection details and a
 * data block holding a ping flag. Each part is Parcelable and Copyable. The outer class parcels,
 * compares and deep-copies the parts by delegating to their own methods. The nested classes have
 * package-private constructors, so code outside this package cannot create them with new.
 */
package com.welvator.common.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.Copyable;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.utils.AppUtils;

public class IntegrationData implements Parcelable, Copyable<IntegrationData>{

    public IntegrationType type;

    @SerializedName("connection_data")
    public ConnectionData connectionData;

    public Data data;

    public IntegrationData() {

    }

    private IntegrationData(Parcel in) {
        // The enum is read as a Serializable and the nested objects with their own class loaders,
        // in the same order writeToParcel writes them.
        this.type = (IntegrationType) in.readSerializable();
        this.connectionData = in.readParcelable(ConnectionData.class.getClassLoader());
        this.data = in.readParcelable(Data.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.type);
        dest.writeParcelable(this.connectionData, flags);
        dest.writeParcelable(this.data, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // The local name shadows the data field, so this.data is needed to reach this object's own
        // block.
        IntegrationData data = (IntegrationData) o;

        return type == data.type &&
                AppUtils.equalsNullSafe(connectionData, data.connectionData) &&
                AppUtils.equalsNullSafe(this.data, data.data);

    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (connectionData != null ? connectionData.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    public static final Creator<IntegrationData> CREATOR = new Creator<IntegrationData>() {
        @Override
        public IntegrationData createFromParcel(Parcel in) {
            return new IntegrationData(in);
        }

        @Override
        public IntegrationData[] newArray(int size) {
            return new IntegrationData[size];
        }
    };

    @Override
    public IntegrationData deepClone() {
        IntegrationData integrationData = new IntegrationData();
        integrationData.type = type;
        // The nested parts are copied through DeepCopies, so changing the clone's host, port or
        // ping leaves this object untouched.
        integrationData.connectionData = DeepCopies.copyOf(connectionData);
        integrationData.data = DeepCopies.copyOf(data);
        return integrationData;
    }

    /**
     * Host and port of the integration endpoint, both kept as strings, so the port is not checked
     * or parsed here.
     */
    public static class ConnectionData implements Parcelable, Copyable<ConnectionData>{

        public String host;

        public String port;

        ConnectionData() {

        }

        ConnectionData(Parcel in) {
            this.host = in.readString();
            this.port = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.host);
            dest.writeString(this.port);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ConnectionData that = (ConnectionData) o;

            // The two fields are compared null-safely, so two instances with all fields null are
            // equal.
            return AppUtils.equalsNullSafe(host, that.host) && AppUtils.equalsNullSafe(port, that.port);

        }

        @Override
        public int hashCode() {
            int result = host != null ? host.hashCode() : 0;
            result = 31 * result + (port != null ? port.hashCode() : 0);
            return result;
        }

        public static final Parcelable.Creator<ConnectionData> CREATOR = new Parcelable.Creator<ConnectionData>() {
            @Override
            public ConnectionData createFromParcel(Parcel source) {
                return new ConnectionData(source);
            }

            @Override
            public ConnectionData[] newArray(int size) {
                return new ConnectionData[size];
            }
        };

        @Override
        public ConnectionData deepClone() {
            // Both fields are Strings, so copying the references gives an independent clone.
            ConnectionData connectionData = new ConnectionData();
            connectionData.host = host;
            connectionData.port = port;
            return connectionData;
        }
    }

    /**
     * Holds the integration's ping flag.
     */
    public static class Data implements Parcelable, Copyable<Data> {

        public boolean ping;

        Data() {

        }

        protected Data(Parcel in) {
            // Any nonzero byte reads as true. The writer emits 1 or 0.
            this.ping = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.ping ? (byte) 1 : (byte) 0);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Data data = (Data) o;

            return ping == data.ping;

        }

        @Override
        public int hashCode() {
            return (ping ? 1 : 0);
        }

        public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        @Override
        public Data deepClone() {
            Data data = new Data();
            data.ping = ping;
            return data;
        }
    }
}
