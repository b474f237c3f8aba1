/*
 * Flags stored pushes as deleted on the IntentService worker thread. onHandleIntent expects the
 * mark-pushes-deleted action and a long array under EXTRA_PUSH_IDS. It loads the matching Push
 * rows through PushDao, sets each row's deleted flag and writes the list back.
 */
package com.welvator.customer.firebase.push;

import android.app.IntentService;
import android.content.Intent;

import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.db.push.Push;
import com.welvator.customer.db.push.PushDao;

import java.util.List;

/**
 * Performs marking local pushes as 'deleted'
 */
public class MarkPushesDeletedService extends IntentService {

    private static final String TAG = MarkPushesDeletedService.class.getSimpleName();
    /**
     * Senders must store the ids as a long array under this key, because getLongArrayExtra returns
     * null for any other type.
     */
    public static final String EXTRA_PUSH_IDS = MarkPushesDeletedService.class.getName() + ".EXT_PUSH_IDS";

    public MarkPushesDeletedService() {
        super("[IntentService] " + TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("com.welvator.customer.ACTION_MARK_PUSHES_DELETED".equals(intent.getAction())) {
            long[] ids = intent.getLongArrayExtra(EXTRA_PUSH_IDS);

            // A missing or empty array means there is nothing to mark, so the database is never
            // opened.
            if (ids != null && ids.length > 0) {
                PushDao pushDao = WelvatorCustomerApp.customerComponent().getCustomerDatabase().getPushDao();
                List<Push> pushList = pushDao.findByIds(ids);

                for (Push push : pushList) {
                    push.deleted = true;
                }
                // Setting the flag changes only the loaded objects, so the list must be written
                // back through insertAll to take effect.
                pushDao.insertAll(pushList);
            }
        }
    }
}
