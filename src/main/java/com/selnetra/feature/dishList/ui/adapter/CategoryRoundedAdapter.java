/*
 * Shows categories as rounded RecyclerView cells, one per list entry. Each cell gets a single name
 * label and a category image loaded through an LRU cache, and a tap reports the category id to the
 * listener. There is no display mode switch. The holder remembers the category it last loaded, so
 * rebinding the same id skips the image work, and onViewRecycled clears that memory.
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
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.LruCacheUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.manager.LruCacheManager;

import java.util.List;

public class CategoryRoundedAdapter extends RecyclerView.Adapter<CategoryRoundedAdapter.CategoryViewHolder> {
    private final Context m_Context;
    private final List<JDDD_Category> m_CategoryList;
    /**
     * Read once at construction. The directory and the image name are concatenated with nothing
     * between them.
     */
    private final String m_Dir = EasyOrder.getInstance().getItemRscDir();
    private final OnClickCategoryButtonListener m_Listener;

    public CategoryRoundedAdapter(List<JDDD_Category> categoryList, Context context, OnClickCategoryButtonListener onClickCategoryButtonListener) {
        m_CategoryList = categoryList;
        m_Context = context;
        m_Listener = onClickCategoryButtonListener;
    }

    @Override
    public int getItemCount() {
        // The caller's list is held directly, so caller edits need a notify call.
        return m_CategoryList.size();
    }

    @NonNull
    @Override
    public CategoryRoundedAdapter.CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_main_category_rounded_item, parent, false);
        return new CategoryViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int pos) {
        // Null entries are logged and skipped, and the holder keeps its old views.
        JDDD_Category category = m_CategoryList.get(pos);
        if (category == null) {
            Log.e("CategoryRoundedAdapter", "Invalid data");
            return;
        }
        // The label is set on every bind, before the same-id shortcut.
        updateTextView(holder, category);

        // 分类未变化时不重复加载图片
        if (holder.dataCategory != null && holder.dataCategory.getId() == category.getId()) {
            // The existing click listener stays, and it already reports this id.
            return;
        }
        // Marks the category as loaded before the deferred load runs.
        holder.dataCategory = category;

        String imagePath = category.getImageName();

        // The load is deferred until UIUtils.onViewReady on the item layout. A null cache means no
        // image is set.
        UIUtils.onViewReady(holder.layoutCategory, () -> {
            LruCacheUtils lruCacheUtils = LruCacheManager.getInstance().applyForNewCache(
                    LruCacheManager.CACHE_DISH_TYPE_MENU_PIC, m_Context);
            if (null != lruCacheUtils) {
                lruCacheUtils.loadScaleFillImage(holder.ivCategory, m_Dir + imagePath,
                        R.drawable.no_dish_image_s);
            }
        });

        // Re-registered for each new category. Taps do nothing when the listener is null.
        holder.itemView.setOnClickListener(v -> {
            if (m_Listener != null) {
                m_Listener.onClickCategory(category.getId());
            }
        });
    }

    /**
     * Always shows the name in the one label, with extra spaces removed. An empty colour code
     * keeps the layout colour.
     */
    private void updateTextView(@NonNull CategoryViewHolder holder, JDDD_Category category) {
        String displayText = StrUtils.removeStringExtraSpace(category.getDisplayName());
        holder.tvCategoryWhite.setText(displayText);

        // 从配置中获取主题颜色
        String colorCode = CommonUtils.getCategoryTextColor();
        if (!colorCode.isEmpty()) {
            int themeColor = UIUtils.colorFromHexString(colorCode);
            holder.tvCategoryWhite.setTextColor(themeColor);
        }
    }

    @Override
    public void onViewRecycled(@NonNull CategoryViewHolder holder) {
        super.onViewRecycled(holder);
        // Resetting the image, tag and dataCategory means a recycled holder reloads its image.
        if (holder.ivCategory != null) {
            holder.ivCategory.setImageDrawable(null);
            holder.ivCategory.setTag(R.id.tag_image_path, null);
        }
        holder.dataCategory = null;
    }

    /**
     * Holds the cell views. dataCategory is the category whose image was last loaded.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCategory;
        RelativeLayout layoutCategory;
        TextView tvCategoryWhite;
        JDDD_Category dataCategory;

        public CategoryViewHolder(View view) {
            super(view);
            ivCategory = view.findViewById(R.id.iv_category);
            layoutCategory = view.findViewById(R.id.layout_category_item);
            tvCategoryWhite = view.findViewById(R.id.tv_category_name_white);
        }
    }
}
