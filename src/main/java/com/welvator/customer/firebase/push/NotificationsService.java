/*
 * Turns incoming push messages into system notifications as background work queued through
 * enqueue. onHandleWork unpacks the user id and push, then showNotifications updates the cached
 * customer. It either handles certain push types at once or stores the push, reloads every stored
 * push for the user, purges deleted or superseded ones and posts one notification per push type,
 * merging several pushes of a type into a counted inbox-style notification. Texts come from
 * LocalizedMessage, and each notification carries intents that open MainActivity or broadcast the
 * push ids on dismissal. Large icons are fetched over HTTP with a Glide fallback, and the
 * notification is posted again once that step ends.
 */
package com.welvator.customer.firebase.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.JobIntentService;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.Customer;
import com.welvator.common.utils.NotificationUtils;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.activity.MainActivity;
import com.welvator.customer.cache.vendors.VendorSyncJob;
import com.welvator.customer.db.push.PushDao;
import com.welvator.customer.db.push.Push;
import com.welvator.customer.event.PushReceivedEvent;
import com.welvator.customer.event.ReloadNotificationsEvent;
import com.welvator.customer.event.UpdateNewsEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NotificationsService extends JobIntentService {

    private static final String TAG = "NotificationsService";

    /**
     * Both extra keys are prefixed with the class name, so they cannot clash with plain extra
     * names on the same intent.
     */
    private static final String EXTRA_PUSH = NotificationsService.class.getName() + ".EXT_NEW_PUSH";
    private static final String EXTRA_USER_ID = NotificationsService.class.getName() + ".EXT_USER_ID";

    /**
     * Created with the main looper, so every EventBus post below reaches subscribers from the main
     * thread, not the worker thread that runs onHandleWork.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The user id gets its own extra because showNotifications later loads every stored push of
     * that user, not only this one. JobIntentService needs the same job id on every enqueue for
     * one service class, so the constant passed here must not vary between calls.
     */
    public static void enqueue(@NonNull Context context, @NonNull Push push) {
        Intent workIntent = new Intent();
        workIntent.putExtra(EXTRA_USER_ID, push.userId);
        workIntent.putExtra(EXTRA_PUSH, push);
        JobIntentService.enqueueWork(context, NotificationsService.class, 4242, workIntent);
    }

    /**
     * JobIntentService calls this on a background thread, so the blocking DB queries and image
     * downloads reached from here do not run on the main thread.
     */
    @Override
    protected void onHandleWork(@NonNull Intent workIntent) {
        String userId = workIntent.getStringExtra(EXTRA_USER_ID);
        Push push = workIntent.getParcelableExtra(EXTRA_PUSH);
        showNotifications(this, mainHandler, userId, push);
    }

    /**
     * Public and static so it can also run outside the service. A null newPush inserts nothing and
     * leaves isImportant false, so the call only redraws or cleans up the notifications already
     * stored for userId.
     */
    public static void showNotifications(@NonNull Context context,
                                          @Nullable Handler mainHandler,
                                          @NonNull String userId,
                                          @Nullable Push newPush) {
        // Runs before the NotificationManager check, so customer counters and vendor syncs are
        // updated even when no notification can be shown.
        updateCustomerForPush(newPush);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == notificationManager) {
            return;
        }

        PushDao pushDao = WelvatorCustomerApp.customerComponent().getCustomerDatabase().getPushDao();

        // Action-center pushes are neither stored nor shown. They only make the action centre
        // reload, on the main thread.
        if (newPush != null && Push.Type.ACTION_CENTER_ACTION_CREATED == newPush.type) {
            mainHandler.post(() -> EventBus.getDefault().post(new ReloadNotificationsEvent()));
            return;
        }
        // These four bonus types go out with isImportant true and never reach the DB, so they are
        // never grouped, deleted or redrawn by a later call.
        if (newPush != null && (Push.Type.BONUS_FIXED_BONUS_RECEIVED == newPush.type
                || Push.Type.BONUS_FIXED_BONUSES_SENT_GRATITUDE == newPush.type
                || Push.Type.BONUS_FIXED_BONUSES_WILL_EXPIRE_SOON == newPush.type
                || Push.Type.CUSTOMER_BONUS_FIXED_BONUS_REFERRAL_PROGRAM_CREATED == newPush.type
        )) {
            // show now and do not save in db
            showSingleNotification(context, notificationManager, newPush, true);
            return;
        }

        // True only when the incoming push is a purchase. It is then passed to every notification
        // redrawn in this call, not only the purchase one.
        boolean isImportant = false;
        if (newPush != null) {
            // write push to DB
            newPush.id = pushDao.insert(newPush);
            mainHandler.post(() -> EventBus.getDefault().post(new PushReceivedEvent()));
            if (Push.Type.NEWS_CREATED == newPush.type) {
                mainHandler.post(() -> EventBus.getDefault().post(new UpdateNewsEvent()));
            }
            isImportant = newPush.type == Push.Type.PURCHASE_CREATED;
        }

        // get pushes
        List<Push> pushes = pushDao.findByUserId(userId);
        // With nothing stored, every notification of the app is cleared, including any bonus
        // notification that was shown without being stored.
        if (pushes.size() == 0) {
            // Cancel all notifications
            notificationManager.cancelAll();
            return;
        }

        // filter pushes
        Map<Push.Type, ArrayList<Push>> filteredPushes = new HashMap<>();
        // pushes to remove from db
        ArrayList<Push> pushesToDelete = new ArrayList<>();

        // Example: stored pushes X1 and X2 share a type with no plural counter, and Y1 and Y2
        // share a type that has one. The map ends as {X type: [X2], Y type: [Y1, Y2]}, and X1 is
        // cancelled and queued for deletion.
        for (Push push : pushes) {
            // Pushes flagged deleted are never shown again; they are cleared from the shade and
            // purged in the same pass.
            if (push.deleted) {
                // cancel by id
                notificationManager.cancel(push.getNotificationId());
                // delete notification from db
                pushesToDelete.add(push);
                continue;
            }
            // Untyped pushes are neither shown nor deleted, so they stay in the DB and are skipped
            // again on every call.
            if (push.type == null) {
                continue;
            }
            ArrayList<Push> pushesWithSameType = filteredPushes.get(push.type);
            if (pushesWithSameType == null) {
                pushesWithSameType = new ArrayList<>();
                filteredPushes.put(push.type, pushesWithSameType);
            }
            // The first push of any type is always kept, whatever its counter resource.
            if (pushesWithSameType.size() == 0) {
                pushesWithSameType.add(push);
                continue;
            }
            // A nonzero plural resource means the type can be shown as a counted group, so every
            // push of it is kept.
            if (push.type.counterPluralResId != 0) {
                pushesWithSameType.add(push);
                continue;
            }

            // For types without a plural counter, only one push is kept. The later push in
            // findByUserId order replaces the earlier one, and the replaced push is purged from
            // the DB and its notification cancelled.
            Push previousPush = pushesWithSameType.set(0, push);
            if (previousPush != null) {
                notificationManager.cancel(previousPush.getNotificationId());
                pushesToDelete.add(previousPush);
            }
        }

        // delete pushes from db
        if (pushesToDelete.size() > 0) {
            // Deletion happens only after the loop, so the list being iterated is not changed
            // while it is walked.
            pushDao.delete(pushesToDelete);
        }

        // show notifications
        for (Push.Type type : filteredPushes.keySet()) {
            ArrayList<Push> typedPushes = filteredPushes.get(type);
            // Lists longer than one can only occur for types with a plural counter, so
            // showGroupedNotification always receives a type whose counterPluralResId is nonzero.
            if (typedPushes.size() == 1) {
                showSingleNotification(context, notificationManager, typedPushes.get(0), isImportant);
                continue;
            }
            showGroupedNotification(context, notificationManager, type, typedPushes, isImportant);
        }
    }

    /**
     * With no cached customer, a load is started and the push-specific update is skipped, so this
     * push's counter change is lost. Purchase and fill-profile-reminder pushes add one to
     * totalPurchases and save the customer; the purchase, personal discount and two bonus types
     * schedule a vendor sync; a not-fulfilled push clears isFullFilled. Other types change
     * nothing.
     */
    private static void updateCustomerForPush(@Nullable Push newPush) {
        Customer customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
        if (null == customer) {
            WelvatorCustomerApp.customerComponent().getCustomerRepository().loadCustomer();
            return;
        }

        if (null == newPush || null == newPush.type) {
            return;
        }

        switch (newPush.type) {
            case PURCHASE_CREATED:
                customer.totalPurchases += 1;
                WelvatorCustomerApp.customerComponent().getCustomerRepository().setCustomer(customer);
                VendorSyncJob.schedule();
                break;
            case PERSONAL_DISCOUNT_CREATED:
                VendorSyncJob.schedule();
                break;
            case BONUS_FIXED_BONUS_RECEIVED:
                VendorSyncJob.schedule();
                break;
            case CUSTOMER_BONUS_FIXED_BONUS_REFERRAL_PROGRAM_CREATED:
                VendorSyncJob.schedule();
                break;
            case CUSTOMER_PURCHASE_FILL_PROFILE_REMIND:
                customer.totalPurchases += 1;
                WelvatorCustomerApp.customerComponent().getCustomerRepository().setCustomer(customer);
                break;
            case CUSTOMER_NOT_FULLFILLED:
                customer.isFullFilled = false;
                WelvatorCustomerApp.customerComponent().getCustomerRepository().setCustomer(customer);
                break;
        }
    }

    /**
     * If either the title or body key is empty, LocalizedMessage throws and no notification is
     * posted for this push. When formatting yields no text, the raw template is shown.
     */
    private static void showSingleNotification(@NonNull Context context,
                                               @NonNull NotificationManager notificationManager,
                                               @NonNull Push push,
                                               boolean isImportant) {
        LocalizedMessage localizedTitle;
        LocalizedMessage localizedBody;
        try {
            localizedTitle = new LocalizedMessage(context, push.titleLocKey, push.titleLocArgs);
            localizedBody = new LocalizedMessage(context, push.bodyLocKey, push.bodyLocArgs);
        } catch (ParseException e) {
            LoggerFacade.error(TAG, e.getMessage(), e);
            return;
        }

        String title = localizedTitle.text != null ? localizedTitle.text : localizedTitle.template;
        String text = localizedBody.text != null ? localizedBody.text : localizedBody.template;

        ArrayList<Push> pushes = new ArrayList<>();
        pushes.add(push);
        // The notification id also serves as the PendingIntent request code, giving each
        // notification its own intents; with FLAG_UPDATE_CURRENT, reuse of an id replaces the
        // older extras.
        int notificationId = push.getNotificationId();

        Notification.Builder builder = NotificationUtils.createNotificationBuilder(context, notificationManager, isImportant)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(createContentIntent(context, pushes, notificationId))
                .setDeleteIntent(createDeleteIntent(context, pushes, notificationId))
                .setSmallIcon(R.drawable.ic_stat_notify);

        // BigTextStyle needs API 16, so older devices show only the one-line content text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setStyle(new Notification.BigTextStyle()
                    .setBigContentTitle(title)
                    .bigText(text));
        }

        // Posted before the large icon step, which may block on the network; applyLargeIcon posts
        // again under the same id, replacing this version.
        notificationManager.notify(notificationId,
                NotificationUtils.buildNotification(builder));

        applyLargeIcon(context, notificationManager,
                builder, notificationId, push.getImageUrl());
    }

    /**
     * Pushes whose keys fail to parse are dropped from the counts and texts but still appear in
     * the intents and are still cancelled below. Example: five pushes, one with an empty title
     * key, give pushCount 4 while the delete intent carries five ids.
     */
    private static void showGroupedNotification(@NonNull Context context, @NonNull NotificationManager notificationManager,
                                                @NonNull Push.Type type, @NonNull ArrayList<Push> pushes,
                                                boolean isImportant) {
        List<LocalizedMessage> localizedTitles = new ArrayList<>();
        List<LocalizedMessage> localizedBodies = new ArrayList<>();

        for (Push push : pushes) {
            try {
                LocalizedMessage localizedTitle = new LocalizedMessage(context, push.titleLocKey, push.titleLocArgs);
                LocalizedMessage localizedBody = new LocalizedMessage(context, push.bodyLocKey, push.bodyLocArgs);
                localizedTitles.add(localizedTitle);
                localizedBodies.add(localizedBody);
            } catch (ParseException ignored) {
            }
        }

        // cancel all notifications of the same type
        for (Push push : pushes) {
            // Each push's own notification is removed because the pushes are now shown under a
            // single group id.
            notificationManager.cancel(push.getNotificationId());
        }

        int pushCount = localizedTitles.size();
        // The count is passed as a string, so the plural resource takes it as a string argument;
        // pushCount 4 selects the quantity form for 4 and formats "4" into it.
        String title = String.format(Locale.getDefault(),
                context.getResources().getQuantityString(type.counterPluralResId, pushCount),
                String.valueOf(pushCount)
        );

        // Collects distinct non-empty titles. Titles "A", "B", "A" give "A, B" or "B, A", since
        // HashSet order is not fixed.
        Set<String> titlesSet = new HashSet<>();
        for (int i = 0; i < pushCount; ++i) {
            LocalizedMessage localizedTitle = localizedTitles.get(i);
            String text = localizedTitle.text != null ? localizedTitle.text : localizedTitle.template;
            if (TextUtils.isEmpty(text) || titlesSet.contains(text)) {
                continue;
            }
            titlesSet.add(text);
        }
        String text = TextUtils.join(", ", titlesSet);

        // Grouped notifications use the negated enum ordinal plus one as their id, so ordinal 3
        // gives -4 and ordinal 0 gives -1, never the 0 of a push shown without being stored. Each
        // regrouping of a type replaces the previous group notification. Reordering Push.Type
        // changes these ids.
        int notificationId = -(type.ordinal() + 1);

        Notification.Builder builder = NotificationUtils.createNotificationBuilder(context, notificationManager, isImportant)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(createContentIntent(context, pushes, notificationId))
                .setDeleteIntent(createDeleteIntent(context, pushes, notificationId))
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setNumber(pushCount);

        // InboxStyle needs API 16. Only news and purchase groups get inbox lines; other grouped
        // types show just the big title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.InboxStyle inboxStyle = new Notification.InboxStyle()
                    .setBigContentTitle(title);
            if (type == Push.Type.NEWS_CREATED) {
                // Example: five news items give three detail lines plus an italic line for the
                // remaining two.
                int newsCount = Math.min(3, localizedTitles.size());
                for (int i = 0; i < newsCount; ++i) {
                    LocalizedMessage localizedTitle = localizedTitles.get(i);
                    LocalizedMessage localizedBody = localizedBodies.get(i);
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    sb.append(localizedTitle.text != null ? localizedTitle.text : localizedTitle.template);
                    sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, sb.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The line uses the first body argument, not the formatted body text, and
                    // shows "..." when that argument is missing or empty.
                    String bodyText = localizedBody.args != null && localizedBody.args.length > 0 ? localizedBody.args[0] : null;
                    if (TextUtils.isEmpty(bodyText)) {
                        bodyText = "...";
                    }
                    sb.append(". ").append(bodyText);
                    inboxStyle.addLine(sb);
                }

                int restNewsCount = localizedTitles.size() - newsCount;
                if (restNewsCount > 0) {
                    // The remaining count goes through the news plural resource as a string
                    // argument and is then wrapped in the shared "and also" string.
                    String vendorsTemplate = String.format(Locale.getDefault(),
                            context.getResources().getQuantityString(R.plurals.new_news_count, restNewsCount),
                            String.valueOf(restNewsCount));
                    String restTemplate = context.getString(R.string.push_customer_purchase_and_also, vendorsTemplate);

                    SpannableString restString = new SpannableString(restTemplate);
                    restString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, restString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inboxStyle.addLine(restString);
                }
            } else if (type == Push.Type.PURCHASE_CREATED) {
                // Up to three titles are listed as plain lines, with no body text.
                int vendorsCount = Math.min(3, localizedTitles.size());
                for (int i = 0; i < vendorsCount; ++i) {
                    LocalizedMessage localizedTitle = localizedTitles.get(i);
                    inboxStyle.addLine(localizedTitle.text != null ? localizedTitle.text : localizedTitle.template);
                }

                int restVendorsCount = localizedTitles.size() - vendorsCount;
                if (restVendorsCount > 0) {
                    // Unlike the news branch, the number is joined to the plural word with a space
                    // here rather than formatted into the plural string.
                    String vendorsTemplate = String.valueOf(restVendorsCount) + " " +
                            context.getResources().getQuantityString(R.plurals.vendors_count, restVendorsCount);
                    String restTemplate = context.getString(R.string.push_customer_purchase_and_also, vendorsTemplate);

                    SpannableString restString = new SpannableString(restTemplate);
                    restString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, restString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inboxStyle.addLine(restString);
                }
            }
            builder.setStyle(inboxStyle);
        }

        // With exactly one distinct title, the first push's image becomes the large icon. Several
        // titles post without an icon. With none, nothing is posted, while the per-push
        // notifications were already cancelled above.
        if (titlesSet.size() == 1) {
            notificationManager.notify(notificationId,
                    NotificationUtils.buildNotification(builder));
            applyLargeIcon(context, notificationManager,
                    builder, notificationId, pushes.get(0).getImageUrl());
        } else if (titlesSet.size() > 0) {
            notificationManager.notify(notificationId,
                    NotificationUtils.buildNotification(builder));
        }
    }

    /**
     * Ids follow list order and match the pushes given to the content intent.
     */
    private static long[] toIdArray(List<Push> pushes) {
        int i = 0;
        long[] ids = new long[pushes.size()];
        for (Push push : pushes) {
            ids[i] = push.id;
            ++i;
        }
        return ids;
    }

    /**
     * Dismissing the notification broadcasts every push id it covers, under the extra key defined
     * by MarkPushesDeletedService. Keyed by notification id, so each regrouping updates the id
     * list of the same group intent.
     */
    private static PendingIntent createDeleteIntent(@NonNull Context context, @NonNull List<Push> pushes, int notificationId) {
        Intent intent = new Intent(context, MarkPushesDeletedReceiver.class);
        intent.setAction("com.welvator.customer.ACTION_MARK_PUSHES_DELETED");
        intent.putExtra(MarkPushesDeletedService.EXTRA_PUSH_IDS, toIdArray(pushes));
        return PendingIntent.getBroadcast(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Tapping opens MainActivity with the full push objects, so the pushes must be Parcelable.
     */
    private static PendingIntent createContentIntent(@NonNull Context context, @NonNull ArrayList<Push> pushes, int notificationId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putParcelableArrayListExtra(MainActivity.EXTRA_PUSHES, pushes);
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Always ends by posting the notification again. An empty URL gives the placeholder avatar.
     * When both download paths fail, the builder keeps its current large icon and is posted
     * unchanged.
     */
    private static void applyLargeIcon(@NonNull Context context,
                                       @NonNull NotificationManager notificationManager,
                                       @NonNull Notification.Builder builder,
                                       int notificationId,
                                       @Nullable String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            int width = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
            int height = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);

            Bitmap downloadedBitmap = downloadBitmap(imageUrl);
            if (downloadedBitmap == null) {
                downloadedBitmap = loadBitmapWithGlide(context, imageUrl, width, height);
            }
            if (downloadedBitmap != null) {
                Bitmap notificationBitmap = downloadedBitmap;
                // Example: a 128x128 slot and a 400x200 image. CENTER scaling gives factor
                // min(0.32, 0.64) = 0.32, so 128x64; then dx = 0 and dy = 32 center it on a
                // transparent 128x128 canvas.
                if (downloadedBitmap.getWidth() != width ||
                        downloadedBitmap.getHeight() != height) {
                    Matrix matrix = new Matrix();
                    RectF src = new RectF(0, 0, downloadedBitmap.getWidth(), downloadedBitmap.getHeight());
                    RectF dst = new RectF(0, 0, width, height);
                    matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                    notificationBitmap = Bitmap.createBitmap(downloadedBitmap,
                            0, 0, downloadedBitmap.getWidth(), downloadedBitmap.getHeight(),
                            matrix, true);
                    // The source bitmap is no longer needed once the scaled copy exists, so its
                    // memory is freed before the canvas is allocated.
                    downloadedBitmap.recycle();

                    float dx = (float) (width - notificationBitmap.getWidth()) / 2f;
                    float dy = (float) (height - notificationBitmap.getHeight()) / 2f;
                    Bitmap bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas cv = new Canvas(bg);
                    cv.drawBitmap(notificationBitmap, dx, dy, null);
                    notificationBitmap.recycle();
                    notificationBitmap = bg;
                }
                builder.setLargeIcon(notificationBitmap);
            }
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_placeholder));
        }
        notificationManager.notify(notificationId,
                NotificationUtils.buildNotification(builder));
    }

    /**
     * Blocking download with the app's shared OkHttp client setup. It returns null on a non-2xx
     * status, a missing body, an undecodable stream or an IOException. The response is always
     * closed in finally.
     */
    @Nullable
    private static Bitmap downloadBitmap(@Nullable String imageUrl) {
        Request.Builder builder = new Request.Builder()
                .get()
                .url(imageUrl);
        Request request = builder.build();
        Bitmap result = null;
        Response response = null;

        try {
            OkHttpClient httpClient = AppComponent.getInstance()
                    .getHttpClient()
                    .newBuilder()
                    .build();
            response = httpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    result = BitmapFactory.decodeStream(responseBody.byteStream());
                }
            }
        } catch (IOException e) {
            LoggerFacade.error(TAG, e.getMessage(), e);
        } finally {
            if (response != null) {
                response.close();
            }
        }

        return result;
    }

    /**
     * Blocks on the future, hence the worker-thread requirement. Glide only fetches the file into
     * its cache; decodeFile then reads it at full size, and applyLargeIcon does the scaling.
     */
    @WorkerThread
    @Nullable
    private static Bitmap loadBitmapWithGlide(@NonNull Context context, @NonNull String imageUrl, int width, int height) {
        FutureTarget<File> futureTarget = Glide.with(context.getApplicationContext())
                .downloadOnly()
                .load(imageUrl)
                .submit(width, height);
        Bitmap result = null;
        try {
            File glideImage = futureTarget.get();
            if (glideImage != null) {
                result = BitmapFactory.decodeFile(glideImage.getPath());
            }
        } catch (InterruptedException | ExecutionException e) {
            LoggerFacade.error(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Holds a resource template looked up by key name, the JSON argument array and the formatted
     * text. The formatted text is null when no formatting applies, so callers fall back to the
     * template.
     */
    private static class LocalizedMessage {
        private String template;
        private String[] args;
        private String text;

        /**
         * Template choice order: the string resource named by locKey, else the first argument,
         * else locKey itself. Example: a resource "%s points" with locArgs ["5"] gives text "5
         * points"; no resource and args ["Hi"] gives template "Hi" and null text.
         */
        LocalizedMessage(Context context, String locKey, String locArgs) throws ParseException {
            if (TextUtils.isEmpty(locKey)) {
                throw new ParseException("Empty push loc_key", 0);
            }

            // getIdentifier returns 0 when no string of that name exists, and the lookup is
            // skipped in that case.
            int id = context.getResources()
                    .getIdentifier(locKey, "string", context.getPackageName());
            if (id != 0) {
                try {
                    template = context.getString(id);
                } catch (Resources.NotFoundException e) {
                    LoggerFacade.warn(TAG, "Can't find push string resource: " + locKey);
                }
            }

            if (!TextUtils.isEmpty(locArgs)) {
                try {
                    // On malformed JSON, args stays null and the message falls back to the
                    // template without arguments.
                    args = (String[]) ApiServiceFactory.gson.fromJson(locArgs, new TypeToken<String[]>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    LoggerFacade.warn(TAG, "Can't parseAndTrim push loc_args json: " + locArgs);
                }
            }

            if (TextUtils.isEmpty(template) && args != null && args.length > 0) {
                template = args[0];
            }
            if (TextUtils.isEmpty(template)) {
                template = locKey;
            }
            text = format(template, args);
        }

        /**
         * Returns null when there are no arguments or the template has no '%'. Any formatting
         * error, such as too few arguments for the specifiers, is logged and also gives null, so
         * the raw template is shown.
         */
        @Nullable
        private String format(@NonNull String template, @Nullable String[] args) {
            if ((args == null || args.length == 0) ||
                    !template.contains("%")) {
                return null;
            }
            try {
                return String.format(Locale.getDefault(), template, (Object[]) args);
            } catch (Exception e) {
                LoggerFacade.error(TAG, e.getMessage(), e);
                return null;
            }
        }
    }
}
