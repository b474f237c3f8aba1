/*
 * Binds one vendor to a list row: logo, name, category, the loyalty-program block, and the
 * distance and working hours of the nearest service point. bind is the single entry point; it
 * stores the vendor for the click listeners and hands off to the bonus, sticker or discount binder
 * by program type. Unsubscribed vendors show a subscribe block with a join button. Subscribed ones
 * show a compact icon, or a bonus balance for bonus programs. When a subscription has just
 * happened, the row plays a delayed collapse-and-pop animation and stays non-recyclable while it
 * runs; the collapse state is undone on the next normal bind.
 */
package com.welvator.customer.filter;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.welvator.common.adapter.holder.BaseViewHolder;
import com.welvator.common.model.api.BonusType;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.CustomerProgram;
import com.welvator.common.model.api.Location;
import com.welvator.common.model.api.Photo;
import com.welvator.common.model.api.ServicePoint;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.program.Program;
import com.welvator.common.model.api.program.ProgramSettings;
import com.welvator.common.model.api.program.ProgramStage;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.model.api.program.accumulative.ProgramSettingsAccumulative;
import com.welvator.common.model.api.program.bonus.ProgramSettingsBonus;
import com.welvator.common.model.api.program.bonus.ProgramStateBonus;
import com.welvator.common.model.api.program.fixed.ProgramSettingsFixed;
import com.welvator.common.model.api.program.sticker.ProgramSettingsSticker;
import com.welvator.common.model.api.program.sticker.ProgramStateSticker;
import com.welvator.common.model.api.program.sticker.StickerIcon;
import com.welvator.common.model.api.program.sum.ProgramSettingsSum;
import com.welvator.common.model.categories.CategoryResource;
import com.welvator.common.model.localization.Currency;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.DistanceUtils;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.utils.currency.MoneyFormat;
import com.welvator.common.utils.image.LogoLoader;
import com.welvator.common.AppComponent;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.activity.SearchActivity;
import com.welvator.customer.service.SubscribeService;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Field initializers run after the super constructor returns, so the base constructor must already
 * have set itemView from the row layout before these findViewById calls run.
 */
public class VendorViewHolder extends BaseViewHolder {

    private ImageView logoImage = itemView.findViewById(R.id.image_vendor_logo); // todo загрузка
    private TextView nameText = itemView.findViewById(R.id.text_vendor_name);
    private TextView categoryText = itemView.findViewById(R.id.text_category_city);

    private View discountIconLayout = itemView.findViewById(R.id.layout_discount_icon);
    private ImageView discountIconBackground = itemView.findViewById(R.id.image_discount_icon_bg);
    private ImageView discountIcon = itemView.findViewById(R.id.image_discount_icon);
    private TextView discountPercentText = itemView.findViewById(R.id.text_discount_icon_percent);

    private View subscribeLayout = itemView.findViewById(R.id.layout_subscribe);
    private TextView programInfoText = itemView.findViewById(R.id.text_program_info);
    private View bonusesCard = itemView.findViewById(R.id.card_bonuses);
    private TextView bonusCountText = itemView.findViewById(R.id.text_bonus_count);
    private TextView joinButton = itemView.findViewById(R.id.button_join);
    private View joinProgress = itemView.findViewById(R.id.progress_join);

    private TextView workTimeText =  itemView.findViewById(R.id.text_work_time);
    private TextView distanceText = itemView.findViewById(R.id.text_distance);

    /**
     * Set on every bind, including to null, and read later by the click listeners, so a click
     * always refers to the most recently bound vendor.
     */
    private Vendor vendor;
    /**
     * Nearest service point from the last bind, or null when none was found; passed through to
     * onDistanceClick.
     */
    private ServicePoint servicePoint;

