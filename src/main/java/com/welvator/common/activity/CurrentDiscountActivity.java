/*
 * Shows the customer's current discount for one program. A subclass starts it with the intent from
 * createIntent, which carries the program, the customer's program state, the personal discount and
 * a fulfilment flag. onCreate sets up the collapsing toolbar, shows the edit-profile button to
 * customers only, and then calls showProgram. showProgram reads the extras and shows whichever of
 * the personal or program discount is larger. Subclasses must implement openProgramSettings and
 * can override onEditProfileRequested.
 */
package com.welvator.common.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvator.common.AppComponent;
import com.welvator.common.R;
import com.welvator.common.model.api.CustomerProgram;
import com.welvator.common.model.api.PersonalDiscount;
import com.welvator.common.model.api.User;
import com.welvator.common.model.api.program.Program;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.utils.currency.MoneyFormat;
import com.welvator.common.utils.view.DebouncedClicks;
import com.welvator.common.view.DiscountStarView;
import com.welvator.common.view.ProgramButtonLayout;

public abstract class CurrentDiscountActivity extends AppCompatActivity {

    private static final String EXTRA_PROGRAM = CurrentDiscountActivity.class.getName() + ".EXT_PROGRAM";
    private static final String EXTRA_CUSTOMER_PROGRAM = CurrentDiscountActivity.class.getName() + ".EXT_CUSTOMER_PROGRAM";
    private static final String EXTRA_CUSTOMER_PERSONAL_DISCOUNT = CurrentDiscountActivity.class.getName() + ".EXT_CUSTOMER_PERSONAL_DISCOUNT";
    private static final String EXTRA_CUSTOMER_IS_FULLFILLED = CurrentDiscountActivity.class.getName() + ".EXT_CUSTOMER_IS_FULLFILLED";

    private ImageView appBarBackground;
    private DiscountStarView discountStar;
    private TextView programTitle;
    private TextView programSubtitle;
    private View programSettingsButton;
    private View motivationLayout;
    private TextView motivationText;
    private ProgramButtonLayout programButtonLayout;

