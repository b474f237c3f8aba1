/*
 * Turns a stored ErrorLog into a Gson-serialized upload record. It copies the log's fields and
 * adds fixed platform data: the OS name, the OS version and the device model read from
 * android.os.Build at construction time.
 */
package com.welvator.common.model.api;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.db.log.ErrorLog;

import java.util.Locale;

public class LogItem {

    public LogItem(ErrorLog log) {
        this.date = log.date;
        // The OS is the constant text "android". The version and device are read from Build for
        // the running device, not taken from the stored log.
        this.os = "android";
        this.osVersion = getAndroidVersion();
        this.device = getDeviceModel();
        this.appVersion = log.appVersion;
        this.userId = log.userId;
        this.type = log.type;
        this.severity = log.severity;
        this.message = log.message;
        this.requestId = log.requestId;
    }

    @SerializedName("date")
    public String date;

    @SerializedName("os")
    public String os;

    @SerializedName("os_version")
    public String osVersion;

    @SerializedName("device")
    public String device;

    @SerializedName("app_version")
    public String appVersion;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("log_type")
    public String type;

    @SerializedName("severity")
    public String severity;

    @SerializedName("message")
    public String message;

    @SerializedName("request_id")
    public String requestId;

    private static String getDeviceModel() {
        // Joins the manufacturer and the model with one space. Locale.US keeps the formatting
        // independent of the device language.
        return String.format(Locale.US, "%s %s", Build.MANUFACTURER, Build.MODEL);
    }

    private static String getAndroidVersion() {
        // Gives the release string followed by the SDK level in parentheses. Locale.US keeps the
        // %d digits ASCII under any device locale.
        return String.format(Locale.US, "Android %s (API %d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }
}
