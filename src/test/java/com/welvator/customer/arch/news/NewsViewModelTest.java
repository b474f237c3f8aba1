package com.welvator.customer.arch.news;

import com.welvator.common.model.api.Post;
import com.welvator.common.utils.JodaTimeHelper;
import com.welvator.customer.HostRun;
import com.welvator.customer.SignedIn;
import com.welvator.customer.api.CustomerApi;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.arch.news.all.AllNewsViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The news paging cursor: a page's last post, as stored in the news table and read back, gives
 * through PostListFragment's formatting the last_time from which the server sends the next page,
 * so the pages join without a post lost or repeated.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsViewModelTest {

    @Test
    public void pagesJoinAtTheStoredLastPost() throws Throwable {
        SignedIn.as(SignedIn.ANNA);
        CustomerApi api = CustomerApiAccessor.getCustomerApi();
        AllNewsViewModel model = new AllNewsViewModel();
        List<String> paged = new ArrayList<>();
        String cursor = null;
        for (List<Post> page = api.getNews(null, 3).execute().body(); !page.isEmpty(); page = api.getNews(cursor, 3).execute().body()) {
            List<Post> stored = page;
            Post last = HostRun.onWorker(() -> {
                model.onItemsLoaded(stored);
                return model.fetchItems(Collections.singletonList(stored.get(stored.size() - 1).id)).get(0);
            });
            for (Post p : page) paged.add(p.id);
            cursor = JodaTimeHelper.format(last.creationTime);
        }

        List<String> whole = new ArrayList<>();
        for (Post p : api.getNews(null, 100).execute().body()) whole.add(p.id);
        assertEquals(whole, paged);
        assertTrue(whole.size() > 3);
    }
}
