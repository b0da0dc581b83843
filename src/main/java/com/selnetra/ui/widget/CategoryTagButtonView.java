/*
 * A RelativeLayout, centred vertically, that wraps a name TextView and a BadgeView inflated as its
 * children and adds a checked state on top of them. Both children are looked up by id once
 * inflation finishes. So any setter that touches them does nothing when the view is built in code
 * without those children, or when it is called before onFinishInflate. The checked flag feeds
 * onCreateDrawableState, so state-list backgrounds and colours can react to it.
 */
package com.selnetra.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.ui.widget.myview.BadgeView;

public class CategoryTagButtonView extends RelativeLayout {

    /**
     * Single-state array merged into the drawable state while checked, so selectors keyed on
     * state_checked match this view.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private TextView mTvName;
    private BadgeView mBadgeView;
    private boolean mChecked;

    public CategoryTagButtonView(Context context) {
        super(context);
        init();
    }

    public CategoryTagButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryTagButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvName = findViewById(R.id.tv_name);
        mBadgeView = findViewById(R.id.badge_view);
    }

    public void setText(String text) {
        if (mTvName != null) {
            // The text goes through StrUtils.removeStringExtraSpace with true before display, so
            // the shown label may differ from the argument.
            mTvName.setText(StrUtils.removeStringExtraSpace(text, true));
        }
    }

    public void setTextColor(ColorStateList colorStateList) {
        if (mTvName != null) {
            mTvName.setTextColor(colorStateList);
        }
    }

    public void setBadgeCount(int count) {
        if (mBadgeView == null) return;

        mBadgeView.setBadgeNumber(count);
        // Zero or negative counts hide the badge entirely. The number is still passed to the badge
        // first, so it is current if the badge is shown later.
        if (count <= 0) {
            mBadgeView.setVisibility(GONE);
        } else {
            mBadgeView.setVisibility(VISIBLE);
        }
    }

    public void setBadgeTextColor(int color) {
        if (mBadgeView == null) return;

        mBadgeView.setBadgeTextColor(color);
    }

    public void setBadgeBgColor(int color) {
        if (mBadgeView == null) return;

        mBadgeView.setBadgeBgColor(color);
    }

    public void setChecked(boolean checked) {
        // Skips the refresh when nothing changes. Otherwise the drawable state is rebuilt so
        // selectors pick up the new value.
        if (mChecked == checked) return;

        mChecked = checked;
        refreshDrawableState();
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested because mergeDrawableStates writes into this array in place
        // and needs room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
