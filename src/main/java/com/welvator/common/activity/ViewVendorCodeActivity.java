/*
 * Displays a vendor's code as formatted text and as a QR code, together with a hint, the vendor
 * name, and an NFC icon for sharing the code by Android Beam. The static start method packs the
 * code, name, shop flag and hint resource into the intent, and onCreate unpacks them, finishing if
 * the code is missing. updateNfcState runs from both onCreate and onResume, so a change to the NFC
 * or Beam settings made elsewhere shows up when the user returns. It drives the icon through
 * setNfcLogo.
 */
package com.welvator.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvator.common.R;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.CodeType;
import com.welvator.common.model.api.Code;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.categories.Categories;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.view.CodeView;
import com.welvator.common.view.WavesView;

public class ViewVendorCodeActivity extends BaseNfcActivity {
    private static final String TAG = "ViewVendorCodeActivity";

    public static final String EXTRA_VENDOR_CODE = ViewVendorCodeActivity.class.getName() + ".EX_VENDOR_CODE";
    public static final String EXTRA_VENDOR_NAME = ViewVendorCodeActivity.class.getName() + ".EX_VENDOR_NAME";
    public static final String EXTRA_TEXT_RES_ID = ViewVendorCodeActivity.class.getName() + ".EXT_TEXT_RES_ID";
    public static final String EXTRA_IS_SHOP = ViewVendorCodeActivity.class.getName() + ".EXT_IS_SHOP";

    private Code code;
    private ImageView nfcLogoView;

    /**
     * The hint depends on where the code will be used. A code shown at the vendor gets the vendor
     * tip; otherwise the tip depends on whether the vendor's category counts as a shop.
     */
    public static void start(Context context, Vendor vendor, boolean bePresentedAtVendor) {
        Intent intent = new Intent(context, ViewVendorCodeActivity.class);
        intent.putExtra(ViewVendorCodeActivity.EXTRA_VENDOR_CODE, vendor.code);
        intent.putExtra(ViewVendorCodeActivity.EXTRA_VENDOR_NAME, vendor.name);
        boolean isShop = Categories.isShop(vendor.category);
        intent.putExtra(ViewVendorCodeActivity.EXTRA_IS_SHOP, isShop);

        int tipId;
        if (bePresentedAtVendor) {
            tipId = R.string.vendor_QR_tip;
        } else {
            tipId = isShop ? R.string.customer_QR_tip_store : R.string.customer_QR_tip_place;
        }
        intent.putExtra(ViewVendorCodeActivity.EXTRA_TEXT_RES_ID, tipId);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_vendor_code);

        Analytics.trackScreen("Vendor_code");

        // A missing shop flag defaults to true, so titles and texts fall back to the store
        // wording.
        boolean isShop = getIntent().getBooleanExtra(EXTRA_IS_SHOP, true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(isShop ? R.string.vendor_vendor_code_store : R.string.vendor_vendor_code_place);

        String vendorCode = getIntent().getStringExtra(EXTRA_VENDOR_CODE);
        // The code is the only required extra; without it the screen finishes before any view is
        // filled.
        if (vendorCode == null) {
            finish();
            return;
        }

        nfcLogoView = findViewById(R.id.image_nfc_logo);
        CodeView codeView = findViewById(R.id.code_view);
        TextView codeTextView = findViewById(R.id.text_code);
        TextView vendorTextView = findViewById(R.id.text_vendor_name);
        TextView hintTextView = findViewById(R.id.text_hint);
        WavesView wavesView = findViewById(R.id.waves_view);

        code = new Code(vendorCode);

        // The display text uses the vendor mask. The QR image encodes the code's vendor URI
        // instead, and falls back to the formatted text if that URI string is empty.
        String formattedCode = code.format(CodeType.VENDOR.mask);

        codeTextView.setText(formattedCode);

        String url = code.getUri(CodeType.VENDOR).toString();
        codeView.setCode(TextUtils.isEmpty(url) ? formattedCode : url, CodeView.Format.QRCODE);

        int textResId = getIntent().getIntExtra(EXTRA_TEXT_RES_ID, 0);
        // 0 means no hint was passed, since 0 is never a valid resource id; in that case the hint
        // is cleared.
        if (textResId != 0) {
            hintTextView.setText(textResId);
        } else {
            hintTextView.setText("");
        }

        String vendorName = getIntent().getStringExtra(EXTRA_VENDOR_NAME);
        vendorTextView.setText(getString(isShop ? R.string.vendor_code_belongs_to_store : R.string.vendor_code_belongs_to_place, vendorName));

        // Keeps the waves view as tall as the hint text. Heights of 0 from passes before layout
        // are ignored. The listener stays registered, so it runs on every layout pass; it sets the
        // height only when it differs, or each pass would request the next one.
        hintTextView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int textHeight = hintTextView.getHeight();
            if (textHeight > 0 && wavesView.getLayoutParams().height != textHeight) {
                ViewGroup.LayoutParams params = wavesView.getLayoutParams();
                params.height = textHeight;
                wavesView.setLayoutParams(params);
            }
        });

        // Also runs in onResume, so on first launch the NFC state is evaluated twice.
        updateNfcState();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateNfcState();
    }

    @Override
    public boolean shouldHoldWakeLock() {
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Picks one of four states. With NFC and Beam both on, the code is shared and the active icon
     * is shown, which triggers shareViaBeam when tapped. With Beam off or NFC off, the inactive
     * icon is shown and opens the matching dialog when tapped. Without NFC, the icon is hidden.
     */
    private void updateNfcState() {
        if (isNfcSupported()) {
            if (isNfcEnabled()) {
                if (isNdefPushEnabled()) {
                    setShareData(CodeType.VENDOR, code);
                    LoggerFacade.verbose(TAG, "NFC present and enabled, Android Beam enabled. Sharing data: " + code.getUri(CodeType.VENDOR).toString());
                    setNfcLogo(R.drawable.ic_nfc_on, R.drawable.circle_black, v -> shareViaBeam());
                }
                else {
                    LoggerFacade.verbose(TAG, "Android Beam disabled");
                    setNfcLogo(R.drawable.ic_nfc_off, R.drawable.circle_white, v -> showBeamDisabledDialog());
                }
            }
            else {
                LoggerFacade.verbose(TAG, "NFC adapter is disabled");
                setNfcLogo(R.drawable.ic_nfc_off, R.drawable.circle_white, v -> showNfcDisabledDialog());
            }
        }
        else {
            nfcLogoView.setVisibility(View.GONE);
            LoggerFacade.verbose(TAG, "Device doesn't support NFC");
            setNfcLogo(0,0,null);
        }
    }

    /**
     * Zero for both ids hides the logo; otherwise the image, the background and a debounced click
     * listener are applied.
     */
    private void setNfcLogo(int logoId, int backgroundId, DebouncedClicks.ClickCallback onClickListener) {
        if (logoId == 0 && backgroundId == 0) {
            nfcLogoView.setVisibility(View.GONE);
        } else {
            nfcLogoView.setVisibility(View.VISIBLE);
            nfcLogoView.setImageResource(logoId);
            nfcLogoView.setBackgroundResource(backgroundId);
            DebouncedClicks.setOnDebouncedClickListener(nfcLogoView, onClickListener);
            // Posting delays the start until the view is attached, because starting an
            // AnimationDrawable during onCreate may have no effect. Backgrounds that are not
            // animations are left as they are.
            nfcLogoView.post(() -> {
                Drawable d = nfcLogoView.getBackground();
                if (d instanceof AnimationDrawable) {
                    AnimationDrawable background = (AnimationDrawable) d;
                    background.start();
                }
            });
        }
    }
}