    /**
     * Listeners are attached once here and reused across rebinds; each one reads the vendor field
     * at click time rather than capturing a vendor.
     */
    public VendorViewHolder(ViewGroup parent, Listener listener) {
        super(R.layout.listitem_vendor, parent);

        LinearLayout infoLayout = itemView.findViewById(R.id.layout_info);
        // The null check covers a row bound with a null vendor, for which bind returns before
        // filling any view.
        DebouncedClicks.setOnDebouncedClickListener(infoLayout, (v) -> { if(vendor != null) listener.onVendorClick(vendor);});
        // Returning true consumes the long press, so a normal click is not also delivered after
        // it.
        infoLayout.setOnLongClickListener(v -> {if(vendor != null) listener.onVendorLongClick(vendor); return true;});

        DebouncedClicks.setOnDebouncedClickListener(joinButton, (v) -> {
            if (vendor != null) {
                String label;
                // The analytics label only tells which screen the click came from, judged by the
                // type of the hosting context.
                if (joinButton.getContext() instanceof SearchActivity){
                    label = "Click on manual subscribing in Search-All_vendors";
                } else
                    label = "Click on manual subscribing in all vendor list";
                Analytics.trackEvent("UX", "Click on manual subscribing", label);
                // Only the subscribe request is started here. The spinner and the later animation
                // are driven by the flags passed into the next bind.
                SubscribeService.subscribe(vendor);
            }
        });
        DebouncedClicks.setOnDebouncedClickListener(distanceText, (v) -> {
            if (vendor != null) {
                listener.onDistanceClick(vendor, servicePoint);
            }
        });

        DebouncedClicks.setOnDebouncedClickListener(workTimeText, (v) -> {
            if (vendor != null) {
                listener.onWorkTimeClick(vendor);
            }
        });
    }

    /**
     * relationsLoading shows the join spinner while subscription data is still unknown.
     * subscriptionAnimPending asks the sticker and discount binders to play the join animation
     * instead of switching views at once.
     */
    public void bind(Vendor vendor, RequestManager requestManager, Location selectedLocation,
                     boolean relationsLoading, boolean subscriptionAnimPending) {
        this.vendor = vendor;
        if(vendor == null) {
            return;
        }

        // The pending image request is cleared and the drawable emptied first, so a recycled row
        // does not briefly show the previous vendor's logo while the new one loads.
        requestManager.clear(logoImage);
        logoImage.setImageDrawable(null);
        LogoLoader.load(requestManager, logoImage, vendor, Photo.Size.SMALL);

        nameText.setText(vendor.name);

        CategoryResource categoryResource = CategoryResource.get(vendor.category);
        // A category without a title resource (id 0) falls back to the generic "other" title; the
        // icon is used as is.
        categoryText.setText(categoryResource.titleResId != 0 ? categoryResource.titleResId : R.string.category_other); // todo city
        categoryText.setCompoundDrawablesWithIntrinsicBounds(categoryResource.iconResId, 0, 0, 0);

        ProgramType programType = vendor.getProgramType();
        // BONUS_FIXED and STICKER have their own binders; every other program type, including a
        // missing one, goes through the discount binder.
        if(programType == ProgramType.BONUS_FIXED) {
            bindBonusProgram(vendor, relationsLoading);
        } else if(programType == ProgramType.STICKER) {
            bindStickerProgram(vendor, relationsLoading, subscriptionAnimPending);
        } else {
            bindDiscountProgram(vendor, relationsLoading, subscriptionAnimPending);
        }

        final Pair<ServicePoint, Double> servicePointPair = vendor.getNearestServicePoint(selectedLocation);
        // With no nearest point there is no distance to show. Working hours then come from the
        // vendor-wide timetable summary, and the hours line is hidden when that formats to an
        // empty string.
        if(servicePointPair == null) {
            this.servicePoint = null;
            distanceText.setVisibility(View.GONE);
            String workHours = AppUtils.formatWorkingHours(vendor.servicePointsInfo != null ? vendor.servicePointsInfo.timetableSummary : (int[][]) null);
            if(!TextUtils.isEmpty(workHours)) {
                workTimeText.setVisibility(View.VISIBLE);
                workTimeText.setText(workHours);
            } else {
                workTimeText.setVisibility(View.GONE);
            }
        } else {
            this.servicePoint = servicePointPair.first;
            distanceText.setVisibility(View.VISIBLE);
            Resources res = AppComponent.getInstance().getResources();
            // The formatted distance string and the "from you" string are joined with a single
            // space.
            distanceText.setText(String.format("%s %s", res.getString(R.string.customer_distance,
                    DistanceUtils.formatDistanceKm(servicePointPair.second)), res.getString(R.string.customer_from_you)));
            workTimeText.setVisibility(View.VISIBLE);
            // Here the hours line is always shown, using the chosen point's own timetable instead
            // of the summary.
            workTimeText.setText(AppUtils.formatWorkingHours(servicePointPair.first.timetable));
        }
    }

