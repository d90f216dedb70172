package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the BottomBar library's bottom navigation bar. It reads its tabs (&lt;tab id=""
 * title=""/&gt;) from the XML resource given by the layout attribute bb_tabXmlResource and shows
 * one clickable TextView per tab, with the tab's id. The first tab starts selected; the selected
 * tab is drawn in the accent colour.
 */
public class BottomBar extends LinearLayout {
    /**
     * The colours are fixed here for all bars; the library takes the active and inactive tab
     * colours from the bar's layout attributes.
     */
    private static final int COLOR_SELECTED = 0xFFD32F2F;
    private static final int COLOR_UNSELECTED = 0xFF757575;

    private final List<TextView> tabs = new ArrayList<>();
    private int selected;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("bb_tabXmlResource".equals(attrs.getAttributeName(i))) {
                readTabs(attrs.getAttributeResourceValue(i, 0));
            }
        }
        updateColors();
    }

    private void readTabs(int xmlRes) {
        try (XmlResourceParser parser = getResources().getXml(xmlRes)) {
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlResourceParser.START_TAG || !"tab".equals(parser.getName())) {
                    continue;
                }
                TextView tab = new TextView(getContext());
                // Only a tab's id and title are read, so each tab shows plain text; the library
                // also reads attributes such as the tab's icon and shows it.
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    if ("id".equals(parser.getAttributeName(i))) {
                        tab.setId(parser.getAttributeResourceValue(i, View.NO_ID));
                    } else if ("title".equals(parser.getAttributeName(i))) {
                        int title = parser.getAttributeResourceValue(i, 0);
                        tab.setText(title != 0 ? getResources().getString(title) : parser.getAttributeValue(i));
                    }
                }
                int position = tabs.size();
                tab.setGravity(Gravity.CENTER);
                tab.setOnClickListener(v -> selectTabAtPosition(position));
                tabs.add(tab);
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Can't read the tabs of the bottom bar", e);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && !tabs.isEmpty()) {
            listener.onTabSelected(tabs.get(selected).getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    public View getTabAtPosition(int position) {
        return tabs.get(position);
    }

    public void selectTabAtPosition(int position) {
        int tabId = tabs.get(position).getId();
        if (position == selected) {
            if (onTabReselectListener != null) {
                onTabReselectListener.onTabReSelected(tabId);
            }
            return;
        }
        selected = position;
        updateColors();
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabId);
        }
    }

    private void updateColors() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == selected ? COLOR_SELECTED : COLOR_UNSELECTED);
        }
    }
}
