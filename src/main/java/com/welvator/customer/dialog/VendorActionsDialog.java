/*
 * Builds a list dialog of actions for one vendor and carries out the action the user taps. show
 * records whether the vendor is a shop, then showWithGravity turns the output of buildActions into
 * labels and maps a tapped index back to its ActionItem, which handleAction dispatches by numeric
 * id. The ids created in buildActions must match the cases in handleAction. Unsubscribing goes
 * through a confirmation dialog, then the API call, then updates to the vendor cache, the local
 * database and the customer's reminders. isShop is set only by show, so a direct showWithGravity
 * call uses whatever value is already there, false at first.
 */
package com.welvator.customer.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.welvator.common.activity.ViewVendorCodeActivity;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.ReferralProgram;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.model.categories.Categories;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.FeedbackHelper;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.activity.BonusesTransferActivity;
import com.welvator.customer.activity.SendRecommendationActivity;
import com.welvator.customer.activity.ViewVendorActivity;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.cache.vendors.VendorsTable;
import com.welvator.customer.cache.vendors.VendorsUpdateService;
import com.welvator.customer.db.vendor.VendorRecord;
import com.welvator.customer.service.SubscribeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;

public class VendorActionsDialog {
    private static final String TAG = "VendorActionsDialog";

    /**
     * Chooses between the unsubscribe item (2) and the subscribe item (3), and alone allows the
     * bonus gift and referral items.
     */
    private boolean subscribed = false;
    /**
     * Picks store or place wording in item labels, the confirmation message and the success toast.
     */
    private boolean isShop;
    /**
     * Only BONUS_FIXED adds the bonus gift and referral items.
     */
    private ProgramType programType;
    private ReferralProgram referralProgram;

    public VendorActionsDialog(boolean subscribed, ProgramType programType, ReferralProgram referralProgram) {
        this.subscribed = subscribed;
        this.programType = programType;
        this.referralProgram = referralProgram;
    }

    /**
     * Pairs the id that handleAction switches on with the label shown in the list.
     */
    public class ActionItem {
        private int id;
        private String label;

