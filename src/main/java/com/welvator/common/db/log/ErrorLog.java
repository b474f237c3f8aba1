/*
 * Builds an error entry and writes it to the local log_errors table. The Builder fills in the
 * date, the app version and the current user id as soon as it is created. Callers then add type,
 * severity, request id and key-value data. Builder.send turns the data map into JSON and inserts
 * the entry on a background thread.
 */
package com.welvator.common.db.log;

import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.LogType;
import com.welvator.common.model.api.SeverityType;
import com.welvator.common.model.api.User;
import com.welvator.common.utils.JodaTimeHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

public class ErrorLog {

    private static final String TAG = "ErrorLog";

    public long logId;

    public String date;

    public String appVersion;

    public String userId;

    public String type;

    public String severity;

    public String requestId;

    public String message;


    // Prints the entry and stores it in the local database.
    private long send() {
        LoggerFacade.verbose(TAG, "======= LOG START =======");
        LoggerFacade.verbose(TAG, " type     : " + type);
        LoggerFacade.verbose(TAG, " severity : " + severity);
        LoggerFacade.verbose(TAG, " requestId: " + requestId);
        LoggerFacade.verbose(TAG, " data     : " + message);
        LoggerFacade.verbose(TAG, "======== LOG END ========");

        return AppComponent.getInstance().getDatabase().getLogErrorDao().insert(this);
    }

    public static Builder builder() {
        return new Builder();
    }


    public static class Builder {

        private final ErrorLog log = new ErrorLog();
        private Map<String, String> data;

        private Builder() {
            log.date = JodaTimeHelper.format(DateTime.now());
            // Stored as versionName, a slash, then versionCode.
            log.appVersion = AppComponent.getInstance().getVersionName() + "/" + AppComponent.getInstance().getVersionCode();
            User user = AppComponent.getInstance().getAuthSession().getUser(User.class);
            // userId stays null when the session holds no User.
            log.userId = user != null ? user.id : null;
        }


        public Builder setType(LogType type) {
            // A null type throws NullPointerException; the enum name is stored lowercased using
            // the device's default locale.
            log.type = type.name().toLowerCase(Locale.getDefault());
            return this;
        }

        public Builder setSeverity(SeverityType severity) {
            log.severity = severity.name();
            return this;
        }

        public Builder setRequestId(String requestId) {
            log.requestId = requestId;
            return this;
        }

        public Builder putData(String key, String value) {
            // The map is created only when first needed, so message stays null if putData was
            // never called; putting a key again keeps only the last value.
            if (data == null)
                data = new HashMap<>();
            data.put(key, value);
            return this;
        }


        public void send() {
            log.message = data != null ? ApiServiceFactory.gson.toJson(data) : null;
            // defer holds back the call to log.send() until subscription, so the console print and
            // the database insert run on the single-thread scheduler rather than on the caller's
            // thread, one entry at a time in the order submitted.
            io.reactivex.Observable.defer(() -> io.reactivex.Observable.just(log.send()))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.single())
                    .subscribe();
        }

    }

}
