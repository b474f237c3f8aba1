/*
 * Uploads stored error logs to the server in batches of ten and deletes each batch from the local
 * database after it is sent. scheduleSendErrors registers the periodic run. onRunJob reads all
 * rows, then sends and deletes them one batch at a time, and stops at the first API failure so
 * unsent rows wait for a later run.
 */
package com.welvator.common.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiException;
import com.welvator.common.db.log.ErrorLog;
import com.welvator.common.db.log.ErrorLogDao;
import com.welvator.common.model.api.LogItem;
import com.welvator.common.model.api.exception.UnathorizedException;
import com.welvator.common.model.api.exception.UpdateRequiredException;
import com.welvator.common.model.api.exception.UserAgreementRequiredException;
import com.welvator.common.model.api.request.SendErrorsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A job to send error reports from a local database to the server.
 */
public class SendErrorsJob extends Job {

    private static final int BATCH_SIZE = 10;

    public static void scheduleSendErrors() {
        // Runs every 15 minutes with a 5-minute flex window, only on a connected network.
        // setUpdateCurrent replaces an existing request with the same tag rather than adding a
        // second one.
        new JobRequest.Builder("send_errors")
                .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    @Override
    protected Result onRunJob(Params params) {
        ErrorLogDao dao = AppComponent.getInstance().getDatabase().getLogErrorDao();
        final List<ErrorLog> items;
        try {
            items = dao.getAll();
        } catch (IllegalStateException e) {
            // A database that cannot be read counts as done, and the rows are tried again in the
            // next period.
            return Result.SUCCESS;
        }

        int size = items.size();
        if (size > 0) {
            // i advances only after a batch is sent and deleted. Example: 23 rows go out as 10, 10
            // and 3.
            for (int i = 0; i < size; ) {
                int count = Math.min(BATCH_SIZE, size - i);
                try {
                    List<LogItem> batch = new ArrayList<>();
                    List<ErrorLog> batchItems = new ArrayList<>();
                    for (int j = 0; j < count; j++) {
                        ErrorLog item = items.get(i + j);
                        batchItems.add(item);
                        batch.add(new LogItem(item));
                    }
                    AppComponent.getInstance().getAppApi().sendErrors(new SendErrorsRequest(batch))
                            .execute();
                    // Rows are deleted only after execute completes, so a batch whose send throws
                    // stays stored.
                    dao.delete(batchItems);
                    i += count;
                } catch (ApiException
                        | UpdateRequiredException
                        | UnathorizedException
                        | UserAgreementRequiredException e) {
                    e.printStackTrace();
                    // Stopping at the first failure leaves this batch and all later ones in the
                    // database, while the job still reports success and waits for the next period.
                    break;
                }
            }
        }
        return Result.SUCCESS;
    }
}
