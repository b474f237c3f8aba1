/*
 * Base for customer purchase lists. It hides avatars, status, dates and actions, and ignores
 * vendor, menu and info taps. The empty state switches between "history turned off" and "no
 * purchases" texts, and drops the image, according to the hidePurchaseHistory flag. The flag is
 * read from the cached customer in onCreate and then replaced by each CustomerSettingsHolder
 * event, which also refreshes the empty text and reloads the list.
 */
package com.welvator.customer.arch.purchases;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

import com.welvator.common.arch.purchase.PurchaseListFragment;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.Purchase;
import com.welvator.common.model.api.VendorUser;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.event.CustomerSettingsHolder;

import org.greenrobot.eventbus.Subscribe;

public abstract class PurchasesFragment extends PurchaseListFragment {

    /**
     * Set in onCreate and replaced by each settings event. It decides which empty-state title,
     * subtitle and image are returned.
     */
    private boolean hidePurchaseHistory;

    /**
     * No threadMode is given, so EventBus calls this on the posting thread. The flag is assigned
     * before updateEmptyText and reload so that both see the new value.
     */
    @Subscribe
    public void onCustomerSettingsChanged(final CustomerSettingsHolder customerSettingsHolder) {
        hidePurchaseHistory = customerSettingsHolder.customerSettings.isHidePurchaseHistory;
        updateEmptyText();
        reload();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Customer customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
        // A customer not yet loaded (null) counts as history shown, giving the regular empty
        // texts.
        hidePurchaseHistory = customer != null && customer.settings.isHidePurchaseHistory;
    }

    @StringRes
    @Override
    public int getEmptyFullTitleRes() {
        return hidePurchaseHistory ? R.string.common_purchase_history_off_title : R.string.customer_purchase_history_empty_title;
    }

    @StringRes
    @Override
    public int getEmptyFullSubtitleRes() {
        return hidePurchaseHistory ? R.string.common_purchase_history_off : R.string.customer_purchase_history_empty;
    }

    @DrawableRes
    @Override
    public int getEmptyFullImageRes() {
        // With history hidden, the image id is 0 (no image); otherwise the parent's image is used.
        return hidePurchaseHistory ? 0 : super.getEmptyFullImageRes();
    }

    @Override
    public boolean isShowAvatar() {
        return false;
    }

    @Override
    public boolean isShowStatus() {
        return false;
    }

    @Override
    public boolean isShowDate() {
        return false;
    }

    @Override
    public boolean isShowActions() {
        return false;
    }

    /**
     * These three handlers are empty, so vendor, context-menu and info taps do nothing on these
     * lists.
     */
    @Override
    public void onVendorUserClick(final VendorUser vendorUser) {
    }

    @Override
    public void onContextMenuClick(final View view, final Purchase purchase) {
    }

    @Override
    public void onInfoClick(final Purchase purchase) {
    }
}
