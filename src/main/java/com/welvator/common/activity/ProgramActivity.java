/*
 * Renders one loyalty program as a details screen: a collapsing app bar header with a
 * type-specific badge, title, subtitle and motivation line, plus a card whose layout depends on
 * the program type. onCreate wires the views, shows a loading state and observes the view model's
 * program-info data, then calls the subclass's loadData. Every emitted ProgramInfo goes through
 * bindProgram, which ends the loading state, styles the header, asks getSubtitle for the subtitle
 * text and swaps in a card built by one of the create*View methods. Most texts also depend on
 * whether the app's current user is a customer, on the subscription flag and on the view model's
 * editable flag. Subclasses supply data loading and react to taps through the empty hook methods.
 */
package com.welvator.common.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvator.common.AppComponent;
import com.welvator.common.R;
import com.welvator.common.arch.viewmodel.ViewProgramViewModel;
import com.welvator.common.model.ProgramInfo;
import com.welvator.common.model.api.BonusType;
import com.welvator.common.model.api.User;
import com.welvator.common.model.api.program.ProgramStage;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.model.api.program.accumulative.ProgramSettingsAccumulative;
import com.welvator.common.model.api.program.accumulative.ProgramStateAccumulative;
import com.welvator.common.model.api.program.bonus.ProgramSettingsBonus;
import com.welvator.common.model.api.program.bonus.ProgramStateBonus;
import com.welvator.common.model.api.program.sticker.ProgramSettingsSticker;
import com.welvator.common.model.api.program.sticker.ProgramStateSticker;
import com.welvator.common.model.api.program.sum.ProgramSettingsSum;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.common.utils.DateFormatUtils;
import com.welvator.common.utils.RoubleFormatter;
import com.welvator.common.utils.currency.MoneyFormat;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.view.DiscountStarView;
import com.welvator.common.view.LayoutAccumulationsProgress;
import com.welvator.common.view.StickerProgressView;

import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Subclasses must implement loadData so that results reach viewModel's program-info data. They may
 * override the empty hooks, getTitleResId and getSubtitle to change behaviour without touching the
 * binding logic.
 */
