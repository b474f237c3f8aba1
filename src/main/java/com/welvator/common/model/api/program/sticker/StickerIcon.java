/*
 * Lists the icons a sticker program can use, each tied to a title string and a drawable resource.
 * The SerializedName values are the lowercase names Gson reads and writes in JSON, so changing one
 * stops existing JSON from matching that constant.
 */
package com.welvator.common.model.api.program.sticker;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.R;

public enum StickerIcon {
    @SerializedName("bone") BONE(R.string.bonus_stamps_bone, R.drawable.ic_sticker_bone),
    @SerializedName("candy") CANDY(R.string.bonus_stamps_candy, R.drawable.ic_sticker_candy),
    @SerializedName("coffee") COFFEE(R.string.bonus_stamps_coffee, R.drawable.ic_sticker_coffee),
    @SerializedName("flower") FLOWER(R.string.bonus_stamps_flower, R.drawable.ic_sticker_flower),
    @SerializedName("paw") PAW(R.string.bonus_stamps_paw, R.drawable.ic_sticker_paw),
    @SerializedName("star") STAR(R.string.bonus_stamps_star, R.drawable.ic_sticker_star),
    @SerializedName("repairs") REPAIRS(R.string.bonus_stamps_repairs, R.drawable.ic_sticker_repairs),
    @SerializedName("apple") APPLE(R.string.bonus_stamps_apple, R.drawable.ic_sticker_apple),
    @SerializedName("coin") COIN(R.string.bonus_stamps_coin, R.drawable.ic_sticker_coin),
    @SerializedName("sun") SUN(R.string.bonus_stamps_sun, R.drawable.ic_sticker_sun),
    @SerializedName("heart") HEART(R.string.bonus_stamps_heart, R.drawable.ic_sticker_heart),
    @SerializedName("car") CAR(R.string.bonus_stamps_car, R.drawable.ic_sticker_car),
    ;

    /**
     * Fallback that ProgramSettingsSticker uses when no icon is set.
     */
    public static final StickerIcon DEFAULT = STAR;

    public final int titleResId;
    public final int iconResId;

    StickerIcon(int titleResId, int iconResId) {
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }
}