    /**
     * The returned intent names no target component, so the calling subclass has to set its own
     * class on it before starting it. Only showProgram reads these extras back.
     */
    protected static Intent createIntent(Program program, CustomerProgram customerProgram, PersonalDiscount customerPersonalDiscount, boolean isFullfilled) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PROGRAM, program);
        intent.putExtra(EXTRA_CUSTOMER_PROGRAM, customerProgram);
        intent.putExtra(EXTRA_CUSTOMER_PERSONAL_DISCOUNT, customerPersonalDiscount);
        intent.putExtra(EXTRA_CUSTOMER_IS_FULLFILLED, isFullfilled);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_discount);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout);
        // Fades the collapsed title in over the last 5% of the collapse and darkens the toolbar icons accordingly
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBar, verticalOffset) -> {
            int totalScrollRange = appBar.getTotalScrollRange();
            // The ratio runs from 0 when the bar is fully expanded to 1 when it is fully
            // collapsed, because verticalOffset becomes more negative as the bar collapses.
            float offsetRatio = Math.abs(verticalOffset) / (float) totalScrollRange;
            // The title alpha rises from 0 to 1 only once the ratio passes 0.95. For example, a
            // ratio of 0.975 gives (0.025 / 0.05) = 0.5, which becomes an alpha of 127.
            float textAlpha = offsetRatio > 0.95f ? (offsetRatio - 0.95f) / (1f - 0.95f) : 0f;
            int alpha = (int) (textAlpha * 255);
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.argb(alpha, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK)));

            // Icon brightness is the inverse of the title alpha. Multiplying by white (255) leaves
            // an icon unchanged while the bar is expanded, and multiplying by black darkens it
            // fully once collapsed. An alpha of 127 gives a mid grey of 128.
            int buttonAlpha = 255 - alpha;
            int argb = Color.argb(255, buttonAlpha, buttonAlpha, buttonAlpha);
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(argb, PorterDuff.Mode.MULTIPLY);
            // Only the ImageButton children, such as the up arrow, are tinted. The toolbar title
            // gets the same colour on the next statement.
            int childCount = toolbar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = toolbar.getChildAt(i);
                if (childAt instanceof ImageButton) {
                    ((ImageButton) childAt).getDrawable().setColorFilter(colorFilter);
                }
            }
            toolbar.setTitleTextColor(argb);
        });

        appBarBackground = findViewById(R.id.image_appbar_bg);
        discountStar = findViewById(R.id.image_discount_star);
        programTitle = findViewById(R.id.text_program_title);
        programSubtitle = findViewById(R.id.text_program_subtitle);
        programSettingsButton = findViewById(R.id.button_program_settings);
        motivationLayout = findViewById(R.id.layout_motivation);
        motivationText = findViewById(R.id.text_motivation);

        View editProfileButton = findViewById(R.id.button_edit_profile);
        // The button is shown and wired only for customer users. Its click goes to
        // onEditProfileRequested, which does nothing unless a subclass overrides it.
        boolean isCustomer = AppComponent.getInstance().getUserType() == User.Type.CUSTOMER;
        if (isCustomer) {
            editProfileButton.setVisibility(View.VISIBLE);
            DebouncedClicks.setOnDebouncedClickListener(editProfileButton, view -> onEditProfileRequested());
        } else {
            editProfileButton.setVisibility(View.GONE);
        }

        programButtonLayout = findViewById(R.id.program_button_layout);
        // This has to run after all the findViewById calls above, because showProgram writes into
        // those fields.
        showProgram();
    }

    protected void onEditProfileRequested() {}

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    private void showProgram() {
        Program program = getIntent().getParcelableExtra(EXTRA_PROGRAM);
        CustomerProgram customerProgram = getIntent().getParcelableExtra(EXTRA_CUSTOMER_PROGRAM);
        PersonalDiscount customerPersonalDiscount = getIntent().getParcelableExtra(EXTRA_CUSTOMER_PERSONAL_DISCOUNT);
        // A missing fulfilment flag counts as fulfilled.
        boolean isFullfilled = getIntent().getBooleanExtra(EXTRA_CUSTOMER_IS_FULLFILLED, true);
        // The screen closes when any of the three required extras is missing. Returning here skips
        // every view update.
        if (program == null || customerProgram == null || customerPersonalDiscount == null) {
            finish();
            return;
        }
        double discountPercent = customerProgram.getPercent(true, isFullfilled);
        // A personal discount with no percent counts as 0.
        double personalPercent = customerPersonalDiscount.percent != null ?
                customerPersonalDiscount.percent : 0;
        // A tie goes to the personal discount. For example, personal 10 against program 10 takes
        // this branch, and so does personal 0 against program 0.
        if (personalPercent >= discountPercent) {
            appBarBackground.setBackgroundResource(R.color.app_green);
            discountStar.setIcons(R.drawable.ic_personal_discount, R.drawable.ic_discount_star);
            programTitle.setText(ProgramType.PERSONAL.titleResId);
            programSubtitle.setText(getString(R.string.program_discount_xxx_prcnt,
                    MoneyFormat.CENTS.formatDouble(personalPercent)));
            programSettingsButton.setVisibility(View.GONE);
            // In the personal branch, the program's settings are reached only through the button
            // layout, because the separate settings button is hidden.
            programButtonLayout.bind(program, customerProgram, null, null, true, isFullfilled,
                    (v) -> openProgramSettings(customerProgram, isFullfilled), null);
            motivationLayout.setVisibility(View.GONE);
        } else {
            appBarBackground.setBackgroundResource(R.color.app_red);
            discountStar.setIcons(R.drawable.ic_discount, R.drawable.ic_discount_star);
            ProgramType programType = program.getType();
            programTitle.setText(programType.titleResId);
            // The "till" wording is used only for a SUM program that is fulfilled. Every other
            // case uses the plain percent string.
            programSubtitle.setText(getString(programType == ProgramType.SUM && isFullfilled ?
                            R.string.program_discount_till_xxx_prcnt : R.string.program_discount_xxx_prcnt,
                    MoneyFormat.CENTS.formatDouble(discountPercent)));
            // FIXED programs hide the settings button, although the click listener is still
            // attached below.
            programSettingsButton.setVisibility(programType != ProgramType.FIXED ? View.VISIBLE : View.GONE);
            DebouncedClicks.setOnDebouncedClickListener(programSettingsButton,
                    (v) -> openProgramSettings(customerProgram, isFullfilled));
            programButtonLayout.bindPersonalDiscount(personalPercent);
            // A null motivation text hides the whole motivation block.
            String motivationText = customerProgram.getMotivationText(true, isFullfilled, personalPercent, null);
            if (motivationText != null) {
                motivationLayout.setVisibility(View.VISIBLE);
                this.motivationText.setText(motivationText);
            } else {
                motivationLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from either branch of showProgram with the same customer program and fulfilment flag
     * that were read from the intent.
     */
    protected abstract void openProgramSettings(CustomerProgram program, boolean isFullfilled);
}