public abstract class ProgramActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra key for a boolean that onCreate copies into the view model's editable flag. A
     * missing extra counts as true.
     */
    protected static final String EXTRA_CUSTOMER_FULFILLED = ProgramActivity.class.getName() + ".EXT_CUSTOMER_IS_FULLFILLED";

    /**
     * Protected so subclasses can push loaded data and read the editable flag through the same
     * instance that bindProgram observes.
     */
    protected ViewProgramViewModel viewModel;

    private SwipeRefreshLayout refreshLayout;
    private ViewGroup programContainer;
    private ProgressBar progressBar;

    private AppBarLayout appBarLayout;
    private ImageView appBarBackground;
    private ImageView bonusIcon;
    private DiscountStarView discountStar;
    private StickerProgressView stickerProgress;
    private View wavesView;
    private TextView titleText;
    private TextView subtitleText;
    private View motivationLayout;
    private TextView motivationText;
    private ImageView editProfileButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_program);

        // The tracked screen name is the same for every program type.
        Analytics.trackScreen("Customer_accumulation");

        // Obtained through ViewModelProviders with this activity as scope, so the same instance
        // and its data survive configuration changes such as rotation.
        viewModel = ViewModelProviders.of(this).get(ViewProgramViewModel.class);
        // The editable flag later picks which percent getPercent returns and which subtitle string
        // SUM programs use. It is set before any data arrives.
        viewModel.setEditable(getIntent().getBooleanExtra(EXTRA_CUSTOMER_FULFILLED, true));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar refers to it.
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        appBarLayout = findViewById(R.id.app_bar_layout);
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar_layout);
        // verticalOffset is 0 when the bar is fully expanded and minus the total scroll range when
        // fully collapsed, so percentage runs from 0 to 1 as the bar collapses.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            int totalHeight = appBarLayout.getTotalScrollRange();
            float percentage = ((float) Math.abs(verticalOffset)) / totalHeight;

            // Colors only change during the last 5% of the collapse; below this point the values
            // computed here stay at their expanded state.
            final float threshold = 0.95f;

            // Set text color transparency depending on the progress
            int textAlpha = (int) (255 * (percentage > threshold ? ((percentage - threshold) / (1f - threshold)) : 0f));
            // Example: percentage 0.975 gives (0.975 - 0.95) / 0.05 = 0.5, so textAlpha is 127 and
            // the collapsed black title is half visible. Any percentage at or below 0.95 gives
            // alpha 0.
            collapsingToolbar.setCollapsedTitleTextColor(Color.argb(textAlpha, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK)));

            // Darken icons and title from white towards black depending on the progress
            int actionIconAlpha = 255 - textAlpha;
            // Builds an opaque gray that is the inverse of the title alpha. Expanded gives white
            // (255,255,255), textAlpha 127 gives gray 128, and fully collapsed gives black. Under
            // MULTIPLY, white leaves the icon drawables as they are.
            int actionIconColor = Color.argb(255, actionIconAlpha, actionIconAlpha, actionIconAlpha);
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(actionIconColor, PorterDuff.Mode.MULTIPLY);

            // Only direct ImageButton children of the toolbar, such as the up arrow, get the
            // filter. Views nested inside other toolbar children are not visited.
            int count = toolbar.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = toolbar.getChildAt(i);
                if (child instanceof ImageButton) {
                    ImageButton imageButton = (ImageButton) child;
                    imageButton.getDrawable().setColorFilter(colorFilter);
                }
            }
            // The expanded toolbar title uses the same white-to-black gray as the icons, while the
            // collapsing toolbar's collapsed title fades in separately above.
            toolbar.setTitleTextColor(actionIconColor);
        });
        appBarBackground = findViewById(R.id.image_appbar_bg);
        bonusIcon = findViewById(R.id.image_icon_bonus);
        discountStar = findViewById(R.id.image_discount_star);
        stickerProgress = findViewById(R.id.image_sticker_progress);
        titleText = findViewById(R.id.text_program_title);
        subtitleText = findViewById(R.id.text_program_subtitle);
        wavesView = findViewById(R.id.waves_view);
        motivationLayout = findViewById(R.id.layout_motivation);
        motivationText = findViewById(R.id.text_motivation);
        editProfileButton = findViewById(R.id.button_edit_profile);
        // Taps on the motivation block go to the overridable onMotivationClick, which does nothing
        // unless a subclass overrides it.
        DebouncedClicks.setOnDebouncedClickListener(motivationLayout, v -> onMotivationClick());

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.color_primary);
        // This activity is the listener, so a swipe calls onRefresh below.
        refreshLayout.setOnRefreshListener(this);

        programContainer = findViewById(R.id.layout_program);
        progressBar = findViewById(R.id.progress);

        // All header decorations start hidden. bindProgram turns on the one that matches the
        // program type and sets the others to INVISIBLE so they keep their layout space.
        discountStar.setVisibility(View.GONE);
        bonusIcon.setVisibility(View.GONE);
        stickerProgress.setVisibility(View.GONE);
        wavesView.setVisibility(View.GONE);

        // Observed with the activity as lifecycle owner. bindProgram is called only while the
        // activity is active, and the latest value is redelivered after recreation. The observer
        // is registered before loadData, so a value posted by loadData is not missed.
        viewModel.getProgramInfoData().observe(this, this::bindProgram);

        // Loading state: motivation hidden, spinner shown and app bar collapsed without animation.
        // bindProgram reverses the spinner and the collapse once a program arrives.
        motivationLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        appBarLayout.setExpanded(false, false);

        loadData();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like the back button; returning true marks the event as
        // handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onRefresh() {
        // Dims the content to 30% opacity while reloading. Only bindProgram restores alpha 1 and
        // stops the refresh spinner, so a loadData implementation has to end by posting a
        // ProgramInfo with a non-null program.
        refreshLayout.animate().alpha(0.3f).setStartDelay(0).start();
        refreshLayout.setRefreshing(true);
        loadData();
    }

    /**
     * Called once from onCreate and again on every pull-to-refresh. The result must arrive through
     * viewModel's program-info data, because that is the only route into bindProgram.
     */
    protected abstract void loadData();

    @StringRes
    protected int getTitleResId(@NonNull ProgramInfo programInfo) {
        // The program type supplies the title resource. bindProgram hides the title when an
        // override returns 0.
        return programInfo.program.getType().titleResId;
    }

    /**
     * Picks a subtitle by program type, then by whether the user is a customer and, for customers,
     * by subscription. Each branch casts program.settings, and customerProgram.state when it reads
     * it, to the class for that type, so these objects must match the type.
     */
    protected String getSubtitle(@NonNull ProgramInfo programInfo) {
        final ProgramType type = programInfo.program.getType();
        switch (type) {
            case BONUS_FIXED: {
                ProgramSettingsBonus settings = (ProgramSettingsBonus) programInfo.program.settings;
                if (isCustomer()) {
                    if (programInfo.isSubscribed && programInfo.customerProgram != null) {
                        ProgramStateBonus stateBonus = (ProgramStateBonus) programInfo.customerProgram.state;
                        // A subscribed customer sees their current bonus balance, formatted by the
                        // program's bonus type in the vendor currency.
                        return settings.bonusType.format(stateBonus.bonuses, programInfo.vendorCurrency, true);
                    } else {
                        // A missing payment limit is shown as 0. BONUS-type programs use the
                        // bonuses string; other bonus types use the string that names the vendor
                        // currency.
                        final double percent = settings.maxPaymentPercent != null ? settings.maxPaymentPercent : 0;
                        return BonusType.BONUS.equals(settings.bonusType) ?
                                getString(R.string.bonus_program_payment_bonuses, MoneyFormat.CENTS.formatDouble(percent)) :
                                getString(R.string.bonus_program_payment_bonus_cur, MoneyFormat.CENTS.formatDouble(percent), getString(programInfo.vendorCurrency.nameResId));
                    }
                } else {
                    // For a non-customer the balance is always read from customerProgram, with no
                    // null check, so that user type needs customerProgram and its bonus state to
                    // be present.
                    ProgramStateBonus stateBonus = (ProgramStateBonus) programInfo.customerProgram.state;
                    return settings.bonusType.format(stateBonus.bonuses, programInfo.vendorCurrency, true);
                }
            }
            case STICKER: {
                int stickersLimit = ((ProgramSettingsSticker) programInfo.program.settings).stickersLimit;
                if (isCustomer()) {
                    if (programInfo.isSubscribed && programInfo.customerProgram != null) {
                        int stickers = ((ProgramStateSticker) programInfo.customerProgram.state).stickers;
                        // Once the count reaches the limit, the gift label replaces the count.
                        // Example: limit 10 and 10 stickers gives the gift label, while 7 stickers
                        // gives "7/10" followed by the many-plural stamps word.
                        if (stickers >= stickersLimit) {
                            return getString(R.string.bonus_stamps_get_gift_label);
                        }
                        return String.format(Locale.getDefault(), "%d/%d %s", stickers, stickersLimit, getString(R.string.bonus_stamps_stamps_plural_many));
                    } else {
                        // An unsubscribed customer sees the limit with a plural form chosen for
                        // that number, since they have no count of their own yet.
                        return getString(R.string.bonus_stamps_gift_for_label, String.valueOf(stickersLimit), AppUtils.getPluralString(R.plurals.stickers_count2, stickersLimit));
                    }
                } else {
                    int stickers = ((ProgramStateSticker) programInfo.customerProgram.state).stickers;
                    return String.format(Locale.getDefault(), "%d/%d %s", stickers, stickersLimit, getString(R.string.bonus_stamps_stamps_plural_many));
                }
            }
            // Covers ACCUMULATIVE, SUM and any other type. Every path that gets past the inner
            // switches ends at the plain percent string at the bottom.
            default: {
                double percent;
                if (isCustomer()) {
                    if (programInfo.isSubscribed && programInfo.customerProgram != null) {
                        // The customer's own percent requires both subscription and a
                        // customerProgram; otherwise the program's general percent is shown.
                        percent = programInfo.customerProgram.getPercent(true, viewModel.isEditable());
                    } else {
                        percent = programInfo.program.getPercent();
                    }
                    switch (type) {
                        case ACCUMULATIVE: {
                            // ACCUMULATIVE customers get the till variant only when unsubscribed,
                            // since they then see the program's percent rather than their own.
                            return getString(programInfo.isSubscribed ? R.string.program_discount_xxx_prcnt : R.string.program_discount_till_xxx_prcnt, MoneyFormat.CENTS.formatDouble(percent));
                        }
                        case SUM: {
                            // For SUM, the editable flag chooses the string, not the subscription.
                            return getString(viewModel.isEditable() ? R.string.program_discount_till_xxx_prcnt : R.string.program_discount_xxx_prcnt, MoneyFormat.CENTS.formatDouble(percent));
                        }
                    }
                } else {
                    // A non-customer reads the percent from customerProgram, passing the real
                    // subscription flag, so customerProgram must be set. Only SUM gets a special
                    // string here; ACCUMULATIVE falls through to the plain string.
                    percent = programInfo.customerProgram.getPercent(programInfo.isSubscribed, viewModel.isEditable());
                    switch (type) {
                        case SUM: {
                            return getString(viewModel.isEditable() ? R.string.program_discount_till_xxx_prcnt : R.string.program_discount_xxx_prcnt, MoneyFormat.CENTS.formatDouble(percent));
                        }
                    }
                }
                return getString(R.string.program_discount_xxx_prcnt, MoneyFormat.CENTS.formatDouble(percent));
            }
        }
    }

    /**
     * Reached only through the tap wiring in bindProgram, which applies only to a subscribed
     * customer whose stickers have reached the limit.
     */
    protected void onSubtitleClick(@NonNull ProgramInfo programInfo) {

    }

    /**
     * Called by the debounced click listener on the motivation block.
     */
    protected void onMotivationClick() {

    }

    private boolean isCustomer() {
        // Read from the app-wide component on every call; nothing is cached, so each binding
        // reflects the current user type.
        return AppComponent.getInstance().getUserType() == User.Type.CUSTOMER;
    }

    private void bindProgram(ProgramInfo programInfo) {
        // Null values, or a ProgramInfo without a program, are ignored, so the loading spinner and
        // collapsed bar stay as they were.
        if (programInfo == null || programInfo.program == null) {
            return;
        }
        ProgramType type = programInfo.program.getType();

        // Ends both the first-load state from onCreate and the refresh state from onRefresh.
        wavesView.setVisibility(View.VISIBLE);
        appBarLayout.setExpanded(true, true);
        progressBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        refreshLayout.animate().alpha(1).setStartDelay(0).start();

        // BONUS_FIXED and STICKER get a dark blue header with their own badge. Every other type
        // gets a red header with the discount star.
        if (type == ProgramType.BONUS_FIXED) {
            appBarBackground.setBackgroundResource(R.color.app_dark_blue);
            bonusIcon.setVisibility(View.VISIBLE);
            discountStar.setVisibility(View.INVISIBLE);
            stickerProgress.setVisibility(View.INVISIBLE);
        } else if (type == ProgramType.STICKER) {
            appBarBackground.setBackgroundResource(R.color.app_dark_blue);
            bonusIcon.setVisibility(View.INVISIBLE);
            discountStar.setVisibility(View.INVISIBLE);
            stickerProgress.setVisibility(View.VISIBLE);

            ProgramSettingsSticker settingsSticker = (ProgramSettingsSticker) programInfo.program.settings;
            // With no customerProgram the sticker count stays at 0.
            int stickers = 0;
            if (programInfo.customerProgram != null) {
                ProgramStateSticker stateSticker = (ProgramStateSticker) programInfo.customerProgram.state;
                stickers = stateSticker.stickers;
            }

            stickerProgress.setIcon(settingsSticker.getIcon().iconResId);
            stickerProgress.setMax(settingsSticker.stickersLimit);
            // An unsubscribed customer always sees an empty progress ring with no rays, whatever
            // count is stored. Otherwise rays run once the count reaches the limit, for example 10
            // of 10.
            if (isCustomer() && !programInfo.isSubscribed) {
                stickerProgress.setProgress(0);
                stickerProgress.setRaysAnimationEnabled(false);
            } else {
                stickerProgress.setProgress(stickers);
                stickerProgress.setRaysAnimationEnabled(stickers >= settingsSticker.stickersLimit);
            }

            // Reward and subtitle taps are wired only for a subscribed customer at or over the
            // limit. The else branch clears them because bindProgram runs again on every refresh,
            // and a listener from an earlier bind would otherwise survive.
            if (isCustomer() && programInfo.isSubscribed && stickers >= settingsSticker.stickersLimit) {
                DebouncedClicks.setOnDebouncedClickListener(stickerProgress, v -> onRewardClick(programInfo));
                DebouncedClicks.setOnDebouncedClickListener(subtitleText, v -> onSubtitleClick(programInfo));
            } else {
                stickerProgress.setOnClickListener(null);
                subtitleText.setOnClickListener(null);
            }
        } else {
            appBarBackground.setBackgroundResource(R.color.app_red);
            bonusIcon.setVisibility(View.INVISIBLE);
            discountStar.setVisibility(View.VISIBLE);
            stickerProgress.setVisibility(View.INVISIBLE);
        }

        int titleResId = getTitleResId(programInfo);
        // A title resource of 0 hides the title row instead of showing empty text.
        if (titleResId == 0) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(titleResId);
        }
        subtitleText.setText(getSubtitle(programInfo));

        String motivationTextStr = null;
        // Without customerProgram there is no motivation text, and the block stays hidden.
        if (programInfo.customerProgram != null) {
            motivationTextStr = programInfo.customerProgram.getMotivationText(programInfo.isSubscribed, viewModel.isEditable(), 0, programInfo.vendorCurrency);
        }
        if (motivationTextStr == null) {
            motivationLayout.setVisibility(View.GONE);
        } else {
            motivationLayout.setVisibility(View.VISIBLE);
            motivationText.setText(motivationTextStr);
            // The edit-profile button is shown only to customers, and only when the motivation
            // block itself is visible.
            editProfileButton.setVisibility(isCustomer() ? View.VISIBLE : View.GONE);
        }

        View programCardView = null;
        // Types outside these four leave programCardView null, which leaves the container empty
        // after the clear below.
        switch (type) {
            case ACCUMULATIVE: {
                programCardView = createAccumulativeView(programInfo);
                break;
            }
            case SUM: {
                programCardView = createSumView(programInfo);
                break;
            }
            case BONUS_FIXED: {
                programCardView = createBonusFixedView(programInfo);
                break;
            }
            case STICKER: {
                programCardView = createStickerView(programInfo);
                break;
            }
        }
        // Clearing first means a refresh replaces the previous card instead of stacking a second
        // one.
        programContainer.removeAllViews();
        if (programCardView != null) {
            programContainer.addView(programCardView);
        }
    }

    protected void onRewardClick(@NonNull ProgramInfo programInfo) {

    }

    protected void onTransferClick(@NonNull ProgramType programType) {

    }

    /**
     * Builds the stage ladder card: validity period, next downgrade time, one row per stage and a
     * progress bar between the current and next thresholds. Without customerProgram the percent is
     * 0 and state is null.
     */
    private View createAccumulativeView(@NonNull ProgramInfo programInfo) {
        final ProgramSettingsAccumulative settings = (ProgramSettingsAccumulative) programInfo.program.settings;
        final ProgramStateAccumulative state = programInfo.customerProgram != null ? (ProgramStateAccumulative) programInfo.customerProgram.state : null;
        final double percent = programInfo.customerProgram != null ? programInfo.customerProgram.getPercent(programInfo.isSubscribed, viewModel.isEditable()) : 0;

        // Inflated against the container only for layout params, not attached; bindProgram
        // attaches it after clearing the container.
        final View view = getLayoutInflater().inflate(R.layout.program_accumulative, programContainer, false);

        TextView discountEndTimeText = view.findViewById(R.id.text_discount_end_time);
        ImageView discountEndTimeIcon = view.findViewById(R.id.image_discount_end_time);
        // The accumulation period row is shown only when the formatter returns non-null text for
        // the program's points lifetime.
        final String readableAccumulatePeriod = DateFormatUtils.formatIsoPeriod(settings.receivedPointsLiveInterval);
        if (readableAccumulatePeriod != null) {
            discountEndTimeText.setVisibility(View.VISIBLE);
            discountEndTimeIcon.setVisibility(View.VISIBLE);
            discountEndTimeText.setText(getString(R.string.program_accumulation_period, readableAccumulatePeriod));
        } else {
            discountEndTimeText.setVisibility(View.GONE);
            discountEndTimeIcon.setVisibility(View.GONE);
        }

        TextView discountDecreaseTimeText = view.findViewById(R.id.text_discount_decrease_time);
        ImageView discountDecreaseTimeIcon = view.findViewById(R.id.image_discount_decrease_time);
        // The next downgrade row needs a state with a known nearest expiry time.
        if (state != null && state.nearestExpiredPointsTime != null) {
            discountDecreaseTimeText.setVisibility(View.VISIBLE);
            discountDecreaseTimeIcon.setVisibility(View.VISIBLE);
            discountDecreaseTimeText.setText(getString(R.string.program_next_downgrade_date, DateFormatUtils.formatFullDateTime(state.nearestExpiredPointsTime)));
        } else {
            discountDecreaseTimeText.setVisibility(View.GONE);
            discountDecreaseTimeIcon.setVisibility(View.GONE);
        }

        LayoutAccumulationsProgress progressView = view.findViewById(R.id.layout_accumulations_progress);
        View dividerView = view.findViewById(R.id.divider_top);
        TextView fromValueText = view.findViewById(R.id.text_from_value);
        TextView fromPercentText = view.findViewById(R.id.text_from_percent);
        TextView toPercentText = view.findViewById(R.id.text_to_percent);
        TextView toValueText = view.findViewById(R.id.text_to_value);

        ProgramStage currentStage = null;
        ProgramStage nextStage = null;

        settings.sortItems();

        // Finds the last stage whose percent the user has reached and the first stage not yet
        // reached, in list order. Example: stages at 3, 5 and 10 with percent 5 give current 5 and
        // next 10; percent 0 gives no current and next 3; percent 12 gives current 10 and no next.
        for (int i = 0; i < settings.items.size(); i++) {
            ProgramStage stage = settings.items.get(i);
            if (stage == null) {
                continue;
            }
            if (percent >= stage.getPercent()) {
                currentStage = stage;
            } else {
                if (nextStage == null) {
                    nextStage = stage;
                }
            }
        }

        LinearLayout stagesLayout = view.findViewById(R.id.layout_accumulative_stages);
        stagesLayout.removeAllViews();

        @ColorInt int programAccentColor = AppUtils.getAppColor(R.color.app_red);
        @ColorInt int secondaryTextColor = AppUtils.getAppColor(R.color.text_secondary);

        int currentStageNumber = 1;
        boolean isPassedStage = false;
        String packageName = AppComponent.getInstance().getContext().getPackageName();
        // Unlike the scan above, this loop does not skip null entries; it calls methods on every
        // stage.
        for (int i = 0; i < settings.items.size(); i++) {
            ProgramStage stage = settings.items.get(i);

            View stageItemView = getLayoutInflater().inflate(R.layout.program_accumulative_stage, stagesLayout, false);

            // The flag turns on at the current stage, or at the first row when there is no current
            // stage, and then stays on. Example with three rows and current = row 2: row 1 gets
            // the dark yellow badge with secondary text, row 2 the dark red badge, and row 3 the
            // light gray badge.
            if (!isPassedStage) {
                if (currentStage == null || stage == currentStage) {
                    isPassedStage = true;
                }
            }

            TextView stageNumberText = stageItemView.findViewById(R.id.text_stage_number);
            stageNumberText.setText(String.valueOf(currentStageNumber));

            if (stage == currentStage) {
                stageNumberText.setBackgroundResource(R.drawable.badge_circle_dark_red);
                stageNumberText.setTextColor(Color.WHITE);
            } else if (isPassedStage) {
                stageNumberText.setBackgroundResource(R.drawable.badge_circle_light_gray);
                stageNumberText.setTextColor(Color.WHITE);
            } else {
                stageNumberText.setBackgroundResource(R.drawable.badge_circle_dark_yellow);
                stageNumberText.setTextColor(secondaryTextColor);
            }

            // Stage titles are string resources looked up by name: program.level_1, program.level_2, ...
            String stageNumberKey = String.format(Locale.getDefault(), "program.level_%1d", currentStageNumber);
            // With "%1d" the width is only a minimum of one, so stage 12 looks up
            // program.level_12.
            int stringId = getResources().getIdentifier(stageNumberKey, "string", packageName);
            TextView stageNumberTitleText = stageItemView.findViewById(R.id.text_stage_number_title);
            stageNumberTitleText.setText(stringId);
            stageNumberTitleText.setTextColor(stage == currentStage ? programAccentColor : secondaryTextColor);

            TextView stagePercentText = stageItemView.findViewById(R.id.text_stage_percent);
            // Shows the formatted percent followed by a space and a percent sign; "%%" is the
            // escaped literal.
            stagePercentText.setText(String.format("%s %%", MoneyFormat.CENTS.formatDouble(stage.getPercent())));
            stagePercentText.setTextColor(stage == currentStage ? programAccentColor : secondaryTextColor);

            TextView stageValuesText = stageItemView.findViewById(R.id.text_stage_values);
            // Shows the stage's lower bound formatted by the program's point type in the vendor
            // currency, with RoubleFormatter spans applied to the whole string.
            stageValuesText.setText(RoubleFormatter.addRoubleSpans(getString(R.string.program_from, settings.pointType.format(stage.getFrom(), programInfo.vendorCurrency))));

            View verticalLineView = stageItemView.findViewById(R.id.vertical_line);
            // The last row hides its connecting line. INVISIBLE rather than GONE keeps the row's
            // width the same as the others.
            if (settings.items.size() == i + 1) {
                verticalLineView.setVisibility(View.INVISIBLE);
            } else {
                verticalLineView.setVisibility(View.VISIBLE);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            stagesLayout.addView(stageItemView, lp);


            currentStageNumber++;
        }

        // Without state there is nothing to measure, so the progress block is hidden. The
        // decrease-time icon was already hidden above, because that row needs a state.
        if (state == null) {
            progressView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            discountDecreaseTimeText.setVisibility(View.GONE);
        } else {
            // Runs before the index-based reads below, which treat the last entry as the top stage
            // and the one before it as the stage below. The list was already sorted before the
            // stage scan and the stage rows above.
            settings.sortItems();

            // With both a current and a next stage, the bar spans from the current threshold and
            // percent to the next ones.
            if (currentStage != null) {
                if (nextStage != null) {
                    fromValueText.setText(settings.pointType.format(currentStage.getFrom(), programInfo.vendorCurrency));
                    toValueText.setText(settings.pointType.format(nextStage.getFrom(), programInfo.vendorCurrency));
                    toPercentText.setText(String.format("%s %%", MoneyFormat.CENTS.formatDouble(nextStage.getPercent())));
                    fromPercentText.setText(String.format("%s %%", MoneyFormat.CENTS.formatDouble(currentStage.getPercent())));
                } else {
                    // No next stage means the last reached stage is the top. When the list has
                    // entries, the range shows the second-to-last stage (0 with a single stage) up
                    // to the last one, so the max-level text remains only for an empty list.
                    fromValueText.setText(R.string.program_max_level);
                    if (settings.items.size() > 0) {
                        fromValueText.setText(settings.pointType.format(settings.items.size() > 1 ? settings.items.get(settings.items.size() - 2).getFrom() : 0, programInfo.vendorCurrency));
                        toValueText.setText(settings.pointType.format(settings.items.get(settings.items.size() - 1).getFrom(), programInfo.vendorCurrency));
                        fromPercentText.setText(String.format("%s %%", settings.items.size() > 1 ? MoneyFormat.CENTS.formatDouble(settings.items.get(settings.items.size() - 2).getPercent()) : 0));
                        toPercentText.setText(String.format("%s %%", MoneyFormat.CENTS.formatDouble(settings.items.get(settings.items.size() - 1).getPercent())));
                    }
                }
            } else {
                // No stage reached yet: the range runs from 0 at 0% to the next stage, and the
                // target percent is taken from the first list entry.
                fromValueText.setText(settings.pointType.format(0, programInfo.vendorCurrency));
                toValueText.setText(settings.pointType.format(nextStage != null ? nextStage.getFrom() : 0, programInfo.vendorCurrency));
                toPercentText.setText(String.format("%s %%", MoneyFormat.CENTS.formatDouble(settings.items.get(0).getPercent())));
                fromPercentText.setText("0 %");
            }

            // An unsubscribed customer sees the stage ladder but not personal progress, even
            // though the range labels were filled in.
            if (isCustomer() && !programInfo.isSubscribed) {
                progressView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                // state is non-null in this branch, so its accumulated points can be passed along
                // with the settings and the current percent.
                progressView.updateProgress(settings, percent, state.accumulativePoints, programInfo.vendorCurrency);
            }
        }

        TextView descriptionText = view.findViewById(R.id.text_description);
        ImageView descriptionIcon = view.findViewById(R.id.image_description);
        // The description row appears only for non-empty text and is prefixed with the localized
        // description title and a line break.
        if (!TextUtils.isEmpty(programInfo.program.description)) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionIcon.setVisibility(View.VISIBLE);
            descriptionText.setText(String.format("%s:\n%s", getString(R.string.common_program_description_title), programInfo.program.description));
        } else {
            descriptionText.setVisibility(View.GONE);
            descriptionIcon.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Same stage ladder layout as the accumulative card, but with no current-stage highlight:
     * every badge uses the dark yellow style with secondary text color. Stage bounds are formatted
     * as vendor currency amounts instead of through a point type.
     */
    private View createSumView(@NonNull ProgramInfo programInfo) {
        final ProgramSettingsSum settings = (ProgramSettingsSum) programInfo.program.settings;
        final View view = getLayoutInflater().inflate(R.layout.program_sum, programContainer, false);
        LinearLayout stagesLayout = view.findViewById(R.id.layout_accumulative_stages);
        stagesLayout.removeAllViews();

        // Sorted before numbering, so stage numbers follow the sorted order.
        settings.sortItems();
        int currentStageNumber = 1;
        String packageName = AppComponent.getInstance().getContext().getPackageName();
        for (int i = 0; i < settings.items.size(); i++) {
            final ProgramStage stage = settings.items.get(i);

            final View stageItemView = getLayoutInflater().inflate(R.layout.program_accumulative_stage, stagesLayout, false);

            TextView stageNumberText = stageItemView.findViewById(R.id.text_stage_number);
            stageNumberText.setText(String.valueOf(currentStageNumber));
            stageNumberText.setBackgroundResource(R.drawable.badge_circle_dark_yellow);
            stageNumberText.setTextColor(AppUtils.getAppColor(R.color.text_secondary));

            // Titles come from the same name-based string lookup as the accumulative card.
            String stageNumberKey = String.format(Locale.getDefault(), "program.level_%1d", currentStageNumber);
            int stringId = getResources().getIdentifier(stageNumberKey, "string", packageName);
            TextView stageNumberTitleText = stageItemView.findViewById(R.id.text_stage_number_title);
            stageNumberTitleText.setText(stringId);

            TextView stagePercentText = stageItemView.findViewById(R.id.text_stage_percent);
            stagePercentText.setText(String.format("%s %%", MoneyFormat.CENTS.formatDouble(stage.getPercent())));

            TextView stageValuesText = stageItemView.findViewById(R.id.text_stage_values);
            // The two true flags are passed to the currency's own format method; the result is
            // wrapped in the program_from string and given rouble spans.
            stageValuesText.setText(RoubleFormatter.addRoubleSpans(getString(R.string.program_from, programInfo.vendorCurrency.format(stage.getFrom(), true, true))));

            View verticalLineView = stageItemView.findViewById(R.id.vertical_line);
            if (settings.items.size() == i + 1) {
                verticalLineView.setVisibility(View.INVISIBLE);
            } else {
                verticalLineView.setVisibility(View.VISIBLE);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            stagesLayout.addView(stageItemView, lp);


            currentStageNumber++;
        }

        // This layout hides the description as a whole container instead of a text and icon pair.
        View descriptionLayout = view.findViewById(R.id.layout_description);
        TextView descriptionText = view.findViewById(R.id.text_description);
        if (!TextUtils.isEmpty(programInfo.program.description)) {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionText.setText(String.format("%s:\n%s", getString(R.string.common_program_description_title), programInfo.program.description));
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds the fixed-bonus card: transfer action, bonus expiry, bonus period, accrual percent,
     * payment limit and description. Each optional row is hidden when its source value is missing.
     */
    private View createBonusFixedView(@NonNull ProgramInfo programInfo) {
        final ProgramSettingsBonus settings = (ProgramSettingsBonus) programInfo.program.settings;
        final ProgramStateBonus state = programInfo.customerProgram != null ? (ProgramStateBonus) programInfo.customerProgram.state : null;

        final View view = getLayoutInflater().inflate(R.layout.program_bonus_fixed, programContainer, false);

        View transferButton = view.findViewById(R.id.button_transfer_bonus);
        // Only a subscribed customer gets the transfer button; the tap reports BONUS_FIXED to
        // onTransferClick.
        if (isCustomer() && programInfo.isSubscribed) {
            transferButton.setVisibility(View.VISIBLE);
            DebouncedClicks.setOnDebouncedClickListener(transferButton, v -> onTransferClick(ProgramType.BONUS_FIXED));
        } else {
            transferButton.setVisibility(View.GONE);
        }

        TextView bonusesDecreaseTimeText = view.findViewById(R.id.text_bonuses_decrease_time);
        ImageView bonusesDecreaseTimeIcon = view.findViewById(R.id.image_bonuses_decrease_time);
        // Expiry needs a bonus lifetime, and then either a non-customer or a subscribed customer,
        // plus a bonus state. If any of these is missing the row stays hidden.
        if (settings.bonusLifeInterval == null) {
            bonusesDecreaseTimeText.setVisibility(View.GONE);
            bonusesDecreaseTimeIcon.setVisibility(View.GONE);
        } else {
            DateTime bonusesExpireTime = null;
            if (!isCustomer() || programInfo.isSubscribed) {
                if (state != null) {
                    bonusesExpireTime = state.getBonusesExpireTime(settings.bonusLifeInterval);
                }
            }
            if (bonusesExpireTime != null) {
                bonusesDecreaseTimeText.setVisibility(View.VISIBLE);
                bonusesDecreaseTimeIcon.setVisibility(View.VISIBLE);
                bonusesDecreaseTimeText.setText(getString(R.string.program_accumulation_expiration_date, DateFormatUtils.formatFullDateTime(bonusesExpireTime)));
            } else {
                bonusesDecreaseTimeText.setVisibility(View.GONE);
                bonusesDecreaseTimeIcon.setVisibility(View.GONE);
            }
        }

        TextView bonusEndTimeText = view.findViewById(R.id.text_end_time);
        ImageView bonusEndTimeIcon = view.findViewById(R.id.image_end_time);
        // The period row is shown only when the formatter returns non-null text for the same
        // lifetime value used above.
        final String readableBonusPeriod = DateFormatUtils.formatIsoPeriod(settings.bonusLifeInterval);
        if (readableBonusPeriod != null) {
            bonusEndTimeText.setVisibility(View.VISIBLE);
            bonusEndTimeIcon.setVisibility(View.VISIBLE);
            bonusEndTimeText.setText(String.format("%s: %s", getString(R.string.bonus_program_bonus_period), readableBonusPeriod));
        } else {
            bonusEndTimeText.setVisibility(View.GONE);
            bonusEndTimeIcon.setVisibility(View.GONE);
        }

        TextView bonusesAccruedText = view.findViewById(R.id.text_bonuses_accrued);
        ImageView bonusesAccruedIcon = view.findViewById(R.id.image_bonuses_accrued);
        // Shows the accrual percent as "label: value %" when set, and hides the row otherwise.
        if (settings.conversionPercent != null) {
            bonusesAccruedText.setVisibility(View.VISIBLE);
            bonusesAccruedIcon.setVisibility(View.VISIBLE);
            bonusesAccruedText.setText(String.format("%s: %s %%", getString(R.string.bonus_program_bonuses_accrued_short), MoneyFormat.CENTS.formatDouble(settings.conversionPercent)));
        } else {
            bonusesAccruedText.setVisibility(View.GONE);
            bonusesAccruedIcon.setVisibility(View.GONE);
        }

        TextView bonusLimitText = view.findViewById(R.id.text_bonus_limit);
        ImageView bonusLimitIcon = view.findViewById(R.id.image_bonus_limit);
        // The same settings field that getSubtitle shows to unsubscribed customers, here as its
        // own row when it is set.
        if (settings.maxPaymentPercent != null) {
            bonusLimitText.setVisibility(View.VISIBLE);
            bonusLimitIcon.setVisibility(View.VISIBLE);
            bonusLimitText.setText(String.format("%s: %s %%", getString(R.string.bonus_program_bonuses_limit_short), MoneyFormat.CENTS.formatDouble(settings.maxPaymentPercent)));
        } else {
            bonusLimitText.setVisibility(View.GONE);
            bonusLimitIcon.setVisibility(View.GONE);
        }

        TextView descriptionText = view.findViewById(R.id.text_description);
        ImageView descriptionIcon = view.findViewById(R.id.image_description);
        if (!TextUtils.isEmpty(programInfo.program.description)) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionIcon.setVisibility(View.VISIBLE);
            descriptionText.setText(String.format("%s:\n%s", getString(R.string.common_program_description_title), programInfo.program.description));
        } else {
            descriptionText.setVisibility(View.GONE);
            descriptionIcon.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds the sticker card: expiry, gift name, sticker limit, gift discount, validity period
     * and description. Unlike the bonus card, the transfer button is hidden for every user.
     */
    private View createStickerView(@NonNull ProgramInfo programInfo) {
        final ProgramSettingsSticker settings = (ProgramSettingsSticker) programInfo.program.settings;
        final ProgramStateSticker state = programInfo.customerProgram != null ? (ProgramStateSticker) programInfo.customerProgram.state : null;

        final View view = getLayoutInflater().inflate(R.layout.program_sticker, programContainer, false);

        View transferButton = view.findViewById(R.id.button_transfer_stickers);
        transferButton.setVisibility(View.GONE);

        TextView stickerDecreaseTimeText = view.findViewById(R.id.text_stickers_decrease_time);
        ImageView stickerDecreaseTimeIcon = view.findViewById(R.id.image_stickers_decrease_time);
        // The expiry rule mirrors the bonus card: it needs a sticker lifetime, a non-customer or a
        // subscribed customer, and a sticker state.
        if (settings.stickersLifeInterval == null) {
            stickerDecreaseTimeText.setVisibility(View.GONE);
            stickerDecreaseTimeIcon.setVisibility(View.GONE);
        } else {
            DateTime expireTime = null;
            if (!isCustomer() || programInfo.isSubscribed) {
                if (state != null) {
                    expireTime = state.getStickersExpireTime(settings.stickersLifeInterval);
                }
            }
            if (expireTime != null) {
                stickerDecreaseTimeText.setVisibility(View.VISIBLE);
                stickerDecreaseTimeIcon.setVisibility(View.VISIBLE);
                stickerDecreaseTimeText.setText(getString(R.string.program_accumulation_expiration_date, DateFormatUtils.formatFullDateTime(expireTime)));
            } else {
                stickerDecreaseTimeText.setVisibility(View.GONE);
                stickerDecreaseTimeIcon.setVisibility(View.GONE);
            }
        }

        TextView giftNameText = view.findViewById(R.id.text_gift_name);
        // A null gift name shows the gift title followed by a single trailing space.
        giftNameText.setText(String.format("%s %s", getString(R.string.gift_purchase_gift_title), settings.giftName != null ? settings.giftName : ""));

        TextView stickersLimitText = view.findViewById(R.id.text_stickers_limit);
        // The limit is printed with the default locale's number formatting.
        stickersLimitText.setText(String.format(Locale.getDefault(), "%s: %d", getString(R.string.bonus_stamps_number_of_stickers_title), settings.stickersLimit));

        TextView discountPercentText = view.findViewById(R.id.text_discount_percent);
        // A missing discount is shown as 0 rather than hiding the row.
        discountPercentText.setText(String.format("%s: %s %%", getString(R.string.bonus_stamps_gift_discount_short), MoneyFormat.CENTS.formatDouble(settings.discount != null ? settings.discount : 0)));

        TextView stickerEndTimeText = view.findViewById(R.id.text_life_interval);
        // This row has no icon to toggle; only the text is shown or hidden.
        final String readableStickerPeriod = DateFormatUtils.formatIsoPeriod(settings.stickersLifeInterval);
        if (readableStickerPeriod != null) {
            stickerEndTimeText.setVisibility(View.VISIBLE);
            stickerEndTimeText.setText(String.format("%s: %s", getString(R.string.bonus_stamps_validity_period), readableStickerPeriod));
        } else {
            stickerEndTimeText.setVisibility(View.GONE);
        }

        TextView descriptionText = view.findViewById(R.id.text_description);
        ImageView descriptionIcon = view.findViewById(R.id.image_description);
        // Same description rule as the other cards: shown only for non-empty text, with a title
        // prefix.
        if (!TextUtils.isEmpty(programInfo.program.description)) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionIcon.setVisibility(View.VISIBLE);
            descriptionText.setText(String.format("%s:\n%s", getString(R.string.common_program_description_title), programInfo.program.description));
        } else {
            descriptionText.setVisibility(View.GONE);
            descriptionIcon.setVisibility(View.GONE);
        }

        return view;
    }

}
