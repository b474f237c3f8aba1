/*
 * Base fragment for code-scanning screens, sharing the layout, the options menu, and the fallback
 * to manual code entry. Subclasses supply the camera preview view and camera control through the
 * abstract methods. onViewCreated inserts the preview, sets up the manual-entry button and NFC
 * hint, and then calls startCamera. Camera errors and the manual button both lead to
 * notifyManualEntry. That method shows an overlay, hides the camera menu items, and after a delay
 * asks the ItemActions host to switch to manual entry.
 */
package com.welvator.common.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvator.common.AppResources;
import com.welvator.common.copy.ItemActions;
import com.welvator.common.db.log.ErrorLog;
import com.welvator.common.model.api.LogType;
import com.welvator.common.model.api.SeverityType;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.view.DebouncedClicks;

public abstract class ScanFragment extends Fragment {

    /**
     * The log tag and argument keys are built from ScanBarcodeFragment's name, so any subclass
     * must fill its arguments with these same keys.
     */
    protected static final String tag = ScanBarcodeFragment.class.getSimpleName();

    protected static final String argManualEnterEnabled = ScanBarcodeFragment.class.getName() + ".ARG_MANUAL_ENTER_ENABLED";
    protected static final String argAboutQrCodeActivityClass = ScanBarcodeFragment.class.getName() + ".ARG_ABOUT_QR_CODE_ACTIVITY_CLASS";
    protected static final String argAnalyticsScreenName = ScanBarcodeFragment.class.getName() + ".ARG_ANALYTICS_SCREEN_NAME";

    private View layoutFill;
    /**
     * Created in onCreate, so callbacks posted from other threads run on the thread that created
     * the fragment.
     */
    protected Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutRes.fragment_scan_qr_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final View preview = createPreviewView(getContext());
        final FrameLayout layoutContainer = view.findViewById(AppResources.IdRes.layout_container);
        // Index 0 places the preview beneath the container's other children, such as the overlay
        // and buttons.
        layoutContainer.addView(preview, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // This overlay is hidden until manual entry begins; its visibility is what hides the menu
        // items in onPrepareOptionsMenu.
        layoutFill = view.findViewById(AppResources.IdRes.layout_fill);
        layoutFill.setVisibility(View.GONE);

        final Button enterCodeButton = view.findViewById(AppResources.IdRes.button_enter_code_manually);
        DebouncedClicks.setOnDebouncedClickListener(enterCodeButton, v -> notifyManualEntry(false));
        final Bundle args = getArguments();
        // With no arguments the button is shown; with arguments, a missing flag reads as false and
        // hides it.
        final boolean buttonVisible = args == null || args.getBoolean(argManualEnterEnabled);
        enterCodeButton.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);

        final TextView attachNfc = view.findViewById(AppResources.IdRes.attach_nfc_label);
        final Context context = getContext();
        final NfcManager nfcManager = context != null ? (NfcManager) context.getSystemService(Context.NFC_SERVICE) : null;
        final NfcAdapter nfcAdapter = nfcManager == null ? null : nfcManager.getDefaultAdapter();
        // The NFC hint is shown only on devices that have an NFC adapter.
        attachNfc.setVisibility(nfcAdapter != null ? View.VISIBLE : View.GONE);

        Analytics.trackScreen(args != null ? args.getString(argAnalyticsScreenName) : null);

        // Called last, after the preview view has been created and added, because subclasses start
        // their camera inside it.
        startCamera();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(AppResources.ResMenu.scan_qr_code_fragment, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem infoItem = menu.findItem(AppResources.IdRes.action_qr_scanner_info);
        final Bundle arguments = getArguments();
        // The info item appears only when an about-activity class name was supplied and manual
        // entry has not yet begun.
        if (TextUtils.isEmpty(
                arguments != null ? arguments.getString(argAboutQrCodeActivityClass) : null)) {
            infoItem.setVisible(false);
        } else {
            infoItem.setVisible(layoutFill.getVisibility() == View.GONE);
            final Drawable drawable = infoItem.getIcon();
            if (drawable != null) {
                // mutate keeps the white tint from changing the shared icon drawable used
                // elsewhere.
                drawable.mutate();
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        }

        final MenuItem item = menu.findItem(AppResources.IdRes.action_toggle_camera);
        item.setVisible(hasCameraToSwitch() && layoutFill.getVisibility() == View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == AppResources.IdRes.action_qr_scanner_info) {
            final Bundle arguments = getArguments();
            // The item is hidden when no class name was supplied. If the name cannot be resolved,
            // the error is only printed and the item still counts as handled.
            final String aboutActivityClassName = arguments != null ? arguments.getString(argAboutQrCodeActivityClass) : "";
            try {
                final Class clazz = Class.forName(aboutActivityClassName);
                startActivity(new Intent(getActivity(), clazz));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else if (id == AppResources.IdRes.action_toggle_camera) {
            switchCamera();
            return true;
        }

        return false;
    }

    protected abstract View createPreviewView(Context context);

    protected abstract void startCamera();

    protected abstract boolean hasCameraToSwitch();

    protected abstract void switchCamera();

    protected void showCameraError(Exception e, int errorTextRes) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Toast.makeText(activity, errorTextRes, Toast.LENGTH_SHORT).show();
        ErrorLog.builder()
                .setType(LogType.ERROR)
                .setSeverity(SeverityType.WARNING)
                .putData("tag", tag)
                .putData("message", "Error initializing camera")
                .putData("exception", e.getMessage())
                .send();

        final Bundle args = getArguments();
        // Same rule as the button visibility: with manual entry disabled, a camera error closes
        // the activity instead.
        final boolean canShowManual = args == null || args.getBoolean(argManualEnterEnabled);
        if (canShowManual) {
            notifyManualEntry(true);
        } else {
            activity.finish();
        }
    }

    private void notifyManualEntry(boolean error) {
        // The overlay is shown first and the menu refreshed, so the info and toggle items
        // disappear before the host switches screens.
        layoutFill.setVisibility(View.VISIBLE);
        final Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }

        // After 200 ms the host is told through switchToManualEntry; error is true for camera
        // failures and false when the button was tapped.
        layoutFill.postDelayed(() -> {
            if (activity instanceof ItemActions) {
                final ItemActions listener = (ItemActions) activity;
                listener.switchToManualEntry(error);
            }
        }, 200);
    }

    /**
     * These are the code types reported through ItemActions.onCodeScanned.
     */
    public enum ScanFormat {
        QRCODE,
        CODE128
    }
}
