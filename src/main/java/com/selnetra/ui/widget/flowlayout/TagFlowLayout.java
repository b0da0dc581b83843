/*
 * Builds one checkable frame per adapter item when an adapter is set, then keeps a set of selected
 * positions in step with the frames' checked state as taps arrive. Positions double as child
 * indices, because fillTags adds exactly one frame per item, in order, after clearing the old
 * ones. Any change to the selection is reported to the select listener as a copy of the set.
 */
package com.selnetra.ui.widget.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.selnetra.JDDD.R;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * FlowLayout filled from a TagAdapter. Each tag view sits in a checkable frame, so a tag background
 * with a state_checked item shows whether it is selected. A tap calls the tag click listener and
 * toggles the selection within max_select: -1 for no limit, 0 for no selection, 1 for a single
 * choice where tapping another tag moves the selection.
 */
public class TagFlowLayout extends FlowLayout {

    /**
     * Spacing around each frame, applied as its margins in fillTags; on a screen of density 3 the
     * 5 dp become 15 px.
     */
    private static final int DEFAULT_CHILD_PADDING_DP = 5;

    private TagAdapter m_TagAdapter;
    private int m_MaxSelectCount;
    /**
     * Holds adapter positions, which are also child indices of this layout. It must agree with the
     * frames' checked state, because doSelect reads both. Only copies of it are handed out.
     */
    private final Set<Integer> m_SelectedPositions = new LinkedHashSet<>();

    private final int m_ChildPaddingLeft;
    private final int m_ChildPaddingTop;
    private final int m_ChildPaddingRight;
    private final int m_ChildPaddingBottom;

    private OnSelectListener m_OnSelectListener;
    private OnTagClickListener m_OnTagClickListener;

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converted to pixels once here, so the default spacing follows the screen density.
        int defaultPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_CHILD_PADDING_DP, context.getResources().getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        // The default of -1 means there is no limit on how many tags may be selected.
        m_MaxSelectCount = a.getInt(R.styleable.TagFlowLayout_max_select, -1);
        m_ChildPaddingLeft = a.getDimensionPixelSize(R.styleable.TagFlowLayout_child_paddingLeft, defaultPadding);
        m_ChildPaddingTop = a.getDimensionPixelSize(R.styleable.TagFlowLayout_child_paddingTop, defaultPadding);
        m_ChildPaddingRight = a.getDimensionPixelSize(R.styleable.TagFlowLayout_child_paddingRight, defaultPadding);
        m_ChildPaddingBottom = a.getDimensionPixelSize(R.styleable.TagFlowLayout_child_paddingBottom, defaultPadding);
        a.recycle();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        m_OnSelectListener = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        m_OnTagClickListener = listener;
    }

    /**
     * Takes effect for the next taps; a selection already larger than the limit is left as it is.
     */
    public void setMaxSelectCount(int count) {
        m_MaxSelectCount = count;
    }

    /**
     * Drops the old selection and rebuilds every frame; the adapter's pre-checked positions become
     * the new selection.
     */
    public void setAdapter(TagAdapter adapter) {
        m_TagAdapter = adapter;
        m_SelectedPositions.clear();
        fillTags();
    }

    public TagAdapter getAdapter() {
        return m_TagAdapter;
    }

    /**
     * Returns a copy, so later taps do not change a set the caller holds.
     */
    public Set<Integer> getSelectedList() {
        return new HashSet<>(m_SelectedPositions);
    }

    @SuppressWarnings("unchecked")
    private void fillTags() {
        // Old frames are removed first, so child indices restart at 0 and match positions again.
        removeAllViews();
        // Pre-checked positions at or beyond getCount never match an index in the loop, so they
        // are ignored.
        Set<Integer> preChecked = m_TagAdapter.getPreCheckedList();
        for (int i = 0; i < m_TagAdapter.getCount(); i++) {
            View tagView = m_TagAdapter.getView(this, i, m_TagAdapter.getItem(i));

            TagView container = new TagView(getContext());
            // The frame takes the taps, so the tag view itself must not claim them.
            tagView.setClickable(false);
            // Lets the tag view take on the frame's pressed and checked states, so its own
            // background can show the selection.
            tagView.setDuplicateParentStateEnabled(true);
            container.addView(tagView, new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // The spacing is set as margins, which FlowLayout adds to each child's width and
            // height when it breaks lines.
            MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(m_ChildPaddingLeft, m_ChildPaddingTop, m_ChildPaddingRight, m_ChildPaddingBottom);
            addView(container, lp);

            if (preChecked.contains(i)) {
                m_SelectedPositions.add(i);
                container.setChecked(true);
            }

            final int position = i;
            container.setOnClickListener(v -> {
                // The selection is updated before the click listener runs, so the listener already
                // sees the new state; its boolean result is not used.
                doSelect(container, position);
                if (m_OnTagClickListener != null) {
                    m_OnTagClickListener.onTagClick(container, position, TagFlowLayout.this);
                }
            });
        }
    }

    /**
     * With a limit of 0 every tap is ignored. Tapping a checked tag always unchecks it, whatever
     * the limit. With a limit of 1 and one tag selected, the old frame is unchecked and the tapped
     * one takes its place. With any other positive limit, a full selection makes the tap do
     * nothing and reports nothing. Example: with a limit of 3 and {0, 2, 5} selected, tapping 7 is
     * dropped, while tapping 2 unchecks it and reports {0, 5}.
     */
    private void doSelect(TagView view, int position) {
        if (m_MaxSelectCount == 0) {
            return;
        }
        if (view.isChecked()) {
            view.setChecked(false);
            m_SelectedPositions.remove(position);
        } else if (m_MaxSelectCount == 1 && m_SelectedPositions.size() == 1) {
            // getChildAt(previous) relies on the child index being equal to the position, which
            // fillTags keeps by adding one frame per item, in order.
            int previous = m_SelectedPositions.iterator().next();
            ((TagView) getChildAt(previous)).setChecked(false);
            m_SelectedPositions.clear();
            view.setChecked(true);
            m_SelectedPositions.add(position);
        } else if (m_MaxSelectCount > 0 && m_SelectedPositions.size() >= m_MaxSelectCount) {
            // The selection is full, so the tap is dropped without calling the select listener.
            return;
        } else {
            view.setChecked(true);
            m_SelectedPositions.add(position);
        }
        if (m_OnSelectListener != null) {
            // The listener gets a copy of the set after each change.
            m_OnSelectListener.onSelected(new HashSet<>(m_SelectedPositions));
        }
    }

    /**
     * Frame around one tag view that carries the checked state; the tag view duplicates it.
     */
    private static class TagView extends FrameLayout implements Checkable {

        /**
         * The only state this frame adds, so selectors with a state_checked item match it.
         */
        private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

        private boolean m_Checked = false;

        TagView(Context context) {
            super(context);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            // One extra slot is reserved, because mergeDrawableStates needs room in the array for
            // state_checked.
            int[] states = super.onCreateDrawableState(extraSpace + 1);
            if (isChecked()) {
                mergeDrawableStates(states, CHECKED_STATE_SET);
            }
            return states;
        }

        @Override
        public void setChecked(boolean checked) {
            // Refreshes only on a real change, so setting the same state again does not redraw.
            if (m_Checked != checked) {
                m_Checked = checked;
                // refreshDrawableState runs onCreateDrawableState again, and the tag view picks up
                // the new state through its duplicated parent state.
                refreshDrawableState();
            }
        }

        @Override
        public boolean isChecked() {
            return m_Checked;
        }

        @Override
        public void toggle() {
            setChecked(!m_Checked);
        }
    }
}
