/*
 * Shares a code over Android Beam. Subclasses hand a code type and a code to setShareData, and the
 * NFC adapter reads them back through createNdefMessage when a push happens. The push callback is
 * registered in onResume and removed in onPause. Both share values survive recreation through the
 * saved instance state. The other methods report adapter support and settings, start Beam directly
 * on Lollipop and later, and open dialogs that lead to the NFC or Beam settings screens.
 */
package com.welvator.common.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.welvator.common.AppResources;
import com.welvator.common.model.CodeType;
import com.welvator.common.model.api.Code;

import static com.welvator.common.logging.LoggerFacade.verbose;

public abstract class BaseNfcActivity extends BaseWakeLockActivity
        implements NfcAdapter.CreateNdefMessageCallback {

    private static final String TAG = BaseNfcActivity.class.getSimpleName();

    private static final String STATE_CODE_TYPE = BaseNfcActivity.class.getName() + ".STATE_CODE_TYPE";
    private static final String STATE_CODE = BaseNfcActivity.class.getName() + ".STATE_CODE";

    private NfcAdapter nfcAdapter;

    private CodeType codeType;
    private Code code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The code type is saved as its path string and mapped back with CodeType.byPath,
            // while the code itself is saved as a Parcelable.
            codeType = CodeType.byPath(savedInstanceState.getString(STATE_CODE_TYPE));
            code = savedInstanceState.getParcelable(STATE_CODE);
        }

        NfcManager nfcManager = (NfcManager) getSystemService(NFC_SERVICE);
        // This stays null when the device has no NFC service or adapter, which is exactly what
        // isNfcSupported reports; the other methods check for null before using it.
        nfcAdapter = nfcManager != null ? nfcManager.getDefaultAdapter() : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register callback
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.setNdefPushMessageCallback(this, this);
        }
    }

    @Override
    public void onPause() {
        // Deregister callback
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            // The callback is removed before super.onPause, so the adapter stops calling into an
            // activity that is leaving the foreground.
            nfcAdapter.setNdefPushMessageCallback(null, this);
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CODE_TYPE, codeType != null ? codeType.path : null);
        outState.putParcelable(STATE_CODE, code);
    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        // Returning null pushes no message, which is what happens until setShareData has supplied
        // both values.
        if (codeType == null || code == null) {
            return null;
        }
        Uri uri = code.getUri(codeType);
        verbose(TAG, "Sharing uri: " + uri.toString());
        // The URI record carries the code, and the Android Application Record names the package
        // that should handle it on the receiving device.
        return new NdefMessage(
                new NdefRecord[]{
                        NdefRecord.createUri(uri),
                        NdefRecord.createApplicationRecord(codeType.targetPackageName)
                }
        );
    }

    public boolean isNfcSupported() {
        return nfcAdapter != null;
    }

    public boolean isNfcEnabled() {
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    public boolean isNdefPushEnabled() {
        // isNdefPushEnabled exists only from Jelly Bean on, so older versions count Beam as
        // enabled whenever an adapter is present.
        return nfcAdapter != null && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) || nfcAdapter.isNdefPushEnabled());
    }
    
    public void shareViaBeam() {
        // invokeBeam needs Lollipop. On older versions, or without an adapter, this call does
        // nothing.
        if (nfcAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nfcAdapter.invokeBeam(this);
        }
    }

    /**
     * This only stores the values; createNdefMessage reads them at push time, so a later call
     * before a tap replaces what gets sent.
     */
    public void setShareData(CodeType newCodeType, Code newCode) {
        this.codeType = newCodeType;
        this.code = newCode;
    }

    public void showNfcDisabledDialog() {
        new AlertDialog.Builder(this, AppResources.StyleRes.AlertDialogCustom)
                .setCancelable(true)
                .setTitle(AppResources.StringRes.common_nfc_disabled_label)
                .setMessage(AppResources.StringRes.common_nfc_disabled_label2)
                .setNegativeButton(AppResources.StringRes.common_cancel, null)
                .setPositiveButton(AppResources.StringRes.common_preferences, (di, which) -> {
                    String action;
                    // ACTION_NFC_SETTINGS exists from Jelly Bean on, so older versions fall back
                    // to the general wireless settings screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        action = android.provider.Settings.ACTION_NFC_SETTINGS;
                    } else {
                        action = android.provider.Settings.ACTION_WIRELESS_SETTINGS;
                    }

                    // A device with no matching settings screen throws ActivityNotFoundException,
                    // which is only logged, and the dialog still closes.
                    try {
                        startActivity(new Intent(action));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                })
                .create().show();
    }

    public void showBeamDisabledDialog() {
        new AlertDialog.Builder(this, AppResources.StyleRes.AlertDialogCustom)
                .setCancelable(true)
                .setTitle(AppResources.StringRes.common_android_beam_disabled_label)
                .setMessage(AppResources.StringRes.common_nfc_disabled_label2)
                .setNegativeButton(AppResources.StringRes.common_cancel, null)
                .setPositiveButton(AppResources.StringRes.common_preferences, (di, which) -> {
                    try {
                        // This raw action string opens the Beam sharing settings; the catch below
                        // covers devices without that screen.
                        startActivity(new Intent("android.settings.NFCSHARING_SETTINGS"));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                })
                .create().show();
    }

}
