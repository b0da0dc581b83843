/*
 * Lays out one RecyclerView of dish cells as a grid sized to a given width: it works out how many
 * cells fit per row, the half-spacing between them and the side padding, and applies all of it
 * when updateItemDecorator installs a GridLayoutManager, padding, a scroll listener and an item
 * decoration. The constructor either inflates its own layout or wraps a RecyclerView it is given,
 * shrinking the size scale when one cell would not fit. It also holds per-page state for the pager
 * adapter: selected tag, page index and the scale actually used. Static helpers give the cell
 * width, image width, vertical spacing and scaled image size for each menu display mode.
 */
package com.selnetra.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;

public class DishListRecyclerViewHelper
{
	private final View              m_RootView;
	private final int               MIN_SPACING                  = 4;
	private final int               MIN_PADDING                  = 8;
	private final int               m_MaxColumns;
	private final int               m_HorizontalPadding;
	private final int               m_VerticalSpacing;
	/**
	 * -1 means no tag selected; the pager adapter passes this value to the dish filter as is.
	 */
	private       int               m_SelectedTagId              = -1;
	/**
	 * -1 until the pager adapter attaches an adapter, after which it holds the page position.
	 */
	private       int               m_PageIdx                    = -1;
	private final RecyclerView      m_RecyclerView;
	private       int               m_NumColumns                 = 1;
	private       int               m_HorizontalHalfSpacing;
	private       int               m_HorizontalPaddingEndVariant;
	private       float             m_SizeScale;
	private       RecyclerView.OnScrollListener m_ScrollListener;
	private       RecyclerView.ItemDecoration   m_ItemDecoration;

	/**
	 * Scales the cell width and, if it is wider than the grid minus MIN_PADDING on each side,
	 * shrinks both width and scale to fit. With width 300, base width 200 and scale 1.5: 300 >
	 * 284, so the scale becomes 1.42 and the item width 284.
	 */
	public DishListRecyclerViewHelper(Context context, RecyclerView recyclerView, int gridViewWidth, int menuDisplayMode, float sizeScale)
	{
		m_SizeScale = sizeScale;
		float oneDishWidth = getGridViewItemWidth(context, menuDisplayMode);
		int itemWidth = (int) (oneDishWidth * m_SizeScale + 0.5f);
		//Shrink the item so that MIN_PADDING is left on both sides
		int adjustWidth = gridViewWidth - 2 * MIN_PADDING;
		if (itemWidth  > adjustWidth)
		{
			m_SizeScale = adjustWidth / oneDishWidth;
			itemWidth = adjustWidth;
		}

		if (recyclerView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			// No parent is given, so the pager adapter attaches the root view itself in
			// instantiateItem.
			m_RootView = inflater.inflate(R.layout.layout_dish_list, null);
			m_RecyclerView = m_RootView.findViewById(R.id.recyclerView_dish_list);
		} else
		{
			m_RecyclerView = recyclerView;
			m_RootView = m_RecyclerView.getRootView();
		}

		// Must be set before calculateHorizontalPadding, whose column loop stops at this limit.
		m_MaxColumns = CommonUtils.getMenuMaxItemsPerRow();
		m_HorizontalPadding = calculateHorizontalPadding(gridViewWidth, itemWidth, menuDisplayMode);
		m_VerticalSpacing = (int) (getGridViewVerticalSpacing(context, menuDisplayMode) + 0.5f);
		m_RecyclerView.setItemAnimator(null);
	}

	public DishListRecyclerViewHelper(Context context, int gridViewWidth, int menuDisplayMode, float sizeScale)
	{
		this(context, null, gridViewWidth, menuDisplayMode, sizeScale);
	}

