/*
 * Lets the user edit, for one dish and one taste group, which tastes are offered and which are
 * ticked by default, and writes the offered ones to the database. The dish and group ids come from
 * intent extras, and the taste list is loaded once and shown through the inner adapter. Checkbox
 * taps change the shared TasteObj entries in place and clear the m_IsSaved flag. save() runs from
 * both onBackPressed and onStop, and the flag means a batch of edits is written at most once.
 */
package com.selnetra.JDDD;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.bean.KWObj;
import com.selnetra.bean.TasteObj;
import com.selnetra.db.DBManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.TasteInfoManager;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SettingTasteGroupTasteActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Read from the "dishId" and "grpId" extras; either one is 0 when its extra is missing.
     */
    private int m_DishId;
    private int m_TasteGrpId;
    /**
     * Shared by the adapter and both setters; a list position is the row position.
     */
    private List<TasteObj> m_TasteList;
    TasteSettingAdapter m_TasteSettingAdapter;

    /**
     * Starts true so that leaving without edits writes nothing; the setters clear it and save()
     * sets it again.
     */
    private boolean m_IsSaved = true;
    private LinearLayout m_Layout;
    private TextView m_TitleTextView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_taste_group_taste);
		initData();
		initView();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
	
	/**
	 * Must run before initView, because the adapter reads m_TasteList as soon as it is attached.
	 */
	private void initData() {
        Intent intent = getIntent();
        
        m_DishId = intent.getIntExtra("dishId", 0);
        m_TasteGrpId = intent.getIntExtra("grpId", 0);
        m_TasteList = TasteInfoManager.getEditableTastes(m_DishId, m_TasteGrpId);
    }
	
	private void initView() {
	    m_Layout = (LinearLayout) findViewById(R.id.layout_taste_settings);
	    m_TitleTextView = (TextView) findViewById(R.id.tv_taste_settings_title);
	    
        final ListView tasteList = (ListView) findViewById(R.id.lv_taste_settings);
        findViewById(R.id.btn_back).setOnClickListener(this);
        tasteList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        tasteList.setAdapter(m_TasteSettingAdapter = new TasteSettingAdapter());

        changeSkin();
	}

	/**
	 * The background is loaded at once, but the title image waits for the first global layout. The
	 * listener removes itself so it fires only once, using the older removal method below
	 * JELLY_BEAN, where removeOnGlobalLayoutListener does not exist.
	 */
	private void changeSkin() {
        UIUtils.loadSkinImage(m_Layout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        m_Layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    m_Layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_Layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                UIUtils.loadSkinImage(m_TitleTextView, "local_title.png");
            }
        });
	}
	
	/**
	 * Saves when the screen leaves view by any route. After a back press has already saved, the
	 * flag makes this call return at once.
	 */
	@Override
	protected void onStop() {
		super.onStop();
        save();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
            onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed() {
        // Without an SD card the toast is shown and the screen stays open, so nothing is saved on
        // this path.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        
        save();
		super.onBackPressed();
		overridePendingTransition (R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}
	
    /**
     * A null entry is ignored. Any call marks the list unsaved, even when the value has not
     * changed.
     */
    private void setSelectable(int position, boolean isSelectable) {
        TasteObj taste = m_TasteList.get(position);
        if (taste == null) {
            return;
        }
        taste.setSelectable(isSelectable);
        m_IsSaved = false;
    }
    
    private void setSelected(int position, boolean isSelected) {
        TasteObj taste = m_TasteList.get(position);
        if (taste == null) {
            return;
        }
        taste.setSelected(isSelected);
        m_IsSaved = false;
    }
    
    /**
     * Only tastes still marked selectable are written. For example, flags of true, false, true
     * give a list of two. A default tick on an unoffered taste is therefore dropped.
     */
    private void save() {
        if (m_IsSaved) {
            return;
        }

        // 搜集显示出来的口味信息，未显示的口味则不参与保存
        List<TasteObj> tastes = new ArrayList<TasteObj>();
        
        TasteObj taste = null;
        Iterator<TasteObj> iterator = m_TasteList.iterator();
        while (iterator.hasNext()) {
            taste = iterator.next();
            if (!taste.isSelectable()) {
                continue;
            }
            tastes.add(taste);
        }
        
        // The group id is passed before the dish id.
        DBManager.getInstance().updateTasteGroupTastes(m_TasteGrpId, m_DishId, tastes);
        m_IsSaved = true;
    }
    
	class TasteSettingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_TasteList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled through the ViewHolder stored as the view tag. The default-on area is
		 * made visible only when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View view = convertView;
			
			if (view == null) {
				viewHolder = new ViewHolder();
	            view = LayoutInflater.from(SettingTasteGroupTasteActivity.this).inflate(R.layout.activity_setting_taste_item, parent, false);
	            viewHolder.tvName = (TextView) view.findViewById(R.id.tv_taste_name);
	            viewHolder.tvPrice = (TextView) view.findViewById(R.id.tv_taste_price);
	            viewHolder.cbSelectable = (CheckBox) view.findViewById(R.id.cb_taste_on);
	            viewHolder.cbSelected = (CheckBox) view.findViewById(R.id.cb_taste_default_on);
	            ((RelativeLayout) view.findViewById(R.id.layout_taste_default_on)).setVisibility(View.VISIBLE);
				view.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) view.getTag();
			}

			TasteObj taste = m_TasteList.get(position);
			// TasteObj carries only the id and the two flags; the name and price are looked up by
			// taste id on every bind.
			KWObj t = DishInfoManager.getInstance().getTaste(taste.getTasteId());
			viewHolder.tvName.setText(t.kw_name);
			String price = StrUtils.normalizePrice(t.price, true);
			viewHolder.tvPrice.setText(price);
			
			CheckBox cbSelected = viewHolder.cbSelected;
			// On a recycled row, the previous row's listener is still attached when this runs. The
			// isPressed check inside each listener stops such code-driven changes from being
			// recorded against the wrong position.
			cbSelected.setChecked(taste.isSelected());
			cbSelected.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (buttonView.isPressed()) {
                    setSelected(position, isChecked);
                }
            });
			// The default box is disabled and dimmed when the taste is not offered.
			updateCheckBoxSelected(cbSelected, taste.isSelectable());
		    
			viewHolder.cbSelectable.setChecked(taste.isSelectable());
			viewHolder.cbSelectable.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (buttonView.isPressed()) {
                    setSelectable(position, isChecked);
                    // Refreshes the default box at once, without waiting for a rebind.
                    updateCheckBoxSelected(cbSelected, isChecked);
                }
            });
            
            return view;
		}
		
        /**
         * 更新口味默认选择框状态
         * @param box
         * @param isSelectable
         */
        private void updateCheckBoxSelected(CheckBox box, boolean isSelectable) {
            if (isSelectable) {
                box.setEnabled(true);
                box.setAlpha(1);
            } else {
                box.setEnabled(false);
                // Half opacity marks the box as unusable.
                box.setAlpha((float) 0.5);
            }
        }
        
		private class ViewHolder {

			TextView tvName;
			TextView tvPrice;
            CheckBox cbSelectable;
			CheckBox cbSelected;
		}
	}
}