    /**
     * Either flag shows the spinner and blocks the button. Its text turns transparent so the
     * spinner appears in place of the label while the button keeps its size; with both flags false
     * the spinner is INVISIBLE rather than GONE.
     */
    private void updateJoinState(final boolean relationsLoading, boolean subscriptionAnimPending) {
        joinProgress.setVisibility(relationsLoading || subscriptionAnimPending ? View.VISIBLE : View.INVISIBLE);
        joinButton.setClickable(!relationsLoading && !subscriptionAnimPending);
        joinButton.setTextColor(relationsLoading || subscriptionAnimPending ? Color.TRANSPARENT : AppUtils.getAppColor(R.color.text_primary));
    }

    /**
     * Undoes what CollapseAnimation leaves behind, a fixed shrinking height and reduced alpha, so
     * a recycled row that played the join animation shows a full-size subscribe block again.
     */
    private void resetSubscribeLayout() {
        ViewGroup.LayoutParams layoutParams = subscribeLayout.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        subscribeLayout.setLayoutParams(layoutParams);
        subscribeLayout.setAlpha(1f);
    }

    /**
     * The bonus layout never uses the discount icon and never animates; it swaps the join button
     * for a bonus balance card once subscribed.
     */
    private void bindBonusProgram(Vendor vendor, boolean relationsLoading) {
        discountIconLayout.setVisibility(View.GONE);
        subscribeLayout.setVisibility(View.VISIBLE);
        resetSubscribeLayout();

        BonusType bonusType = null;
        Double maxPaymentPercent = null;
        Program vendorProgram = vendor.getVendorProgram();
        if(vendorProgram != null) {
            // The settings are assumed to be bonus settings for this program type; the cast is not
            // checked.
            bonusType = ((ProgramSettingsBonus) vendorProgram.settings).bonusType;
            maxPaymentPercent = ((ProgramSettingsBonus) vendorProgram.settings).maxPaymentPercent;
        }

        // A missing bonus type defaults to plain bonuses and a missing payment limit to 0, so the
        // info text can always be built.
        if(bonusType == null) {
            bonusType = BonusType.BONUS;
        }
        if(maxPaymentPercent == null) {
            maxPaymentPercent = 0d;
        }
        Resources res = AppComponent.getInstance().getResources();
        Currency currency = AppComponent.getInstance().getLocalization().getCurrencyForCountry(vendor.countryCode);
        String percent = MoneyFormat.CENTS.formatDouble(maxPaymentPercent);
        // For plain bonuses the text shows only the percent of a payment that bonuses may cover.
        // Other bonus types also name the vendor country's currency.
        programInfoText.setText(bonusType == BonusType.BONUS ? res.getString(R.string.bonus_program_payment_bonuses, percent)
                : res.getString(R.string.bonus_program_payment_bonus_cur, percent,
                res.getString(currency.nameResId)));

        boolean subscribed = false;

        if(vendor.customerVendorRelation != null) {
            subscribed = vendor.customerVendorRelation.isVendorSubscribed;
        }

        // Subscribed rows hide both join button and spinner. The balance text is only updated when
        // a bonus state exists, so otherwise the card keeps whatever text it last held.
        if(subscribed) {
            bonusesCard.setVisibility(View.VISIBLE);
            joinButton.setVisibility(View.GONE);
            joinProgress.setVisibility(View.GONE);
            CustomerProgram customerProgram = vendor.getCustomerProgram();
            ProgramStateBonus programState = customerProgram != null ? (ProgramStateBonus) customerProgram.state : null;
            if(programState != null) {
                bonusCountText.setText(currency.format(programState.bonuses, false, false));
            }
        } else {
            bonusesCard.setVisibility(View.GONE);
            joinButton.setVisibility(View.VISIBLE);
            joinButton.setText(R.string.vendor_subscribe);
            // Passing false for the animation flag means the bonus row's spinner reflects only the
            // loading state.
            updateJoinState(relationsLoading, false);
        }
    }

