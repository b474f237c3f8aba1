/*
 * Renders one item of the notifications list, choosing by the notification's type which texts,
 * vendor or customer picture, action button label and rating bar to show. bind stores the
 * notification and sends it to one of nine type-specific methods. Each of these sets the
 * visibility of all seven views, so a recycled holder never keeps a view left over from another
 * type. The click and rating listeners are installed once in the constructor and read the stored
 * notification when they fire, so they always act on whatever was bound last. Two static helpers
 * turn bonus amounts into currency text and build the upper-cased, two-colour titles.
 */
package com.welvator.customer.arch.notifications;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.welvator.common.AppComponent;
import com.welvator.common.adapter.holder.BaseViewHolder;
import com.welvator.common.model.api.BonusType;
import com.welvator.common.model.api.CustomerProgram;
import com.welvator.common.model.api.Photo;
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
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.model.api.program.bonus.ProgramSettingsBonus;
import com.welvator.common.model.api.program.bonus.ProgramStateBonus;
import com.welvator.common.model.api.program.sticker.ProgramSettingsSticker;
import com.welvator.common.model.api.program.sticker.ProgramStateSticker;
import com.welvator.common.model.categories.Categories;
import com.welvator.common.model.localization.Currency;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.DateFormatUtils;
import com.welvator.common.utils.image.LogoLoader;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.view.WelvatorButton;
import com.welvator.customer.R;

import java.util.Locale;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.joda.time.DateTime;

/**
 * One holder is reused for every notification type. Its view fields are looked up once and then
 * only have their text and visibility changed.
 */
public class NotificationViewHolder extends BaseViewHolder {
    private TextView titleView;
    private TextView subtitleView;
    private ImageView avatarView;
    private TextView avatarTitleView;
    private TextView avatarSubtitleView;
    private WelvatorButton actionButton;
    private MaterialRatingBar ratingBar;

    /**
     * The notification last passed to bind, including null. Both click listeners read it so they
     * report the item currently shown.
     */
    private NotificationAction notification;
    /**
     * Holds the last rating the user picked, as a Float. Only the rating bar listener sets it. It
     * is passed as the payload when the action button is clicked and stays null until the user
     * rates.
     */
    private Object selectedRating;

    /**
     * Package-private because the adapter creates it with its shared action listener. The layout
     * must contain all seven ids looked up here.
     */
    NotificationViewHolder(ViewGroup parent, NotificationActionListener actionListener) {
        super(R.layout.listitem_notification, parent);

        titleView = itemView.findViewById(R.id.text_title);
        subtitleView = itemView.findViewById(R.id.text_subtitle);
        avatarView = itemView.findViewById(R.id.image_avatar);
        avatarTitleView = itemView.findViewById(R.id.text_avatar_title);
        avatarSubtitleView = itemView.findViewById(R.id.text_avatar_subtitle);
        actionButton = itemView.findViewById(R.id.button_action);
        ratingBar = itemView.findViewById(R.id.rating_bar);

        // Clicks are ignored while nothing is bound. Otherwise the payload is the stored rating,
        // or null if the user has not rated.
        DebouncedClicks.setOnDebouncedClickListener(actionButton, v -> {
            if (notification != null) {
                actionListener.onActionClicked(notification, selectedRating);
            }
        });
        // A tap on the row itself sends no data; the listener is told only that some item was
        // clicked.
        DebouncedClicks.setOnDebouncedClickListener(itemView, v -> actionListener.onItemClicked());
        // The fromUser check filters out the setRating(0f) reset below, which also fires this
        // listener. Without it, the reset would report a second action with rating 0.
        ratingBar.setOnRatingBarChangeListener((__, rating, fromUser) -> {
            if (fromUser) {
                selectedRating = rating;
                if (notification != null) {
                    actionListener.onActionClicked(notification, rating);
                }
                // clear the stars shortly after the user has picked a rating
                ratingBar.postDelayed(() -> ratingBar.setRating(0f), 300L);
            }
        });
    }

