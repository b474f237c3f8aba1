/*
 * Holds one push notification: its title and body localization keys and arguments, plus a JSON
 * data payload that Gson parses into the annotated fields. create builds an instance from those
 * incoming parts, and the Parcel constructor and writeToParcel move it between components using
 * one fixed field order. getNotificationId folds the long id into an int, and getImageUrl picks a
 * small or medium picture, looking first in the avatar map and otherwise in the vendor logo map.
 * The nested Type enum maps the payload's type strings to constants, each paired with a plural
 * resource id or 0.
 */
package com.welvator.customer.db.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.model.api.BonusType;
import com.welvator.common.model.api.Photo;
import com.welvator.common.utils.ParcelUtils;
import com.welvator.customer.R;

import java.util.HashMap;
import java.util.Map;

public class Push implements Parcelable {

    /**
     * Package-private table and column names, shared with the persistence code in this package.
     */
    static final String TABLE_NAME = "pushes";

    static final String COLUMN_ID = "id";
    static final String COLUMN_USER_ID = "user_id";

    public long id;

    public boolean deleted;

    /**
     * create assigns these four after parsing, so its arguments replace anything Gson may have put
     * into them.
     */
    public String titleLocKey;
    public String titleLocArgs;
    public String bodyLocKey;
    public String bodyLocArgs;

    @SerializedName("type")
    public Type type;

    @SerializedName("user_id")
    public String userId;
    @SerializedName("content_id")
    public String contentId;

    /**
     * Both maps are keyed by photo size name; getImageUrl reads the SMALL entry first and then the
     * MEDIUM entry.
     */
    @SerializedName("vendor_logos")
    public Map<String, String> vendorLogos;

    @SerializedName("avatar_urls")
    public Map<String, String> avatarUrls;

    @SerializedName("customer_sender_id")
    public String customerSenderId;

    @SerializedName("transaction_id")
    public String transactionId;

    @SerializedName("vendor_id")
    public String vendorId;

    @SerializedName("vendor_currency")
    public String vendorCurrency;

    @SerializedName("bonus_type")
    public BonusType bonusType;

    @SerializedName("vendor_category")
    public String vendorCategory;

    @SerializedName("purchase_id")
    public String purchaseId;

    public Push() {

    }

    public static Push create(final String titleLocKey,
                              final String titleLocArgs,
                              final String bodyLocKey,
                              final String bodyLocArgs,
                              final String dataJson) {
        // A null payload gives null without calling Gson.
        if (dataJson == null)
            return null;

        Push push = null;
        // Any exception is caught here and null is returned. This includes a Gson parse error, and
        // a NullPointerException on the next line when Gson yields null instead of an object.
        try {
            push = ApiServiceFactory.gson.fromJson(dataJson, Push.class);
            push.titleLocKey = titleLocKey;
            push.titleLocArgs = titleLocArgs;
            push.bodyLocKey = bodyLocKey;
            push.bodyLocArgs = bodyLocArgs;
        } catch (Exception e) {
            // parsing error
            e.printStackTrace();
        }

        return push;
    }

    /**
     * Ids within int range are cast unchanged, so 42 gives 42. Larger ids use Long.hashCode, which
     * is (int)(id ^ (id >>> 32)), so 2^32 gives 1 and can collide with a real id of 1.
     */
    public int getNotificationId() {
        if (id >= Integer.MIN_VALUE && id <= Integer.MAX_VALUE)
            return (int) id;

        return Long.valueOf(id).hashCode();
    }

    public String getImageUrl() {
        String url = null;

        // avatarUrls takes priority whenever it is non-null. If that map has neither size, the
        // result is null even when vendorLogos holds a URL.
        if (avatarUrls != null) {
            url = avatarUrls.get(Photo.Size.SMALL.name);
            if (url == null)
                url = avatarUrls.get(Photo.Size.MEDIUM.name);
        } else if (vendorLogos != null) {
            url = vendorLogos.get(Photo.Size.SMALL.name);
            if (url == null)
                url = vendorLogos.get(Photo.Size.MEDIUM.name);
        }

        return url;
    }

