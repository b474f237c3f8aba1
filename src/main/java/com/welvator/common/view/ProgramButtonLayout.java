/*
 * Shows one loyalty program as a tappable card. It inflates a layout holding a
 * ProgramButtonCardLayout and finds the icon, progress, text, chevron and motivation views inside
 * it. bind is the entry point: it either shows a personal discount or hands off to one binder per
 * program type, and each binder sets the card color, the icon or sticker progress, the title and
 * the subtitle. bind then shows or hides the motivation text below the card, tells the card
 * whether to draw its strip, redraws it, and finally wires the chevron and the clickable view to
 * the chosen callback. Whether actual customer values or generic program terms appear depends on
 * the global user type and on whether the program is active.
 */
package com.welvator.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvator.common.AppComponent;
import com.welvator.common.R;
import com.welvator.common.model.api.BonusType;
import com.welvator.common.model.api.CustomerProgram;
import com.welvator.common.model.api.PersonalDiscount;
import com.welvator.common.model.api.User;
import com.welvator.common.model.api.program.Program;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.model.api.program.bonus.ProgramSettingsBonus;
import com.welvator.common.model.api.program.bonus.ProgramStateBonus;
import com.welvator.common.model.api.program.sticker.ProgramSettingsSticker;
import com.welvator.common.model.api.program.sticker.ProgramStateSticker;
import com.welvator.common.model.api.program.sticker.StickerIcon;
import com.welvator.common.model.localization.Currency;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.currency.MoneyFormat;
import com.welvator.common.utils.view.DebouncedClicks;

import java.util.Locale;

public class ProgramButtonLayout extends FrameLayout {

	/**
	 * Child views resolved once in initViews; every bind method writes to them, so initViews must
	 * run before any bind call.
	 */
	private ProgramButtonCardLayout cardLayout;
	private View clickableView;
	private DiscountStarView discountStarView;
	private StickerProgressView stickerProgressView;
	private TextView titleView;
	private TextView subtitleView;
	private ImageView chevronView;
	private TextView motivationView;

