package com.welvator.customer.arch.news;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.roughike.bottombar.BottomBar;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;
import com.welvator.customer.activity.MainActivity;
import com.welvator.customer.api.CustomerApiAccessor;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The news jobs' common start: a new customer, signed in, who follows the vendors with these codes
 * (so that tests that mark news read leave the data file's customers as they are); the app from
 * the launcher to the main screen and its news tab.
 */
public final class NewsRun {
    private NewsRun() {
    }

    /** Signs a new customer in and subscribes them to the vendors with these codes; returns the phone. */
    public static String newReader(String... vendorCodes) {
        String phone = SignedIn.newPhone();
        SignedIn.as(phone);
        try {
            for (String code : vendorCodes) {
                CustomerApiAccessor.getCustomerApi().addVendor(code).execute();
            }
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
        return phone;
    }

    /** From the launcher to the main screen (a started screen that is not the app's, such as the permission request, is left). */
    public static MainActivity main() {
        Activity activity = AppRun.launch();
        for (Intent next = settled(activity); next != null; next = settled(activity)) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                activity = AppRun.start(next);
            }
        }
        return (MainActivity) activity;
    }

    /** The main screen's news tab selected; returns its list. */
    public static <T extends Fragment> T newsTab(MainActivity main, Class<T> cls) {
        ((BottomBar) main.findViewById(R.id.bottom_navigation)).selectTabAtPosition(1, false);
        AppRun.settle();
        return fragment(main, cls);
    }

    public static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName() + " in " + activity.getSupportFragmentManager().getFragments());
    }

    /** The text a share chooser that the activity started offers. */
    public static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The first view under root that shows this text. */
    public static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) throw new AssertionError("no \"" + text + "\" in " + AppRun.texts(root));
        return found.get(0);
    }

    private static Intent settled(Activity activity) {
        AppRun.settle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
