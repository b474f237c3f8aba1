/*
 * Fills one purchase row from a Purchase, made of optional sections: a customer or vendor header
 * with the relative time, an action status line with a context menu, exclusion amounts, the
 * discount total, what the purchase earned (points, bonuses or stickers), accumulative level
 * progress and the vendor employee who served it. The constructor looks up every view once and
 * wires four debounced click handlers that read currentPurchase and contextMenuEnabled, so each
 * tap acts on whatever purchase the latest bind() stored. bind() sets each section's visibility
 * from its flags, the purchase's program type and its editionVersion, and formatDiscount()
 * supplies the percent and amount text for the total section.
 */
package com.welvator.common.adapter.holder;

import android.graphics.Paint;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.welvator.common.AppComponent;
import com.welvator.common.AppResources;
import com.welvator.common.model.api.BonusType;
import com.welvator.common.model.api.Photo;
import com.welvator.common.model.api.Purchase;
import com.welvator.common.model.api.PurchaseAction;
import com.welvator.common.model.api.VendorUser;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.model.api.program.accumulative.PointType;
import com.welvator.common.model.api.program.accumulative.PurchaseStateAccumulative;
import com.welvator.common.model.api.program.bonus.PurchaseStateBonus;
import com.welvator.common.model.api.program.fixed.PurchaseStateFixed;
import com.welvator.common.model.api.program.sticker.PurchaseStateSticker;
import com.welvator.common.model.api.program.sum.PurchaseStateSum;
import com.welvator.common.model.localization.Currency;
import com.welvator.common.utils.DateFormatUtils;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.currency.MoneyFormat;
import com.welvator.common.utils.image.LogoLoader;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.view.LayoutAccumulationsProgress;

