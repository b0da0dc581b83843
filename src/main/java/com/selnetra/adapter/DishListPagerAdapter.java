/*
 * Supplies a ViewPager with one dish grid page per category, each held by a
 * DishListRecyclerViewHelper built in the constructor from the category's display mode and size
 * scale. A page gets its DishListAdapter only when initDishListAdapter is called for that
 * position, and the helper's page index records that this has happened. destroyItem swaps in a
 * fresh helper, which drops the adapter, the page index and the selected tag, so the page must be
 * initialized again after it is recreated. Update and refresh methods filter the full dish list by
 * the page's category ID and a tag through DishInfoManager. All public methods except
 * instantiateItem and destroyItem ignore out-of-range positions.
 */
package com.selnetra.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.selnetra.bean.JDDD_Category;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DishListPagerAdapter extends PagerAdapter
{
	private final Context                                  m_Context;
	private final int                                      m_GridViewWidth;
	private final List<JDDD_Category>                      m_CategoryList;
	/**
	 * Indexed in step with m_CategoryList: helper i shows category i.
	 */
	private final List<DishListRecyclerViewHelper>         m_ItemGridViewHelperList;

	public DishListPagerAdapter(Context context, int gridViewWidth, List<JDDD_Category> listCategory)
	{
		m_CategoryList            = listCategory;
		m_Context                 = context;
		m_GridViewWidth           = gridViewWidth;
		m_ItemGridViewHelperList  = new ArrayList<DishListRecyclerViewHelper>();

		// listCategory must not be null; every category gets a page at once, whether or not it is
		// ever shown.
		for (int i = 0, n = m_CategoryList.size(); i < n; ++i)
		{
			final JDDD_Category category      = m_CategoryList.get(i);
			final int menuDisplayMode  = category.getMenuDisplayMode(CommonUtils.getMenuDisplayMode());
			// The cell size scale is a percentage, so a setting of 150 becomes a factor of 1.5f.
			final float sizeScale      = category.getSizeScale(CommonUtils.getMenuCellSizeScale()) * 0.01f;
			final DishListRecyclerViewHelper helper = new DishListRecyclerViewHelper(m_Context, m_GridViewWidth, menuDisplayMode, sizeScale);
			m_ItemGridViewHelperList.add(helper);
		}
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
	{
		// instantiateItem returns the page view itself as the key object, so the key and the view
		// are compared by identity.
		return view == object;
	}

	@Override
	public int getCount()
	{
		return m_ItemGridViewHelperList.size();
	}

	public int getSelectedTagId(int position)
	{
		if (position >= 0 && position < m_ItemGridViewHelperList.size())
			return m_ItemGridViewHelperList.get(position).getSelectedTagId();
		// -1 for an unknown position matches the helper's initial "no tag selected" value.
		return -1;
	}

	public void setSelectedTagId(int position, int tagId)
	{
		if (position >= 0 && position < m_ItemGridViewHelperList.size())
			m_ItemGridViewHelperList.get(position).setSelectedTagId(tagId);
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position)
	{
		View view = m_ItemGridViewHelperList.get(position).getRootView();
		// The view added is the one owned by the current helper, so it must have been removed
		// before being added again.
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
	{
		// Removes the page and replaces its helper with a new one built the same way as in the
		// constructor, so the next instantiateItem shows an empty grid with no adapter and tag -1.
		View view = m_ItemGridViewHelperList.get(position).getRootView();
		container.removeView(view);

		final JDDD_Category category      = m_CategoryList.get(position);
		final int menuDisplayMode  = category.getMenuDisplayMode(CommonUtils.getMenuDisplayMode());
		final float sizeScale      = category.getSizeScale(CommonUtils.getMenuCellSizeScale()) * 0.01f;
		final DishListRecyclerViewHelper helper = new DishListRecyclerViewHelper(m_Context, m_GridViewWidth, menuDisplayMode, sizeScale);
		m_ItemGridViewHelperList.set(position, helper);
	}

	public void notifyDataSetChanged(int position, int dishID)
	{
		if (position >= 0 && position < m_ItemGridViewHelperList.size())
		{
			DishListRecyclerViewHelper helper = m_ItemGridViewHelperList.get(position);
			// The cast expects a DishListAdapter from initDishListAdapter; before that the adapter
			// is null and the call does nothing.
			DishListAdapter adapter = (DishListAdapter)helper.getRecyclerView().getAdapter();
			if (adapter != null)
				adapter.notifyDishChanged(dishID);
		}
	}

	public void notifyDataSetChanged(int position)
	{
		if (position >= 0 && position < m_ItemGridViewHelperList.size())
		{
			DishListRecyclerViewHelper helper = m_ItemGridViewHelperList.get(position);
			DishListAdapter adapter = (DishListAdapter)helper.getRecyclerView().getAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Refilters by the given tag but does not store it; callers that want it kept must call
	 * setSelectedTagId. The grid then jumps to the first row without animation.
	 */
	public void updateDishListAdapter(int position, List<JDDD_Dish> listAllDishInfo, int tagId)
	{
		if (position >= 0 && position < m_ItemGridViewHelperList.size())
		{
			DishListRecyclerViewHelper helper = m_ItemGridViewHelperList.get(position);
			RecyclerView recyclerView         = helper.getRecyclerView();
			DishListAdapter adapter           = (DishListAdapter)recyclerView.getAdapter();
			if (adapter == null)
				return;
			List<JDDD_Dish> listDishInfo      = getFilteredDishList(listAllDishInfo, position, tagId);
			adapter.setDishList(listDishInfo);
			adapter.notifyDataSetChanged();
			GridLayoutManager gridLayoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
			if (gridLayoutManager != null)
				gridLayoutManager.scrollToPositionWithOffset(0, 0);
		}
	}

	public void initDishListAdapter(Activity activity, OnAddDishListener onAddDishListener, int position, List<JDDD_Dish> listAllDishInfo)
	{
		if (position >= 0 && position < m_ItemGridViewHelperList.size())
		{
			DishListRecyclerViewHelper helper = m_ItemGridViewHelperList.get(position);
			// A page index other than -1 means an adapter is already attached, so repeated calls
			// do nothing until destroyItem replaces the helper.
			if (helper.getPageIdx() != -1)
				return;
			final int selectedTagId           = helper.getSelectedTagId();
			List<JDDD_Dish> listDishInfo      = getFilteredDishList(listAllDishInfo, position, selectedTagId);
			final JDDD_Category category      = m_CategoryList.get(position);
			final int menuDisplayMode  = category.getMenuDisplayMode(CommonUtils.getMenuDisplayMode());
			final int detailDisplayMode= category.getItemDisplayMode(CommonUtils.getItemDisplayMode());
			// Uses the helper's scale rather than recomputing it, because the helper may have
			// shrunk it so one cell fits the width.
			float sizeScale                   = helper.getSizeScale();
			boolean displayDesc               = category.isDisplayMenuDesc(CommonUtils.isDishDescDisplayed());
			DishListAdapter adapter           = new DishListAdapter(activity, onAddDishListener, listDishInfo, menuDisplayMode, detailDisplayMode, displayDesc, sizeScale);
			helper.getRecyclerView().setAdapter(adapter);
			// false leaves overscroll off for pager pages.
			helper.updateItemDecorator(adapter, false);
			helper.setPageIdx(position);
		}
	}

	private List<JDDD_Dish> getFilteredDishList(List<JDDD_Dish> listAllDishInfo, int position, int tagId)
	{
		final JDDD_Category category = m_CategoryList.get(position);
		final int categoryID = category.getId();
		return DishInfoManager.filterDishList(listAllDishInfo, categoryID, tagId);
	}

	public void scrollToTop(int position)
	{
		if (position >= 0 && position < m_ItemGridViewHelperList.size())
		{
			RecyclerView recyclerView = m_ItemGridViewHelperList.get(position).getRecyclerView();
			// Unlike updateDishListAdapter, this scroll is animated.
			recyclerView.smoothScrollToPosition(0);
		}
	}
}