	public ProgramButtonLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ProgramButtonLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * Inflates with attachToRoot true, so the layout's views become children of this FrameLayout.
	 * The motivation text starts hidden and the card is told so, so the first draw gives the card
	 * rounded bottom corners and no strip.
	 */
	public void initViews(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.program_button_layout, this, true);
		cardLayout = findViewById(R.id.program_button_card_layout);
		clickableView = findViewById(R.id.view_clickable);
		discountStarView = cardLayout.findViewById(R.id.image_discount_icon);
		stickerProgressView = cardLayout.findViewById(R.id.image_sticker_progress);
		titleView = cardLayout.findViewById(R.id.text_title);
		subtitleView = cardLayout.findViewById(R.id.text_subtitle);
		chevronView = cardLayout.findViewById(R.id.image_chevron_right);
		motivationView = cardLayout.findViewById(R.id.text_motivation);
		setClipChildren(false);
		setClipToPadding(false);
		motivationView.setVisibility(GONE);
		cardLayout.setMotivationVisible(false);
	}

	/**
	 * Reads the user type from the global AppComponent on every call, so the result follows
	 * whichever user is current.
	 */
	private boolean isCustomer() {
		return AppComponent.getInstance().getUserType() == User.Type.CUSTOMER;
	}

	/**
	 * FIXED, ACCUMULATIVE and SUM get red and BONUS_FIXED gets dark blue. Any other type leaves
	 * the color unchanged, and null clears it to transparent. The card is not invalidated here.
	 */
	public void setProgramBgColor(final ProgramType program) {
		if (program != null) {
			switch (program) {
				case FIXED:
				case ACCUMULATIVE:
				case SUM:
					cardLayout.setMainCardBackgroundColor(AppUtils.getAppColor(R.color.app_red));
					break;
				case BONUS_FIXED:
					cardLayout.setMainCardBackgroundColor(AppUtils.getAppColor(R.color.app_dark_blue));
					break;
			}
		} else {
			cardLayout.setMainCardBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Precondition: program and its type must be non-null. personalDiscount may be null or carry a
	 * null percent, in which case the percent counts as 0.
	 */
	public void bind(final Program program,
					 final CustomerProgram customerProgram,
					 final PersonalDiscount personalDiscount,
					 final Currency currency,
					 boolean isActiveProgram,
					 boolean isDeletedProgram,
					 final DebouncedClicks.ClickCallback clickCallback,
					 final DebouncedClicks.ClickCallback onMotivationClick) {
		ProgramType type = program.getType();

		double personalDiscountPercent = personalDiscount != null && personalDiscount.percent != null
				? personalDiscount.percent
				: 0;

		// Change content if needed
		String motivationText;
		DebouncedClicks.ClickCallback chevronClickCallback = clickCallback;
		// The personal discount replaces the program content only when all the listed values are
		// present and its percent is at least the customer program's current percent; for example,
		// 10 against 10 still shows the personal discount.
		if (isActiveProgram && type.canHasPersonalDiscount() && customerProgram != null
				&& personalDiscount != null && personalDiscount.percent != null
				&& personalDiscountPercent >= customerProgram.getPercent(true, isDeletedProgram)) {

			// Personal discount is not less than the program discount, so show the personal discount
			bindPersonalDiscount(personalDiscountPercent);
			// The chevron state set by bindPersonalDiscount is overridden at the end of bind,
			// where the chevron becomes visible again whenever clickCallback is non-null.
			chevronClickCallback = clickCallback;
		} else {
			switch (type) {
				case FIXED:
					// A FIXED program offers the chevron only when a personal discount percent is
					// non-zero; otherwise the card is not clickable.
					chevronClickCallback = personalDiscountPercent == 0 ? null : clickCallback;
					bindFixed(program);
					break;
				case ACCUMULATIVE:
					bindAccumulative(program, customerProgram, isActiveProgram, isDeletedProgram);
					break;
				case SUM:
					bindSum(program, customerProgram, isActiveProgram, isDeletedProgram);
					break;
				case BONUS_FIXED:
					bindBonus(program, customerProgram, isActiveProgram, currency);
					break;
				case STICKER:
					bindSticker(program, customerProgram, isActiveProgram);
					break;
			}

			// Without a customer program there is no motivation text, so the strip stays hidden.
			motivationText = customerProgram != null
					? customerProgram
					.getMotivationText(isActiveProgram, isDeletedProgram, personalDiscountPercent, currency)
					: null;
			if (motivationText != null) {
				motivationView.setVisibility(VISIBLE);
				motivationView.setText(motivationText);
				// The edit icon goes in the right-hand slot only when a motivation click handler
				// is given; passing 0 removes any icon left from a previous bind.
				motivationView.setCompoundDrawablesWithIntrinsicBounds(
						0,
						0,
						onMotivationClick != null
								? R.drawable.ic_edit_gray
								: 0,
						0
				);
			} else {
				motivationView.setVisibility(GONE);
			}
			DebouncedClicks.setOnDebouncedClickListener(motivationView, onMotivationClick);
			// The card's strip follows the text's visibility. invalidate is needed because
			// setMotivationVisible only stores the flag.
			cardLayout.setMotivationVisible(motivationText != null);
			cardLayout.invalidate();
		}
		// The chevron and the clickable view follow one rule: both are shown and wired when a
		// callback exists, and both are hidden otherwise, with the listener set to null.
		chevronView.setVisibility(chevronClickCallback != null ? VISIBLE : GONE);
		if (chevronClickCallback != null) {
			clickableView.setVisibility(VISIBLE);
			DebouncedClicks.setOnDebouncedClickListener(clickableView, chevronClickCallback);
		} else {
			clickableView.setVisibility(GONE);
			DebouncedClicks.setOnDebouncedClickListener(clickableView, null);
		}
	}

	/**
	 * Public entry for showing a personal discount directly. Besides setting the content, it hides
	 * the chevron, the motivation text and the card's strip, then redraws.
	 */
	public void bindPersonalDiscount(final double percent) {
		setPersonalDiscountContent(percent);
		chevronView.setVisibility(GONE);
		motivationView.setVisibility(GONE);
		cardLayout.setMotivationVisible(false);
		cardLayout.invalidate();
	}

	/**
	 * Green card with the personal discount icon pair and a one-line subtitle from
	 * program_discount_xxx_prcnt, with the percent formatted through MoneyFormat.CENTS.
	 */
	private void setPersonalDiscountContent(final double percent) {
		cardLayout.setMainCardBackgroundColor(AppUtils.getAppColor(R.color.app_green));
		discountStarView.setIcons(R.drawable.ic_personal_discount, R.drawable.ic_discount_star);
		discountStarView.setVisibility(VISIBLE);
		stickerProgressView.setVisibility(GONE);
		titleView.setVisibility(VISIBLE);
		titleView.setText(ProgramType.PERSONAL.titleResId);
		subtitleView.setMaxLines(1);
		subtitleView.setText(getContext().getString(R.string.program_discount_xxx_prcnt,
				MoneyFormat.CENTS.formatDouble(percent)));
	}

	/**
	 * Uses the program's configured percent; customer data is not consulted for FIXED.
	 */
	private void bindFixed(final Program program) {
		double percent = program.getPercent();
		cardLayout.setMainCardBackgroundColor(AppUtils.getAppColor(R.color.app_red));
		discountStarView.setIcons(R.drawable.ic_discount, R.drawable.ic_discount_star);
		discountStarView.setVisibility(VISIBLE);
		stickerProgressView.setVisibility(GONE);
		titleView.setVisibility(VISIBLE);
		titleView.setText(ProgramType.FIXED.titleResId);
		subtitleView.setMaxLines(1);
		subtitleView.setText(getContext().getString(R.string.program_discount_xxx_prcnt,
				MoneyFormat.CENTS.formatDouble(percent)));
	}

	private void bindAccumulative(final Program program,
								  final CustomerProgram customerProgram,
								  boolean isActiveProgram,
								  boolean isDeletedProgram) {
		// Prefers the customer's current percent when a customer program exists, else the
		// program's configured percent.
		double percent = customerProgram != null
				? customerProgram.getPercent(isActiveProgram, isDeletedProgram)
				: program.getPercent();

		cardLayout.setMainCardBackgroundColor(AppUtils.getAppColor(R.color.app_red));
		discountStarView.setIcons(R.drawable.ic_discount, R.drawable.ic_discount_star);
		discountStarView.setVisibility(VISIBLE);
		stickerProgressView.setVisibility(GONE);
		titleView.setVisibility(VISIBLE);
		titleView.setText(ProgramType.ACCUMULATIVE.titleResId);

		// && binds tighter than ||, so this is true for a non-customer user whenever
		// customerProgram exists, and for a customer only when the program is also active.
		// Example: a customer with an inactive program and a customerProgram present gives false.
		boolean useActualValueText = !isCustomer() && customerProgram != null
				|| isCustomer() && isActiveProgram && customerProgram != null;
		subtitleView.setMaxLines(1);
		// Actual values show as a plain percent; otherwise the program_discount_till_xxx_prcnt
		// string is used.
		subtitleView.setText(getContext().getString(
				useActualValueText
						? R.string.program_discount_xxx_prcnt
						: R.string.program_discount_till_xxx_prcnt,
				MoneyFormat.CENTS.formatDouble(percent)));
	}

	private void bindSum(final Program program,
						 final CustomerProgram customerProgram,
						 boolean isActiveProgram,
						 boolean isDeletedProgram) {
		double percent = customerProgram != null
				? customerProgram.getPercent(isActiveProgram, isDeletedProgram)
				: program.getPercent();

		cardLayout.setMainCardBackgroundColor(AppUtils.getAppColor(R.color.app_red));
		discountStarView.setIcons(R.drawable.ic_discount, R.drawable.ic_discount_star);
		discountStarView.setVisibility(VISIBLE);
		stickerProgressView.setVisibility(GONE);
		titleView.setVisibility(VISIBLE);
		titleView.setText(ProgramType.SUM.titleResId);
		subtitleView.setMaxLines(1);
		// Here only deletion selects the till string; the user type is not consulted.
		subtitleView.setText(getContext().getString(
				isDeletedProgram
						? R.string.program_discount_till_xxx_prcnt
						: R.string.program_discount_xxx_prcnt,
				MoneyFormat.CENTS.formatDouble(percent)));
	}

	private void bindBonus(final Program program,
						   final CustomerProgram customerProgram,
						   boolean isActiveProgram,
						   final Currency currency) {
		// Precondition: a bonus program's settings must be a non-null ProgramSettingsBonus, since
		// getBonusType is called on them unguarded.
		ProgramSettingsBonus programSettings = (ProgramSettingsBonus) program.settings;

		BonusType bonusType = programSettings.getBonusType();

		cardLayout.setMainCardBackgroundColor(AppUtils.getAppColor(R.color.app_dark_blue));
		discountStarView.setIcons(0, R.drawable.ic_bonus_cards);
		discountStarView.setVisibility(VISIBLE);
		stickerProgressView.setVisibility(GONE);
		boolean useActualValueText = !isCustomer() && customerProgram != null
				|| isCustomer() && isActiveProgram && customerProgram != null;
		if (useActualValueText) {
			titleView.setVisibility(VISIBLE);
			titleView.setText(ProgramType.BONUS_FIXED.titleResId);
			// Program is active, we can show current user bonuses
			ProgramStateBonus setupBonus = (ProgramStateBonus) customerProgram.state;
			subtitleView.setMaxLines(1);
			subtitleView.setText(
					bonusType.format(setupBonus.bonuses, currency, true));
		} else {
			titleView.setVisibility(GONE);
			// A missing maxPaymentPercent shows as 0. The currency form reads currency.nameResId,
			// so it needs a non-null currency.
			double maxPersent = programSettings.maxPaymentPercent != null
					? programSettings.maxPaymentPercent
					: 0;
			String mainText = bonusType == BonusType.BONUS ?
					getContext().getString(R.string.bonus_program_payment_bonuses,
							MoneyFormat.CENTS.formatDouble(maxPersent)) :
					getContext().getString(R.string.bonus_program_payment_bonus_cur,
							MoneyFormat.CENTS.formatDouble(maxPersent),
							getContext().getString(currency.nameResId));
			// Two lines are allowed for the payment terms, against one for the value forms.
			subtitleView.setMaxLines(2);
			subtitleView.setText(mainText);
		}

	}

	private void bindSticker(final Program program,
							 final CustomerProgram customerProgram,
							 boolean isActiveProgram) {
		// Unlike bindBonus, null settings are tolerated here: the limit falls back to 0 and the
		// icon to StickerIcon.DEFAULT.
		ProgramSettingsSticker programSettings = (ProgramSettingsSticker) program.settings;

		int maxStickersCount = programSettings != null ? programSettings.stickersLimit : 0;
		StickerIcon stickerIcon = programSettings != null
				? programSettings.getIcon()
				: StickerIcon.DEFAULT;

		cardLayout.setMainCardBackgroundColor(AppUtils.getAppColor(R.color.app_dark_blue));
		// INVISIBLE rather than GONE keeps the star's space in the layout while the sticker
		// progress is shown.
		discountStarView.setVisibility(INVISIBLE);
		stickerProgressView.setVisibility(VISIBLE);
		stickerProgressView.setMax(maxStickersCount);
		stickerProgressView.setIcon(stickerIcon.iconResId);
		// Same rule as useActualValueText in the other binders: non-customers with a customer
		// program, or customers whose program is also active.
		boolean isScoring = !isCustomer() && customerProgram != null
				|| isCustomer() && isActiveProgram && customerProgram != null;
		if (isScoring) {
			titleView.setVisibility(VISIBLE);
			titleView.setText(ProgramType.STICKER.titleResId);
			subtitleView.setMaxLines(1);
			// Program is active, we can show current user stickers
			ProgramStateSticker setupSticker = (ProgramStateSticker) customerProgram.state;
			// The count is capped at the limit; for example, 12 stickers with a limit of 10 shows
			// 10.
			int currentStickers = setupSticker.stickers >= maxStickersCount
					? maxStickersCount
					: setupSticker.stickers;
			// A full card shows the gift label only to customers; other users see the count, e.g.
			// 10/10. With a limit of 0 a customer always gets the gift label, since 0 >= 0.
			if (currentStickers >= maxStickersCount && isCustomer()) {
				subtitleView.setText(R.string.bonus_stamps_get_gift_label);
			} else {
				// Digits follow the default locale, and the unit word always comes from
				// bonus_stamps_stamps_plural_many, whatever the count.
				subtitleView.setText(String.format(Locale.getDefault(),
						"%d/%d %s",
						currentStickers, maxStickersCount,
						getContext().getString(R.string.bonus_stamps_stamps_plural_many)));
			}
			stickerProgressView.setProgress(currentStickers);
		} else {
			titleView.setVisibility(GONE);
			subtitleView.setMaxLines(2);
			// Shows the gift terms for the full limit, with the unit word chosen by
			// AppUtils.getPluralString for that count, and resets the progress to 0.
			subtitleView.setText(getContext().getString(R.string.bonus_stamps_gift_for_label,
					String.valueOf(maxStickersCount),
					AppUtils.getPluralString(R.plurals.stickers_count2, (double) maxStickersCount)));
			stickerProgressView.setProgress(0);
		}

	}
}
