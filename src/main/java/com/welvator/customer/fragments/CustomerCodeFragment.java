/*
 * Shows the customer's short-lived code as either a QR code or a barcode, with the phone and code
 * text below it. The code is redrawn from the repository's customer on each stream emission
 * between onStart and onStop, on a format toggle, and on a Handler timer set just past each code's
 * expiry. When the host is an NFC activity, the same code is also offered for Android Beam through
 * an icon whose look and click action follow the adapter state. The views fade in with staggered
 * motion only until that has run once, and both that flag and the chosen format survive recreation
 * through saved state.
 */
package com.welvator.customer.fragments;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvator.common.activity.BaseNfcActivity;
import com.welvator.common.arch.viewmodel.MainActivityViewModel;
import com.welvator.common.copy.Dismissible;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.CodeType;
import com.welvator.common.model.api.Code;
import com.welvator.common.model.api.Customer;
import com.welvator.common.utils.PhoneUtils;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.view.CodeView;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.activity.MainActivity;
import com.welvator.customer.session.CustomerSessionManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.joda.time.DateTime;

public class CustomerCodeFragment extends Fragment implements Dismissible {

    private static final String TAG = "CustomerCodeFragment";
    /**
     * Both keys are prefixed with the class name to keep them apart from keys that other classes
     * put in the same bundle.
     */
    private static final String stateAnimationCompleteKey = CustomerCodeFragment.class.getName() + ".STATE_ANIMATION_COMPLETE";
    private static final String stateCodeViewTypeKey = CustomerCodeFragment.class.getName() + ".STATE_CODE_VIEW_TYPE";

    private Handler handler = new Handler();
    /**
     * One shared Runnable instance lets removeCallbacks cancel a pending refresh before a new one
     * is posted, and again when the fragment stops.
     */
    private Runnable refreshRunnable = () -> refresh();
    private TextView codeText;
    private TextView phoneText;
    private CodeView codeView;
    private ImageView nfcLogo;
    private TextView hintText;
    private TextView hintText2;
    private View bottomLayout;
    private View contentLayout;

    private Disposable subscription;
    private MainActivityViewModel viewModel;

    /**
     * This is null until onViewCreated, which restores it or defaults it to QR code.
     */
    private CodeView.Format codeViewType;
    /**
     * This is set at the start of animateIn and saved with the state, so later resumes and
     * recreations show the views without animating.
     */
    private boolean animationComplete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu run for the format switch item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customer_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Restores the format and the animation flag after recreation; a missing format falls back
        // to QR code just below.
        if (savedInstanceState != null) {
            codeViewType = (CodeView.Format) savedInstanceState.getSerializable(stateCodeViewTypeKey);
            animationComplete = savedInstanceState.getBoolean(stateAnimationCompleteKey);
        }
        if (codeViewType == null) {
            codeViewType = CodeView.Format.QRCODE;
        }
        contentLayout = view.findViewById(R.id.layout_content);
        codeView = view.findViewById(R.id.qrcode_view);
        codeText = view.findViewById(R.id.text_code);
        phoneText = view.findViewById(R.id.text_phone);
        nfcLogo = view.findViewById(R.id.image_nfc_logo);
        bottomLayout = view.findViewById(R.id.layout_bottom);
        hintText = view.findViewById(R.id.text_hint);
        hintText2 = view.findViewById(R.id.text_hint_2);

        nfcLogo.setVisibility(View.INVISIBLE);
        // Tapping the code switches formats, the same as the menu item.
        codeView.setOnClickListener(codeView -> toggleCodeType());

        hintText.setText(R.string.actions_code_helper);