	/**
	 * Sets m_NumColumns and m_HorizontalHalfSpacing as side effects and returns the outer padding.
	 * Mode 1, or a cell that takes the whole usable width, gives one column with MIN_PADDING.
	 * Otherwise the loop fits cells while strictly positive width remains, up to m_MaxColumns. For
	 * width 1000 and item 200 it stops at 4 columns with 200 left, even though 5 would fit
	 * exactly. The half spacing is then 14, the padding 56 and the remainder
	 * m_HorizontalPaddingEndVariant 4.
	 */
	private int calculateHorizontalPadding(int gridViewWidth, int itemWidth, int menuDisplayMode)
	{
		if (menuDisplayMode == 1)
		{
			m_NumColumns = 1;
			m_HorizontalHalfSpacing = 0;
			return MIN_PADDING;
		}

		if (itemWidth >= (gridViewWidth - 2 * MIN_PADDING))
		{
			m_NumColumns = 1;
			m_HorizontalHalfSpacing = 0;
			return MIN_PADDING;
		}

		int iColumns = 0;
		int surplusWidth = gridViewWidth;
		while (true)
		{
			int remainWidth = surplusWidth - itemWidth;
			if (remainWidth <= 0)
				break;
			surplusWidth = remainWidth;
			++iColumns;
			if (iColumns >= m_MaxColumns)
				break;
		}

		// If the gap between columns would be under MIN_SPACING, one column is dropped and its
		// width returned to the surplus; the narrower gap is not checked again.
		if (iColumns > 1)
		{
			int horizontalSpacing = calculateHalfSpacing(surplusWidth, iColumns);
			//keep the spacing between columns at least MIN_SPACING
			if ((2 * horizontalSpacing) < MIN_SPACING)
			{
				--iColumns;
				surplusWidth += itemWidth;
			}
		}

		m_NumColumns = iColumns;
		if (iColumns == 1)
		{
			m_HorizontalHalfSpacing = 0;
			// A single column is centered; an odd surplus such as 101 gives padding 50 and puts
			// the spare pixel into m_HorizontalPaddingEndVariant.
			int horizontalPadding = (int) (0.5f * surplusWidth);
			m_HorizontalPaddingEndVariant = gridViewWidth - itemWidth - 2 * horizontalPadding;
			return horizontalPadding;
		} else
		{
			int horizontalHalfSpacing = calculateHalfSpacing(surplusWidth, iColumns);
			m_HorizontalHalfSpacing = horizontalHalfSpacing;
			int horizontalPadding = 4 * horizontalHalfSpacing;
			// Width of the cells plus the full gaps between them; what is left after both paddings
			// is the rounding remainder added on the right.
			int cellWidth = (m_NumColumns * itemWidth) + (m_NumColumns - 1) * 2 * horizontalHalfSpacing;
			m_HorizontalPaddingEndVariant = gridViewWidth - cellWidth - 2 * horizontalPadding;
			return horizontalPadding;
		}
	}

