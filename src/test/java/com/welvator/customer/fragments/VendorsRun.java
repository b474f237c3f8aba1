package com.welvator.customer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.evernote.android.job.Job;

import com.roughike.bottombar.BottomBar;
import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;



import static org.robolectric.Shadows.shadowOf;

/**
 * The vendor jobs' common steps after sign-in (SignedIn): from the launcher to the vendors tab, the
 * sync job run as the platform runs it, results handed back between screens, dialogs and services.
 */
public final class VendorsRun {
    private VendorsRun() {
    }

    /** From the launcher to the main screen, its vendors tab selected; returns the main screen. */
    public static MainActivity vendorsTab() {
        // the customer has let the app know the location (the main screen asks at start)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity activity = AppRun.launch();
        for (Activity next = AppRun.follow(activity); next != activity; next = AppRun.follow(activity)) {
            activity = next;
        }
        MainActivity main = (MainActivity) activity;
        ((BottomBar) main.findViewById(R.id.bottom_navigation)).selectTabAtPosition(2, false);
        AppRun.settle();
        return main;
    }

    public static MyVendorsFragment list(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyVendorsFragment) return (MyVendorsFragment) f;
        }
        throw new AssertionError("no MyVendorsFragment in " + main.getSupportFragmentManager().getFragments());
    }

    /** Runs the pending `sync_my_vendors` job as the platform's job service would, then settles. */
    public static Job.Result runSync() throws Exception {
        Job.Result result = AppRun.runJob("sync_my_vendors");
        AppRun.settle();
        return result;
    }

    /** Settles, then starts the screen the parent started for a result, with the parent as its caller. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T child(Activity parent) {
        AppRun.settle();
        Intent next = shadowOf(parent).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing started by " + parent);
        T child = AppRun.start(next);
        shadowOf(child).setCallingActivity(parent.getComponentName());
        AppRun.settle();
        return child;
    }

    /** Hands the finished child's result to the parent, as Android does on return. */
    public static void back(Activity parent, Activity child) {
        if (!child.isFinishing()) throw new AssertionError(child + " has not finished");
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRun.settle();
    }

    /** Taps the item of the dialog shown last that reads label. */
    public static void tapDialogItem(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(String.valueOf(items.getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
                AppRun.settle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    public static FloatingActionButton fab(View view) {
        if (view instanceof FloatingActionButton) return (FloatingActionButton) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FloatingActionButton found = fab(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list's row (its item view) that shows this vendor name. */
    public static View row(MyVendorsFragment list, String name) {
        android.support.v7.widget.RecyclerView recycler = (android.support.v7.widget.RecyclerView) list.getView().findViewById(R.id.recyclerview);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (AppRun.texts(recycler.getChildAt(i)).contains(name)) return recycler.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + AppRun.texts(recycler));
    }

    /** Taps the nearest clickable view around the text view that shows text. */
    public static void tapText(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no text " + text + " in " + AppRun.texts(root));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        AppRun.settle();
    }

    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
