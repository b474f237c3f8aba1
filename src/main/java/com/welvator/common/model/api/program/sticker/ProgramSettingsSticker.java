/*
 * Holds the configuration of a sticker-type loyalty program on top of the shared ProgramSettings:
 * a gift name, how many stickers make up a card, a discount, an icon and how long stickers live as
 * an ISO-8601 period string. Gson fills the fields from JSON, Parcel carries them between Android
 * components, and checkDefaultValues fills gaps left by either. getPercent and getIcon apply their
 * own fallbacks of 100 and STAR, so code that skips checkDefaultValues still gets those values.
 */
package com.welvator.common.model.api.program.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.model.api.program.ProgramSettings;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.utils.AppUtils;

import org.joda.time.Period;

public class ProgramSettingsSticker extends ProgramSettings {

    /**
     * Upper bound for stickersLimit; nothing in this class checks stickersLimit against it.
     */
    public static final int MAX_STICKERS_LIMIT = 12;

    @SerializedName("gift_name") public String giftName;

    @SerializedName("stickers_limit") public int stickersLimit;

    /**
     * Boxed so that a missing JSON value stays null and can be told apart from 0.
     */
    public Double discount;

    public StickerIcon icon;

    /**
     * ISO-8601 period text such as "P1Y"; ProgramStateSticker.getStickersExpireTime parses it.
     */
    @SerializedName("stickers_life_interval")
    public String stickersLifeInterval;


    public ProgramSettingsSticker() {
        super(ProgramType.STICKER);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the base class has
     * read its part; changing one side without the other misreads every later field.
     */
    private ProgramSettingsSticker(Parcel in) {
        super(in);
        giftName = in.readString();
        stickersLimit = in.readInt();
        // readValue and writeValue keep a null discount null, which readDouble could not do.
        discount = (Double) in.readValue(Double.class.getClassLoader());
        icon = (StickerIcon) in.readSerializable();
        stickersLifeInterval = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(giftName);
        dest.writeInt(stickersLimit);
        dest.writeValue(discount);
        dest.writeSerializable(icon);
        dest.writeString(stickersLifeInterval);
    }

    public static final Parcelable.Creator<ProgramSettingsSticker> CREATOR = new Parcelable.Creator<ProgramSettingsSticker>() {
        @Override
        public ProgramSettingsSticker createFromParcel(Parcel in) {
            return new ProgramSettingsSticker(in);
        }

        @Override
        public ProgramSettingsSticker[] newArray(int size) {
            return new ProgramSettingsSticker[size];
        }
    };

    @Override
    public double getPercent(boolean useMin1CustomerIfNeed, /* non used */ boolean takeCustomerPurchases) {
        return discount != null ? discount : 100.0;
    }

    /**
     * Fills unset values in place: stickersLimit 0 becomes 5, a null interval becomes "P1Y"
     * (Joda's ISO text for one year), a null icon becomes STAR, and a discount of null or 0
     * becomes 100. Any other value, including a negative one, is kept.
     */
    public void checkDefaultValues() {
        if (stickersLimit == 0) {
            stickersLimit = 5;
        }
        if (stickersLifeInterval == null) {
            stickersLifeInterval = Period.years(1).toString();
        }
        if (icon == null) {
            icon = StickerIcon.DEFAULT;
        }
        if (discount == null || discount == 0) {
            discount = 100.0;
        }
    }

    public StickerIcon getIcon() {
        return icon != null ? icon : StickerIcon.DEFAULT;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ProgramSettingsSticker that = (ProgramSettingsSticker) o;

        return AppUtils.equalsNullSafe(giftName, that.giftName)
                && stickersLimit == that.stickersLimit
                && AppUtils.equalsNullSafe(discount, that.discount)
                && AppUtils.equalsNullSafe(icon, that.icon)
                && AppUtils.equalsNullSafe(stickersLifeInterval, that.stickersLifeInterval);
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, using the usual multiplier 31, so objects
        // that are equal here also hash alike as long as the base class keeps that rule.
        int result = super.hashCode();
        result = 31 * result + (giftName != null ? giftName.hashCode() : 0);
        result = 31 * result + stickersLimit;
        result = 31 * result + (discount != null ? discount.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (stickersLifeInterval != null ? stickersLifeInterval.hashCode() : 0);
        return result;
    }

    @Override
    public ProgramSettingsSticker deepClone() {
        ProgramSettingsSticker copy = new ProgramSettingsSticker();

        copy.giftName = this.giftName;
        copy.stickersLimit = this.stickersLimit;
        copy.discount = this.discount;
        copy.icon = this.icon;
        copy.stickersLifeInterval = stickersLifeInterval;

        return copy;
    }
}