        FragmentActivity activity = getActivity();
        // The offset and height come from the activity-scoped view model, so they apply only when
        // the host is MainActivity; with any other host, viewModel stays null.
        if (activity instanceof MainActivity){
            //noinspection ConstantConditions
            viewModel = ViewModelProviders.of(activity).get(MainActivityViewModel.class);
            // The fragment, not its view, is the lifecycle owner, so observers added by an earlier
            // view would pile up when the view is recreated; clearing them first leaves a single
            // observer.
            viewModel.getContentOffset().removeObservers(this);
            viewModel.getContentOffset().observe(this, offset -> {
                if (!isAdded() || isDetached()) {
                    return;
                }
                // A null offset counts as zero, and a positive offset shifts the content up by
                // that many pixels; for example, 120 gives a translationY of -120.
                if (offset == null) {
                    offset = 0;
                }
                contentLayout.setTranslationY(-offset);
            });

            int defaultHeight = viewModel.getContentHeight();
            // A stored height of zero or less leaves the layout's own height in place.
            if (defaultHeight > 0) {
                ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
                lp.height = defaultHeight;
                contentLayout.setLayoutParams(lp);
            }
        }

        // Waits for a layout pass in which the bottom area has a nonzero height, reports that
        // height to the view model when one exists, then removes itself so that only this first
        // measurement is reported; below Jelly Bean the older removal method name is used.
        bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = bottomLayout.getHeight();
                if (height > 0) {
                    if (viewModel != null) {
                        viewModel.setBottomContentHeight(height);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        bottomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        //noinspection deprecation
                        bottomLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });

