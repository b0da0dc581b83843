/*
 * Binds a copied list of dishes to RecyclerView rows, choosing the row layout from the menu
 * display mode and passing every display setting to DishListViewHolder.bindData. Colors,
 * preview-versus-full image choice and a single scaled image size are worked out once in the
 * constructor and shared by all rows. Adding a dish from a row goes through onAddDish, which
 * places the order with ShoppingCartManager before telling the outer listener. The
 * DishListItemAdapter hooks report no section headers and ignore scroll and padding updates, so a
 * grid helper treats every row as a plain one-span cell.
 */
package com.selnetra.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.dialog.DishCustomAddPopupWindow;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.LruCacheUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class DishListAdapter extends RecyclerView.Adapter<DishListViewHolder>
		implements DishCustomAddPopupWindow.OnAddDishListener, DishListItemAdapter
{
	/**
	 * Runs once per adapter instance, so each adapter gets its own cache from LruCacheManager and
	 * hands that same cache to every bind.
	 */
	private final LruCacheUtils                 m_LruCacheUtils = LruCacheManager.getInstance().applyForNewCache(2, 12);
	private final Activity                      m_ParentActivity;
	private final int                           m_MenuDisplayMode;
	private final int                           m_DetailDisplayMode;
	private final boolean                       m_DisplayDesc;
	private final int                           m_PriceTextColor;
	private final int                           m_DiscountTextColor;
	private final int                           m_ItemNameTextColor;
	private final boolean                       m_IsLoadPreview;
	private final ViewGroup.LayoutParams        m_ImageSize;
	private       List<JDDD_Dish>               m_DishList;
	private       OnAddDishListener             m_OnAddDishListener;

	public DishListAdapter(Activity activity, OnAddDishListener onAddDishListener, List<JDDD_Dish> listJDDD_Dish, int menuDisplayMode, int detailDisplayMode, boolean displayDesc, float sizeScale)
	{
		m_ParentActivity    = activity;
		m_MenuDisplayMode   = menuDisplayMode;
		m_DetailDisplayMode = detailDisplayMode;
		m_DisplayDesc       = displayDesc;
		m_PriceTextColor    = UIUtils.getPriceTextColor();
		m_DiscountTextColor = UIUtils.getDiscountTextColor();
		m_ItemNameTextColor = UIUtils.getItemNameTextColor();
		// Rows load the preview image unless high-resolution images are enabled.
		m_IsLoadPreview     = (CommonUtils.isHighResolutionImageEnabled() == false);
		setDishList(listJDDD_Dish);
		setOnAddDishListener(onAddDishListener);
		// The image size is fixed at construction; changing the scale or mode later needs a new
		// adapter.
		float oneDishWidth  = DishListRecyclerViewHelper.getGridViewImageWidth(m_ParentActivity.getBaseContext(), m_MenuDisplayMode);
		m_ImageSize         = DishListRecyclerViewHelper.getScaledImageSize(oneDishWidth, sizeScale, m_MenuDisplayMode);
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to the caller's list are
	 * not seen; null just empties it. It does not notify the RecyclerView, so callers must refresh
	 * afterwards, as updateDishListAdapter does.
	 */
	public void setDishList(List<JDDD_Dish> list)
	{
		if (m_DishList == null)
			m_DishList = new ArrayList<JDDD_Dish>();
		m_DishList.clear();
		if (list != null)
			m_DishList.addAll(list);
	}

	private void setOnAddDishListener(OnAddDishListener onAddDishListener)
	{
		m_OnAddDishListener = onAddDishListener;
	}

	@Override
	public int getItemCount()
	{
		if (m_DishList == null || m_DishList.size() == 0)
			return 0;
		return m_DishList.size();
	}

	@NonNull
	@Override
	public DishListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		int layoutId;

		// Mode 1 is the list layout, 4 the concise one, and 2, 3 and 5 the denser variants; any
		// other value, 0 included, falls back to the default layout.
		if (m_MenuDisplayMode == 1)
			layoutId = R.layout.gv_item_dish_list_list;
		else if (m_MenuDisplayMode == 4)
			layoutId = R.layout.gv_item_dish_list_concise;
		else if (m_MenuDisplayMode == 2)
			layoutId = R.layout.gv_item_dish_list_denser;
		else if (m_MenuDisplayMode == 3)
			layoutId = R.layout.gv_item_dish_list_denser1;
		else if (m_MenuDisplayMode == 5)
			layoutId = R.layout.gv_item_dish_list_denser2;
		else
			layoutId = R.layout.gv_item_dish_list_default;
		View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		return new DishListViewHolder(itemView, m_ImageSize, m_ItemNameTextColor);
	}

	@Override
	public void onBindViewHolder(@NonNull DishListViewHolder holder, int position)
	{
		// Ignores positions outside the current list, which can occur if the RecyclerView binds
		// before it has seen a list change.
		if (position >= 0 && position < getItemCount())
		{
			JDDD_Dish item = m_DishList.get(position);
			// The holder also gets this adapter, the whole list and the position, so it can work
			// beyond its own row.
			holder.bindData(item, m_MenuDisplayMode, m_DisplayDesc, m_DetailDisplayMode, m_IsLoadPreview, m_LruCacheUtils, m_ImageSize,
					m_ParentActivity, m_PriceTextColor, m_DiscountTextColor, m_OnAddDishListener, this, m_DishList, position);
		}
	}

	@Override
	public void onAddDish(JDDD_Dish data)
	{
		// Orders the count carried by the dish; the outer listener is told only when orderDish
		// returns a non-zero count, keyed by the primary dish ID rather than the dish's own ID.
		int orderCount = ShoppingCartManager.getInstance().orderDish(data, data.getCount());
		if (orderCount != 0 && m_OnAddDishListener != null)
			m_OnAddDishListener.onAddDish(data.getPrimaryDishID(), orderCount);
	}

	/**
	 * Refreshes every row whose dish ID matches, not just the first; for IDs [7, 3, 7] and dishID
	 * 7 it calls notifyItemChanged(0) and notifyItemChanged(2).
	 */
	public void notifyDishChanged(int dishID)
	{
		int count = 0;
		for (JDDD_Dish item : m_DishList)
		{
			if (item.getID() == dishID)
				notifyItemChanged(count);
			++count;
		}
	}

	/**
	 * With no headers, the helper's span lookup gives every row one column and its decoration
	 * applies spacing to all rows.
	 */
	@Override
	public boolean isSectionHeader(int position)
	{
		return false;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * Called by the helper's scroll listener on every scroll; this adapter has nothing to track.
	 */
	@Override
	public void updateVisiblePosition(int position)
	{}

	/**
	 * Called by updateItemDecorator with the padding it applied; this adapter does not use it.
	 */
	@Override
	public void updatePadding(int left, int right)
	{}
}