import java.util.Locale;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class PurchaseViewHolder extends BaseViewHolder {

    /**
     * Callbacks raised by the row's tappable areas; each one receives the purchase from the most
     * recent bind(), except onVendorUserClick, which gets only that purchase's vendor user.
     */
    public interface PurchaseListener {
        void onPurchaseClick(Purchase purchase);

        void onInfoClick(Purchase purchase);

        void onContextMenuClick(View anchorView, Purchase purchase);

        void onVendorUserClick(VendorUser vendor);
    }

    private View userInfoLayout;
    private ImageView userAvatar;
    private TextView userName;
    private TextView purchaseTime;
    private View contextMenuButton;
    private View ratingLayout;
    private MaterialRatingBar ratingBar;

    private View infoLayout;
    private View chevronIcon;

    private View actionLayout;
    private TextView actionText;
    private TextView actionInfoText;

    /**
     * Two hint and value row pairs whose labels change with the program type; the second pair is
     * used only by bonus programs.
     */
    private View exceptionLayout1, exceptionLayout2;
    private TextView exceptionHint1, exceptionHint2;
    private TextView exceptionValue1, exceptionValue2;

    private View totalLayout;
    private TextView totalPercentHint;
    private TextView totalPercent;
    private TextView discountValue;
    private TextView purchaseValueText;
    private TextView discountedPurchaseValueText;

    /**
     * Section showing what this purchase earned, plus either a level progress bar or a level
     * message for accumulative programs.
     */
    private View accumulationLayout;
    private TextView purchaseAccumulationText;
    private LayoutAccumulationsProgress accumulationsProgress;
    private TextView newLevelText;

    private View vendorUserLayout;
    private ImageView vendorUserAvatar;
    private TextView vendorUserName;
    private TextView vendorUserRole;
    private TextView vendorUserRating;
    private ImageView ratingImage;

    /**
     * Assigned at the start of every bind() and read by the click handlers; it is null until the
     * first bind, so earlier taps are ignored.
     */
    private Purchase currentPurchase;
    /**
     * Assigned only in the expandable-info branch of bind(); the context menu handler forwards
     * taps only while this is true, regardless of the button's visibility.
     */
    private boolean contextMenuEnabled;

    /**
     * Uses the default purchase row layout; the other constructor accepts any layout id, which
     * must contain every view id looked up there, since the rating title is dereferenced at once
     * and the other views during bind().
     */
    public PurchaseViewHolder(ViewGroup parent, final PurchaseListener listener) {
        this(AppResources.LayoutRes.listitem_purchase, parent, listener);
    }

    public PurchaseViewHolder(int layoutId, ViewGroup parent, final PurchaseListener listener) {
        super(layoutId, parent);

        userInfoLayout = itemView.findViewById(AppResources.IdRes.layout_user_info);
        userAvatar = itemView.findViewById(AppResources.IdRes.image_user_avatar);
        userName = itemView.findViewById(AppResources.IdRes.text_user_name);
        purchaseTime = itemView.findViewById(AppResources.IdRes.text_purchase_time);
        contextMenuButton = itemView.findViewById(AppResources.IdRes.button_context_menu);
        ratingLayout = itemView.findViewById(AppResources.IdRes.layout_rating);
        ratingBar = itemView.findViewById(AppResources.IdRes.rating_bar);

        // The rating title never changes, so it is set once here with a trailing colon instead of
        // on each bind.
        TextView ratingTitle = itemView.findViewById(AppResources.IdRes.text_rating_title);
        ratingTitle.setText(String.format("%s:", ratingTitle.getContext().getString(AppResources.StringRes.rating_service_rating)));


        infoLayout = itemView.findViewById(AppResources.IdRes.layout_info);
        chevronIcon = itemView.findViewById(AppResources.IdRes.icon_chevron);

        actionLayout = itemView.findViewById(AppResources.IdRes.layout_action);
        actionText = itemView.findViewById(AppResources.IdRes.text_action);
        actionInfoText = itemView.findViewById(AppResources.IdRes.text_action_info);

        exceptionLayout1 = itemView.findViewById(AppResources.IdRes.layout_exception_1);
        exceptionHint1 = itemView.findViewById(AppResources.IdRes.text_exception_hint_1);
        exceptionValue1 = itemView.findViewById(AppResources.IdRes.text_exception_value_1);
        exceptionLayout2 = itemView.findViewById(AppResources.IdRes.layout_exception_2);
        exceptionHint2 = itemView.findViewById(AppResources.IdRes.text_exception_hint_2);
        exceptionValue2 = itemView.findViewById(AppResources.IdRes.text_exception_value_2);

        totalLayout = itemView.findViewById(AppResources.IdRes.layout_total);
        totalPercentHint = itemView.findViewById(AppResources.IdRes.text_total_percent_hint);
        totalPercent = itemView.findViewById(AppResources.IdRes.text_total_percent);
        discountValue = itemView.findViewById(AppResources.IdRes.text_discount_value);
        purchaseValueText = itemView.findViewById(AppResources.IdRes.text_purchase_value);
        discountedPurchaseValueText = itemView.findViewById(AppResources.IdRes.text_discounted_purchase_value);

        accumulationLayout = itemView.findViewById(AppResources.IdRes.layout_purchase_accumulation);
        purchaseAccumulationText = itemView.findViewById(AppResources.IdRes.text_purchase_accumulation);
        accumulationsProgress = itemView.findViewById(AppResources.IdRes.layout_accumulations_progress);
        newLevelText = itemView.findViewById(AppResources.IdRes.text_new_level);

        vendorUserLayout = itemView.findViewById(AppResources.IdRes.layout_vendor_user);
        vendorUserAvatar = itemView.findViewById(AppResources.IdRes.image_vendor_user_avatar);
        vendorUserName = itemView.findViewById(AppResources.IdRes.text_vendor_user_name);
        vendorUserRole = itemView.findViewById(AppResources.IdRes.text_vendor_user_role);
        vendorUserRating = itemView.findViewById(AppResources.IdRes.text_vendor_user_rating);
        ratingImage = itemView.findViewById(AppResources.IdRes.image_rating);

        // Each handler checks currentPurchase because the views exist before any purchase is
        // bound; DebouncedClicks filters out rapid repeated taps.
        DebouncedClicks.setOnDebouncedClickListener(userInfoLayout, view -> {
            if (currentPurchase != null) {
                listener.onPurchaseClick(currentPurchase);
            }
        });

        DebouncedClicks.setOnDebouncedClickListener(infoLayout, view -> {
            if (currentPurchase != null) {
                listener.onInfoClick(currentPurchase);
            }
        });

        // Passes the tapped button itself so the listener can anchor a menu to it; forwarded only
        // when a purchase is bound and contextMenuEnabled is set.
        DebouncedClicks.setOnDebouncedClickListener(contextMenuButton,  view -> {
            if (currentPurchase != null && contextMenuEnabled) {
                listener.onContextMenuClick(view, currentPurchase);
            }
        });

        // Guards against a purchase without a vendor user even though the section is hidden in
        // that case.
        DebouncedClicks.setOnDebouncedClickListener(vendorUserLayout,  view -> {
            if (currentPurchase != null && currentPurchase.vendorUser != null) {
                listener.onVendorUserClick(currentPurchase.vendorUser);
            }
        });
    }

    /**
     * withUserInfo toggles the header, withVendor takes priority over withCustomer for its name
     * and avatar, showExpandableInfo enables the status line, chevron and context menu, isExpanded
     * also reveals the exclusion rows, allowContextMenu gates the menu and showVendor toggles the
     * employee section. Every section is set in both directions on each call because holders are
     * reused for different purchases.
     */
    public void bind(RequestManager requestManager, Purchase purchase, boolean withVendor, boolean withCustomer, boolean withUserInfo,
                     boolean showExpandableInfo, boolean isExpanded, boolean allowContextMenu, boolean showVendor) {
        // Stored before the currency check, so after the early return below the click handlers use
        // this purchase while the views still show whatever the previous bind left.
        currentPurchase = purchase;

        // A currency code the localization does not know stops binding here, since every amount
        // below is formatted through this Currency.
        Currency currency = AppComponent.getInstance().getLocalization().getCurrency(purchase.currency);
        if (currency == null) {
            return;
        }

        // Left null when purchaseState is missing; then no program-specific branch matches, the
        // exclusion rows fall to the generic case and the accumulation section is hidden.
        ProgramType programType = null;
        if (purchase.purchaseState != null) {
            programType = purchase.purchaseState.type;
        }

        if (!withUserInfo) {
            userInfoLayout.setVisibility(View.GONE);
        } else {
            userInfoLayout.setVisibility(View.VISIBLE);

            // The vendor wins when both flags are set. Showing either party makes the header
            // clickable and puts the time in secondary color; with no party only the time shows,
            // in primary color, and the header is not clickable.
            if (withVendor && purchase.vendor != null) {
                userName.setVisibility(View.VISIBLE);
                userAvatar.setVisibility(View.VISIBLE);
                userName.setText(purchase.vendor.name);
                purchaseTime.setTextColor(AppUtils.getAppColor(AppResources.ColorRes.text_secondary));
                LogoLoader.load(requestManager, userAvatar, purchase.vendor, Photo.Size.SMALL);
                userInfoLayout.setClickable(true);

            } else if (withCustomer && purchase.customer != null) {
                userName.setVisibility(View.VISIBLE);
                userAvatar.setVisibility(View.VISIBLE);
                userName.setText(purchase.customer.getFullName());
                purchaseTime.setTextColor(AppUtils.getAppColor(AppResources.ColorRes.text_secondary));
                LogoLoader.load(requestManager, userAvatar, purchase.customer, Photo.Size.SMALL);
                userInfoLayout.setClickable(true);
            } else {
                userName.setVisibility(View.GONE);
                userAvatar.setVisibility(View.GONE);
                purchaseTime.setTextColor(AppUtils.getAppColor(AppResources.ColorRes.text_primary));
                userInfoLayout.setClickable(false);
            }

            // Cleared explicitly so a reused row never keeps another purchase's time.
            if (purchase.creationTime != null) {
                purchaseTime.setText(DateFormatUtils.formatRelative(purchase.creationTime));
            } else {
                purchaseTime.setText("");
            }
        }

        // The chevron appears only while expandable info is allowed and the row is still
        // collapsed; only then is the info area clickable.
        if (!showExpandableInfo || isExpanded) {
            chevronIcon.setVisibility(View.GONE);
            infoLayout.setClickable(false);
        } else {
            chevronIcon.setVisibility(View.VISIBLE);
            infoLayout.setClickable(true);
        }

        // The service rating appears only in the non-expandable form and only from editionVersion
        // 5 on; a missing rating shows as zero stars.
        if (!showExpandableInfo && purchase.editionVersion >= 5) {
            ratingLayout.setVisibility(View.VISIBLE);
            ratingBar.setRating(purchase.rating != null ? purchase.rating.rating : 0);
        } else {
            ratingLayout.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the button's space in the header layout.
        if (!showExpandableInfo) {
            actionLayout.setVisibility(View.GONE);
            contextMenuButton.setVisibility(View.INVISIBLE);
        } else {
            actionLayout.setVisibility(View.VISIBLE);

            // Removed purchases never get a menu; otherwise the button is shown, but taps are
            // forwarded only when editionVersion is at least 3.
            if (purchase.isRemoved || !allowContextMenu) {
                contextMenuButton.setVisibility(View.INVISIBLE);
                contextMenuEnabled = false;
            } else {
                contextMenuButton.setVisibility(View.VISIBLE);
                contextMenuEnabled = purchase.editionVersion >= 3;
            }

            // With no action from the server one is inferred: removal wins, then update and
            // creation instants that differ give CHANGED, otherwise CREATED. For example, an
            // updateTime equal to creationTime to the millisecond gives CREATED, and so does a
            // missing updateTime.
            PurchaseAction action = purchase.action;
            if (action == null) {
                if (purchase.isRemoved) {
                    action = PurchaseAction.REMOVED;
                } else if (purchase.updateTime != null && purchase.creationTime != null && purchase.updateTime.getMillis() != purchase.creationTime.getMillis()) {
                    action = PurchaseAction.CHANGED;
                } else {
                    action = PurchaseAction.CREATED;
                }
            }

            // The arranged text in secondary color is the default; CHANGED and REMOVED switch to
            // red. Their strings take a date argument, which gets an empty string because the
            // relative update time is written to actionInfoText.
            String stateText = actionText.getContext().getString(AppResources.StringRes.purchase_arranged);
            int stateColor = AppResources.ColorRes.text_secondary;
            if (action == PurchaseAction.CHANGED) {
                stateText = actionText.getContext().getString(AppResources.StringRes.purchase_edited_date, "");
                stateColor = AppResources.ColorRes.app_red;
            } else if (action == PurchaseAction.REMOVED) {
                stateText = actionText.getContext().getString(AppResources.StringRes.purchase_deleted_date, "");
                stateColor = AppResources.ColorRes.app_red;
            }
            actionText.setText(stateText);
            actionText.setTextColor(AppUtils.getAppColor(stateColor));

            // The relative update time is shown lower-cased next to the action text and hidden
            // when there is no update time.
            if (purchase.updateTime != null) {
                actionInfoText.setVisibility(View.VISIBLE);
                actionInfoText.setText(DateFormatUtils.formatRelative(purchase.updateTime).toLowerCase());
            } else {
                actionInfoText.setVisibility(View.GONE);
            }
        }

        // Расширенная информация о покупке
        if (!showExpandableInfo || !isExpanded) {
            exceptionLayout1.setVisibility(View.GONE);
            exceptionLayout2.setVisibility(View.GONE);
        } else {
            // Bonus programs fill both rows: the sum excluded from bonus collection and the
            // undiscountable value excluded from bonus payment. Here exclusionBonusCollectSum must
            // be non-null, whereas undiscountablePurchaseValue falls back to 0. Sticker programs
            // show no rows, and every other type, including a missing state, shows only the
            // undiscountable value.
            if (programType == ProgramType.BONUS_FIXED) {
                PurchaseStateBonus purchaseState = (PurchaseStateBonus) purchase.purchaseState;

                exceptionLayout1.setVisibility(View.VISIBLE);
                exceptionHint1.setText(AppResources.StringRes.purchase_bonus_accumulation_exception_short);
                exceptionValue1.setText(currency.format(purchaseState.exclusionBonusCollectSum.doubleValue(), false, true));

                exceptionLayout2.setVisibility(View.VISIBLE);
                exceptionHint2.setText(AppResources.StringRes.purchase_bonus_payment_exception_short);
                exceptionValue2.setText(currency.format(purchase.undiscountablePurchaseValue != null ? purchase.undiscountablePurchaseValue : 0, false, true));
            } else if (programType == ProgramType.STICKER) {
                exceptionLayout1.setVisibility(View.GONE);
                exceptionLayout2.setVisibility(View.GONE);
            } else {
                exceptionLayout1.setVisibility(View.VISIBLE);
                exceptionHint1.setText(AppResources.StringRes.purchase_non_discountable_value_short);
                exceptionValue1.setText(currency.format(purchase.undiscountablePurchaseValue != null ? purchase.undiscountablePurchaseValue : 0, false, true));

                exceptionLayout2.setVisibility(View.GONE);
            }
        }

        // For accumulative programs that count SCORE points, the total is hidden in the compact
        // form; in every other case it is shown.
        if (programType == ProgramType.ACCUMULATIVE) {
            PointType pointType = ((PurchaseStateAccumulative) purchase.purchaseState).programSettings.pointType;
            totalLayout.setVisibility(!showExpandableInfo && pointType == PointType.SCORE ? View.GONE : View.VISIBLE);
        } else {
            totalLayout.setVisibility(View.VISIBLE);
        }

        // Bonus programs label the total as bonus payment, all others as a discount.
        if (programType == ProgramType.BONUS_FIXED) {
            totalPercentHint.setText(AppResources.StringRes.purchase_bonus_payment_title);
        } else {
            totalPercentHint.setText(AppResources.StringRes.program_discount);
        }

        // The first element is the percent text and the second the amount text built by
        // formatDiscount().
        Pair<CharSequence, CharSequence> discountPair = formatDiscount(purchase, currency);
        totalPercent.setText(discountPair.first);
        discountValue.setText(discountPair.second);

        // The full price is struck through and the discountable value appears in the next text; a
        // missing value shows as zero. OR-ing keeps the paint flags already set on the text.
        purchaseValueText.setText(currency.format(purchase.purchaseValue == null ? 0 : purchase.purchaseValue, false, true));
        purchaseValueText.setPaintFlags(purchaseValueText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        discountedPurchaseValueText.setText(currency.format(purchase.discountablePurchaseValue != null ? purchase.discountablePurchaseValue : 0, false, true));

        // Each program type formats its earnings in its own unit; a type not handled here leaves
        // the text null, which hides the accumulation section.
        CharSequence accumulationText = null;
        if (programType == ProgramType.ACCUMULATIVE) {
            PurchaseStateAccumulative purchaseState = (PurchaseStateAccumulative) purchase.purchaseState;
            accumulationText = purchaseState.programSettings.pointType.format(purchaseState.receivedPoints, currency);
        } else if (programType == ProgramType.BONUS_FIXED) {
            PurchaseStateBonus purchaseState = (PurchaseStateBonus) purchase.purchaseState;

            // A missing bonusesCollected counts as 0, so the section still shows.
            double bonusesCollected = purchaseState.bonusesCollected != null ?
                    purchaseState.bonusesCollected
                    : 0;

            accumulationText = purchaseState.programSettings.bonusType.format(bonusesCollected, currency, true);
        } else if (programType == ProgramType.STICKER) {
            PurchaseStateSticker purchaseState = (PurchaseStateSticker) purchase.purchaseState;
            // Count first, then the plural word chosen for that count; 3 stickers give "3 "
            // followed by the plural form for 3.
            accumulationText = String.format(Locale.getDefault(), "%d %s",
                    purchaseState.stickersCollected,
                    AppUtils.getPluralString(AppResources.PluralsRes.stickers_count, (double) purchaseState.stickersCollected));
        }

        if (accumulationText != null) {
            accumulationLayout.setVisibility(View.VISIBLE);
            purchaseAccumulationText.setText(accumulationText);
        } else {
            accumulationLayout.setVisibility(View.GONE);
        }

        // At the program's top level a max-level message shows its percent; after reaching a new
        // level a message shows the achieved percent; otherwise a progress bar toward the next
        // level appears, but only from editionVersion 2 on.
        if (programType == ProgramType.ACCUMULATIVE) {
            PurchaseStateAccumulative purchaseState = (PurchaseStateAccumulative) purchase.purchaseState;
            double accumulativePoints = purchaseState.accumulativePoints;

            if (purchaseState.isProgramMaxLvl(accumulativePoints)) {
                accumulationsProgress.setVisibility(View.GONE);
                newLevelText.setVisibility(View.VISIBLE);
                newLevelText.setText(newLevelText.getContext().getString(AppResources.StringRes.common_purchase_max_level,
                        MoneyFormat.CENTS.formatDouble(purchaseState.getProgramMaxLvlPercent())));
            } else if (purchaseState.isNextLevelAchieved) {
                accumulationsProgress.setVisibility(View.GONE);
                newLevelText.setVisibility(View.VISIBLE);
                newLevelText.setText(newLevelText.getContext().getString(AppResources.StringRes.program_next_level_long,
                        MoneyFormat.CENTS.formatDouble(purchaseState.achievedPercent)));
            } else {
                newLevelText.setVisibility(View.GONE);

                if (purchase.editionVersion < 2) {
                    accumulationsProgress.setVisibility(View.GONE);
                } else {
                    accumulationsProgress.setVisibility(View.VISIBLE);
                    accumulationsProgress.updateProgress(purchaseState.programSettings, purchaseState.achievedPercent, accumulativePoints, currency);
                }
            }
        } else {
            accumulationsProgress.setVisibility(View.GONE);
            newLevelText.setVisibility(View.GONE);
        }

        // The employee section needs both the flag and a vendor user, whose role must be non-null.
        // With at least one rating, the value and a green star are shown; otherwise the value is
        // hidden and the star is a silver outline.
        if (!showVendor || purchase.vendorUser == null) {
            vendorUserLayout.setVisibility(View.GONE);
        } else {
            vendorUserLayout.setVisibility(View.VISIBLE);
            LogoLoader.load(requestManager, vendorUserAvatar, purchase.vendorUser, Photo.Size.SMALL);
            vendorUserName.setText(purchase.vendorUser.getFullName());
            vendorUserRole.setText(purchase.vendorUser.role.titleResId);
            vendorUserRole.setCompoundDrawablesWithIntrinsicBounds(purchase.vendorUser.getStatusDrawable(), 0, 0, 0);

            if (purchase.vendorUser.ratingCount > 0) {
                vendorUserRating.setText(purchase.vendorUser.getRatingValueString());
                vendorUserRating.setVisibility(View.VISIBLE);
                ratingImage.setImageResource(AppResources.DrawableRes.ic_star_green);
            } else {
                vendorUserRating.setVisibility(View.GONE);
                ratingImage.setImageResource(AppResources.DrawableRes.ic_star_silver_outline);
            }
        }
    }

    /**
     * Returns the percent text and the amount text for the total section. Fixed, accumulative, sum
     * and sticker states carry their own percent; a bonus state derives it from the share of the
     * price that was not discountable. A null purchase, a null state or an unhandled type gives 0
     * and an empty amount.
     */
    private static Pair<CharSequence, CharSequence> formatDiscount(Purchase purchase, Currency currency) {
        double discountPercent = 0;
        CharSequence discountSequence = "";

        if (purchase != null && purchase.purchaseState != null) {
            switch (purchase.purchaseState.type) {

                case FIXED: {
                    PurchaseStateFixed state = (PurchaseStateFixed) purchase.purchaseState;
                    discountPercent = state.percent;
                    discountSequence = currency.format(state.discountValue, false, true);
                    break;
                }

                case ACCUMULATIVE: {
                    PurchaseStateAccumulative state = (PurchaseStateAccumulative) purchase.purchaseState;
                    discountPercent = state.percent;
                    discountSequence = currency.format(state.discountValue, false, true);
                    break;
                }

                case SUM: {
                    PurchaseStateSum state = (PurchaseStateSum) purchase.purchaseState;
                    discountPercent = state.percent;
                    discountSequence = currency.format(state.discountValue, false, true);
                    break;
                }
                case BONUS_FIXED: {
                    PurchaseStateBonus state = (PurchaseStateBonus) purchase.purchaseState;
                    // For example, a purchaseValue of 1000 and a discountablePurchaseValue of 800
                    // give (1000 - 800) * 100 / 1000 = 20.
                    discountPercent = (purchase.purchaseValue - purchase.discountablePurchaseValue) * 100 / purchase.purchaseValue;
                    // The amount is the bonuses spent; the last format flag follows whether the
                    // bonus type is CURRENCY, while every other call here passes true.
                    discountSequence = currency.format(state.bonusesSpent, false, state.programSettings.bonusType == BonusType.CURRENCY);
                    break;
                }
                case STICKER: {
                    PurchaseStateSticker state = (PurchaseStateSticker) purchase.purchaseState;
                    discountPercent = state.percent;
                    // Stickers show the amount as the difference between the full and the
                    // discountable value, as in the bonus percent.
                    discountSequence = currency.format(purchase.purchaseValue - purchase.discountablePurchaseValue, false, true);
                    break;
                }
            }
        }

        // The percent is formatted with MoneyFormat.CENTS and followed by a space and a percent
        // sign.
        CharSequence percentSequence = MoneyFormat.CENTS.formatDouble(discountPercent) + " %";
        return new Pair<>(percentSequence, discountSequence);
    }
}
