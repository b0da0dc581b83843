/*
 * Shows categories as circle-style RecyclerView cells, one per list entry. Each cell gets a name
 * and a category image loaded through an LRU cache, and a tap reports the category id to the
 * listener. A circle display mode chooses which of three text views (white, black or grey) shows
 * the name. No skin background is applied here. The holder remembers the category it last loaded,
 * so rebinding the same id skips the image work. onViewRecycled clears that memory so the image
 * loads again.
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

public class CategoryCircleAdapter extends RecyclerView.Adapter<CategoryCircleAdapter.CategoryViewHolder> {
    private final Context m_Context;
    private final List<JDDD_Category> m_CategoryList;
    /**
     * Read once when the adapter is built. Image paths are this directory joined directly to each
     * category's image name.
     */
    private final String m_Dir = EasyOrder.getInstance().getItemRscDir();
    private final OnClickCategoryButtonListener m_Listener;

    public CategoryCircleAdapter(List<JDDD_Category> categoryList, Context context, OnClickCategoryButtonListener onClickCategoryButtonListener) {
        m_CategoryList = categoryList;
        m_Context = context;
        m_Listener = onClickCategoryButtonListener;
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so the caller must notify after changing it.
        return m_CategoryList.size();
    }

    @NonNull
    @Override
    public CategoryCircleAdapter.CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_main_category_circle_item, parent, false);
        return new CategoryViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int pos) {
        // A null entry is logged and the bind stops, so the holder keeps its earlier content.
        JDDD_Category category = m_CategoryList.get(pos);
        if (category == null) {
            Log.e("CategoryCircleAdapter", "Invalid data");
            return;
        }
        // Text runs before the same-id check, so mode or colour changes show even when the image
        // is skipped.
        updateTextView(holder, category);

        // 分类未变化时不重复加载图片
        if (holder.dataCategory != null && holder.dataCategory.getId() == category.getId()) {
            // The earlier click listener stays in place. It reports the same id, because it
            // captured a category with that id.
            return;
        }
        // Recorded before the deferred image load, so a repeat bind of the same id returns early.
        holder.dataCategory = category;

        String imagePath = category.getImageName();

        // The image load waits for UIUtils.onViewReady on the item layout.
        UIUtils.onViewReady(holder.layoutCategory, () -> {
            LruCacheUtils lruCacheUtils = LruCacheManager.getInstance().applyForNewCache(
                    LruCacheManager.CACHE_DISH_TYPE_MENU_PIC, m_Context);
            // With no cache returned, the image is not set and the view keeps its current
            // drawable.
            if (lruCacheUtils != null) {
                lruCacheUtils.loadScaleFillImage(holder.ivCategory, m_Dir + imagePath,
                        R.drawable.no_dish_image_s);
            }
        });

        // A new listener is set per new category. A null listener turns taps into no-ops.
        holder.itemView.setOnClickListener(v -> {
            if (m_Listener != null) {
                m_Listener.onClickCategory(category.getId());
            }
        });
    }

    /**
     * Hides all three views and then shows at most one. A mode that is not a circle mode, such as
     * a centre or bottom mode, leaves the name hidden.
     */
    private void updateTextView(@NonNull CategoryViewHolder holder, JDDD_Category category) {
        // 先隐藏所有三个文字
        holder.tvCategoryWhite.setVisibility(View.INVISIBLE);
        holder.tvCategoryBlack.setVisibility(View.INVISIBLE);
        holder.tvCategoryGrey.setVisibility(View.INVISIBLE);

        TextView targetView = null;
        // 根据类别显示模式确定要使用的文本视图
        String displayText = StrUtils.removeStringExtraSpace(category.getDisplayName());
        switch (CommonUtils.getCategoryDisplayMode()) {
            case ConstantsValue.CATEGORY_DISPLAY_MODE_CIRCLE_WHITE:
                targetView = holder.tvCategoryWhite;
                break;
            case ConstantsValue.CATEGORY_DISPLAY_MODE_CIRCLE_BLACK:
                targetView = holder.tvCategoryBlack;
                break;
            case ConstantsValue.CATEGORY_DISPLAY_MODE_CIRCLE_GREY:
                targetView = holder.tvCategoryGrey;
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
        // An empty code keeps the layout colours. Otherwise all three views get the colour, so a
        // mode switch needs no recolouring.
        if (!colorCode.isEmpty()) {
            int themeColor = UIUtils.colorFromHexString(colorCode);
            holder.tvCategoryWhite.setTextColor(themeColor);
            holder.tvCategoryBlack.setTextColor(themeColor);
            holder.tvCategoryGrey.setTextColor(themeColor);
        }
    }

    @Override
    public void onViewRecycled(@NonNull CategoryViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the image, its path tag and dataCategory forces a full image load on the next
        // bind.
        if (holder.ivCategory != null) {
            holder.ivCategory.setImageDrawable(null);
            holder.ivCategory.setTag(R.id.tag_image_path, null);
        }
        holder.dataCategory = null;
    }

    /**
     * Holds the cell's views. dataCategory marks which category's image is currently loaded.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCategory;
        RelativeLayout layoutCategory;
        TextView tvCategoryWhite;
        TextView tvCategoryBlack;
        TextView tvCategoryGrey;
        JDDD_Category dataCategory;

        public CategoryViewHolder(View view) {
            super(view);
            ivCategory = view.findViewById(R.id.iv_category);
            layoutCategory = view.findViewById(R.id.layout_category_item);
            tvCategoryWhite = view.findViewById(R.id.tv_category_name_white);
            tvCategoryBlack = view.findViewById(R.id.tv_category_name_black);
            tvCategoryGrey = view.findViewById(R.id.tv_category_name_grey);
        }
    }
}