        ActionItem(int id, String label) {
            this.id = id;
            this.label = label;
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * List order is the on-screen order. Example: subscribed, BONUS_FIXED, referral enabled gives
     * ids 1, 2, 4, 5, 6; not subscribed gives 1, 3, 4 whatever the program.
     */
    private List<ActionItem> buildActions(Context context) {
        List<ActionItem> actions = new ArrayList<>();

        actions.add(new ActionItem(1, context.getString(
                isShop ? R.string.vendor_vendor_code_store : R.string.vendor_vendor_code_place)));

        if (subscribed)
            actions.add(new ActionItem(2, context.getString(R.string.vendor_unsubscribe)));
        else
            actions.add(new ActionItem(3, context.getString(R.string.vendor_subscribe)));

        actions.add(new ActionItem(4, context.getString(R.string.vendor_report)));

        if (programType == ProgramType.BONUS_FIXED) {
            // The referral item needs a program, a non-null bonusesTo and isEnabled set.
            boolean referralActionsEnabled =
                    referralProgram != null
                            && referralProgram.bonusesTo != null
                            && referralProgram.isEnabled;

            if (subscribed) {
                actions.add(new ActionItem(5, context.getString(R.string.bonus_gift_grant)));
                if (referralActionsEnabled) {
                    actions.add(new ActionItem(6, context.getString(isShop ? R.string.referral_program_recommend_store : R.string.referral_program_recommend_place)));
                }
            }
        }

        return actions;
    }

    public void show(Activity activity, Vendor vendor) {
        this.isShop = Categories.isShop(vendor.category);
        // -1 means no gravity: the dialog keeps default sizing and is titled with the vendor name.
        showWithGravity(activity, vendor, -1);
    }

    public void showWithGravity(Activity activity, Vendor vendor, int gravity) {
        final List<ActionItem> actions = buildActions(activity);
        String[] array = new String[actions.size()];
        for (int i = 0; i < actions.size(); ++i) {
            array[i] = actions.get(i).getLabel();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                .setCancelable(true)
                .setItems(array, (di, i) -> handleAction(activity, actions.get(i), vendor));

        final AlertDialog alertDialog = builder.create();
        if (gravity != -1) {
            // On show, the list is narrowed to its widest item, the window is sized to that plus
            // padding and placed by the given gravity; no title is set in this mode.
            alertDialog.setOnShowListener(dialog -> {
                ViewGroup.LayoutParams params = alertDialog.getListView().getLayoutParams();
                ListAdapter listAdapter = alertDialog.getListView().getAdapter();
                // Item 0's width serves only as the starting maximum; the loop then measures every
                // item, item 0 included, at its natural size via measure(0, 0).
                int maxItemWidth = listAdapter.getView(0, null, alertDialog.getListView()).getMeasuredWidth();
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    View listItem = listAdapter.getView(i, null, alertDialog.getListView());
                    listItem.measure(0, 0);
                    int itemWidth = listItem.getMeasuredWidth();
                    if (itemWidth > maxItemWidth)
                        maxItemWidth = itemWidth;
                }
                params.width = maxItemWidth;
                alertDialog.getListView().setLayoutParams(params);

                Window window = alertDialog.getWindow();
                if (window != null) {
                    // Padding is added on both sides, e.g. widest item 300 px and padding 16 px
                    // give 332 px.
                    int dialogWidth = maxItemWidth + (int) (2 * activity.getResources().getDimension(R.dimen.long_click_padding));
                    window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                    WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
                    windowLayoutParams.gravity = gravity;
                    window.setAttributes(windowLayoutParams);
                }
            });
        } else {
            alertDialog.setTitle(vendor.name);
        }

        alertDialog.show();
    }

    /**
     * Ids outside 1 to 6 fall through and do nothing.
     */
    private void handleAction(Activity activity, ActionItem actionItem, Vendor vendor) {
        switch (actionItem.getId()) {
            case 1:
                ViewVendorCodeActivity.start(activity, vendor, false);
                break;
            case 2:
                confirmUnsubscribe(activity, vendor);
                break;
            case 3:
                SubscribeService.subscribe(vendor);
                break;
            case 4:
                Analytics.trackEvent("Other actions", "Feedback", "Click on feedback on vendor screen");
                // The report is sent only when a customer is loaded; otherwise just the analytics
                // event is recorded.
                if (WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer() != null) {
                    Map<Long, String> customVars = new HashMap<>();
                    // feedback custom field that carries the vendor id
                    customVars.put(29958589L, vendor.id);
                    FeedbackHelper.sendFeedback(activity,
                            "report",
                            customVars,
                            "Vendor ID: " + vendor.id);
                }
                break;
            case 5:
                BonusesTransferActivity.start(activity, vendor.id);
                break;
            case 6:
                // Uses the vendor's own referral program, not the field checked in buildActions,
                // and passes a null id when the vendor has none.
                ReferralProgram referralProgram = vendor.getReferralProgram();
                SendRecommendationActivity.start(activity, referralProgram != null ? referralProgram.id : null, vendor);
        }
    }

    /**
     * Cancel only closes the dialog; confirm sends the unsubscribe request and handles its result
     * asynchronously.
     */
    private void confirmUnsubscribe(Activity activity, Vendor vendor) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.vendor_unsubscribe)
                .setMessage(isShop ? R.string.vendor_unsubscribe_label2_store : R.string.vendor_unsubscribe_label2_place)
                .setPositiveButton(R.string.common_confirm, (dialogInterface, i) ->
                        CustomerApiAccessor.getCustomerApi().unsubscribeVendor(vendor.id).enqueue(
                                new ApiCallback<Void>(activity) {

                                    @Override
                                    @SuppressLint("CheckResult")
                                    public void onResponse(Call<Void> call, retrofit2.Response<Void> rawResponse, Void response) {
                                        Analytics.trackEvent("Other actions", "Unsubscribing from vendor", "Unsubscribing from vendor success");
                                        // Removes the vendor from the cached vendors table through
                                        // the update service.
                                        VendorsUpdateService.enqueueDeleteVendor(activity, VendorsTable.CONTENT_URI, vendor.id);

                                        // The database write runs on its own single-thread
                                        // executor, off the callback thread; shutdown right after
                                        // execute still lets the queued task finish.
                                        ExecutorService executor = Executors.newSingleThreadExecutor();
                                        executor.execute(() -> {
                                            Vendor _vendor = vendor.deepClone();
                                            // The record written marks the vendor as no longer
                                            // subscribed.
                                            _vendor.customerVendorRelation.isVendorSubscribed = false;
                                            WelvatorCustomerApp.customerComponent().getCustomerDatabase().getVendorDao().update(new VendorRecord(_vendor));
                                            LoggerFacade.verbose(VendorActionsDialog.TAG, "Vendor updated in database");
                                        });
                                        executor.shutdown();
                                        // Reloading reminders lets CustomerRepository republish
                                        // the customer if the reminder count or single reminder
                                        // changed.
                                        WelvatorCustomerApp.customerComponent().getCustomerRepository().loadReminders();
                                        // A destroyed activity gets no result and no toast.
                                        if (ActivityUtils.isActivityDestroyed(activity)) return;
                                        // The vendor page reports the unsubscribe to the screen that opened it.
                                        if (activity instanceof ViewVendorActivity) {
                                            activity.setResult(Activity.RESULT_OK, new Intent().putExtra(ViewVendorActivity.RESULT_VENDOR_WAS_UNSUBSCRIBED, true));
                                        }

                                        Toast.makeText(activity,
                                                isShop ? R.string.vendor_unsubsribed_store : R.string.vendor_unsubsribed_place,
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    }

                                    @Override
                                    public void onFailure(Call<Void> call, Throwable error) {
                                        // Failure handling is skipped for a destroyed activity;
                                        // otherwise the error is logged and a generic error toast
                                        // is shown.
                                        if (ActivityUtils.isActivityDestroyed(activity)) return;

                                        LoggerFacade.verbose(VendorActionsDialog.class.getSimpleName(), "unsubscribeVendor.onError()", error);
                                        Toast.makeText(activity, R.string.error_get_data_label, Toast.LENGTH_SHORT).show();
                                    }
                                }
                        )
                )
                .setNegativeButton(R.string.common_cancel, null)
                .setCancelable(true)
                .create().show();
    }

}