    /**
     * Writes only the SMALL key of vendorLogos, creating the map on first use. getImageUrl returns
     * this URL only while avatarUrls is null. A null url changes nothing.
     */
    private void setImageUrl(final String url) {
        if (url == null)
            return;

        if (vendorLogos == null)
            vendorLogos = new HashMap<>();

        vendorLogos.put(Photo.Size.SMALL.name, url);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. A field added to one method
     * must go at the same position in the other, or every later value is read wrongly.
     */
    protected Push(Parcel in) {
        id = in.readLong();
        // deleted travels as the int 1 or 0.
        deleted = in.readInt() == 1;
        titleLocKey = in.readString();
        titleLocArgs = in.readString();
        bodyLocKey = in.readString();
        bodyLocArgs = in.readString();
        type = (Type) in.readSerializable();
        userId = in.readString();
        contentId = in.readString();
        vendorLogos = ParcelUtils.readStringMap(in);
        avatarUrls = ParcelUtils.readStringMap(in);
        customerSenderId = in.readString();
        transactionId = in.readString();
        vendorId = in.readString();
        vendorCurrency = in.readString();
        bonusType = (BonusType) in.readSerializable();
        vendorCategory = in.readString();
        purchaseId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(deleted ? 1 : 0);
        dest.writeString(titleLocKey);
        dest.writeString(titleLocArgs);
        dest.writeString(bodyLocKey);
        dest.writeString(bodyLocArgs);
        dest.writeSerializable(type);
        dest.writeString(userId);
        dest.writeString(contentId);
        // ParcelUtils writes each map; the Parcel constructor reads them back with readStringMap
        // in the same order.
        ParcelUtils.writeStringMap(dest, vendorLogos);
        ParcelUtils.writeStringMap(dest, avatarUrls);
        dest.writeString(customerSenderId);
        dest.writeString(transactionId);
        dest.writeString(vendorId);
        dest.writeString(vendorCurrency);
        dest.writeSerializable(bonusType);
        dest.writeString(vendorCategory);
        dest.writeString(purchaseId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<Push> CREATOR = new Parcelable.Creator<Push>() {
        @Override
        public Push createFromParcel(Parcel in) {
            return new Push(in);
        }

        @Override
        public Push[] newArray(int size) {
            return new Push[size];
        }
    };

    public enum Type {
        @SerializedName("purchase_created")
        PURCHASE_CREATED(R.plurals.purchases_added),
        @SerializedName("news_created")
        NEWS_CREATED(R.plurals.news_added),
        @SerializedName("customer_purchase_fill_profile_remind")
        CUSTOMER_PURCHASE_FILL_PROFILE_REMIND(0),
        @SerializedName("customer_not_full_filled")
        CUSTOMER_NOT_FULLFILLED(0),
        @SerializedName("personal_discount_created")
        PERSONAL_DISCOUNT_CREATED(0),
        @SerializedName("bonus_fixed_bonus_received")
        BONUS_FIXED_BONUS_RECEIVED(0),
        @SerializedName("customer_bonus_fixed_referral_purchase_created")
        CUSTOMER_BONUS_FIXED_BONUS_REFERRAL_PROGRAM_CREATED(0),
        @SerializedName("bonus_fixed_bonuses_sent_gratitude")
        BONUS_FIXED_BONUSES_SENT_GRATITUDE(0),
        @SerializedName("bonus_fixed_bonuses_will_expire_soon")
        BONUS_FIXED_BONUSES_WILL_EXPIRE_SOON(0),
        @SerializedName("action_center_action_created")
        ACTION_CENTER_ACTION_CREATED(0);

        public final int counterPluralResId;

        Type(final int counterPluralResId) {
            this.counterPluralResId = counterPluralResId;
        }
    }
}