        // Draws the current customer's code right away rather than waiting for the repository
        // stream started in onStart.
        refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(stateAnimationCompleteKey, animationComplete);
        outState.putSerializable(stateCodeViewTypeKey, codeViewType);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each customer emission redraws the code on the main thread, which the view updates in
        // showCode need, and the subscription lasts until onStop.
        subscription = WelvatorCustomerApp.customerComponent().getCustomerRepository().observeCustomer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCode);
    }

    @Override
    public void onStop() {
        // Cancels the pending expiry refresh and the customer stream, undoing what showCode and
        // onStart set up.
        handler.removeCallbacks(refreshRunnable);
        if (subscription != null) {
            subscription.dispose();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first run the views start transparent, and the animation is posted to the bottom
        // layout so that it runs after layout, when animateIn can read the real view heights.
        if (!animationComplete) {
            hideViews();
            bottomLayout.post(this::animateIn);
        } else {
            showViewsImmediately();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_customer_code, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The item offers the other format: while the QR code shows it reads show barcode, and in
        // any other case it reads show QR code.
        MenuItem item = menu.findItem(R.id.action_switch_code);
        if (codeViewType == CodeView.Format.QRCODE) {
            item.setIcon(R.drawable.ic_action_barcode);
            item.setTitle(R.string.show_barcode);
        } else {
            item.setIcon(R.drawable.ic_action_qrcode);
            item.setTitle(R.string.show_qrcode);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_switch_code:
                toggleCodeType();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleCodeType() {
        // Two-way switch: QR code goes to barcode and any other format goes back to QR code, after
        // which the code is redrawn in the new format.
        if (codeViewType == CodeView.Format.QRCODE) {
            codeViewType = CodeView.Format.BARCODE128;
        } else {
            codeViewType = CodeView.Format.QRCODE;
        }
        refresh();
    }

    /**
     * The delay in milliseconds is the time left until expireTime plus 1000, so an expiry 29 s
     * away gives 30000 ms. With no expiry, or an expiry at least one second in the past, the
     * result is at most 0, and a 60 ms retry is used instead. Any earlier pending refresh is
     * removed first, so at most one is queued.
     */
    private void scheduleRefresh(DateTime expireTime) {
        long delay = -1;
        if (expireTime != null) {
            delay = expireTime.getMillis() - DateTime.now().getMillis() + 1000;
        }
        if (delay <= 0) {
            delay = 60;
        }
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, delay);
    }

    private void refresh() {
        // The redraw touches views and the activity, so it is skipped once the fragment is not
        // added or is detached.
        if (!isAdded() || isDetached()) {
            return;
        }

        // Reads the repository's current customer directly instead of through the stream used in
        // onStart.
        Customer customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
        showCode(customer);
    }

    private void showCode(Customer customer) {
        // A null customer leaves the display as it is and schedules no further refresh.
        if (customer == null) {
            return;
        }

        // Generate the code
        Code expiringCode = customer.generateCode(CustomerSessionManager.getSecureCode());

        // Because the expiry is null, scheduleRefresh falls back to 60 ms, so this retry repeats
        // about every 60 ms until a code is produced.
        if (expiringCode == null || expiringCode.code == null) {
            // Reschedule anyway
            scheduleRefresh((DateTime) null);
            return;
        }

        // The raw code carries the phone before the first slash and the code after it, so
        // 12345/678 splits into 12345 and 678. With no slash the index is -1, and substring(0, -1)
        // throws.
        int separatorIndex = expiringCode.code.indexOf("/");

        String phone = expiringCode.code.substring(0, separatorIndex);
        String code = expiringCode.code.substring(separatorIndex + 1);

        code = new Code(code).format(CodeType.CUSTOMER.mask);
        phone = PhoneUtils.formatPhoneNumber(phone);

        LoggerFacade.verbose(TAG, "CODE: "+code + " PHONE: "+phone);

        String qrCodeStr;
        // The QR payload is the code's URI string, falling back to the mask-formatted code when
        // that string is empty. The barcode payload instead uses the raw code with every slash
        // replaced and an @ in front, so 12345/678 becomes @12345-678.
        if (codeViewType == CodeView.Format.QRCODE) {
            qrCodeStr = expiringCode.getUri(CodeType.CUSTOMER).toString();
            if (TextUtils.isEmpty(qrCodeStr)) {
                qrCodeStr = code;
            }
        } else {
            qrCodeStr = "@"+expiringCode.code.replaceAll("/", "-");
        }
        // setCode reports whether the image was regenerated. If it was, the menu refresh waits 350
        // ms, and otherwise it happens at once, so that the switch item's icon and title follow
        // codeViewType.
        boolean regenerated = codeView.setCode(qrCodeStr, codeViewType);
        if (regenerated) {
            codeView.postDelayed(() -> {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }, 350);
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }

        codeText.setText(code);
        phoneText.setText(phone);

        // Runs on every redraw, so when Beam is on, its payload is replaced with each newly shown
        // code.
        setupNfc(expiringCode);

        // A code that has already expired when it arrives is regenerated at once through
        // recursion; otherwise the next refresh is set for its expiry. expireTime must be non-null
        // here, because its millis are read.
        if (DateTime.now().getMillis() > expiringCode.expireTime.getMillis()) {
            showCode(customer);
        } else {
            scheduleRefresh(expiringCode.expireTime);
        }
    }

    /**
     * Picks the NFC icon by host and adapter state. With Beam on, the code is set as share data
     * and a click starts sharing. With Beam off or the adapter off, a white-backed icon opens the
     * matching dialog. With no NFC support, or a host that is not a BaseNfcActivity, the icon is
     * hidden. Each click callback fetches the activity again and does nothing if it is gone.
     */
    private void setupNfc(Code expiringCode) {
        FragmentActivity activity = getActivity();

        if (activity instanceof BaseNfcActivity) {
            BaseNfcActivity nfcActivity = (BaseNfcActivity) activity;

            if (nfcActivity.isNfcSupported()) {
                if (nfcActivity.isNfcEnabled()) {
                    if (nfcActivity.isNdefPushEnabled()) {
                        nfcActivity.setShareData(CodeType.CUSTOMER, expiringCode);
                        LoggerFacade.verbose(TAG, "NFC present and enabled, Android Beam enabled. Sharing data: " + expiringCode.getUri(CodeType.CUSTOMER).toString());
                        setNfcIcon(R.drawable.ic_nfc_on, R.drawable.circle_black, view -> {
                            FragmentActivity act = getActivity();
                            if (act != null) {
                                ((BaseNfcActivity) act).shareViaBeam();
                            }
                        });
                    } else {
                        LoggerFacade.verbose(TAG, "Android Beam disabled");
                        setNfcIcon(R.drawable.ic_nfc_off, R.drawable.circle_white, view -> {
                            FragmentActivity act = getActivity();
                            if (act != null) {
                                ((BaseNfcActivity) act).showBeamDisabledDialog();
                            }
                        });
                    }
                } else {
                    LoggerFacade.verbose(TAG, "NFC adapter is disabled");
                    setNfcIcon(R.drawable.ic_nfc_off, R.drawable.circle_white, view -> {
                        FragmentActivity act = getActivity();
                        if (act != null) {
                            ((BaseNfcActivity) act).showNfcDisabledDialog();
                        }
                    });
                }
            } else {
                LoggerFacade.verbose(TAG, "Device doesn't support NFC");
                setNfcIcon(0, 0, null);
            }
        } else {
            setNfcIcon(0, 0, null);
        }
    }

    /**
     * Zero for both resources hides the icon with GONE, which makes animateIn skip it. Otherwise
     * the icon is shown, and if its background is an AnimationDrawable, that animation is started
     * from a posted task.
     */
    private void setNfcIcon(int iconResId, int bgResId, DebouncedClicks.ClickCallback onClickListener) {
        if (iconResId == 0 && bgResId == 0) {
            nfcLogo.setVisibility(View.GONE);
        } else {
            nfcLogo.setVisibility(View.VISIBLE);
            nfcLogo.setImageResource(iconResId);
            nfcLogo.setBackgroundResource(bgResId);
            DebouncedClicks.setOnDebouncedClickListener(nfcLogo, onClickListener);
            nfcLogo.post(() -> {
                Drawable background = nfcLogo.getBackground();
                if (background instanceof AnimationDrawable) {
                    ((AnimationDrawable) background).start();
                }
            });
        }
    }

    /**
     * Makes every view that animateIn brings in fully transparent; their starting translations are
     * set by animateIn itself.
     */
    private void hideViews() {
        hintText.setAlpha(0f);
        hintText2.setAlpha(0f);
        codeView.setAlpha(0);
        nfcLogo.setAlpha(0);
        phoneText.setAlpha(0);
        codeText.setAlpha(0);
    }

    /**
     * The flag is set before any animation starts, so a resume after an interrupted run shows the
     * views directly. The start delays stagger the entrance: NFC icon at 250 ms, phone at 450 ms,
     * hints at 500 ms and code text at 550 ms, each lasting 300 ms, while the code view runs its
     * own animateIn.
     */
    private void animateIn() {
        animationComplete = true;
        hintText.animate()
                .alpha(1)
                .setDuration(300)
                .setStartDelay(500)
                .start();
        hintText2.animate()
                .alpha(1)
                .setDuration(300)
                .setStartDelay(500)
                .start();
        if (nfcLogo.getVisibility() != View.GONE) {
            // The icon starts half the bottom area's height lower, so 180 px gives 90 px, and it
            // overshoots back into place; integer division drops any half pixel.
            nfcLogo.setTranslationY(bottomLayout.getHeight()/2);
            nfcLogo.setVisibility(View.VISIBLE);
            nfcLogo.animate()
                    .translationY(0f)
                    .alpha(1)
                    .setInterpolator(new OvershootInterpolator())
                    .setStartDelay(250)
                    .setDuration(300)
                    .start();
        }
        codeView.animateIn(300, 300);
        codeView.setAlpha(1);
        // The phone and code text start a third of the code view's height above their place, so
        // 600 px gives -200 px, and they settle with a smaller overshoot (tension 1) than the NFC
        // icon.
        phoneText.setTranslationY(-codeView.getHeight()/3f);
        phoneText.animate()
                .translationY(0f)
                .alpha(1)
                .setInterpolator(new OvershootInterpolator(1f))
                .setStartDelay(450)
                .setDuration(300)
                .start();
        codeText.setTranslationY(-codeView.getHeight()/3f);
        codeText.animate()
                .translationY(0f)
                .alpha(1)
                .setInterpolator(new OvershootInterpolator(1f))
                .setStartDelay(550)
                .setDuration(300)
                .start();
    }

    /**
     * Sets the end state of animateIn with no motion, including the code view's card scale and
     * zero offsets.
     */
    private void showViewsImmediately() {
        hintText.setAlpha(1f);
        hintText2.setAlpha(1f);
        nfcLogo.setAlpha(1);
        nfcLogo.setTranslationY(0);
        codeView.setAlpha(1);
        codeView.setCardScale(1);
        phoneText.setTranslationY(0);
        phoneText.setAlpha(1);
        codeText.setTranslationY(0);
        codeText.setAlpha(1);
    }

    @Override
    public boolean isAppBarScrollEnabled() {
        return false;
    }

}
