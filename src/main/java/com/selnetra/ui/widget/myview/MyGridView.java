/*
 * Grid view that measures to the full height of all its items, so it does not scroll on its own.
 */
package com.selnetra.ui.widget.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {
	 public MyGridView(Context context)
	 {
	  super(context);
	 }
	
	 public MyGridView(Context context, AttributeSet attrs, int defStyle)
	 {
	  super(context, attrs, defStyle);
	 }
	
	 public MyGridView(Context context, AttributeSet attrs)
	 {
	  super(context, attrs);
	 }
	
	 /**
	  * 设置不滚动
	  */
	 @Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	 {
	  // AT_MOST with Integer.MAX_VALUE >> 2, the largest value the size bits of MeasureSpec hold,
	  // lets GridView lay out every row.
	  int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
	  super.onMeasure(widthMeasureSpec, expandSpec);
	 }


}