	public void updateItemDecorator(DishListItemAdapter adapter, boolean initOverScroll)
	{
		// Each call replaces the scroll listener and item decoration added by the previous call.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(m_RecyclerView.getContext(), m_NumColumns);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int position)
			{
				boolean isSectionHeader = adapter.isSectionHeader(position);
				// Section headers span the whole row; other items take one column.
				return isSectionHeader ? m_NumColumns : 1;
			}
		});

		//update LayoutManager.
		m_RecyclerView.setLayoutManager(gridLayoutManager);
		// Each cell's decoration adds a half spacing on both sides, so taking it off the padding
		// makes the outer gap equal m_HorizontalPadding. In the 1000-pixel example this gives 42
		// on the left and 46 on the right.
		final int leftPadding = m_HorizontalPadding - m_HorizontalHalfSpacing;
		final int rightPadding = leftPadding + m_HorizontalPaddingEndVariant;
		//update padding
		m_RecyclerView.setPadding(leftPadding, m_RecyclerView.getPaddingTop(), rightPadding, m_RecyclerView.getPaddingBottom());
		adapter.updatePadding(leftPadding, rightPadding);
		//Update scroll listener
		if (m_ScrollListener != null)
			m_RecyclerView.removeOnScrollListener(m_ScrollListener);
		m_RecyclerView.addOnScrollListener(m_ScrollListener = new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
				// Reports the first visible position to the adapter on each scroll event.
				int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
				adapter.updateVisiblePosition(firstVisibleItemPosition);
			}
		});

		//Update ItemDecoration
		if (m_ItemDecoration != null)
			m_RecyclerView.removeItemDecoration(m_ItemDecoration);
		m_RecyclerView.addItemDecoration(m_ItemDecoration = new RecyclerView.ItemDecoration()
		{
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
			{
				int position = parent.getChildLayoutPosition(view);
				// Headers get no offsets; other cells get the half spacing on both sides and the
				// vertical spacing below.
				if (adapter.isSectionHeader(position))
				{
					outRect.set(0, 0, 0, 0);
				} else
				{
					outRect.set(m_HorizontalHalfSpacing, 0, m_HorizontalHalfSpacing, m_VerticalSpacing);
				}
			}
		});

		if (initOverScroll)
			OverScrollDecoratorHelper.setUpOverScroll(m_RecyclerView, 0);
	}

	public RecyclerView getRecyclerView()
	{
		return m_RecyclerView;
	}

	public View getRootView()
	{
		return m_RootView;
	}

	public int getSelectedTagId()
	{
		return m_SelectedTagId;
	}

	public void setSelectedTagId(int selectedTagId)
	{
		m_SelectedTagId = selectedTagId;
	}

	public int getPageIdx()
	{
		return m_PageIdx;
	}

	public void setPageIdx(int pageIdx)
	{
		m_PageIdx = pageIdx;
	}

	public float getSizeScale()
	{
		return m_SizeScale;
	}

	public void setSizeScale(float sizeScale)
	{
		m_SizeScale = sizeScale;
	}

	/**
	 * Width of one grid cell per mode; any mode not listed, list mode 1 included, gives 0. Mode 1
	 * never uses it, because calculateHorizontalPadding handles that mode first.
	 */
	public static float getGridViewItemWidth(Context context, int menuDisplayMode)
	{
		float oneDishWidth;
		switch (menuDisplayMode)
		{
			case 2:
			case 3:
				oneDishWidth = context.getResources().getDimension(R.dimen.menu_list_grid_view_denser_item_width);
				break;
			case 0:
			case 4:
				oneDishWidth = context.getResources().getDimension(R.dimen.menu_list_grid_view_item_width);
				break;
			case 5:
				oneDishWidth = context.getResources().getDimension(R.dimen.menu_list_grid_view_denser_item_width);
				break;
			default:
				oneDishWidth = 0.0f;
				break;
		}
		return oneDishWidth;
	}

	/**
	 * Unlike getGridViewItemWidth, mode 1 has its own image width, and unknown modes fall back to
	 * the standard width instead of 0.
	 */
	public static float getGridViewImageWidth(Context context, int menuDisplayMode)
	{
		float oneDishWidth;
		switch (menuDisplayMode)
		{
			case 1:
				oneDishWidth = context.getResources().getDimension(R.dimen.menu_list_grid_view_list_image_width);
				break;
			case 2:
			case 3:
				oneDishWidth = context.getResources().getDimension(R.dimen.menu_list_grid_view_denser_item_width);
				break;
			case 4:
			default:
				oneDishWidth = context.getResources().getDimension(R.dimen.menu_list_grid_view_item_width);
				break;
			case 5:
				oneDishWidth = context.getResources().getDimension(R.dimen.menu_list_grid_view_denser_item_width);
				break;
		}
		return oneDishWidth;
	}

	private static float getGridViewVerticalSpacing(Context context, int menuDisplayMode)
	{
		if (menuDisplayMode == 1)
			return context.getResources().getDimensionPixelSize(R.dimen.menu_list_grid_view_list_cell_vertical_spacing);
		return context.getResources().getDimensionPixelSize(R.dimen.menu_list_grid_view_vertical_spacing);
	}

	/**
	 * Width is base width times scale, rounded. Height is square for modes 2 and 3, three quarters
	 * of the width for mode 5 aside from all others, and two thirds for mode 5. For base 200 and
	 * scale 1.1 in mode 5, width 220 gives height 147.
	 */
	public static ViewGroup.LayoutParams getScaledImageSize(float oneDishWidth, float sizeScale, int menuDisplayMode)
	{
		float nWidth = oneDishWidth * sizeScale;
		int width = (int) (nWidth + 0.5f);
		float floatHeight;
		switch (menuDisplayMode)
		{
			case 2:
			case 3:
				floatHeight = width;
				break;
			case 1:
			case 4:
			default:
				floatHeight = width * 0.75f;
				break;
			case 5:
				floatHeight = width * 0.6666667f;
				break;
		}
		return new ViewGroup.LayoutParams(width, (int) (floatHeight + 0.5f));
	}

	/**
	 * The side padding is four halves and each gap between columns is two, so the surplus equals 2
	 * × half × (columns − 1 + 4). For surplus 200 and 4 columns, 200 / 7 × 0.5 truncates to 14.
	 */
	private int calculateHalfSpacing(int surplusWidth, int columns)
	{
		float divisor = columns - 1 + 2 * 2;
		float spacing = (surplusWidth / divisor) * 0.5f;
		return (int) spacing;
	}
}
