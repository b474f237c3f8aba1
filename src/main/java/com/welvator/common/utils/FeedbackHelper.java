/*
 * Collects app, user and device details and hands them to the Zendesk SDK before opening its
 * contact screen. sendFeedback first sets fixed and caller-supplied custom fields on the shared
 * ZendeskConfig. For a signed-in user it also sets an identity there. It then builds a plain-text
 * summary and a tag list into a FeedbackConfiguration, which the contact activity reads through
 * three getters.
 */
package com.welvator.common.utils;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.welvator.common.AppComponent;
import com.welvator.common.AppResources;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.User;
import com.zendesk.sdk.feedback.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeedbackHelper {

    public static void sendFeedback(Activity activity, String tag, Map<Long, String> customFields, String userDescription) {
        String name = AppComponent.getInstance().getAppName();
        String appVersionName = AppComponent.getInstance().getVersionName();
        int appVersionCode = AppComponent.getInstance().getVersionCode();
        String appVersion = name + " / v" + appVersionName;
        // The user is looked up by the class tied to the current user type; when none is found,
        // placeholders such as "-" or an empty id are sent instead.
        User currentUser = AppComponent.getInstance().getAuthSession().getUser(AppComponent.getInstance().getUserType().userClass);
        // Only a Customer carries an email, so other kinds of user get none.
        String userEmail = currentUser != null && currentUser instanceof Customer ? ((Customer) currentUser).email : null;
        String osVersion = getOsVersion();
        String deviceModel = getDeviceModel();
        String screenResolution = getScreenResolution(activity);
        String locale = getLocale();

        // Zendesk custom field ids
        List<CustomField> requestFields = new ArrayList<>();
        // Each CustomField pairs a field id with its value. The role value falls back to
        // "unspecified" when the user or its type is missing.
        requestFields.add(new CustomField(29957389L, screenResolution));
        requestFields.add(new CustomField(30098445L, "Android"));
        requestFields.add(new CustomField(30099985L, currentUser != null && currentUser.type != null ? currentUser.type.feedbackRoleValue : "unspecified"));
        requestFields.add(new CustomField(30099765L, osVersion));
        requestFields.add(new CustomField(30099785L, locale));
        requestFields.add(new CustomField(30099325L, String.valueOf(appVersionCode)));
        requestFields.add(new CustomField(29956509L, appVersion));
        requestFields.add(new CustomField(30100665L, currentUser != null ? currentUser.id : ""));
        requestFields.add(new CustomField(30206745L, deviceModel));

        // Caller fields are appended after the fixed ones without de-duplication, so an id already
        // used above appears twice in the list.
        if (customFields != null) {
            for (Long key : customFields.keySet()) {
                requestFields.add(new CustomField(key, customFields.get(key)));
            }
        }

        ZendeskConfig.INSTANCE.setCustomFields(requestFields);

        // Without a user, this code sets no identity at all.
        if (currentUser != null) {
            AnonymousIdentity.Builder builder = new AnonymousIdentity.Builder();
            builder.withNameIdentifier(currentUser.getFullName());
            // The name is always set, but the email only when it is non-empty.
            if (!TextUtils.isEmpty(userEmail)) builder.withEmailIdentifier(userEmail);
            ZendeskConfig.INSTANCE.setIdentity(builder.build());
        }

        String subject = activity.getString(AppResources.StringRes.feedback_subject);
        // The summary repeats the collected data as readable "Label: value" lines. The user's own
        // text is appended after a newline when given.
        String additionalInfo = "App version: " + appVersion + " (" + String.valueOf(appVersionCode) + ")" + "\n" +
                "User role: " + (currentUser != null && currentUser.type != null ? currentUser.type.name() : "-") + "\n" +
                "User ID: " + (currentUser != null ? currentUser.id : "-") + "\n" +
                "User phone: " + (currentUser != null ? currentUser.phoneNumber : "-") + "\n" +
                "OS version: " + "Android " + osVersion + "\n" +
                "Device: " + deviceModel + "\n" +
                "Locale: " + locale + "\n" +
                "Display: " + screenResolution;

        if (userDescription != null) {
            additionalInfo += "\n" + userDescription;
        }

        // Arrays.asList gives a fixed-size list holding the platform tag and the caller's tag, in
        // that order.
        List<String> tags = Arrays.asList("android", tag);

        FeedbackConfiguration configuration = new FeedbackConfiguration(subject, additionalInfo, tags);
        ContactZendeskActivity.startActivity(activity, configuration);
    }

    private static String getOsVersion() {
        // Produces the release name followed by the API level, in the form "RELEASE (APIn)".
        return String.format(Locale.US, "%s (API%d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }

    private static String getDeviceModel() {
        return String.format(Locale.US, "%s %s", Build.MANUFACTURER, Build.MODEL);
    }

    private static String getScreenResolution(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        int width;
        int height;

        // From API 17, getRealMetrics reports the full panel including system bars. Older devices
        // fall back to getSize, which leaves out areas taken by system decorations.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        } else {
            display.getSize(realSize);
            width = realSize.x;
            height = realSize.y;
        }

        // Formatted as width, "x", height, for example 1080x1920.
        return String.valueOf(width) + "x" + String.valueOf(height);
    }

    private static String getLocale() {
        // Locale.toString gives forms such as en_US.
        return Locale.getDefault().toString();
    }

    /**
     * Immutable holder from which the Zendesk contact activity reads the subject, extra info and
     * tags.
     */
    private static class FeedbackConfiguration extends BaseZendeskFeedbackConfiguration {

        private final String requestSubject;
        private final String additionalInfo;
        private final List<String> tags;

        private FeedbackConfiguration(String requestSubject, String additionalInfo, List<String> tags) {
            this.requestSubject = requestSubject;
            this.additionalInfo = additionalInfo;
            this.tags = tags;
        }

        @Override
        public String getAdditionalInfo() {
            return additionalInfo;
        }

        @Override
        public List<String> getTags() {
            return tags;
        }

        @Override
        public String getRequestSubject() {
            return requestSubject;
        }
    }
}
