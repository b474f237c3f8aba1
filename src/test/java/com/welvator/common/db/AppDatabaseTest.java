package com.welvator.common.db;

import com.welvator.common.AppComponent;
import com.welvator.common.db.log.ErrorLog;
import com.welvator.common.db.paging.PagedListEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Room `db` as the app's component builds it: the error logs that SendErrorsJob uploads and the
 * paged lists that PagedListViewModel keeps. Room refuses the main thread, so the DAOs run on a
 * background thread as in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private static <T> T background(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static ErrorLog log(String message) {
        ErrorLog log = new ErrorLog();
        log.type = "info";
        log.message = message;
        return log;
    }

    @Test
    public void daoQueriesReturnWhatWasStored() throws Exception {
        AppDatabase db = AppComponent.getInstance().getAppDatabase();

        // a new log (id 0) gets its own id, so two of them are two rows
        long first = background(() -> db.getLogErrorDao().insert(log("one")));
        long second = background(() -> db.getLogErrorDao().insert(log("two")));
        assertNotEquals(first, second);
        List<ErrorLog> logs = background(() -> db.getLogErrorDao().getAll());
        assertEquals(2, logs.size());
        background(() -> { db.getLogErrorDao().delete(logs.subList(0, 1)); return null; });
        assertEquals("two", background(() -> db.getLogErrorDao().getAll()).get(0).message);

        // a page stored again at the same position replaces the old entry; the list comes back in position order
        background(() -> {
            db.getPagedListDao().insertAll(Arrays.asList(new PagedListEntry("news", 1, "b"),
                    new PagedListEntry("news", 0, "a"), new PagedListEntry("purchases", 0, "p")));
            db.getPagedListDao().insertAll(Arrays.asList(new PagedListEntry("news", 1, "c")));
            return null;
        });
        List<PagedListEntry> news = background(() -> db.getPagedListDao().getByTag("news"));
        assertEquals(Arrays.asList("a", "c"), Arrays.asList(news.get(0).objectId, news.get(1).objectId));
        background(() -> { db.getPagedListDao().deleteByTag("news"); return null; });
        assertEquals(0, background(() -> db.getPagedListDao().getByTag("news")).size());
        assertEquals(1, background(() -> db.getPagedListDao().getByTag("purchases")).size());
    }
}