    @SuppressWarnings({ "WeakerAccess", "ConstantConditions" })
    public void bind(RequestManager requestManager, NotificationAction notification) {
        // The field is stored before the null check, so binding null turns the click listeners
        // into no-ops. The views keep the content they already had.
        this.notification = notification;
        if (notification == null) return;

        // Strings come from the application-wide resources rather than from the item view's
        // context.
        Resources res = AppComponent.getInstance().getResources();
        // Each case casts to the subclass for its type, so the type tag must match the runtime
        // class or the cast throws. There is no default branch, so a type not listed leaves every
        // view as it was last bound.
        switch (notification.type) {
            case BONUS_FIXED_BONUSES_WILL_EXPIRE_SOON:
                bindBonusesWillExpireSoon(requestManager, res,
                        (NotificationActionBonusesWillExpireSoon)notification);
                break;
            case BONUS_FIXED_REFERRAL_PROGRAM_INVITE_WILL_EXPIRE_SOON:
                bindReferralInviteWillExpireSoon(requestManager, res,
                        (NotificationActionReferralProgramInviteWillExpireSoon)notification);
                break;
            case BONUS_FIXED_BONUSES_SENT:
                bindBonusesSent(requestManager, res,
                        (NotificationActionBonusesSent)notification);
                break;
            case BONUS_FIXED_REFERRAL_PROGRAM_INVITE_CUSTOMER_FROM_BONUSES_RECEIVED:
                bindInviteFromBonusesReceived(requestManager, res,
                        (NotificationActionReferralProgramInviteCustomerFromBonusesReceived)notification);
                break;
            case BONUS_FIXED_REFERRAL_PROGRAM_INVITE_CUSTOMER_TO_BONUSES_RECEIVED:
                bindInviteToBonusesReceived(requestManager, res,
                        (NotificationActionReferralProgramInviteCustomerToBonusesReceived)notification);
                break;
            case CUSTOMER_PURCHASE_RATED:
                bindPurchaseRated(requestManager, res,
                        (NotificationActionPurchaseRated)notification);
                break;
            case BONUS_FIXED_REFERRAL_PROGRAM_ENABLED:
                bindReferralProgramEnabled(requestManager, res,
                        (NotificationActionReferralProgramEnabled)notification);
                break;
            case STICKER_NEXT_PURCHASE_IS_GIFT:
                bindStickerGift(requestManager, res,
                        (NotificationActionStickerNextPurchaseIsGift)notification);
                break;
            case STICKERS_WILL_EXPIRE_SOON:
                bindStickersWillExpireSoon(requestManager, res,
                        (NotificationActionStickersWillExpireSoon)notification);
                break;
        }
    }

    /**
     * bonuses and date start as empty strings so the avatar line can still be formatted when the
     * vendor has no fixed-bonus program.
     */
    private void bindBonusesWillExpireSoon(RequestManager requestManager, Resources res, NotificationActionBonusesWillExpireSoon notification) {
        String bonuses = "";
        String date = "";

        // A null vendor gives a null program, which sends the method to the hidden-title branch.
        CustomerProgram customerProgram = notification.vendor != null
                ? notification.vendor.getCustomerProgram()
                : null;

        // The title and subtitle appear only for a fixed-bonus program. Any other program type
        // hides both, even when the vendor exists.
        if (customerProgram != null && customerProgram.getType() == ProgramType.BONUS_FIXED) {
            // The cast assumes that a BONUS_FIXED program always carries bonus settings. The state
            // is cast the same way on the next line.
            ProgramSettingsBonus s = customerProgram.program != null
                    ? (ProgramSettingsBonus)customerProgram.program.settings
                    : null;
            ProgramStateBonus st = (ProgramStateBonus)customerProgram.state;
            // Missing settings fall back to the plain BONUS type, so the amount is still
            // formatted.
            BonusType type = s != null ? s.getBonusType() : BonusType.BONUS;
            if (s != null && st != null) {
                // The expiry date comes from the state together with the settings' bonus life
                // interval, so both are required. If either is missing, date stays empty.
                date = DateFormatUtils.formatDateShort(st.getBonusesExpireTime(s.bonusLifeInterval));
            }
            Double bns = st != null ? st.bonuses : null;
            // vendor cannot be null here because customerProgram was only non-null when vendor
            // existed. A null bonus balance becomes 0.0 inside formatBonuses.
            bonuses = formatBonuses(type, bns, notification.vendor.countryCode);

            CharSequence titleText = formatLabeledValue(R.string.customer_notification_not_lose_bonuses, bonuses);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText, TextView.BufferType.SPANNABLE);

            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(String.format(
                    "%s %s",
                    res.getString(R.string.customer_notification_in_store),
                    notification.vendor.name != null ? notification.vendor.name : ""
            ));
        } else {
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
        }

