/*
 * Exercises MyVendorsFragment on the main screen's vendors tab for the ANNA customer. annasList
 * signs in, opens the tab, runs the sync_my_vendors job and returns the fragment. The tests then
 * read the texts of its views for name order, the category filter reached from the sort header,
 * and distance ordering from a faked last GPS fix. The @After hook resets LocationService's static
 * lastLocation so one test's location cannot carry into the next.
 */
package com.welvator.customer.fragments;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.welvator.common.service.LocationService;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.activity.MainActivity;
import com.welvator.customer.activity.VendorFiltersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My vendors list (filled by the sync job it schedules), its filter and sort, from the
 * launcher as customer 79001112233 of the server stand-in's data file.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVendorsFragmentTest {

    @After
    public void forgetLocation() throws Exception {
        // The last fix lives in a static field that survives between tests in this process, so
        // reflection sets it back to null.
        java.lang.reflect.Field last = LocationService.class.getDeclaredField("lastLocation");
        last.setAccessible(true);
        last.set(null, null);
    }

    private static MyVendorsFragment annasList() throws Throwable {
        SignedIn.as(SignedIn.ANNA);
        // The tab comes first and the sync second, because the job that fills the list is
        // scheduled from the opened tab.
        MainActivity main = VendorsRun.vendorsTab();
        VendorsRun.runSync();
        return VendorsRun.list(main);
    }

    @Test
    public void listShowsMyVendorsInNameOrder() throws Throwable {
        List<String> texts = AppRun.texts(annasList().getView());

        int coffee = texts.indexOf("Кофейня «Зерно»");
        int bakery = texts.indexOf("Пекарня «Колосок»");
        // indexOf gives -1 for a missing name. So coffee >= 0 proves the coffee shop is listed,
        // and bakery > coffee proves the bakery is listed after it.
        assertTrue(texts.toString(), coffee >= 0 && bakery > coffee);
        assertTrue(texts.contains("Автомойка «Блеск»"));
        // A vendor that the sync does not put in ANNA's list.
        assertFalse(texts.contains("Зоомагазин «Лапа»"));
    }

    @Test
    public void categoryFilterNarrowsTheList() throws Throwable {
        MyVendorsFragment list = annasList();
        // the sort header above the list (the list's own first row only keeps its place)
        list.getView().findViewById(R.id.layout_custom).findViewById(R.id.item_layout).performClick();
        // Starts the filter screen that the header click requested, with the main activity as its
        // caller.
        VendorFiltersActivity filters = VendorsRun.child(list.getActivity());

        filters.setCategories(Collections.singletonList("grocery"));
        AppRun.settle();
        // After setCategories and a settle, the count reads 1: exactly one vendor is in the
        // grocery category.
        assertEquals("1", ((android.widget.TextView) filters.findViewById(R.id.text_results_count)).getText().toString());
        filters.findViewById(R.id.button_filter).performClick();
        // The filter button must have finished the screen, or back throws. Its result then reaches
        // the main activity, which narrows the list.
        VendorsRun.back(list.getActivity(), filters);

        // Reads only the recycler view, so texts in the sort header do not count.
        List<String> texts = AppRun.texts(list.getView().findViewById(R.id.recyclerview));
        assertTrue(texts.toString(), texts.contains("Пекарня «Колосок»"));
        assertFalse(texts.toString(), texts.contains("Кофейня «Зерно»"));
    }

    @Test
    public void withLocationTheNearestComesFirstWithItsDistance() throws Throwable {
        Context app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.7501); // ул. Арбат, 21: the bakery's point, about 11 m away
        here.setLongitude(37.593);
        // Stamped with the current time, then registered as the shadow LocationManager's last
        // known GPS fix.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // The location is set before annasList, so the list is built and sorted with it.
        MyVendorsFragment list = annasList();
        List<String> texts = AppRun.texts(list.getView().findViewById(R.id.recyclerview));

        View bakery = VendorsRun.row(list, "Пекарня «Колосок»");
        assertTrue(AppRun.texts(bakery).toString(), AppRun.texts(bakery).contains("0.1 км от вас"));
        int flowers = texts.indexOf("Цветочная лавка «Ромашка»"); // 1.6 km
        // A smaller index for the bakery than for the flower shop means the nearer vendor comes
        // first; the 1.6 km label must also appear.
        assertTrue(texts.toString(), texts.indexOf("Пекарня «Колосок»") < flowers && texts.contains("1.6 км от вас"));
    }
}
