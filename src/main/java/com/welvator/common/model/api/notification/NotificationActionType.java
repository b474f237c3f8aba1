/*
 * Lists the kinds of notification action, maps each JSON type string to one constant through
 * SerializedName, and pairs each constant with the concrete NotificationAction subclass that holds
 * that kind's data. Each subclass passes its own constant to the base constructor, so the mapping
 * runs both ways. Code that reads a raw notification can use notificationActionClass to choose
 * which class to build. Adding a kind means adding a constant here, giving it the JSON string, and
 * creating a subclass that passes that constant.
 */
package com.welvator.common.model.api.notification;

import com.google.gson.annotations.SerializedName;

public enum NotificationActionType
{
    /**
     * The SerializedName string, not the constant's name, is what Gson expects in JSON; renaming a
     * constant leaves JSON handling unchanged, but changing the string does not.
     */
    @SerializedName(value = "bonus_fixed_bonuses_will_expire_soon")
    BONUS_FIXED_BONUSES_WILL_EXPIRE_SOON(NotificationActionBonusesWillExpireSoon.class),

    @SerializedName(value = "bonus_fixed_referral_program_invite_will_expire_soon")
    BONUS_FIXED_REFERRAL_PROGRAM_INVITE_WILL_EXPIRE_SOON(NotificationActionReferralProgramInviteWillExpireSoon.class),

    @SerializedName(value = "bonus_fixed_bonuses_sent")
    BONUS_FIXED_BONUSES_SENT(NotificationActionBonusesSent.class),

    @SerializedName(value = "bonus_fixed_referral_program_invite_customer_from_bonuses_received")
    BONUS_FIXED_REFERRAL_PROGRAM_INVITE_CUSTOMER_FROM_BONUSES_RECEIVED(NotificationActionReferralProgramInviteCustomerFromBonusesReceived.class),

    @SerializedName(value = "bonus_fixed_referral_program_invite_customer_to_bonuses_received")
    BONUS_FIXED_REFERRAL_PROGRAM_INVITE_CUSTOMER_TO_BONUSES_RECEIVED(NotificationActionReferralProgramInviteCustomerToBonusesReceived.class),

    @SerializedName(value = "customer_purchase_rated")
    CUSTOMER_PURCHASE_RATED(NotificationActionPurchaseRated.class),

    @SerializedName(value = "bonus_fixed_referral_program_enabled")
    BONUS_FIXED_REFERRAL_PROGRAM_ENABLED(NotificationActionReferralProgramEnabled.class),

    @SerializedName(value = "sticker_next_purchase_is_gift")
    STICKER_NEXT_PURCHASE_IS_GIFT(NotificationActionStickerNextPurchaseIsGift.class),

    @SerializedName(value = "stickers_will_expire_soon")
    STICKERS_WILL_EXPIRE_SOON(NotificationActionStickersWillExpireSoon.class);

    /**
     * Final and set once per constant, so the class chosen for a type cannot change while the
     * program runs.
     */
    public final Class<? extends NotificationAction> notificationActionClass;

    NotificationActionType(Class<? extends NotificationAction> notificationActionClass)
    {
        this.notificationActionClass = notificationActionClass;
    }
}