        if (notification.vendor != null) {
            avatarView.setVisibility(View.VISIBLE);
            LogoLoader.load(requestManager, avatarView, notification.vendor, Photo.Size.SMALL);
            // bonuses is a format argument of the label string, and date is appended after a
            // space. Without a fixed-bonus program, both are empty and only the label text
            // remains.
            avatarTitleView.setText(String.format(
                    "%s %s",
                    res.getString(R.string.customer_notification_spend_by_date, bonuses),
                    date
            ));
            avatarTitleView.setVisibility(View.VISIBLE);
        } else {
            avatarView.setVisibility(View.GONE);
            avatarTitleView.setVisibility(View.GONE);
        }

        avatarSubtitleView.setVisibility(View.GONE);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.common_view);

        ratingBar.setVisibility(View.GONE);
    }

    /**
     * Title and subtitle need both the invite and its vendor, because the amount's currency comes
     * from the vendor's country code.
     */
    private void bindReferralInviteWillExpireSoon(RequestManager requestManager, Resources res, NotificationActionReferralProgramInviteWillExpireSoon notification) {
        if (notification.invite != null && notification.invite.vendor != null) {
            // The bonus type comes from the invite's own program when it is fixed-bonus. Otherwise
            // it defaults to BONUS, and the cast assumes bonus settings for that type.
            BonusType type = notification.invite.program != null
                    && notification.invite.program.getType() == ProgramType.BONUS_FIXED
                    ? ((ProgramSettingsBonus)notification.invite.program.settings).getBonusType()
                    : BonusType.BONUS;
            CharSequence titleText = formatLabeledValue(
                    R.string.customer_notification_not_lose_bonuses,
                    formatBonuses(
                            type,
                            notification.invite.bonusesTo != null
                                    ? notification.invite.bonusesTo.doubleValue()
                                    : 0.0,
                            notification.invite.vendor.countryCode
                    )
            );
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);

            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(String.format(
                    "%s %s",
                    res.getString(R.string.customer_notification_in_store),
                    notification.invite.vendor.name != null ? notification.invite.vendor.name : ""
            ));
        } else {
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
        }

        // Here the picture is the invited customer's rather than the vendor's. A missing
        // expireTime leaves the date argument empty.
        if (notification.invite != null && notification.invite.customer != null) {
            LogoLoader.load(requestManager, avatarView, notification.invite.customer, Photo.Size.SMALL);
            avatarView.setVisibility(View.VISIBLE);
            String date = notification.invite.expireTime != null
                    ? DateFormatUtils.formatDateShort(notification.invite.expireTime)
                    : "";
            avatarTitleView.setVisibility(View.VISIBLE);
            avatarTitleView.setText(res.getString(R.string.customer_notification_not_lose_recommendation, date));
        } else {
            avatarView.setVisibility(View.GONE);
            avatarTitleView.setVisibility(View.GONE);
        }

        avatarSubtitleView.setVisibility(View.GONE);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.common_view);

        ratingBar.setVisibility(View.GONE);
    }

    private void bindBonusesSent(RequestManager requestManager, Resources res, NotificationActionBonusesSent notification) {
        if (notification.vendor != null) {
            // Unlike the sibling methods, a non-fixed or missing program yields a null type here.
            // formatBonuses then maps it to BONUS.
            BonusType type = notification.program != null
                    && notification.program.getType() == ProgramType.BONUS_FIXED
                    ? ((ProgramSettingsBonus)notification.program.settings).getBonusType()
                    : null;
            CharSequence titleText = formatLabeledValue(
                    R.string.customer_notification_granted,
                    formatBonuses(type, notification.bonuses, notification.vendor.countryCode)
            );

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText, TextView.BufferType.SPANNABLE);

            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(String.format(
                    "%s %s",
                    res.getString(R.string.customer_notification_in_store),
                    notification.vendor.name != null ? notification.vendor.name : ""
            ));
        } else {
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
        }

        // The avatar row shows the customer who sent the bonuses, with their full name.
        if (notification.customerFrom != null) {
            avatarView.setVisibility(View.VISIBLE);
            LogoLoader.load(requestManager, avatarView, notification.customerFrom, Photo.Size.SMALL);
            avatarTitleView.setVisibility(View.VISIBLE);
            avatarTitleView.setText(notification.customerFrom.getFullName());
        } else {
            avatarView.setVisibility(View.GONE);
            avatarTitleView.setVisibility(View.GONE);
        }

        avatarSubtitleView.setVisibility(View.GONE);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.bonus_gift_modal_button_thank);

        ratingBar.setVisibility(View.GONE);
    }

    /**
     * The title is a fixed, upper-cased string shown for every notification of this type, whether
     * or not a vendor is present.
     */
    private void bindInviteFromBonusesReceived(RequestManager requestManager, Resources res, NotificationActionReferralProgramInviteCustomerFromBonusesReceived notification) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(res.getString(R.string.customer_notification_promo_code_used).toUpperCase(Locale.getDefault()));

        if (notification.vendor != null) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(String.format(
                    "%s %s",
                    res.getString(R.string.customer_notification_in_store),
                    notification.vendor.name != null ? notification.vendor.name : ""
            ));
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        // The whole avatar row depends on customerTo being present. The picture itself is loaded
        // from the vendor.
        if (notification.customerTo != null) {
            avatarView.setVisibility(View.VISIBLE);
            LogoLoader.load(requestManager, avatarView, notification.vendor, Photo.Size.SMALL);
            // The trimmed first name is preferred. If it is null or blank, the full name is used
            // instead; for example, a first name of "  " trims to "" and so gives getFullName().
            String fullName = notification.customerTo.firstName != null
                    ? notification.customerTo.firstName.trim()
                    : null;
            String name = TextUtils.isEmpty(fullName)
                    ? notification.customerTo.getFullName()
                    : fullName;
            // The amount stays empty when the vendor or its country code is missing, since without
            // a country there is no currency to format with.
            String bonuses = notification.vendor != null && notification.vendor.countryCode != null
                    ? formatBonuses(
                            notification.program != null
                                    && notification.program.getType() == ProgramType.BONUS_FIXED
                                    ? ((ProgramSettingsBonus)notification.program.settings).getBonusType()
                                    : BonusType.BONUS,
                            notification.bonusesReceived,
                            notification.vendor.countryCode)
                    : "";
            // fullName is reused for the composed two-line text. The first line uses a store or
            // place wording chosen by the vendor's category, and a null vendor counts as a store.
            // The second line is the each-received label followed by the amount.
            fullName = String.format(
                    "%s\n%s %s",
                    res.getString(notification.vendor == null || Categories.isShop(notification.vendor.category)
                            ? R.string.push_customer_referral_purchase_body_store
                            : R.string.push_customer_referral_purchase_body_place,
                            name),
                    res.getString(R.string.customer_notification_each_received),
                    bonuses
            );
            avatarTitleView.setVisibility(View.VISIBLE);
            avatarTitleView.setText(fullName);
        } else {
            avatarView.setVisibility(View.GONE);
            avatarTitleView.setVisibility(View.GONE);
        }

        avatarSubtitleView.setVisibility(View.GONE);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.customer_notification_recommend_more);

        ratingBar.setVisibility(View.GONE);
    }

    private void bindInviteToBonusesReceived(RequestManager requestManager, Resources res, NotificationActionReferralProgramInviteCustomerToBonusesReceived notification) {
        // Declared outside the vendor branch so the avatar text below can reuse the same amount.
        // It stays empty when the vendor is missing.
        String bonuses = "";
        if (notification.vendor != null) {
            BonusType type = notification.program != null
                    && notification.program.getType() == ProgramType.BONUS_FIXED
                    ? ((ProgramSettingsBonus)notification.program.settings).getBonusType()
                    : BonusType.BONUS;
            bonuses = formatBonuses(type, notification.bonusesReceived, notification.vendor.countryCode);
            CharSequence titleText = formatLabeledValue(R.string.bonus_gift_modal_received_bonuses, bonuses);

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText, TextView.BufferType.SPANNABLE);

            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(String.format(
                    "%s %s",
                    res.getString(R.string.customer_notification_in_store),
                    notification.vendor.name != null ? notification.vendor.name : ""
            ));
        } else {
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
        }

        // The avatar row is keyed on customerFrom, but the picture is loaded from the vendor. The
        // customer's name appears only in the text.
        if (notification.customerFrom != null) {
            avatarView.setVisibility(View.VISIBLE);
            LogoLoader.load(requestManager, avatarView, notification.vendor, Photo.Size.SMALL);
            // Same rule as the sibling method: a blank or null first name falls back to
            // getFullName().
            String fullName = notification.customerFrom.firstName != null
                    ? notification.customerFrom.firstName.trim()
                    : null;
            fullName = String.format(
                    "%s\n%s %s",
                    res.getString(
                            R.string.customer_notification_referral_purchase_made,
                            TextUtils.isEmpty(fullName)
                                    ? notification.customerFrom.getFullName()
                                    : fullName
                    ),
                    res.getString(R.string.customer_notification_each_received),
                    bonuses
            );
            avatarTitleView.setVisibility(View.VISIBLE);
            avatarTitleView.setText(fullName);
        } else {
            avatarView.setVisibility(View.GONE);
            avatarTitleView.setVisibility(View.GONE);
        }

        avatarSubtitleView.setVisibility(View.GONE);

        actionButton.setVisibility(View.VISIBLE);
        // The button label follows the vendor's category, and a null vendor gets the store
        // wording.
        actionButton.setText(
                notification.vendor == null || Categories.isShop(notification.vendor.category)
                        ? R.string.referral_program_recommend_store
                        : R.string.referral_program_recommend_place
        );

        ratingBar.setVisibility(View.GONE);
    }

    /**
     * Of the nine bind methods, only this one shows the rating bar and hides the action button.
     * The rating the user picks is reported through the rating listener set in the constructor.
     */
    private void bindPurchaseRated(RequestManager requestManager, Resources res, NotificationActionPurchaseRated notification) {
        if (notification.vendor != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(res.getString(R.string.customer_notification_assess_service_quality).toUpperCase(Locale.getDefault()));

            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(String.format(
                    "%s %s",
                    res.getString(R.string.customer_notification_in_store),
                    notification.vendor.name != null ? notification.vendor.name : ""
            ));

            LogoLoader.load(requestManager, avatarView, notification.vendor, Photo.Size.SMALL);
            avatarView.setVisibility(View.VISIBLE);
            avatarTitleView.setVisibility(View.VISIBLE);
            // The purchase time is shown relative to now, on its own line under the label.
            avatarTitleView.setText(String.format(
                    "%s\n%s",
                    res.getString(R.string.customer_notification_purchase_made),
                    DateFormatUtils.formatRelative(notification.purchaseCreationTime)
            ));
        } else {
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            avatarTitleView.setVisibility(View.GONE);
        }

        avatarSubtitleView.setVisibility(View.GONE);

        actionButton.setVisibility(View.GONE);

        ratingBar.setVisibility(View.VISIBLE);
    }

    private void bindReferralProgramEnabled(RequestManager requestManager, Resources res, NotificationActionReferralProgramEnabled notification) {
        // Computed before the vendor check so the button label at the end is still decided when
        // the vendor is null, in which case it uses the store wording.
        boolean store = notification.vendor == null || Categories.isShop(notification.vendor.category);
        if (notification.vendor != null) {
            BonusType type = notification.program != null
                    && notification.program.getType() == ProgramType.BONUS_FIXED
                    ? ((ProgramSettingsBonus)notification.program.settings).getBonusType()
                    : BonusType.BONUS;
            // The amount is the referral program's bonusesFrom, or 0.0 when the program or value
            // is missing. The same string is used in both the title and the avatar line.
            String bonuses = formatBonuses(
                    type,
                    notification.referralProgram != null
                            && notification.referralProgram.bonusesFrom != null
                            ? notification.referralProgram.bonusesFrom.doubleValue()
                            : 0.0,
                    notification.vendor.countryCode
            );
            CharSequence titleText = formatLabeledValue(R.string.referral_program_recommendation_get1, bonuses);

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText, TextView.BufferType.SPANNABLE);

            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(String.format(
                    "%s %s",
                    res.getString(R.string.customer_notification_in_store),
                    notification.vendor.name != null ? notification.vendor.name : ""
            ));

            avatarView.setVisibility(View.VISIBLE);
            LogoLoader.load(requestManager, avatarView, notification.vendor, Photo.Size.SMALL);

            avatarTitleView.setVisibility(View.VISIBLE);
            avatarTitleView.setText(String.format(
                    "%s %s",
                    store
                            ? res.getString(R.string.referral_program_recommend_body_store_short)
                            : res.getString(R.string.referral_program_recommend_body_place_short),
                    bonuses
            ));
        } else {
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            avatarTitleView.setVisibility(View.GONE);
        }

        avatarSubtitleView.setVisibility(View.GONE);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(
                store
                        ? R.string.referral_program_recommend_store
                        : R.string.referral_program_recommend_place
        );

        ratingBar.setVisibility(View.GONE);
    }

    /**
     * giftName and expireTime stay null unless the program, its settings and the state are all
     * present. The casts assume that this vendor's program uses sticker settings and state.
     */
    private void bindStickerGift(RequestManager requestManager, Resources res, NotificationActionStickerNextPurchaseIsGift notification) {
        if (notification.vendor != null) {
            CustomerProgram customerProgram = notification.vendor.getCustomerProgram();

            String giftName = null;
            DateTime expireTime = null;
            if (customerProgram != null && customerProgram.program != null
                    && customerProgram.program.settings != null && customerProgram.state != null) {
                ProgramSettingsSticker settings = (ProgramSettingsSticker)customerProgram.program.settings;
                giftName = settings.giftName;
                ProgramStateSticker state = (ProgramStateSticker)customerProgram.state;
                // The expiry is derived from the sticker state and the settings'
                // stickersLifeInterval.
                expireTime = state.getStickersExpireTime(settings.stickersLifeInterval);
            }

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(res.getString(R.string.customer_notification_get_gift).toUpperCase(Locale.getDefault()));

            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(String.format(
                    "%s %s",
                    res.getString(R.string.customer_notification_in_store),
                    notification.vendor.name != null ? notification.vendor.name : ""
            ));

            LogoLoader.load(requestManager, avatarView, notification.vendor, Photo.Size.SMALL);
            avatarView.setVisibility(View.VISIBLE);
            // A missing gift name leaves the second line empty, while the label line still shows.
            avatarTitleView.setText(String.format(
                    "%s\n%s",
                    res.getString(R.string.customer_notification_your_gift),
                    giftName != null ? giftName : ""
            ));
            avatarTitleView.setVisibility(View.VISIBLE);
            avatarSubtitleView.setText(String.format(
                    "%s %s",
                    res.getString(R.string.referral_program_recommendation_validity_date),
                    DateFormatUtils.formatDateShort(expireTime)
            ));
            avatarSubtitleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            avatarTitleView.setVisibility(View.GONE);
            avatarSubtitleView.setVisibility(View.GONE);
        }

        actionButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.common_view);

        ratingBar.setVisibility(View.GONE);
    }

    /**
     * The sticker count defaults to 0 and the expiry to null when any part of the program is
     * missing, so the title still renders, showing a count of 0.
     */
    private void bindStickersWillExpireSoon(RequestManager requestManager, Resources res, NotificationActionStickersWillExpireSoon notification) {
        if (notification.vendor != null) {
            CustomerProgram customerProgram = notification.vendor.getCustomerProgram();

            int stickers = 0;
            DateTime expireTime = null;
            if (customerProgram != null && customerProgram.program != null
                    && customerProgram.program.settings != null && customerProgram.state != null) {
                ProgramSettingsSticker settings = (ProgramSettingsSticker)customerProgram.program.settings;
                ProgramStateSticker state = (ProgramStateSticker)customerProgram.state;
                stickers = state.stickers;
                expireTime = state.getStickersExpireTime(settings.stickersLifeInterval);
            }
            // The title is built by hand rather than with formatLabeledValue because the coloured
            // part is a count plus a plural word. The label part gets no colour span of its own.
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(res.getString(R.string.customer_notification_not_lose_bonuses)).append(' ');
            int color = AppUtils.getAppColor(R.color.app_red);
            int start = sb.length();
            // For example, a count of 3 appends "3 " and the plural form chosen for 3. The red
            // span covers only those characters, starting right after the label's trailing space.
            sb.append(String.valueOf(stickers)).append(' ')
                    .append(AppUtils.getPluralString(R.plurals.stickers_count2, stickers));
            sb.setSpan(new ForegroundColorSpan(color), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Upper-casing keeps the red span in place.
            titleView.setText(AppUtils.toUpperCaseKeepSpans(sb), TextView.BufferType.SPANNABLE);

            titleView.setVisibility(View.VISIBLE);

            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(String.format(
                    "%s %s",
                    res.getString(R.string.customer_notification_in_store),
                    notification.vendor.name != null ? notification.vendor.name : ""
            ));

            LogoLoader.load(requestManager, avatarView, notification.vendor, Photo.Size.SMALL);
            avatarView.setVisibility(View.VISIBLE);
            avatarTitleView.setText(res.getString(
                    R.string.program_accumulation_expiration_date,
                    DateFormatUtils.formatDateShort(expireTime)
            ));
            avatarTitleView.setVisibility(View.VISIBLE);
            avatarSubtitleView.setVisibility(View.VISIBLE);
            // Here the avatar subtitle is a fixed hint string, while the sticker-gift method uses
            // it for the validity date.
            avatarSubtitleView.setText(R.string.customer_notification_continue_accumulating);
        } else {
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            avatarTitleView.setVisibility(View.GONE);
            avatarSubtitleView.setVisibility(View.GONE);
        }

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.common_view);

        ratingBar.setVisibility(View.GONE);
    }

    @NonNull
    private static String formatBonuses(@Nullable BonusType type, @Nullable Double bonuses, @Nullable String countryCode) {
        if (type == null) type = BonusType.BONUS;
        if (bonuses == null) bonuses = 0.0;
        String val = "";
        if (countryCode != null) {
            Currency currency = AppComponent.getInstance().getLocalization().getCurrencyForCountry(countryCode);
            val = type.format(bonuses, currency, true);
        }
        return val;
    }

    @NonNull
    private static CharSequence formatLabeledValue(@StringRes int labelRes, @Nullable String value) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(AppComponent.getInstance().getResources().getString(labelRes));
        int start = sb.length();
        sb.append(' ').append(value);
        sb.setSpan(new ForegroundColorSpan(AppUtils.getAppColor(R.color.text_primary)), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(AppUtils.getAppColor(R.color.app_red)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return AppUtils.toUpperCaseKeepSpans(sb);
    }

    /**
     * Implemented by the screen that owns the adapter. payload is null for a plain button click,
     * or the Float rating picked on the rating bar.
     */
    public interface NotificationActionListener {
        void onActionClicked(NotificationAction notification, Object payload);
        void onItemClicked();
    }
}
