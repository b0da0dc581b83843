/*
 * Lets the user choose, for one dish and one taste group, which tastes are offered and which of
 * those are checked by default. The dish and group ids come from the launching Intent. initData
 * loads the editable TasteObj list, and initView binds it to a ListView through the inner adapter.
 * The adapter's checkbox listeners change entries in that list and clear m_IsSaved. save writes
 * only the entries marked selectable to the database; it runs on back press and in onStop, and
 * returns early when nothing changed since the last write.
 */
package com.selnetra.feature.setting.ui.taste;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.bean.TasteObj;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Taste;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.TasteInfoManager;
import com.selnetra.ui.base.JDDDActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingTasteGroupTasteActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Starts true so that leaving without touching a checkbox writes nothing; setSelectable and
     * setSelected set it false, and the end of save sets it true again.
     */
    private boolean m_IsSaved = true;

    private int m_DishId;

    private int m_TasteGrpId;

    private List<TasteObj> m_TasteList;

    TasteSettingAdapter m_TasteSettingAdapter;


    private LinearLayout m_Layout;

    /**
     *
     {@inheritDoc}
     */
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_setting_taste_group_taste );

        initData();
        initView();
    }

    /**
     *
     {@inheritDoc}
     */
    @Override
    protected void onResume () {
        super.onResume();

    }

    /**
     *
     {@inheritDoc}
     */
    @Override
    protected void onPause () {
        super.onPause();
    }


    /**
     *
     @function
     初始化数据
     */
    private void initData () {
        // A missing extra yields 0 for either id, and that 0 is passed to TasteInfoManager
        // unchanged.
        m_DishId = getIntent().getIntExtra( "dishId", 0 );
        m_TasteGrpId = getIntent().getIntExtra( "grpId", 0 );
        // Must run before initView, because the adapter's getCount reads this list; list positions
        // are the same as row positions, which is how the listeners find their entry.
        m_TasteList = TasteInfoManager.getEditableTastes( m_DishId, m_TasteGrpId );
    }


    /**
     *
     @function
     初始化控件
     */
    private void initView () {
        m_Layout = ( LinearLayout ) findViewById( R.id.layout_taste_settings );
        ListView lv = ( ListView ) findViewById( R.id.lv_taste_settings );
        findViewById( R.id.btn_back ).setOnClickListener( this );
        // A transparent selector keeps tapped rows from showing the default highlight.
        lv.setSelector( new ColorDrawable( Color.TRANSPARENT ) );
        lv.setAdapter( m_TasteSettingAdapter = new TasteSettingAdapter() );

        changeSkin();
        // The window-size fitting is skipped when m_IsViewInitialized is already set;
        // didInitializeView is called at the end either way.
        if ( ! m_IsViewInitialized ) {
            UIUtils.fitsWindowSize( findViewById( R.id.navigation_bar ), 7 );
            UIUtils.fitsWindowSize( findViewById( R.id.layout_content ), 5 );
            UIUtils.fitsWindowSize( findViewById( R.id.lv_taste_settings ), 8 );

        }
        super.didInitializeView();
    }

    /**
     *
     皮肤修改
     */
    private void changeSkin () {
        // 背景
        UIUtils.loadSkinImage( m_Layout, "local_caidanditu_1.png", 800, 600, R.drawable.bg );
    }


    /**
     *
     {@inheritDoc}
     */
    @Override
    protected void onStop () {
        super.onStop();
        // Covers leaving the screen by any route other than back; after a back press, save has
        // already run, so m_IsSaved is true and this returns at once.
        save();
    }

    /**
     *
     {@inheritDoc}
     */
    @Override
    public void onClick ( View v ) {
        switch ( v.getId() ) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }


    /**
     *
     {@inheritDoc}
     */
    @Override
    public void onBackPressed () {
        // Without an SD card, back is refused: a toast is shown, nothing is saved here and the
        // activity stays open.
        if ( ! CommonUtils.hasSDCard() ) {
            UIUtils.showToast( this, R.string.no_sdcard );
            return;
        }

        // Saving before super.onBackPressed writes the changes before the activity finishes.
        save();
        super.onBackPressed();
        overridePendingTransition( R.anim.anim_enter_from_left, R.anim.anim_exit_2_right );
    }

    private void setSelectable ( int position, boolean selectable ) {
        TasteObj obj = m_TasteList.get( position );
        if ( obj == null ) return;
        obj.setSelectable( selectable );
        // Cleared even when the new value equals the old one, so toggling a box on and off still
        // causes a write.
        m_IsSaved = false;
    }

    private void setSelected ( int position, boolean selected ) {
        TasteObj obj = m_TasteList.get( position );
        if ( obj == null ) return;
        obj.setSelected( selected );
        m_IsSaved = false;
    }


    private void save () {
        if ( m_IsSaved ) {
            return;
        }

        // Entries that are not selectable are left out of the list given to the database. For
        // example, with three tastes where the first and third are selectable, two objects are
        // passed, in their list order, each still carrying its own selected flag.
        List<TasteObj> selectableList = new ArrayList<>();
        for ( TasteObj obj : m_TasteList ) {
            if ( ! obj.isSelectable() ) {
                continue;
            }

            selectableList.add( obj );
        }


        // The group id is passed before the dish id.
        DBManager.getInstance().updateTasteGroupTastes( m_TasteGrpId, m_DishId, selectableList );

        m_IsSaved = true;
    }

    /**
     * Rows are built straight from m_TasteList by position, so getItem and getItemId return fixed
     * values that nothing in this screen reads.
     */
    class TasteSettingAdapter extends BaseAdapter {

        /**
         *
         {@inheritDoc}
         */
        @Override
        public int getCount () {
            return m_TasteList.size();
        }

        /**
         *
         {@inheritDoc}
         */
        @Override
        public Object getItem ( int position ) {
            return null;
        }

        /**
         *
         {@inheritDoc}
         */
        @Override
        public long getItemId ( int position ) {
            return 0;
        }

        /**
         *
         {@inheritDoc}
         */
        @Override
        public View getView ( final int position, View convertView, ViewGroup parent ) {
            View view;
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the cached
            // ViewHolder is reused and only the binding below runs.
            if ( convertView == null ) {
                holder = new ViewHolder();

                view = LayoutInflater.from( SettingTasteGroupTasteActivity.this ).inflate( R.layout.activity_setting_taste_item, parent, false );
                holder.tvName = ( TextView ) view.findViewById( R.id.tv_taste_name );
                holder.tvPrice = ( TextView ) view.findViewById( R.id.tv_taste_price );
                holder.cbSelectable = ( CheckBox ) view.findViewById( R.id.cb_taste_on );
                holder.cbSelected = ( CheckBox ) view.findViewById( R.id.cb_taste_default_on );

                // 显示默认选中口味界面
                RelativeLayout defaultOnLayout = ( RelativeLayout ) view.findViewById( R.id.layout_taste_default_on );
                // Forced visible so that this screen's rows show the default-on checkbox.
                defaultOnLayout.setVisibility( View.VISIBLE );

                view.setTag( holder );
            } else {
                holder = ( ViewHolder ) convertView.getTag();
                view = convertView;
            }

            TasteObj obj = m_TasteList.get( position );
            // The name and price shown come from DishInfoManager, looked up by the entry's taste
            // id; the TasteObj supplies only the id and the two flags.
            JDDD_Taste item = DishInfoManager.getInstance().getTaste( obj.getTasteId() );

            holder.tvName.setText( item.getName() );
            String price = StrUtils.normalizePrice( item.getPrice(), true );
            holder.tvPrice.setText( price );

            // Kept in a final local so the selectable listener below can enable or disable this
            // row's default checkbox.
            final CheckBox cbSelected = holder.cbSelected;
            cbSelected.setChecked( obj.isSelected() );
            cbSelected.setOnCheckedChangeListener( ( v, isChecked ) -> {
                // Only user taps pass this guard. A setChecked call during binding, including on a
                // recycled row whose old listener still holds an earlier position, has isPressed
                // false and is ignored, so binding never marks the data as changed.
                if ( ! v.isPressed() ) return;

                setSelected( position, isChecked );
            } );
            // The default checkbox is disabled and dimmed when the taste is not selectable.
            updateCheckBoxSelected( cbSelected, obj.isSelectable() );

            holder.cbSelectable.setChecked( obj.isSelectable() );
            holder.cbSelectable.setOnCheckedChangeListener( ( v, isChecked ) -> {
                if ( ! v.isPressed() ) return;
                setSelectable( position, isChecked );
                // Refreshes the default checkbox at once without rebinding the row; its checked
                // state is left as it is.
                updateCheckBoxSelected( cbSelected, isChecked );
            } );

            return view;
        }

        /**
         * Enabled at full alpha when selectable, otherwise disabled at alpha 0.5.
         */
        private void updateCheckBoxSelected ( CheckBox cbSelected, boolean selectable ) {
            // 如果不可选，则默认选中也不可选
            if ( selectable ) {
                cbSelected.setEnabled( true );
                cbSelected.setAlpha( 1 );
            } else {
                cbSelected.setEnabled( false );
                cbSelected.setAlpha( 0.5f );
            }
        }

        // 优化listview
        private class ViewHolder {
            TextView tvName, tvPrice;

            CheckBox cbSelectable, cbSelected;
        }
    }

}
