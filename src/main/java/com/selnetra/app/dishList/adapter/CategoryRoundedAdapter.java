/*
 * Displays food categories as rounded RecyclerView tiles, each with one name view and an image
 * from the item resource directory. Binding sets the trimmed name and optional colour every time.
 * It then loads the image only when the holder's stored category id differs, deferring the request
 * until layout gives the image view a size. Recycling clears the image, the path tag and the
 * stored category so the next bind reloads. Clicks look up the holder's adapter position when they
 * happen.
 */
package com.selnetra.app.dishList.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.app.EasyOrder;
import com.selnetra.bean.JDDD_Category;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.LruCacheUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.List;

public class CategoryRoundedAdapter extends RecyclerView.Adapter<CategoryRoundedAdapter.CategoryViewHolder> {
    private final List<JDDD_Category> m_CategoryList;
    private final Context m_Context;
    private final OnItemClickListener m_Listener;
    /**
     * Fixed at construction. Image paths are this directory followed by the image name, e.g.
     * "/res/" and "rice.png" give "/res/rice.png".
     */
    private final String m_Dir = EasyOrder.getInstance().getItemRscDir();

    public CategoryRoundedAdapter(List<JDDD_Category> list, Context context, OnItemClickListener listener) {
        this.m_CategoryList = list;
        this.m_Context = context;
        this.m_Listener = listener;
    }

    @Override
    public int getItemCount() {
        return m_CategoryList.size();
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_main_category_rounded_item, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        JDDD_Category data = m_CategoryList.get(position);
        if (data == null) {
            Log.e("CategoryRoundedAdapter", "Invalid data");
            return;
        }

        // --- 文本显示 ---
        updateTextView(holder, data);

        // Same id means the image is kept and only the text above is refreshed. For example, id 4
        // over id 4 returns here, while id 8 over id 4 continues.
        if (holder.dataCategory != null && holder.dataCategory.getId() == data.getId()) {
            // 数据相同，不需要重新加载图片
            return;
        }

        // --- 图片加载 ---
        holder.dataCategory = data;
        final String imagePath = data.getImageName();
        // Before layout the image view's width and height are 0, so the request is delayed to this
        // callback, which has the measured size.
        holder.layoutCategory.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 兼容低版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Self-removal keeps the listener one-shot, so later layout passes do not
                    // request the image again. Pre-Jelly Bean platforms only provide the
                    // deprecated method.
                    holder.layoutCategory.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    holder.layoutCategory.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                LruCacheUtils cacheUtils = LruCacheManager.getInstance().applyForNewCache(1, m_Context);
                if (cacheUtils != null) {
                    cacheUtils.loadImage(holder.ivCategory, m_Dir + imagePath, holder.ivCategory.getWidth(), holder.ivCategory.getHeight(), R.drawable.no_dish_image_s, false);
                }
            }
        });

        // The click reports the holder's current adapter position.
        holder.itemView.setOnClickListener(v -> {
            int currentPosition = holder.getAdapterPosition();
            // NO_POSITION is returned when the holder no longer maps to an adapter item, e.g.
            // after its item was removed, so such clicks are dropped.
            if (m_Listener != null && currentPosition != RecyclerView.NO_POSITION) {
                m_Listener.onItemClick(currentPosition);
            }
        });

    }

    /**
     * There is only one name view here, so it is set on every bind regardless of display mode,
     * with extra spaces collapsed.
     */
    private void updateTextView(CategoryViewHolder holder, JDDD_Category data) {
        // 移除多余的空格
        String categoryName = StrUtils.removeStringExtraSpace(data.getDisplayName());
        holder.tvCategoryWhite.setText(categoryName);

        String textColor = CommonUtils.getCategoryTextColor();
        // An empty colour string keeps the current colour.
        if (!textColor.isEmpty()) {
            int colorValue = UIUtils.colorFromHexString(textColor);
            holder.tvCategoryWhite.setTextColor(colorValue);
        }

    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCategory;
        RelativeLayout layoutCategory;
        TextView tvCategoryWhite;
        /**
         * The category of the last image request. Null after recycling, so the id check in
         * onBindViewHolder cannot skip the load.
         */
        JDDD_Category dataCategory;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            ivCategory = itemView.findViewById(R.id.iv_category);
            layoutCategory = itemView.findViewById(R.id.layout_category_item);
            tvCategoryWhite = itemView.findViewById(R.id.tv_category_name_white);
        }
    }

    @Override
    public void onViewRecycled(@NonNull CategoryViewHolder holder) {
        super.onViewRecycled(holder);
        // 清除图片和标记
        if (holder.ivCategory != null) {
            // Clearing the image and its path tag keeps a reused holder from showing the previous
            // category's picture.
            holder.ivCategory.setImageDrawable(null);
            holder.ivCategory.setTag(R.id.tag_image_path, null);
        }
        holder.dataCategory = null;
    }

}
