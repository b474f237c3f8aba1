/*
 * Shows the customer's notification feed as a paged list. Pages come from the customer API, and
 * the X-Total-Count response header goes into an activity-scoped count view model. A tap on a
 * notification is routed by its type to a matching screen. Most types first delete the
 * notification on the server, and a successful delete posts a ReloadNotificationsEvent, which this
 * fragment receives over EventBus while attached and answers with reload(). View models shared
 * with the host activity drive scroll-to-top and the header's collapse progress. Rating a purchase
 * returns through request code 1, which may show the app rating dialog before reloading.
 */
package com.welvator.customer.arch.notifications;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.arch.PagedAdapter;
import com.welvator.common.arch.PagedListFragment;
import com.welvator.common.arch.PagedListViewModel;
import com.welvator.common.arch.viewmodel.MainActivityViewModel;
import com.welvator.common.model.api.notification.NotificationAction;
import com.welvator.common.model.api.notification.NotificationActionBonusesSent;
import com.welvator.common.model.api.notification.NotificationActionBonusesWillExpireSoon;
import com.welvator.common.model.api.notification.NotificationActionPurchaseRated;
import com.welvator.common.model.api.notification.NotificationActionReferralProgramEnabled;
import com.welvator.common.model.api.notification.NotificationActionReferralProgramInviteCustomerFromBonusesReceived;
import com.welvator.common.model.api.notification.NotificationActionReferralProgramInviteCustomerToBonusesReceived;
import com.welvator.common.model.api.notification.NotificationActionReferralProgramInviteWillExpireSoon;
import com.welvator.common.model.api.notification.NotificationActionStickerNextPurchaseIsGift;
import com.welvator.common.model.api.notification.NotificationActionStickersWillExpireSoon;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.customer.R;
import com.welvator.customer.activity.BonusReceivedActivity;
import com.welvator.customer.activity.CustomerProgramActivity;
import com.welvator.customer.activity.InviteAcceptActivity;
import com.welvator.customer.activity.RateVendorActivity;
import com.welvator.customer.activity.SendRecommendationActivity;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.arch.NotificationsCountViewModel;
import com.welvator.customer.event.ReloadNotificationsEvent;
import com.welvator.customer.fragments.RateAppDialog;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationsFragment extends PagedListFragment<NotificationAction>
        implements NotificationViewHolder.NotificationActionListener, NotificationsHeaderViewHolder.HeaderClickListener {

    /**
     * Scoped to the host activity. It stays null if no activity was present in onViewCreated,
     * which is why both click handlers check it before posting a tab selection.
     */
    @Nullable
    private MainActivityViewModel mainViewModel;
    /**
     * Activity-scoped holder for the total notification count. It stays null when onViewCreated
     * ran without an activity, and counts from loaded pages are then dropped.
     */
    @Nullable
    private NotificationsCountViewModel countViewModel;

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both view models come from the activity's provider, so they are the same instances any
        // other fragment of that activity gets. With no activity, neither is set and no observers
        // are added.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            countViewModel = ViewModelProviders.of(activity).get(NotificationsCountViewModel.class);

            mainViewModel = ViewModelProviders.of(activity).get(MainActivityViewModel.class);
            // Binding to the view lifecycle owner stops delivery once the view is destroyed and
            // avoids stacking duplicate observers when the view is recreated.
            mainViewModel.getScrollTargetData().observe(getViewLifecycleOwner(), tab -> {
                // A null target or target 3 leaves the list where it is; any other tab value sends
                // it back to position 0.
                if (tab != null && tab != 3) {
                    // scroll back to top
                    getLayoutManager().scrollToPosition(0);
                }
            });
            // Forwards the scroll offset to the adapter as header collapse progress, with null
            // treated as 0f. The instanceof check skips the call when the adapter is absent or of
            // another type.
            mainViewModel.getScrollOffsetData().observe(getViewLifecycleOwner(), progress -> {
                PagedAdapter adapter = getAdapter();
                if (adapter instanceof NotificationsAdapter) {
                    ((NotificationsAdapter) adapter).setProgress(progress != null ? progress : 0f);
                }
            });
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Registering here and unregistering in onDetach limits reload events to the attached
        // period. Without the unregister, EventBus would keep holding and calling this fragment
        // after it detaches.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);

        super.onDetach();
    }

    /**
     * Delivered on the main thread. The guard drops events that arrive while the fragment is not
     * added or its activity is destroyed, so reload() never runs without a live host.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadNotificationsEvent(@SuppressWarnings("unused") ReloadNotificationsEvent event) {
        if (!isAdded() || isDetached() || ActivityUtils.isActivityDestroyed(getActivity())) {
            return;
        }

        reload();
    }

    @Override
    protected PagedListViewModel<NotificationAction> createViewModel() {
        // Scoped to this fragment rather than the activity, so the list data belongs to this
        // fragment instance.
        return ViewModelProviders.of(this).get(NotificationsViewModel.class);
    }

    @Override
    protected PagedAdapter<NotificationAction> createAdapter(final Context context) {
        // This fragment is passed twice: once as the per-item action listener and once as the
        // header click listener.
        return new NotificationsAdapter(Glide.with(this), this, this);
    }

    @Override
    protected boolean loadPage(final PagedListFragment<NotificationAction>.PageKey<NotificationAction> page, final int pageSize,
                               final boolean isRefresh) {
        // Returns false without starting a request when there is no host. Otherwise it returns
        // true, and the outcome arrives later through onLoadSuccess or onLoadError.
        if (!isAdded() || isDetached() || getActivity() == null) {
            return false;
        }

        // A refresh sends a null offset instead of the page position. For example, a refresh while
        // position 40 is loaded requests offset null, while loading the next page requests offset
        // 40.
        final Integer offset = isRefresh ? null : page.position;
        CustomerApiAccessor.getCustomerApi().getActions(offset, pageSize)
                .enqueue(new ApiCallback<List<NotificationAction>>(getActivity()) {
                    @Override
                    public void onResponse(final Call<List<NotificationAction>> call,
                                           final Response<List<NotificationAction>> response,
                                           final List<NotificationAction> body) {
                        // The response can arrive after the fragment has left, so this guard keeps
                        // both the page delivery and the count update from running then.
                        if (!isAdded() || isDetached() || ActivityUtils.isActivityDestroyed(getActivity())) {
                            return;
                        }

                        onLoadSuccess(page, body, isRefresh);

                        // The count stays 0 when the header is missing or not numeric, because
                        // Integer.parseInt throws NumberFormatException on null as well. A header
                        // of "12" sets 12; "abc" sets 0.
                        int count = 0;
                        try {
                            count = Integer.parseInt(response.headers().get("X-Total-Count"));
                        } catch (NumberFormatException ignored) {
                        }
                        // Runs after every successful page, later pages included, so the count
                        // follows the most recent response.
                        if (countViewModel != null) {
                            countViewModel.setCount(count);
                        }
                    }

                    @Override
                    public void onFailure(final Call<List<NotificationAction>> call,
                                          final Throwable error) {
                        if (!isAdded() || isDetached() || ActivityUtils.isActivityDestroyed(getActivity())) {
                            return;
                        }

                        // The throwable is wrapped in an IOException before it reaches
                        // onLoadError.
                        onLoadError(page, new IOException(error));
                    }
                });

        return true;
    }

    @Override
    protected boolean shouldClearOnDetach() {
        return false;
    }

    @StringRes
    @Override
    public int getEmptyFullTitleRes() {
        // 0 is not a valid Android resource id, so no title resource is supplied here. The same
        // applies to the image below.
        return 0;
    }

    @StringRes
    @Override
    public int getEmptyFullSubtitleRes() {
        return R.string.common_notifications_empty;
    }

    @DrawableRes
    @Override
    public int getEmptyFullImageRes() {
        return 0;
    }

    @StringRes
    @Override
    public int getErrorRes() {
        return R.string.error_get_data_label;
    }

    @Override
    protected boolean shouldAnimate() {
        return false;
    }

    @Override
    public boolean shouldShowSimpleEmpty() {
        return true;
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public int getRefreshBackgroundColor() {
        return android.R.color.transparent;
    }

    @Override
    public int getEmptyFullBackgroundColor() {
        return android.R.color.transparent;
    }

    @Override
    public int getEmptySimpleBackgroundColor() {
        return android.R.color.transparent;
    }

    @Override
    public int getErrorFullBackgroundColor() {
        return android.R.color.transparent;
    }

    @Override
    public int getErrorSimpleBackgroundColor() {
        return android.R.color.transparent;
    }

    @Override
    public float getSpacingVertical() {
        return getResources().getDimension(R.dimen.list_card_vertical_margin);
    }

    /**
     * The chevron and a notification item both post tab 3. Nothing happens if mainViewModel was
     * never set.
     */
    @Override
    public void onChevronClicked() {
        if (mainViewModel != null) {
            mainViewModel.postTabSelection(3);
        }
    }

    @Override
    public void onItemClicked() {
        if (mainViewModel != null) {
            mainViewModel.postTabSelection(3);
        }
    }

    /**
     * Switches on notification.type and casts to the subclass paired with each type, so an object
     * whose class does not match its type would throw ClassCastException. Types with no case are
     * ignored, and data is read only in the purchase-rating case.
     */
    @Override
    public void onActionClicked(final NotificationAction notification, final Object data) {
        switch (notification.type) {
            // This is one of only two cases that open a screen without deleting the notification
            // first.
            case BONUS_FIXED_BONUSES_SENT: {
                NotificationActionBonusesSent item = (NotificationActionBonusesSent) notification;
                startActivity(BonusReceivedActivity.createIntent(getContext(),
                        item));
                break;
            }
            case BONUS_FIXED_REFERRAL_PROGRAM_INVITE_CUSTOMER_TO_BONUSES_RECEIVED: {
                // read action
                markNotificationRead(notification.id);

                NotificationActionReferralProgramInviteCustomerToBonusesReceived item =
                        (NotificationActionReferralProgramInviteCustomerToBonusesReceived) notification;
                SendRecommendationActivity.start(getContext(),
                        item.referralProgram.id, item.vendor);
                break;
            }
            case BONUS_FIXED_REFERRAL_PROGRAM_INVITE_CUSTOMER_FROM_BONUSES_RECEIVED: {
                // read action
                markNotificationRead(notification.id);

                NotificationActionReferralProgramInviteCustomerFromBonusesReceived item =
                        (NotificationActionReferralProgramInviteCustomerFromBonusesReceived) notification;
                SendRecommendationActivity.start(getContext(),
                        item.referralProgram.id, item.vendor);
                break;
            }
            case BONUS_FIXED_REFERRAL_PROGRAM_ENABLED: {
                // read action
                markNotificationRead(notification.id);

                NotificationActionReferralProgramEnabled item =
                        (NotificationActionReferralProgramEnabled) notification;
                SendRecommendationActivity.start(getContext(),
                        item.referralProgram.id, item.vendor);
                break;
            }
            case CUSTOMER_PURCHASE_RATED: {
                // data is used as the chosen rating only when it is a Float, otherwise 0. The cast
                // to int truncates, so 3.7f is sent as 3.
                float rating = data instanceof Float ? (float) data : 0f;
                NotificationActionPurchaseRated item = (NotificationActionPurchaseRated) notification;
                Intent intent = new Intent(getContext(), RateVendorActivity.class);
                intent.putExtra(RateVendorActivity.EXTRA_VENDOR, item.vendor);
                intent.putExtra(RateVendorActivity.EXTRA_PURCHASE_ID, item.purchaseId);
                intent.putExtra(RateVendorActivity.EXTRA_PURCHASE_CREATE_TIME, item.purchaseCreationTime);
                intent.putExtra(RateVendorActivity.EXTRA_RATING, (int) rating);
                // Request code 1 is matched in onActivityResult. This notification is not deleted
                // here; the list reloads only when the rating screen returns RESULT_OK.
                startActivityForResult(intent, 1);
                break;
            }
            case BONUS_FIXED_BONUSES_WILL_EXPIRE_SOON: {
                // read action
                markNotificationRead(notification.id);

                NotificationActionBonusesWillExpireSoon item = (NotificationActionBonusesWillExpireSoon) notification;
                CustomerProgramActivity.start(getContext(), item.vendor.id);
                break;
            }
            case BONUS_FIXED_REFERRAL_PROGRAM_INVITE_WILL_EXPIRE_SOON: {
                // read action
                markNotificationRead(notification.id);

                NotificationActionReferralProgramInviteWillExpireSoon item = (NotificationActionReferralProgramInviteWillExpireSoon) notification;
                InviteAcceptActivity.startWithInvite(getContext(), item.invite);
                break;
            }
            case STICKER_NEXT_PURCHASE_IS_GIFT: {
                // read action
                markNotificationRead(notification.id);

                NotificationActionStickerNextPurchaseIsGift item = (NotificationActionStickerNextPurchaseIsGift) notification;
                CustomerProgramActivity.start(getContext(), item.vendor.id);
                break;
            }
            case STICKERS_WILL_EXPIRE_SOON: {
                // read action
                markNotificationRead(notification.id);

                NotificationActionStickersWillExpireSoon item = (NotificationActionStickersWillExpireSoon) notification;
                CustomerProgramActivity.start(getContext(), item.vendor.id);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    final int rating = data.getIntExtra(RateVendorActivity.RESULT_RATING, 0);
                    // RateAppDialog decides from the returned rating whether to prompt. The
                    // analytics event is tracked only when the dialog is actually shown.
                    if (RateAppDialog.shouldShowRateDialog(rating)) {
                        Analytics.trackEvent("App rating", "Enjoying app request",
                                "Enjoying app request display");
                        new RateAppDialog().show(getChildFragmentManager(), null);
                    }

                    // The reload goes through the bus instead of calling reload() directly, so
                    // every registered subscriber, this fragment included, receives it.
                    EventBus.getDefault().post(new ReloadNotificationsEvent());
                }
                break;
            default:
                // Request codes other than 1 go to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Marks a notification read by deleting it on the server. Success posts a reload so the list
     * is fetched again; failure is ignored, so the list stays unchanged.
     */
    private void markNotificationRead(final String notificationId) {
        CustomerApiAccessor.getCustomerApi().deleteAction(notificationId)
                .enqueue(new ApiCallback<Void>(getActivity()) {
                    @Override
                    public void onResponse(final Call<Void> call, final Response<Void> response, final Void object) {
                        // Skips the reload when the delete completes after the fragment has
                        // detached or its activity has been destroyed.
                        if (!isAdded() || isDetached() || ActivityUtils.isActivityDestroyed(getActivity())) {
                            return;
                        }

                        EventBus.getDefault().post(new ReloadNotificationsEvent());
                    }

                    @Override
                    public void onFailure(final Call<Void> call, final Throwable error) {

                    }
                });
    }
}
