// Stand-in for roughike BottomBar (view library, not served here): a row of tabs read from an XML resource (<tabs><tab id icon title [activeColor inActiveColor]/></tabs>), one selected at a time, with a selection listener and count badges.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a horizontal row of equal-width tabs from the tab XML (from the layout attribute or
 * setItems) and selects the first. On a tab click or selectTabAtPosition it swaps the selected
 * state and reports the new tab's id to the listener, which is also told the current tab when set.
 * Unlike the library, the animate argument is ignored, and selecting the current tab again does
 * nothing, as there is no reselect listener. Tab attributes other than id, icon, title,
 * activeColor and inActiveColor are skipped.
 */
public class BottomBar extends LinearLayout {
    private final List<BottomBarTab> tabs = new ArrayList<>();
    private int currentTabPosition;
    private OnTabSelectListener onTabSelectListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    /** Reads app:bb_tabXmlResource from the layout, when given. */
    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int attrId = context.getResources().getIdentifier("bb_tabXmlResource", "attr", context.getPackageName());
        if (attrs != null && attrId != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
            int xmlRes = a.getResourceId(0, 0);
            a.recycle();
            if (xmlRes != 0) {
                setItems(xmlRes);
            }
        }
    }

    /** Replaces the tabs with those of the XML resource and selects the first one. */
    public void setItems(int xmlRes) {
        removeAllViews();
        tabs.clear();
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Bad tab XML resource", e);
        } finally {
            parser.close();
        }
        currentTabPosition = 0;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelectedState(i == 0);
        }
    }

    private void addTab(XmlResourceParser parser) {
        int id = 0;
        Drawable icon = null;
        CharSequence title = null;
        Integer active = null;
        Integer inactive = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            int resId = parser.getAttributeResourceValue(i, 0);
            switch (name) {
                case "id":
                    id = resId;
                    break;
                case "icon":
                    icon = resId != 0 ? getContext().getDrawable(resId) : null;
                    break;
                case "title":
                    title = resId != 0 ? getContext().getText(resId) : parser.getAttributeValue(i);
                    break;
                case "activeColor":
                    active = color(parser, i, resId);
                    break;
                case "inActiveColor":
                    inactive = color(parser, i, resId);
                    break;
                default:
                    break;
            }
        }
        final BottomBarTab tab = new BottomBarTab(getContext(), id, icon, title);
        TypedValue accent = new TypedValue();
        int defaultActive = getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true) ? accent.data : Color.WHITE;
        tab.setColors(active != null ? active : defaultActive, inactive != null ? inactive : Color.GRAY);
        final int position = tabs.size();
        tab.setOnClickListener(v -> selectTabAtPosition(position, true));
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private int color(XmlResourceParser parser, int index, int resId) {
        if (resId != 0) {
            return getContext().getColor(resId);
        }
        String value = parser.getAttributeValue(index);
        return value != null && value.startsWith("#") ? Color.parseColor(value) : parser.getAttributeIntValue(index, Color.GRAY);
    }

    /** The listener is told the current tab at once, then every change. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && !tabs.isEmpty()) {
            listener.onTabSelected(tabs.get(currentTabPosition).getId());
        }
    }

    public int getCurrentTabPosition() {
        return currentTabPosition;
    }

    public BottomBarTab getTabAtPosition(int position) {
        return tabs.get(position);
    }

    /** Selecting the tab already selected tells nobody; there is no animation. */
    public void selectTabAtPosition(int position, boolean animate) {
        if (position < 0 || position >= tabs.size()) {
            throw new IndexOutOfBoundsException("Can't select tab at position " + position + ". This BottomBar has no items at that position.");
        }
        if (position == currentTabPosition) {
            return;
        }
        tabs.get(currentTabPosition).setSelectedState(false);
        currentTabPosition = position;
        tabs.get(position).setSelectedState(true);
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabs.get(position).getId());
        }
    }
}
