/*
 * Shows progress of accumulated points between the current program stage and the next one, in an
 * inflated layout with a text progress bar and from/to labels. The constructors inflate the views
 * and cache them. updateProgress picks the stages from the settings and fills the labels and the
 * bar. At the last stage it shows a full bar with a max-level label instead.
 */
package com.welvator.common.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.welvator.common.R;
import com.welvator.common.model.api.program.ProgramStage;
import com.welvator.common.model.api.program.accumulative.ProgramSettingsAccumulative;
import com.welvator.common.model.localization.Currency;
import com.welvator.common.utils.currency.MoneyFormat;

public class LayoutAccumulationsProgress extends ConstraintLayout {
	private TextProgressBar progressBar;

	private TextView fromPercentView;
	private TextView toPercentView;

	private TextView fromValueView;
	private TextView toValueView;

	public LayoutAccumulationsProgress(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflateViews(context);
	}

	public LayoutAccumulationsProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		inflateViews(context);
	}

	public void inflateViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_accumulations_progress,
				this, true);

		progressBar = findViewById(R.id.text_progress_bar);

		fromPercentView = findViewById(R.id.text_from_percent);
		toPercentView = findViewById(R.id.text_to_percent);

		fromValueView = findViewById(R.id.text_from_value);
		toValueView = findViewById(R.id.text_to_value);

	}

	/**
	 * Returns without touching any view when the settings or the current stage is missing. The
	 * stage lookup uses points, while the bar position and its text use pointsNow.
	 */
	public void updateProgress(ProgramSettingsAccumulative settings,
			double points, double pointsNow, Currency currency) {

		if (settings == null) {
			return;
		}

		ProgramStage stage = settings.getStageForPercent(points);

		if (stage == null) {
			return;
		}

		ProgramStage nextStage = settings.getNextStageForPercent(points);

		if (nextStage == null) {
			fromPercentView.setText(getContext().getString(R.string.program_max_level,
					MoneyFormat.CENTS.formatDouble(stage.getPercent())));

			toPercentView.setVisibility(GONE);
			toValueView.setVisibility(GONE);

			// With no next stage, a ratio of 1 to 1 draws the bar full.
			progressBar.setMax(1);
			progressBar.setProgress(1);
		} else {
			fromPercentView.setText(String.format("%s %%", MoneyFormat.CENTS.formatDouble(stage.getPercent())));
			toPercentView.setVisibility(VISIBLE);
			toPercentView.setText(String.format("%s %%", MoneyFormat.CENTS.formatDouble(nextStage.getPercent())));

			toValueView.setVisibility(VISIBLE);
			toValueView.setText(settings.pointType.format(nextStage.getFrom(), currency));

			// The bar spans the points between the two stage thresholds, and the progress is
			// pointsNow past the current threshold. Both are truncated to int and floored at zero,
			// so stages from 1000 and 2500 with pointsNow 1600 give max 1500 and progress 600.
			int progressMax = (int) (nextStage.getFrom() - stage.getFrom());

			if (progressMax < 0) {
				progressMax = 0;
			}

			progressBar.setMax(progressMax);

			int thisStepProgress = (int) (pointsNow - stage.getFrom());

			if (thisStepProgress < 0) {
				thisStepProgress = 0;
			}

			progressBar.setProgress(thisStepProgress);
		}

		// The lower threshold label and the bar text are set in both branches.
		fromValueView.setText(settings.pointType.format(stage.getFrom(), currency));
		progressBar.setText(settings.pointType.format(pointsNow, currency));
	}
}
