package com.welvator.common.job;


import com.evernote.android.job.Job;
import com.welvator.common.AppComponent;
import com.welvator.common.db.log.ErrorLog;
import com.welvator.common.db.log.ErrorLogDao;
import com.welvator.common.model.api.LogType;
import com.welvator.common.model.api.SeverityType;
import com.welvator.customer.SignedIn;

import com.welvator.customer.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;

/**
 * ErrorLog.builder().send() stores the log in Room, and the `send_errors` job that the app
 * schedules at start uploads it (an authorised call) and deletes it; a refused upload keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class SendErrorsJobTest {

    private static <T> T background(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void storedLogsAreUploadedByTheScheduledJob() throws Exception {
        server.ApiServer.ensureRunning();
        ErrorLogDao dao = AppComponent.getInstance().getAppDatabase().getLogErrorDao();
        ErrorLog.builder().setType(LogType.INFO).setSeverity(SeverityType.WARNING).putData("screen", "map").send();
        for (int i = 0; i < 50 && background(dao::getAll).isEmpty(); i++) {
            Thread.sleep(100);
        }
        List<ErrorLog> stored = background(dao::getAll);
        assertEquals(1, stored.size());
        assertEquals("{\"screen\":\"map\"}", stored.get(0).message);

        // signed out the upload is refused, and the log stays for a later run
        assertEquals(Job.Result.SUCCESS, AppRun.runJob("send_errors"));
        assertEquals(1, background(dao::getAll).size());

        SignedIn.as(SignedIn.ANNA);
        SendErrorsJob.scheduleSendErrors(); // as at the next start
        assertEquals(Job.Result.SUCCESS, AppRun.runJob("send_errors"));
        assertEquals(0, background(dao::getAll).size());
    }
}
