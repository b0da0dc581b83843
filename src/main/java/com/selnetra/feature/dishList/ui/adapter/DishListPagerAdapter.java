/*
 * Builds one pager page per category, each a grid of dishes held by its own
 * DishListRecyclerViewHelper, with the helper list kept index-aligned with the category list. At
 * construction each helper gets the category's display mode, size scale and tag setting, but no
 * dish adapter yet. A caller must run initDishListAdapter for a page before the update, notify and
 * tag calls have an adapter to act on. When a page is destroyed its helper is swapped for a fresh
 * one, so that page's adapter and selected tag are lost and the page must be initialised again.
 */
package com.selnetra.feature.dishList.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.selnetra.core.utils.CommonUtils;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DishInfoManager;

import java.util.ArrayList;
import java.util.List;

public class DishListPagerAdapter extends PagerAdapter {
    /**
     * One helper per page, at the same index as its category; entries are replaced in destroyItem,
     * so never hold on to a helper across page destruction.
     */
    private final List<DishListRecyclerViewHelper> m_ItemGridViewHelperList;
    private final Context m_Context;
    private final List<JDDD_Category> m_CategoryList;
    private final int m_GridViewWidth;

    public DishListPagerAdapter(Context context, int gridViewWidth, List<JDDD_Category> categoryList) {
        m_CategoryList = categoryList;
        m_Context = context;
        m_GridViewWidth = gridViewWidth;

        m_ItemGridViewHelperList = new ArrayList<>();
        int pageNum = categoryList.size();
        // Tags are shown only when the app-wide tag position is 1 and the category itself has
        // tags; the helper then reserves a taller top padding for them.
        boolean shouldShowTag = CommonUtils.getCategoryTagPos() == 1;

        for (int i = 0; i < pageNum; ++i) {
            JDDD_Category category = m_CategoryList.get(i);
            int newMenuDisplayMode = category.getMenuDisplayMode(CommonUtils.getMenuDisplayMode());
            int newDishSizeScale = AppInfoManager.getSizeScale(m_Context, category.getSizeScale(), category.getSizeScalePortrait());
            // A category scale of 0 falls back to the app-wide scale.
            if (newDishSizeScale == 0) {
                newDishSizeScale = AppInfoManager.getSizeScale(m_Context);
            }
            // The scale is a whole percentage, so 120 becomes a factor of 1.2f.
            DishListRecyclerViewHelper recyclerViewHelper = new DishListRecyclerViewHelper(
                    context,
                    gridViewWidth,
                    newMenuDisplayMode,
                    newDishSizeScale * 0.01f,
                    category.hasTags() && shouldShowTag);
            m_ItemGridViewHelperList.add(recyclerViewHelper);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page's root view itself as the key, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Rebuilds the helper the same way the constructor does, so the page comes back with a new
        // view, no adapter, page index -1 and selected tag -1.
        container.removeView(m_ItemGridViewHelperList.get(position).getRootView());
        JDDD_Category category = m_CategoryList.get(position);
        int newMenuDisplayMode = category.getMenuDisplayMode(CommonUtils.getMenuDisplayMode());
        int newDishSizeScale = AppInfoManager.getSizeScale(m_Context, category.getSizeScale(), category.getSizeScalePortrait());
        if (newDishSizeScale == 0) {
            newDishSizeScale = AppInfoManager.getSizeScale(m_Context);
        }
        boolean categoryHasTags = category.hasTags() && CommonUtils.getCategoryTagPos() == 1;

        DishListRecyclerViewHelper recyclerViewHelper = new DishListRecyclerViewHelper(
                m_Context,
                m_GridViewWidth,
                newMenuDisplayMode,
                newDishSizeScale * 0.01f,
                categoryHasTags);
        m_ItemGridViewHelperList.set(position, recyclerViewHelper);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final View inflate = m_ItemGridViewHelperList.get(position).getRootView();
        // The view is taken from the helper list, so after destroyItem this adds the newly built,
        // still empty view.
        container.addView(inflate, 0);
        return inflate;
    }

    @Override
    public int getCount() {
        return m_ItemGridViewHelperList.size();
    }

    public int getSelectedTagId(int pageIdx) {
        if (pageIdx >= 0 && pageIdx < m_ItemGridViewHelperList.size())
            return m_ItemGridViewHelperList.get(pageIdx).getSelectedTagId();
        // Out-of-range pages report -1, the same value a helper holds before any tag is chosen.
        return -1;
    }

    public void setSelectedTagId(int pageIdx, int selectedTagId) {
        if (pageIdx >= 0 && pageIdx < m_ItemGridViewHelperList.size())
            m_ItemGridViewHelperList.get(pageIdx).setSelectedTagId(selectedTagId);
    }

    /**
     * Refreshes from positionStart through the DishListAdapter's notifyDishChanged; pages whose
     * adapter was never set are skipped.
     */
    public void notifyDataSetChanged(int pageIdx, int positionStart) {
        if (pageIdx < 0 || pageIdx >= m_ItemGridViewHelperList.size())
            return;

        RecyclerView recyclerView = m_ItemGridViewHelperList.get(pageIdx).getRecyclerView();
        // Assumes the adapter is the DishListAdapter installed by initDishListAdapter.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapterInterface = (RecyclerView.Adapter<RecyclerView.ViewHolder>)recyclerView.getAdapter();
        DishListAdapter adapter;
        if (adapterInterface != null) {
            adapter = (DishListAdapter) (RecyclerView.Adapter<?>) adapterInterface;
            adapter.notifyDishChanged(positionStart);
        }
    }

    public void notifyDataSetChanged(int pageIdx) {
        if (pageIdx < 0 || pageIdx >= m_ItemGridViewHelperList.size())
            return;

        RecyclerView recyclerView = m_ItemGridViewHelperList.get(pageIdx).getRecyclerView();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapterInterface = (RecyclerView.Adapter<RecyclerView.ViewHolder>)recyclerView.getAdapter();
        DishListAdapter adapter;
        if (adapterInterface != null) {
            adapter = (DishListAdapter) (RecyclerView.Adapter<?>) adapterInterface;
            adapter.notifyDataSetChanged();
        }
    }

    public void updateDishListAdapter(int pageIdx, List<JDDD_Dish> dishList, int categoryRelateMode) {
        if (pageIdx < 0 || pageIdx >= m_ItemGridViewHelperList.size())
            return;

        RecyclerView recyclerView = m_ItemGridViewHelperList.get(pageIdx).getRecyclerView();
        DishListAdapter adapter = (DishListAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        // The third argument is passed straight to the filter as its related-category id.
        adapter.setDishList(getFilteredDishList(dishList, pageIdx, categoryRelateMode));
        adapter.notifyDataSetChanged();

        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // Jumps to the top at once, unlike scrollToTop, which animates.
        if (layoutManager != null)
            layoutManager.scrollToPositionWithOffset(0, 0);
    }

    public void initDishListAdapter(Activity context,
                                    OnAddDishListener listener,
                                    int pageIdx,
                                    List<JDDD_Dish> dishList) {
        if (pageIdx < 0 || pageIdx >= m_ItemGridViewHelperList.size())
            return;
        DishListRecyclerViewHelper recyclerViewHelper = m_ItemGridViewHelperList.get(pageIdx);
        // A page index other than -1 means this helper already has its adapter; a helper rebuilt
        // by destroyItem starts at -1 again.
        if (recyclerViewHelper.getPageIdx() != -1) {
            return;
        }

        // The helper's selected tag, -1 until set, is used as the related-category id for the
        // first filtering.
        List<JDDD_Dish> newDishList = getFilteredDishList(dishList, pageIdx, recyclerViewHelper.getSelectedTagId());

        JDDD_Category category = m_CategoryList.get(pageIdx);
        int newMenuDisplayMode = category.getMenuDisplayMode(CommonUtils.getMenuDisplayMode());
        int newItemDisplayMode = category.getItemDisplayMode(CommonUtils.getItemDisplayMode());
        float listItemSizeScale = recyclerViewHelper.getSizeScale();
        boolean shouldDisplayDishDesc = category.isDisplayMenuDesc(CommonUtils.isDishDescDisplayed());

        DishListAdapter adapter = new DishListAdapter(
                context,
                listener,
                newDishList,
                newMenuDisplayMode,
                newItemDisplayMode,
                shouldDisplayDishDesc,
                listItemSizeScale);

        recyclerViewHelper.getRecyclerView().setAdapter(adapter);
        // Installs the grid layout manager and spacing before the page is marked, with overscroll
        // off.
        recyclerViewHelper.updateItemDecorator(adapter, false);

        recyclerViewHelper.setPageIdx(pageIdx);
    }

    private List<JDDD_Dish> getFilteredDishList(List<JDDD_Dish> dishList, int pageIdx, int relatedCategoryId) {
        // Filtering always uses the category id of the given page.
        return DishInfoManager.filterDishList(dishList, m_CategoryList.get(pageIdx).getId(), relatedCategoryId);
    }

    public void scrollToTop(int pageIdx) {
        if (pageIdx < 0 || pageIdx >= m_ItemGridViewHelperList.size())
            return;
        RecyclerView recyclerView = m_ItemGridViewHelperList.get(pageIdx).getRecyclerView();
        // Animated scroll, so it needs an adapter and laid-out items to have any visible effect.
        recyclerView.smoothScrollToPosition(0);
    }

}
