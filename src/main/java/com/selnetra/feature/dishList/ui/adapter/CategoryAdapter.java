/*
 * Shows a list of categories as RecyclerView cells, one per list entry. Each cell gets a name, a
 * skin background and a category image loaded through an LRU cache. A tap reports the category id
 * to the listener. A display mode chooses which of three text views shows the name. The holder
 * remembers the category it last loaded, so rebinding the same id skips the image work.
 * onViewRecycled clears that memory, so the next bind loads the image again.
 */
package com.selnetra.feature.dishList.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.LruCacheUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.manager.LruCacheManager;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private final Context m_Context;
    private final List<JDDD_Category> m_CategoryList;
    /**
     * Read once when the adapter is built. Each image path is this directory joined directly to
     * the category's image name, with nothing added between them.
     */
    private final String m_Dir = EasyOrder.getInstance().getItemRscDir();
    private final OnClickCategoryButtonListener m_Listener;

    public CategoryAdapter(List<JDDD_Category> categoryList, Context context, OnClickCategoryButtonListener onClickCategoryButtonListener) {
        m_CategoryList = categoryList;
        m_Context = context;
        m_Listener = onClickCategoryButtonListener;
    }

    @Override
    public int getItemCount() {
        // The caller's list is kept by reference, not copied, so changes to it only appear after
        // the caller notifies the adapter.
        return m_CategoryList.size();
    }

    @NonNull
    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_main_category_item, parent, false);
        return new CategoryViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int pos) {
        // A null entry is logged and skipped, so a reused holder keeps whatever its views showed
        // before.
        JDDD_Category category = m_CategoryList.get(pos);
        if (category == null) {
            Log.e("CategoryAdapter", "Invalid data");
            return;
        }
        // Text is refreshed before the same-id check, so display mode and colour changes still
        // apply when the image load is skipped.
        updateTextView(holder, category);

        // 分类未变化时不重复加载图片
        if (holder.dataCategory != null && holder.dataCategory.getId() == category.getId()) {
            // Returning here also keeps the old click listener. That listener captured a category
            // with the same id, so taps still report the right id.
            return;
        }
        // Stored before the deferred load runs, so a quick second bind of the same id is already
        // skipped.
        holder.dataCategory = category;

        String imagePath = category.getImageName();

        // The background and image are set only once UIUtils.onViewReady fires for the item
        // layout, not during the bind itself.
        UIUtils.onViewReady(holder.layoutCategory, () -> {
            UIUtils.loadSkinImage(holder.layoutCategory, "local_menu_caipuditu.png", R.drawable.menu_caipuditu);

            // The cache is requested on every image load. If it is null, no image is set and the
            // ImageView stays as it was, which is empty after a recycle.
            LruCacheUtils lruCacheUtils = LruCacheManager.getInstance().applyForNewCache(
                    LruCacheManager.CACHE_DISH_TYPE_MENU_PIC, m_Context);
            if (null != lruCacheUtils) {
                // no_dish_image_s is passed as the drawable to use with this path.
                lruCacheUtils.loadScaleFillImage(holder.ivCategory, m_Dir + imagePath,
                        R.drawable.no_dish_image_s);
            }
        });

        // The listener is set again for each newly bound category. With no listener, taps do
        // nothing.
        holder.itemView.setOnClickListener(v -> {
            if (m_Listener != null) {
                m_Listener.onClickCategory(category.getId());
            }
        });
    }

    /**
     * Hides all three name views and then shows at most one. An unknown display mode leaves all
     * three hidden.
     */
    private void updateTextView(@NonNull CategoryViewHolder holder, JDDD_Category category) {
        // 先隐藏所有三个文字
        holder.tvCategoryCenter.setVisibility(View.INVISIBLE);
        holder.tvCategoryLightBottom.setVisibility(View.INVISIBLE);
        holder.tvCategoryDarkBottom.setVisibility(View.INVISIBLE);

        TextView targetView = null;
        // 根据类别显示模式确定要使用的文本视图
        String displayText = category.getDisplayName();
        switch (CommonUtils.getCategoryDisplayMode()) {
            // The centre mode shows the display name unchanged. Both bottom modes remove extra
            // spaces first, calling the overload with true.
            case ConstantsValue.CATEGORY_DISPLAY_MODE_CENTER_LIGHT:
                targetView = holder.tvCategoryCenter;
                break;
            case ConstantsValue.CATEGORY_DISPLAY_MODE_BOTTOM_LIGHT:
                targetView = holder.tvCategoryLightBottom;
                displayText = StrUtils.removeStringExtraSpace(displayText, true);
                break;
            case ConstantsValue.CATEGORY_DISPLAY_MODE_BOTTOM_DARK:
                targetView = holder.tvCategoryDarkBottom;
                displayText = StrUtils.removeStringExtraSpace(displayText, true);
                break;
            default:
                break;
        }

        if (targetView != null) {
            targetView.setVisibility(View.VISIBLE);
            targetView.setText(displayText);
        }

        // 从配置中获取主题颜色
        String colorCode = CommonUtils.getCategoryTextColor();
        // An empty colour code keeps the colours from the layout. A set colour goes to all three
        // views, so the hidden ones already match if the mode changes later.
        if (!colorCode.isEmpty()) {
            int themeColor = UIUtils.colorFromHexString(colorCode);
            holder.tvCategoryCenter.setTextColor(themeColor);
            holder.tvCategoryLightBottom.setTextColor(themeColor);
            holder.tvCategoryDarkBottom.setTextColor(themeColor);
        }
    }

    @Override
    public void onViewRecycled(@NonNull CategoryViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the drawable, the image path tag and dataCategory makes the next bind treat the
        // holder as new and load the image again.
        if (holder.ivCategory != null) {
            holder.ivCategory.setImageDrawable(null);
            holder.ivCategory.setTag(R.id.tag_image_path, null);
        }
        holder.dataCategory = null;
    }

    /**
     * Caches the cell's views. dataCategory is the category whose image was last loaded, and it is
     * null after a recycle.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCategory;
        RelativeLayout layoutCategory;
        TextView tvCategoryCenter;
        TextView tvCategoryLightBottom;
        TextView tvCategoryDarkBottom;
        JDDD_Category dataCategory;

        public CategoryViewHolder(View view) {
            super(view);
            ivCategory = view.findViewById(R.id.iv_category);
            layoutCategory = view.findViewById(R.id.layout_category_item);
            tvCategoryCenter = view.findViewById(R.id.tv_category_name);
            tvCategoryLightBottom = view.findViewById(R.id.tv_category_name_light_bottom);
            tvCategoryDarkBottom = view.findViewById(R.id.tv_category_name_dark_bottom);
        }
    }
}
