/*
 * Operations a dish-list adapter offers for section headers, row padding and the visible position.
 */
package com.selnetra.app.dishList.adapter;

/**
 * DishListItemAdapter 通用方法接口
 */
public interface DishListItemAdapter {
    boolean isSectionHeader(int position);
    void updatePadding(int position, int padding);
    void updateVisiblePosition(int position);
}