    private void bindDiscountProgram(Vendor vendor, boolean relationsLoading, boolean animatedTransition) {
        // The red star is the default background. getDiscountText, called below, can replace it
        // with the green star when a personal discount wins, so this line has to come first.
        discountIconBackground.setImageResource(R.drawable.ic_discount_icon_star_red);
        discountIcon.setVisibility(View.GONE);
        discountPercentText.setVisibility(View.VISIBLE);
        bonusesCard.setVisibility(View.GONE);
        joinButton.setText(R.string.customer_get_a_discount);
        joinButton.setVisibility(View.VISIBLE);

        boolean subscribed = false;

        if (vendor.customerVendorRelation != null) {
            subscribed = vendor.customerVendorRelation.isVendorSubscribed;
        }
        String discountText = getDiscountText(vendor);
        if (discountText != null){
            // Subscribed rows show the discount as an icon. With the animation flag the swap is
            // delayed 300 ms and the row is pinned against recycling until the animation frees it.
            if (subscribed){
                discountPercentText.setText(discountText);
                if (animatedTransition){
                    joinProgress.setVisibility(View.VISIBLE);
                    joinButton.setTextColor(Color.TRANSPARENT);
                    setIsRecyclable(false); // todo докручивать при переиспользовании? animatorSet обрывать?
                    itemView.postDelayed(this::playJoinAnimation, 300);
                } else if (subscribeLayout.getAnimation() == null){
                    subscribeLayout.setVisibility(View.GONE);
                    discountIconLayout.setVisibility(View.VISIBLE);
                }
            } else {
                subscribeLayout.setVisibility(View.VISIBLE);
                discountIconLayout.setVisibility(View.GONE);
                programInfoText.setText(discountText);
                resetSubscribeLayout();
                updateJoinState(relationsLoading, animatedTransition);
            }
        } else {
            discountIconLayout.setVisibility(View.GONE);
            subscribeLayout.setVisibility(View.GONE);
            resetSubscribeLayout();
        }

    }

    /**
     * Mirrors the discount binder, but shows a sticker icon instead of a percent and picks the
     * icon background by card progress.
     */
    private void bindStickerProgram(Vendor vendor, boolean relationsLoading, boolean animatedTransition) {
        discountIcon.setVisibility(View.VISIBLE);
        discountPercentText.setVisibility(View.GONE);
        bonusesCard.setVisibility(View.GONE);
        joinButton.setText(R.string.vendor_subscribe);
        joinButton.setVisibility(View.VISIBLE);

        ProgramSettingsSticker settings = null;
        ProgramStateSticker s = null;
        Program vendorProgram = vendor.getVendorProgram();
        if(vendorProgram != null) {
            settings = (ProgramSettingsSticker) vendorProgram.settings;
        }
        // Without settings the limit is 0, which both disables the "full card" background and
        // empties the info text.
        int stickersLimit = settings != null ? settings.stickersLimit : 0;
        final Resources res = AppComponent.getInstance().getResources();
        boolean subscribed = false;
        if (vendor.customerVendorRelation != null) {
            subscribed = vendor.customerVendorRelation.isVendorSubscribed;
        }

        if(subscribed){
            CustomerProgram customerProgram = vendor.getCustomerProgram();
            s = customerProgram != null ? (ProgramStateSticker) customerProgram.state : null;

            int stickers = s != null ? s.stickers : 0;
            // The card counts as full only with a positive limit; for example limit 10 with 10 or
            // more stickers picks the yellow-accented circle, and limit 0 always picks the plain
            // blue one.
            if (stickersLimit > 0 && stickers >= stickersLimit) {
                discountIconBackground.setImageResource(R.drawable.ic_discount_icon_circle_blue_yellow);
            } else {
                discountIconBackground.setImageResource(R.drawable.ic_discount_icon_circle_blue);
            }
            StickerIcon stickerIcon = StickerIcon.DEFAULT;
            if(settings != null) stickerIcon = settings.getIcon();
            AppUtils.tintImage(discountIcon, stickerIcon.iconResId, android.R.color.white);

            if (animatedTransition) {
                joinProgress.setVisibility(View.VISIBLE);
                joinButton.setTextColor(Color.TRANSPARENT);
                setIsRecyclable(false); // todo докручивать при переиспользовании? animatorSet обрывать?
                itemView.postDelayed(this::playJoinAnimation, 300);
            } else if (subscribeLayout.getAnimation() == null) {
                subscribeLayout.setVisibility(View.GONE);
                discountIconLayout.setVisibility(View.VISIBLE);
            }
        } else {
            subscribeLayout.setVisibility(View.VISIBLE);
            discountIconLayout.setVisibility(View.GONE);
            resetSubscribeLayout();
            // The gift label gets the limit both as a number and as a plural word chosen for that
            // count.
            programInfoText.setText(stickersLimit == 0 ? ""
                    : res.getString(R.string.bonus_stamps_gift_for_label,
                    String.valueOf(stickersLimit), AppUtils.getPluralString(R.plurals.stickers_count2, (double) stickersLimit)));
            updateJoinState(relationsLoading, animatedTransition);
        }
    }

