/*
 * Holds a code string with optional creation and expiry times, and lays it out against a '#'
 * pattern. normalize strips hyphens from typed input. The code is also turned into a URI and read
 * back from one, using the app's web URI plus a per-type path prefix from CodeType. fromUri
 * accepts only URIs whose scheme and host match that web URI. Instances move between components as
 * a Parcelable, written and read in the order code, creationTime, expireTime.
 */
package com.welvator.common.model.api;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.AppComponent;
import com.welvator.common.model.CodeType;

import org.joda.time.DateTime;

public class Code implements Parcelable {
    public String code;
    @SerializedName("creation_time") public DateTime creationTime;
    @SerializedName("expire_time") public DateTime expireTime;

    public Code() {
    }

    public Code(String code) {
        this.code = code;
    }

    /**
     * Each '#' takes the next code character, and any other pattern character is copied. The loop
     * stops once the code runs out, dropping later literals, and any leftover code is appended.
     * With pattern "###-###", code 12345678 gives 123-45678 and code 1234 gives 123-4.
     */
    public String format(String pattern) {
        if (code == null) {
            return "";
        }
        if (pattern == null) {
            return code;
        }
        StringBuilder builder = new StringBuilder();
        int codeIndex = 0;
        for (int patternIndex = 0; patternIndex < pattern.length() && codeIndex < code.length(); ++patternIndex) {
            if (pattern.charAt(patternIndex) == '#') {
                if (codeIndex < code.length()) {
                    builder.append(code.charAt(codeIndex));
                }
                ++codeIndex;
            } else {
                builder.append(pattern.charAt(patternIndex));
            }
        }
        if (codeIndex < code.length()) {
            builder.append(code.substring(codeIndex));
        }
        return builder.toString();
    }

    /**
     * Null gives an empty string. Otherwise the value is trimmed and every hyphen is removed, so "
     * 123-456 " becomes 123456.
     */
    public static String normalize(String code) {
        return code != null ? code.trim().replaceAll("-", "") : "";
    }

    public Uri getUri(CodeType type) {
        // encodedPath replaces any path the web URI had, and the code is appended as-is, without
        // further encoding.
        return AppComponent.getInstance().getWebUri().buildUpon().encodedPath(type.path).appendEncodedPath(code).build();
    }

    public static Code fromUri(Uri uri, CodeType type) {
        if (uri == null) {
            return null;
        }
        Uri baseUri = AppComponent.getInstance().getWebUri();
        if (!baseUri.getScheme().equals(uri.getScheme()) || !baseUri.getHost().equals(uri.getHost())) {
            return null;
        }

        // With a prefix of /x, the path /x/123/ becomes 123: the prefix and its slash are cut,
        // then one extra leading slash and one trailing slash. An empty remainder gives null.
        String path = uri.getPath();
        if (!path.startsWith(type.path + "/")) {
            return null;
        }
        path = path.substring(type.path.length() + 1);

        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return TextUtils.isEmpty(path) ? null : new Code(path);
    }

    public boolean isExpired() {
        // A null expireTime never expires, and a time exactly equal to now is not yet expired.
        return expireTime != null && DateTime.now().compareTo(expireTime) > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeSerializable(this.creationTime);
        dest.writeSerializable(this.expireTime);
    }

    protected Code(Parcel in) {
        this.code = in.readString();
        this.creationTime = (DateTime) in.readSerializable();
        this.expireTime = (DateTime) in.readSerializable();
    }

    public static final Parcelable.Creator<Code> CREATOR = new Parcelable.Creator<Code>() {
        @Override
        public Code createFromParcel(Parcel source) {
            return new Code(source);
        }

        @Override
        public Code[] newArray(int size) {
            return new Code[size];
        }
    };
}
