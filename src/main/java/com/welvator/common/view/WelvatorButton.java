/*
 * Wraps an inflated Button and ProgressBar in one frame so a screen can swap the label for a
 * spinner while work runs. The label given through setText is kept in a field, so showLoading can
 * blank the button and hideLoading can restore it. Click, enabled, clickable and tag calls go to
 * the inner Button rather than to the frame itself.
 */
package com.welvator.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welvator.common.R;

public class WelvatorButton extends FrameLayout {

    private Button button;
    private ProgressBar progressBar;
    private String text;

    public WelvatorButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelvatorButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflation must come before the findViewById calls, which look up the children it
        // attaches to this frame.
        LayoutInflater.from(context).inflate(R.layout.layout_welvator_button, this, true);

        button = findViewById(R.id.welvator_button);
        progressBar = findViewById(R.id.welvator_button_progress);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WelvatorButton,
                defStyleAttr, 0);
        String text = typedArray.getString(R.styleable.WelvatorButton_welvator_button_text);
        typedArray.recycle();

        setText(text);
    }

    public void setTextColor(@ColorRes int textColor) {
        // The parameter holds a colour resource id on entry and is overwritten with the resolved
        // colour value.
        textColor  = ContextCompat.getColor(getContext(), textColor);
        button.setTextColor(textColor);
    }

    public void setText(@StringRes int text) {
        setText(getContext().getString(text));
    }

    public void setText(String text) {
        // The value is stored as given, null included, for hideLoading to restore, while the
        // button shows an empty string in place of null.
        this.text = text;
        button.setText(text != null ? text : "");
    }

    public void showLoading() {
        button.setText("");
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        button.setText(text);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setClickable(boolean clickable) {
        button.setClickable(clickable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        button.setOnClickListener(l);
    }

    @Override
    public void setTag(Object tag) {
        // Tags live on the inner Button, so a click listener, which receives that Button as its
        // view, can read them back with getTag.
        button.setTag(tag);
    }

    @Override
    public Object getTag() {
        return button.getTag();
    }

    @Override
    public void setTag(int key, Object tag) {
        button.setTag(key, tag);
    }

    @Override
    public Object getTag(int key) {
        return button.getTag(key);
    }
}
