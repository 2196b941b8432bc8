/*
 * Shows one day cell in a calendar-like grid. It inflates R.layout.view_day into this
 * LinearLayout, keeps references to the root and three text views, and forwards text, colour,
 * typeface, visibility and selection calls to them. A timestamp is stored alongside but never
 * drawn, so callers can map the cell back to its date. The enabled state is set on the root view
 * and mirrored by showing or hiding the inc and exp labels.
 */
package com.fenbevik.obvito.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenbevik.obvito.R;

public class DateView extends LinearLayout {

    View rootView;
    TextView textDate;
    TextView textInc;
    TextView textExp;

    /**
     * Timestamp tied to this cell, 0 until setDate is called; the unit is whatever the caller
     * passes in.
     */
    private long datetime = 0L;

    public DateView(Context context) {
        this(context, null);
    }

    public DateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so the child layout is inflated once whichever
     * constructor is used.
     */
    public DateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent, the layout_ attributes on the XML root are ignored; the inflated
        // tree is then added as a single child below, which gives one extra level of nesting.
        final View mainView = inflater.inflate(R.layout.view_day, null);

        rootView = mainView.findViewById(R.id.rootView);

        textDate = mainView.findViewById(R.id.textDate);
        textInc = mainView.findViewById(R.id.textInc);
        textExp = mainView.findViewById(R.id.textExp);

        addView(mainView);
    }

    public void setDate(long datetime) {
        this.datetime = datetime;
    }

    public long getDate() {
        return this.datetime;
    }

    public String getText() {
        return textDate.getText().toString();
    }

    public void setText(String text) {
        textDate.setText(text);
    }

    public void setTextColor(int color) {
        textDate.setTextColor(color);
    }

    public void setTypeface(Typeface tf) {
        textDate.setTypeface(tf);
    }

    public void setInc(String text) {
        textInc.setText(text);
    }

    public void setExp(String text) {
        textExp.setText(text);
    }

    public void setVisibleExp(boolean visible) {
        // INVISIBLE rather than GONE keeps the label's space, so the cells stay aligned whether
        // the label is shown or not.
        textExp.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setVisibleInc(boolean visible) {
        textInc.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Visibility of both labels follows the flag and overrides any earlier setVisibleInc or
     * setVisibleExp call.
     */
    public void setEnabledViews (boolean enable) {
        rootView.setEnabled(enable);
        textInc.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        textExp.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Reads the state from textInc's visibility, not from rootView, so setVisibleInc(false) also
     * makes this return false.
     */
    public boolean getEnableViews () {
        return textInc.getVisibility() == View.VISIBLE;
    }

    public void setSelectedView(boolean selected) {
        textDate.setSelected(selected);
    }

}
