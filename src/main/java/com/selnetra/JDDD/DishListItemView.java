/*
 * Builds the dish grid. InitDishDetailListItemView inflates either the mode-1 layout or the
 * default one, keeps its GridView, and calls initView to set the column count after the first
 * layout pass. getGridView returns that grid, so it is null until the init method has run.
 */
package com.selnetra.JDDD;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import com.selnetra.utils.CommonUtils;

public class DishListItemView extends View {

	// 商品列表
	private GridView m_GridView;

	private Context m_Context;

	public DishListItemView(Context contex) {
		super(contex);
		this.m_Context = contex;
	}

	public GridView getGridView() {
		return m_GridView;
	}

	// 初始化商品列表
	@SuppressWarnings("deprecation")
	public View InitDishDetailListItemView() {
		// Without a context nothing can be inflated, so callers get null and m_GridView stays
		// unset.
		if (m_Context == null)
			return null;

		int rid;
		if (CommonUtils.getMenuDisplayMode() == 1) {
			rid = R.layout.activity_dish_list_gv1;
		} else {
			rid = R.layout.activity_dish_list_gv;
		}
		View example = LayoutInflater.from(m_Context).inflate(rid, null);

		m_GridView = (GridView) example.findViewById(R.id.dishes_gv);

		initView();

		return example;
	}

	public void initView() {
		// Needs m_GridView to be set already, so it is only valid after inflation.
		m_GridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// The listener removes itself first so the column change happens once; API
						// 16 renamed the removal method.
						if (Build.VERSION.SDK_INT >= 16) {
							m_GridView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							m_GridView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}

						// Mode 1 forces one column. Otherwise the count is only ever raised: with
						// categories hidden, a grid laid out with 2 columns becomes 3, while one
						// with 4 stays 4.
						if (CommonUtils.getMenuDisplayMode() == 1) {
							m_GridView.setNumColumns(1);
						} else {
							int nNumColumns = m_GridView.getNumColumns();
							if (CommonUtils.isCategoryDisplayed()) {
								if (nNumColumns < 2) {
									m_GridView.setNumColumns(2);
								}
							} else {
								if (nNumColumns < 3) {
									m_GridView.setNumColumns(3);
								}
							}
						}
					}
				});

	}
}
