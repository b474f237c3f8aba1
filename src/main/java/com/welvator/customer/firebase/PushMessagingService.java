/*
 * Receives Firebase data messages and turns valid ones into local push notifications for the
 * signed-in customer. onMessageReceived first checks the "is_push_active" preference, which
 * defaults to true. It then builds a Push from four localization fields and a custom field of the
 * data map. A message that yields no Push, or a Push with no type, is reported through an ErrorLog
 * that carries every data entry. A valid Push is handed to NotificationsService only when the
 * session is authorized and its userId matches the logged-in customer's id.
 */
package com.welvator.customer.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welvator.common.AppComponent;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.db.log.ErrorLog;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.LogType;
import com.welvator.common.model.api.SeverityType;
import com.welvator.common.model.api.User;
import com.welvator.customer.db.push.Push;
import com.welvator.customer.firebase.push.NotificationsService;

import java.util.Map;

public class PushMessagingService extends FirebaseMessagingService {

    private static final String TAG = PushMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        LoggerFacade.verbose(TAG, "onMessageReceived()");

        // Pushes stay on unless the preference was explicitly set to false, and a disabled push is
        // discarded without any log.
        if (!AppComponent.getInstance().getSharedPreferences().getBoolean("is_push_active", true)) {
            return;
        }

        Map<String, String> messageData = message.getData();
        // push stays null when the data map is null, which sends the message into the invalid-push
        // branch below.
        Push push = null;

        if (messageData != null) {
            String titleLocKey = messageData.get("title_loc_key");
            String titleLocArgs = messageData.get("title_loc_args");
            String bodyLocKey = messageData.get("body_loc_key");
            String bodyLocArgs = messageData.get("body_loc_args");
            String customData = messageData.get("custom");

            LoggerFacade.verbose(TAG, "Push received:\n" +
                    "  title_loc_key = " + titleLocKey + " title_loc_args = " + titleLocArgs + "\n" +
                    "  body_loc_key = " + bodyLocKey + " body_loc_args = " + bodyLocArgs + "\n" +
                    "  custom = " + customData);

            // Any of the five values is null when its key is absent, and it is passed to
            // Push.create as is.
            push = Push.create(titleLocKey, titleLocArgs, bodyLocKey, bodyLocArgs, customData);
        }

        // A null type is handled the same as a missing Push, so such a message is never shown.
        if (push == null || push.type == null) {
            ErrorLog.Builder errorLogBuilder = ErrorLog.builder()
                    .setType(LogType.DEBUG)
                    .setSeverity(SeverityType.NOTICE)
                    .putData("tag", TAG)
                    .putData("message", "Invalid push received");
            if (messageData != null) {
                // Each entry becomes one "key=value" line, so keys title_loc_key=A and custom=B
                // give "title_loc_key=A\ncustom=B\n", in the map's iteration order.
                StringBuilder errorLogData = new StringBuilder();

                for (String key : messageData.keySet()) {
                    errorLogData.append(key)
                            .append('=')
                            .append(messageData.get(key))
                            .append('\n');
                }
                errorLogBuilder.putData("push", errorLogData.toString());
            }
            errorLogBuilder.send();
        } else {
            // verify that push sent to same user that is logged in
            AuthSession authSession = AppComponent.getInstance().getAuthSession();

            if (authSession.isAuthorized()) {
                User user = authSession.getUser(Customer.class);
                // A missing user gives a null id, which cannot match below, so the push is
                // dropped.
                String userId = user != null ? user.id : null;

                // A push without a userId is also rejected, because the null check comes first.
                if (push.userId != null && push.userId.equals(userId)) {
                    NotificationsService.enqueue(this, push);
                } else {
                    LoggerFacade.error(TAG, "Another user was recently authorized");
                }
            } else {
                LoggerFacade.error(TAG, "User not authorized");
            }
        }
    }
}