    /**
     * Returns the text for the discount badge or subscribe block, or null when there are no
     * program settings or nothing can be shown. Subscribed customers see their current discount;
     * others see the program's advertised discount. As a side effect it may set the green-star
     * background.
     */
    private String getDiscountText(Vendor vendor){
        final Resources res = AppComponent.getInstance().getResources();
        ProgramSettings settings = null;
        final Program vendorProgram = vendor.getVendorProgram();
        if(vendorProgram != null) settings = vendorProgram.settings;
        if (settings == null) return null;

        CustomerProgram customerProgram = vendor.getCustomerProgram();

        boolean subscribed = false;
        if (vendor.customerVendorRelation != null) subscribed = vendor.customerVendorRelation.isVendorSubscribed;

        final Customer customer = WelvatorCustomerApp.customerComponent().getCustomerRepository().getCustomer();
        // showMax is true only for a loaded customer whose isFullFilled flag is set, and switches
        // the SUM thresholds from the minimum to the maximum level.
        final boolean showMax = customer != null && customer.isFullFilled;

        if (subscribed && customerProgram != null) {
            double maxDiscount;
            final double customerDiscount = customerProgram.customerDiscount;
            double personalDiscountPercent = vendor.getPersonalDiscountPercent();

            if (customerProgram.getType() == ProgramType.SUM) {
                final ProgramSettingsSum programSum = (ProgramSettingsSum) settings;

                // For SUM programs the personal discount wins only if it reaches the current level
                // threshold. For example, with min level 5, max level 15 and showMax false, a
                // personal discount of 7 is shown with a green star, while 3 returns the formatted
                // 5 followed by " %".
                if (personalDiscountPercent >= (showMax ? programSum.getMaxLvl() : programSum.getMinLvl())){
                    discountIconBackground.setImageResource(R.drawable.ic_green_star_discount);
                    maxDiscount = personalDiscountPercent;
                } else {
                    if (!showMax) return MoneyFormat.CENTS.formatDouble(programSum.getMinLvl()) + " %";
                    // With showMax true and the personal discount below the maximum level, the
                    // "till" string with the maximum level is returned instead of a plain percent.
                    return res.getString(R.string.common_till_long, MoneyFormat.CENTS.formatDouble(programSum.getMaxLvl()));
                }
            } else if (personalDiscountPercent >= customerProgram.customerDiscount) {
                discountIconBackground.setImageResource(R.drawable.ic_green_star_discount);
                maxDiscount = personalDiscountPercent;
            } else {
                maxDiscount = customerDiscount;
            }
            return MoneyFormat.CENTS.formatDouble(maxDiscount) + " %";
        } else {
            switch (settings.type){
                case FIXED: {
                    final double maxDiscount = ((ProgramSettingsFixed) settings).percent;
                    return res.getString(R.string.program_discount_xxx_prcnt, MoneyFormat.CENTS.formatDouble(maxDiscount));
                }
                case ACCUMULATIVE: {
                    final List<ProgramStage> levels = ((ProgramSettingsAccumulative) settings).items;
                    if (levels != null && levels.size() > 0){
                        // The last stage's percent is shown as the "till" value, so stages are
                        // expected in ascending order; an empty or null stage list falls through
                        // to null.
                        final double maxDiscount = levels.get(levels.size() - 1).percent;
                        return res.getString(R.string.program_discount_till_xxx_prcnt, MoneyFormat.CENTS.formatDouble(maxDiscount));
                    }
                    break;
                }
                case SUM: {
                    final List<ProgramStage> levels = ((ProgramSettingsSum) settings).items;
                    if (levels != null && levels.size() > 0){
                        final double maxDiscount = levels.get(levels.size() - 1).percent;
                        return res.getString(R.string.program_discount_till_xxx_prcnt, MoneyFormat.CENTS.formatDouble(maxDiscount));
                    }
                    break;
                }
            }
            // Reached for program types not handled above and for stage lists that are empty.
            return null;
        }
    }

