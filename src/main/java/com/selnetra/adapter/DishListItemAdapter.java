/*
 * Callbacks a grid helper makes to its adapter for header spans, scrolling and padding.
 */
package com.selnetra.adapter;

public interface DishListItemAdapter
{
	boolean isSectionHeader(int position);
	void updateVisiblePosition(int firstVisibleItemPosition);
	void updatePadding(int left, int right);
}