    /**
     * Run 300 ms after a subscribed bind with the animation flag. It collapses the subscribe block
     * while popping in the discount icon, then makes the row recyclable again.
     */
    private void playJoinAnimation() {
        // The collapse reads the block's current height at construction, so it must start while
        // the block is still laid out at full size.
        subscribeLayout.startAnimation(new CollapseAnimation(subscribeLayout, 300));

        discountIconBackground.setAlpha(0f);
        discountIconBackground.setScaleX(0f);
        discountIconBackground.setScaleY(0f);

        View accentView = null;
        // The accent is the percent text for discount rows and the sticker icon for sticker rows;
        // each starts invisible at 2.5x scale and shrinks into place.
        if (discountPercentText.getVisibility() == View.VISIBLE) {
            accentView = discountPercentText;
        } else if (discountIcon.getVisibility() == View.VISIBLE) {
            accentView = discountIcon;
        }
        if (accentView != null){
            accentView.setAlpha(0f);
            accentView.setScaleX(2.5f);
            accentView.setScaleY(2.5f);
        }

        discountIconLayout.setVisibility(View.VISIBLE);
        final View finalAccentView = accentView;
        // Animations start from a post so the now-visible icon layout is measured first. The
        // background pops in after 100 ms and the accent after 400 ms, each lasting 400 ms with
        // overshoot.
        discountIconLayout.post(() -> {
            discountIconBackground.animate().alpha(1f).scaleX(1f).scaleY(1f)
                    .setInterpolator(new OvershootInterpolator()).setStartDelay(100).setDuration(400).start();
            if (finalAccentView != null){
                finalAccentView.animate().alpha(1f).scaleX(1f).scaleY(1f).
                        setInterpolator(new OvershootInterpolator()).setStartDelay(400).setDuration(400).start();
            }
        });

        // Recycling is re-enabled after 500 ms, before the accent animation, which ends near 800
        // ms, has finished.
        discountIconLayout.postDelayed(() -> { // todo вызвать onAttached, recycle и т.д. раньше?
            setIsRecyclable(true);
        }, 500);
    }

    /**
     * Callbacks for taps on the row; every one is only called with a non-null vendor.
     */
    public interface Listener {
        void onVendorClick(Vendor vendor);
        void onDistanceClick(Vendor vendor, ServicePoint servicePoint);
        void onWorkTimeClick(Vendor vendor);
        void onVendorLongClick(Vendor vendor);
    }

    /**
     * Shrinks a view's height and alpha linearly to zero, then hides it. The view is held weakly
     * so a pending animation does not keep a detached row alive.
     */
    private static class CollapseAnimation extends Animation implements Animation.AnimationListener {
        private final WeakReference<View> viewRef;
        /**
         * Captured once at construction; a view that is not yet laid out gives 0 and so collapses
         * from nothing.
         */
        private final int viewHeight;

        CollapseAnimation(View view, int duration) {
            viewRef = new WeakReference<>(view);
            viewHeight = view.getHeight();

            setDuration(duration);
            setAnimationListener(this);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final View view = viewRef.get();
            // If the view has been collected, the animation cancels itself instead of transforming
            // anything.
            if (view == null) {
                cancel();
                return;
            }

            final ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Height and alpha follow the remaining fraction; for example, a 120 px view at
            // interpolated time 0.25 becomes 90 px tall with alpha 0.75.
            lp.height = (int) (viewHeight * (1 - interpolatedTime));
            view.setLayoutParams(lp);
            view.setAlpha(1 - interpolatedTime);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            final View view = viewRef.get();
            if (view != null) {
                view.setVisibility(View.GONE);
                view.clearAnimation();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
