package com.selnetra.core.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.EasyOrder;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.ui.widget.myview.BadgeView;

import java.io.File;
import java.util.List;

/**
 * UI 操作相关的工具类。
 */
public class UIUtils {
	/**
	 * 显示一个 Toast 窗口。
	 * @param context		上下文 Context，一般应该传 Activity。
	 * @param resIdMessage 	要显示的信息字符串资源 ID。
	 */
	public static void showToast(Context context, int resIdMessage) {
		showToast(context, resIdMessage, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示一个 Toast 窗口。
	 * @param context		上下文 Context，一般应该传 Activity。
	 * @param resIdMessage 	要显示的信息字符串资源 ID。
	 * @param duration 		Toast 窗口的显示时间。{@link Toast#LENGTH_SHORT} 或 {@link Toast#LENGTH_LONG}。
	 */
	public static void showToast(Context context, int resIdMessage, int duration) {
		showToast(context,
				context.getResources().getString(resIdMessage),
				duration);
	}

	/**
	 * 显示一个 Toast 窗口。
	 * @param context		上下文 Context，一般应该传 Activity。
	 * @param message 		要显示的信息字符串。
	 */
	public static void showToast(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示一个 Toast 窗口。
	 * @param context		上下文 Context，一般应该传 Activity。
	 * @param message 		要显示的信息字符串。
	 * @param duration 		Toast 窗口的显示时间。参见 {@link Toast#LENGTH_SHORT} 和 {@link Toast#LENGTH_LONG}。
	 */
	public static void showToast(Context context, String message, int duration) {
		final Toast toast = Toast.makeText(context, message, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 显示素色背景的确定对话框。
	 * @param context 	上下文 Context，一般应该传 Activity。
	 * @param message 	要显示的信息字符串。
	 */
	public static void showConfirmDialog(Context context, String message) {
		showConfirmDialog(context, "", message);
	}

	/**
	 * 显示素色背景的确定对话框。
	 * @param context 	上下文 Context，一般应该传 Activity。
	 * @param title		标题
	 * @param message 	要显示的信息字符串。
	 */
	public static void showConfirmDialog(Context context, String title, String message) {
		AlertDialog dialog =
		createAlertDialogBuilder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm, null)
				.show();
		decorateAlertDialog(dialog);
	}

	/**
	 * 显示素色背景的确定对话框。点击确定按钮后，执行 {@code listener}。
	 * @param context 	上下文 Context，一般应该传 Activity。
	 * @param title		标题
	 * @param message 	要显示的信息字符串。
	 * @param listener	确定按钮的点击监听器。
	 */
	public static void showConfirmDialog(Context context, String title, String message,
										 DialogInterface.OnClickListener listener) {
		AlertDialog dialog =
		createAlertDialogBuilder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm, listener)
				.show();
		decorateAlertDialog(dialog);
	}

	/**
	 * 显示素色背景的确定对话框。点击确定按钮后，执行 {@code listener}。
	 * @param context 	上下文 Context，一般应该传 Activity。
	 * @param message 	要显示的信息字符串。
	 * @param listener	确定按钮的点击监听器。
	 */
	public static void showConfirmDialog(Context context, String message,
										 DialogInterface.OnClickListener listener) {
		AlertDialog dialog =
				createAlertDialogBuilder(context)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(R.string.confirm, listener)
						.show();
		decorateAlertDialog(dialog);
	}

	/**
	 * Shows the plain confirm dialog with its own button text. Clicking the button runs
	 * {@code listener}. The shown dialog is returned so the caller can update or dismiss it.
	 * @param context 	上下文 Context，一般应该传 Activity。
	 * @param title		标题
	 * @param message 	要显示的信息字符串。
	 * @param buttonText 按钮文字。
	 * @param listener	按钮的点击监听器。
	 * @return 已显示的 AlertDialog。
	 */
	public static Dialog showConfirmDialog(Context context, String title, String message,
										   String buttonText,
										   DialogInterface.OnClickListener listener) {
		AlertDialog dialog =
				createAlertDialogBuilder(context)
						.setTitle(title)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(buttonText, listener)
						.show();
		decorateAlertDialog(dialog);
		return dialog;
	}

	/**
	 * 创建一个支持透明背景的等待窗口。
	 * @param context 	上下文 Context， 一般应该传 Activity。
	 * @return 等待窗口 Dialog。
	 */
	public static Dialog createLoadingDialog(Context context) {
		return createLoadingDialog(context, false);
	}

	/**
	 * 创建支持透明背景的等待窗口，可以选择带白色边框，以便在全透明背景下仍可见。
	 * @param context 		上下文 Context。
	 * @param useWhiteBorder 窗口是否有白色边框，以便在全透明背景下仍可见。
	 */
	public static Dialog createLoadingDialog(Context context, boolean useWhiteBorder) {
		int resId = useWhiteBorder ? R.style.NoBorderDialog : R.style.TransparentDialog;
		Dialog dialog = new Dialog(context, resId);
		dialog.setContentView(R.layout.dialog_loading);
		// Neither the back key nor an outside tap closes this dialog, so the caller must dismiss
		// it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 创建等待窗口，可以指定要显示信息。
	 * @param context 	上下文 Context，一般应该传 Activity。
	 * @param message 	要显示的信息字符串。
	 * @return 等待窗口 Dialog。
	 */
	public static Dialog createLoadingDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setMessage(message);
		return dialog;
	}

	/**
	 * 创建一个 AlertDialog 的 Builder（全局统一使用素色主题）。
	 * @param context		上下文 Context，一般应该传 Activity。
	 * @return 				返回一个 Builder 以便进一步设置 AlertDialog。
	 */
	public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
		return createAlertDialogBuilder(context, android.R.style.Theme_Holo_Light_Dialog);
	}

	/**
	 * 创建一个 AlertDialog 的 Builder。
	 * @param context		上下文 Context，一般应该传 Activity。
	 * @param themeId 		主题样式 R.style.*。
	 * @return 				返回一个 Builder 以便进一步设置 AlertDialog。
	 */
	public static AlertDialog.Builder createAlertDialogBuilder(Context context, int themeId) {
		// Wrapping the context applies the theme to the builder even when the caller's own theme
		// differs.
		ContextThemeWrapper wrapper = new ContextThemeWrapper(context, themeId);
		return new AlertDialog.Builder(wrapper);
	}

	/**
	 * 美化输入的 AlertDialog，以便我们想要的独特风格。
	 *
	 * @param dialog 要美化的 AlertDialog（显示完毕之后）。
	 */
	public static void decorateAlertDialog(AlertDialog dialog) {
		decorateAlertDialog(dialog, false);
	}

	/**
	 * 美化输入的 AlertDialog，以便我们想要的独特风格。
	 *
	 * @param dialog 要美化的 AlertDialog（显示完毕之后）。
	 * @param marked 是否将确定按钮标红
	 */
	public static void decorateAlertDialog(AlertDialog dialog, boolean marked) {
		// getButton only has views once the dialog has been shown, so styling runs only while it
		// is showing. Returning early also skips the DialogManager registration below.
		if (!dialog.isShowing()) {
			return;
		}
		Context context = dialog.getContext();
		Resources res = context.getResources();
		// 蓝色
		final int color = res.getColor(R.color.system_blue);
		// A marked dialog shows its confirm button in red. The other buttons stay blue.
		final int colorConfirm = marked ? res.getColor(R.color.system_red) : color;
		dialog.getButton(DialogInterface.BUTTON_POSITIVE)
				.setTextColor(colorConfirm);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE)
				.setTextSize(16);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
				.setTextColor(color);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
				.setTextSize(16);
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
				.setTextColor(color);
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
				.setTextSize(16);

		DialogManager.onShowDialog(dialog);
	}

	/**
	 * 加载皮肤图片，将其填满输入的视图。
	 * @param view 	目标视图。
	 * @param path	图片相对目录的路径。
	 */
	public static void loadSkinImage(final View view, final String path) {
		loadSkinImage(view, path, 0);
	}

	/**
	 * 加载皮肤图片，将其填满输入的视图。
	 * @param view 				目标视图。
	 * @param path				图片相对目录的路径。
	 * @param defaultResId 		如果皮肤不可用，要设置的背景资源（不宜过大），可为 0，表示不自动设置。
	 */
	public static void loadSkinImage(final View view, final String path, int defaultResId) {
		// Posting defers the read until after the pending layout pass, so width and height are the
		// measured size rather than 0 for a view that was just inflated.
		view.post(() -> loadSkinImage(view, path,
				view.getWidth(), view.getHeight(),
				defaultResId));
	}

	/**
	 * 加载皮肤图片，将其填满输入的视图。
	 * @param view 				目标视图。
	 * @param path				图片相对目录的路径。
	 * @param width				要显示的图片宽度（像素）。
	 * @param height			要显示的图片高度（像素）。
	 * @param defaultResId 		如果皮肤不可用，要设置的背景资源（不宜过大），可为 0，表示不自动设置。
	 */
	public static void loadSkinImage(final View view, final String path,
									 int width, int height,
									 int defaultResId) {
		String skinDir = EasyOrder.getInstance().getSkinDir();
		// 皮肤不可用时设置默认背景
		if (skinDir.equals("") || path.equals("")) {
			if (defaultResId != 0) {
				view.setBackgroundResource(defaultResId);
			}
		}
		else {
			// 使用缓存管理器，并分配新的缓存
			LruCacheManager cm = LruCacheManager.getInstance();
			cm.applyForNewCache(LruCacheManager.CACHE_SKIN_PIC, view.getContext())
					.loadSkinImage(view, skinDir + path,
					width, height);
		}
	}

	/**
	 * 加载视频图片。
	 * @param view 目标视图
	 * @param path 图片相对或绝对路径。
	 * @param width 宽度。
	 * @param height 高度。
	 */
	public static void loadVideoImage(final View view, final String path,
									  int width, int height) {
		// 使用缓存管理器，并分配新的缓存
		LruCacheManager cm = LruCacheManager.getInstance();
		cm.applyForNewCache(LruCacheManager.CACHE_SKIN_PIC, view.getContext());
		cm.getCache(LruCacheManager.CACHE_SKIN_PIC).loadSkinImage(view, path, width, height);
	}

	/**
	 * 释放由（{@link #loadSkinImage(View, String, int)}）载入的背景。
	 * @param path 文件相对路径。
	 */
	public static void freeSkinImage(final String path) {
		String skinDir = EasyOrder.getInstance().getSkinDir();
		if (skinDir.equals("") || path.equals("")) {
			return;
		}

		LruCacheManager cm = LruCacheManager.getInstance();
		// The key must match what loadSkinImage built (skinDir + path). If the skin directory
		// changes between load and free, the entry is not found.
		cm.getCache(LruCacheManager.CACHE_SKIN_PIC)
				.removeBitmapFromCache(skinDir + path);
	}

	/**
	 * 释放视频图片。
	 * @param path 图片相对或绝对路径。
	 */
	public static void freeVideoImage(final String path) {
		LruCacheManager cm = LruCacheManager.getInstance();
		// This uses the same cache and raw-path key as loadVideoImage. No skin directory is
		// prefixed.
		cm.getCache(LruCacheManager.CACHE_SKIN_PIC)
				.removeBitmapFromCache(path);
	}

	/**
	 * 获取（在开启超高清商品图功能的 App 中）Item 轮播、视频等背景图的完整路径，如果超高清图存在，
	 * 得到的路径以 ({@link ConstantsValue#IMAGE_ITEM_DETAIL_DIR_PATH}) 开头，否则返回原始路径。
	 * @param relPath 原始图片路径
	 * @return 用于详情页显示的图片路径
	 */
	public static String getHDImagePath(String relPath) {
		// 第一步：判断超高清功能是否开启，如果没开启，则不改变路径
		boolean errorFlag = false;

		if (!CommonUtils.isHDImageEnabled()) {
			errorFlag = true;
		}

		if (errorFlag) {
			return relPath;
		}

		// 第二步：判断高清图是否存在，如果不存在，则使用原始图路径
		File oldFile = new File(relPath);

		// A missing or directory source keeps the original path. The HD lookup below uses only the
		// file name, so equal names in different folders map to the same HD file.
		if (!oldFile.exists() || oldFile.isDirectory()) {
			return relPath;
		}

		String fileName = oldFile.getName();
		// The directory constant is concatenated directly and must end with a separator.
		String hdPath = ConstantsValue.IMAGE_ITEM_DETAIL_DIR_PATH + fileName;
		File newFile = new File(hdPath);

		if (!newFile.exists()) {
			return relPath;
		}

		// 第三步：剩下的情况，就是返回超高清图的完整路径
		return hdPath;
	}

	/**
	 * 根据手机的分辨率从 DP 的单位 转成为 PX(像素)
	 * @param context 用于获取 displayMetrics 的上下文 Context，习惯上使用 Activity。
	 * @param dpValue 是要转换的大小。单位：dp
	 * @return 对应尺寸的像素大小。单位：px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 15 dp at a
		// density of 1.5 gives 22.5 + 0.5 = 23 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 获取窗口根视图。
	 * @param activity 父级 Activity。
	 * @return 根视图。
	 */
	public static View getRootView(Activity activity) {
		ViewGroup contentView = (ViewGroup)activity.findViewById(android.R.id.content);
		// This is the layout passed to setContentView, or null if none has been set.
		return contentView.getChildAt(0);
	}

	public static String getFileFullPath(String fn) {
		// This is plain concatenation, so the item resource directory must end with a separator.
		return EasyOrder.getInstance().getItemRscDir() + fn;
	}

	/**
	 * 设置按钮启用/禁用状态，禁用后的按钮半透明。
	 * @param button 	要设置的按钮。
	 * @param enabled 	是否启用按钮。
	 */
	public static void setButtonEnabled(Button button, boolean enabled) {
		if (enabled) {
			// A disabled button is drawn at half opacity. Enabling restores full opacity.
			button.setEnabled(true);
			button.setAlpha(1.0f);
		}
		else {
			button.setEnabled(false);
			button.setAlpha(0.5f);
		}
	}

	/**
	 * 启用或禁用视图的显示（是否透明），不会影响其子视图的可见性。
	 * 	启用时使用渐变效果显示。
	 * @param view 		目标视图
	 * @param enabled 	是否启用视图。
	 */
	public static void showView(View view, boolean enabled) {
		int color;
		if (CommonUtils.isDarkModeEnabled()) {
			color = view.getResources().getColor(R.color.black);
		}
		else {
			color = view.getResources().getColor(R.color.white);
		}

		if (enabled) {
			fadeInView(view, color);
		}
		else {
			// When disabled, only the background color is set, with no animation.
			view.setBackgroundColor(color);
		}
	}

	/**
	 * 渐入显示视图。为了更美观，需要传入不透明的背景色，可以使用以下代码确定默认背景色：
	 * 	<pre>
	 * <code>RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
	 * Drawable drawable = layout.getBackground();
	 *
	 * int defaultBgColor = Color.WHITE;
	 *
	 * if (drawable instanceof ColorDrawable) {
	 *     defaultBgColor = ((ColorDrawable) drawable).getColor();
	 * }</code>
	 * 	</pre>
	 * @param view 	要进行动画显示的视图
	 * @param adjColor 显示完全不透明后的背景色
	 */
	public static void fadeInView(final View view, final int adjColor) {
		if (view == null) return;

		// The duration set on the set applies to its child. The background change below
		// invalidates the view, so the scheduled animation starts on the next draw.
		AnimationSet animationSet = new AnimationSet(true);
		Animation alphaAnimation = new AlphaAnimation(0.3f, 1f);
		animationSet.setDuration(300);
		animationSet.addAnimation(alphaAnimation);

		view.setAnimation(animationSet);
		view.setBackgroundColor(adjColor);
	}

	/**
	 * 播放放大 + 远离效果动画。
	 * @param view 	要进行动画显示和清除的视图
	 */
	public static void playScaleUpAnim(final View view) {
		if (view == null) return;

		// This moves the view up by 5 % of its own height.
		Animation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f ,
				Animation.RELATIVE_TO_SELF, 0f ,
				Animation.RELATIVE_TO_SELF, 0f ,
				Animation.RELATIVE_TO_SELF, -0.05f );
		translateAnimation.setDuration(300);

		// This scales the view to 110 % around its center.
		Animation scaleAnimation = new ScaleAnimation(
				1f, 1.1f, 1f, 1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(100);

		// This alpha step changes nothing visually, but it stretches the whole set to 400 ms,
		// longer than the 300 ms move and 100 ms scale.
		Animation alphaAnimation = new AlphaAnimation(1f,1f);
		alphaAnimation.setDuration(400);

		AnimationSet animationSet = new AnimationSet(false);
		// The view snaps back to its original state when the set ends.
		animationSet.setFillAfter(false);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);

		view.startAnimation(animationSet);
	}

	public static class PriceTag {
		public PriceTag(String name, String price, boolean available) {
			m_Name = name;
			m_Price = price;
			m_Available = available;
			// -1 means no price color, so the tooltip keeps the text color from the layout.
			m_PriceColor = -1;
		}

		public PriceTag(String name, String price, boolean available,
						int priceColor) {
			m_Name = name;
			m_Price = price;
			m_Available = available;
			m_PriceColor = priceColor;
		}

		public String getName() {
			return m_Name;
		}

		public String getPrice() {
			return m_Price;
		}

		public boolean isAvailable() {
			return m_Available;
		}

		public int getPriceColor() {
			return m_PriceColor;
		}

		private final String m_Name, m_Price;
		private final boolean m_Available;
		private final int m_PriceColor;
	}

	/**
	 * 展示悬浮价格标签。
	 * @param context 上下文 Context，一般应该传 Activity。
	 * @param anchor  用于显示 PopupWindow 的视图。
	 * @param priceTags 价格标签组。
	 * @param simpleLayout 为 true 时显示在锚点视图下方，否则显示在其上方。
	 */
	public static void showTooltip(
					Activity context,
					View anchor,
					final List<UIUtils.PriceTag> priceTags,
					boolean simpleLayout) {
		showTooltip(context, anchor, priceTags, simpleLayout, false);
	}

	/**
	 * 展示悬浮价格标签。
	 * @param context 上下文 Context，一般应该传 Activity。
	 * @param anchor  用于显示 PopupWindow 的视图。
	 * @param priceTags 价格标签组。
	 * @param simpleLayout 为 true 时显示在锚点视图下方，否则显示在其上方。
	 * @param darkStyle 为 true 时使用深色背景、浅色文字（用于深色的详情页）。
	 */
	public static void showTooltip(
					Activity context,
					View anchor,
					final List<UIUtils.PriceTag> priceTags,
					boolean simpleLayout,
					boolean darkStyle) {
		View menuInViewPager = View.inflate(context, R.layout.popup_tooltip, null);
		if (darkStyle) {
			menuInViewPager.setBackgroundResource(R.drawable.tooltip_shape_dark);
		}

		// The layout has four fixed rows, so priceTags must hold at most four entries, or the
		// indexing below goes out of bounds.
		final TextView[] itemNames = {
				(TextView) menuInViewPager.findViewById(R.id.tv_tooltip_name1),
				(TextView) menuInViewPager.findViewById(R.id.tv_tooltip_name2),
				(TextView) menuInViewPager.findViewById(R.id.tv_tooltip_name3),
				(TextView) menuInViewPager.findViewById(R.id.tv_tooltip_name4),
		};

		final TextView[] itemPrices = {
				(TextView) menuInViewPager.findViewById(R.id.tv_tooltip_price1),
				(TextView) menuInViewPager.findViewById(R.id.tv_tooltip_price2),
				(TextView) menuInViewPager.findViewById(R.id.tv_tooltip_price3),
				(TextView) menuInViewPager.findViewById(R.id.tv_tooltip_price4),
		};

		int i;
		for (i = 0; i < priceTags.size(); i++) {
			UIUtils.PriceTag priceTag = priceTags.get(i);
			if (darkStyle) {
				itemNames[i].setTextColor(Color.WHITE);
				itemPrices[i].setTextColor(Color.WHITE);
			}
			itemNames[i].setText(priceTag.getName());
			itemPrices[i].setText(priceTag.getPrice());
			// -1 is the "keep the layout's color" marker. Because -1 is also Color.WHITE
			// (0xFFFFFFFF), opaque white cannot be applied as a price color.
			if (priceTag.getPriceColor() != -1) {
				itemPrices[i].setTextColor(priceTag.getPriceColor());
			}

			if (!priceTag.isAvailable()) {
				// setFlags replaces every paint flag with just these two. The rows come from a
				// fresh inflate on each call, so no strike-through carries over between calls.
				itemNames[i].getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				itemPrices[i].getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			}

			shrinkCurrencySymbol(itemPrices[i]);
		}

		// Rows beyond the number of tags are hidden, so an empty list shows an empty popup.
		for (; i < 4; i++) {
			itemNames[i].setVisibility(View.GONE);
			itemPrices[i].setVisibility(View.GONE);
		}

		final PopupWindow tooltip = new PopupWindow(menuInViewPager,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tooltip.setOutsideTouchable(true);
		tooltip.setFocusable(true);
		tooltip.setAnimationStyle(android.R.style.Animation_Toast);
		// ACTION_OUTSIDE reaches this listener because the popup is outside-touchable. Any tap
		// released inside also dismisses it, and performClick keeps accessibility click handling
		// consistent.
		menuInViewPager.setOnTouchListener( (v, event) -> {
			switch (event.getAction()) {
				case MotionEvent.ACTION_OUTSIDE:
					PopupWindowManager.dismiss(tooltip);
					return true;
				case MotionEvent.ACTION_UP:
					PopupWindowManager.dismiss(tooltip);
					v.performClick();
					return true;
				default:
					break;
			}
			return false;
		});

		int []pos = new int[2];
		anchor.getLocationOnScreen(pos);
		int x1 = pos[0];
		int y1 = pos[1];

		if (simpleLayout) {
			// Screen coordinates of the anchor plus its height put the tooltip 4 px below the
			// anchor's bottom edge.
			PopupWindowManager.showAtLocation(tooltip, anchor, 0, x1, y1 + anchor.getHeight() + 4);
		}
		else {
			// measure 才能获取实际宽高
			menuInViewPager.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			PopupWindowManager.showAtLocation(tooltip, anchor, Gravity.START | Gravity.TOP,
					x1, y1 - menuInViewPager.getMeasuredHeight());
		}
	}

	/**
	 * 滚动 HorizontalScrollView，使目标视图居中，或（leftAligned 为 true 时）停在起始位置，即
	 * 目标视图左侧外边距和父视图左侧内边距之后。
	 */
	public static void focusOnView(final HorizontalScrollView scroll, final View targetView,
								   boolean leftAligned) {
		if (!leftAligned) {
			focusOnView(scroll, targetView);
			return;
		}
		scroll.post(() -> {
			int margin = 0;
			if (targetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				margin = ((ViewGroup.MarginLayoutParams) targetView.getLayoutParams()).leftMargin;
			}
			int paddingStart = 0;
			if (targetView.getParent() instanceof View) {
				paddingStart = ((View) targetView.getParent()).getPaddingLeft();
			}
			ObjectAnimator anim = ObjectAnimator.ofInt(scroll, "scrollX",
					targetView.getLeft() - margin - paddingStart).setDuration(300);
			anim.start();
		});
	}

	public static void focusOnView(final HorizontalScrollView scroll, final View targetView) {
		// This is posted so the target's left and right are read after layout rather than as 0.
		scroll.post(() -> {
			// 左右边界之和，即视图中心横坐标的两倍
			int doubleCenter = targetView.getLeft() + targetView.getRight();
			// scrollX = center - width/2 centers the target in the scroll view. For example, left
			// 100 and right 300 give doubleCenter 400; with a scroll width of 200 the result is
			// (400 - 200) / 2 = 100.
			ObjectAnimator anim = ObjectAnimator.ofInt(scroll, "scrollX",
					((doubleCenter - scroll.getWidth()) / 2)).setDuration(300);
			anim.start();
		});
	}

	/**
	 * 设置用户交互是否处于启用状态。
	 * @param activity 		当前窗口
	 * @param enabled 		如果为 true ，用户交互将被启用，为 false 则是禁用（触摸输入无效）。
	 */
	public static void setUserInteractionEnabled(Activity activity, boolean enabled) {
		if (enabled) {
			activity.getWindow()
					.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
		else {
			// While this flag is set, the whole window ignores touches until it is cleared again.
			activity.getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	/**
	 * 根据当前配置，获取主题 ID。
	 */
	public static int getThemeResId() {
		if (CommonUtils.isDarkModeEnabled()) {
			if (CommonUtils.isTranslucentBG()) {
				return R.style.AppDarkTranslucentTheme;
			}
			else {
				return R.style.AppDarkTheme;
			}
		}
		else {
			if (CommonUtils.isTranslucentBG()) {
				return R.style.AppTranslucentTheme;
			}
			else {
				return R.style.AppTheme;
			}
		}
	}

	/**
	 * 将视图放置在指定视图的右侧。
	 * @param anchorView 锚点视图。
	 * @param view 要放置的视图。
	 */
	public static void appendViewAtRight(View anchorView, View view) {
		RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// The view must already carry RelativeLayout params, or the cast throws. The anchor needs
		// a real id, and any existing rules are kept.
		lps.addRule(RelativeLayout.RIGHT_OF, anchorView.getId());
		view.setLayoutParams(lps);
	}

	/**
	 * 缩小货币符号的显示。
	 * @param textView 要处理的 TextView。
	 */
	public static void shrinkCurrencySymbol(TextView textView) {
		String currencySymbol = CommonUtils.getCurrencySymbol();
		if (currencySymbol.length() == 0) {
			return;
		}

		String price = textView.getText().toString();
		// Only a leading symbol is shrunk. Text that was already formatted differently is left as
		// is.
		if (!price.startsWith(currencySymbol)) {
			return;
		}

		SpannableString spannable = new SpannableString(price);
		// The symbol is drawn at 71 % of the text size. For example, 20sp text gets a symbol of
		// about 14.2sp.
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.71f);
		spannable.setSpan(sizeSpan, 0, currencySymbol.length(),
				SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
		textView.setText(spannable);
	}

	private static long mLastClickTime = 0;

	/**
	 * 判断是否过快调用
	 * @return 如果不允许点击则返回 false，否则返回 true。
	 */
	public static boolean allowClick() {
		// This enforces a 500 ms debounce that is shared by every caller in the process, because
		// the timestamp is static. elapsedRealtime is monotonic, so changing the wall clock does
		// not affect it.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
			return false;
		}
		// The time is recorded only when a click is allowed, so rejected clicks do not extend the
		// lock.
		mLastClickTime = SystemClock.elapsedRealtime();
		return true;
	}

	/**
	 * 从十六进制值得到 Color.Int。如果输入颜色非法，则返回白色。
	 * @param hexValue 十六进制值（不含 #），如 AARRGGBB。
	 * @return ARGB 颜色 (Color.Int)。
	 */
	public static int colorFromHexString(String hexValue) {
		return colorFromHexString(hexValue, Color.WHITE);
	}

	/**
	 * 从十六进制值得到 Color.Int。如果输入颜色非法，则返回 defaultColor。
	 * @param hexValue 十六进制值（不含 #），如 AARRGGBB。
	 * @param defaultColor 默认颜色，如果 color 格式非法则返回 defaultColor。
	 * @return ARGB 颜色 (Color.Int)。
	 */
	public static int colorFromHexString(String hexValue, int defaultColor) {
		try {
			// parseColor accepts RRGGBB or AARRGGBB after the '#'. Any other length or a non-hex
			// digit throws, and the default is returned instead.
			return Color.parseColor("#" + hexValue);
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
			return defaultColor;
		}
	}

	/**
	 * 从 Color.Int 得到对应的 6 位 RGB 十六进制值。
	 * @param color 输入 ARGB 颜色 (Color.Int)。
	 * @return 六位十六进制值，格式为 RRGGBB。
	 */
	public static String hexStringFormColor(int color) {
		// The mask drops the alpha byte. For example, 0x80FF8800 becomes "FF8800", and %06X pads
		// small values such as 0x0000FF to "0000FF".
		String hexValue = String.format("%06X", (0xFFFFFF & color));
		return hexValue.toUpperCase();
	}

	/**
	 * 获得价格字体色。
	 * @return 八位 ARGB 颜色 (Color.Int)。
	 */
	public static int getPriceTextColor(int defaultColor) {
		// Color.WHITE as input means "use the theme's primary text color", so white itself can
		// never serve as the fallback here.
		if (defaultColor == Color.WHITE) {
			int defaultFontId = CommonUtils.isDarkModeEnabled()
					? android.R.color.primary_text_dark : android.R.color.primary_text_light;
			defaultColor = EasyOrder.getInstance().getApplicationContext().getResources().getColor(defaultFontId);
		}

		String hexString = CommonUtils.getPriceTextColor();
		return colorFromHexString(hexString, defaultColor);
	}

	/**
	 * 获得价格字体色。
	 * @return 八位 ARGB 颜色 (Color.Int)。
	 */
	public static int getPriceTextColor() {
		return getPriceTextColor(Color.WHITE);
	}

	/**
	 * 获得折扣标签及超值金额标签的字体色。
	 * @return 八位 ARGB 颜色 (Color.Int)。
	 */
	public static int getDiscountTextColor() {
		String hexString = CommonUtils.getDiscountTextColor();
		// Discount text falls back to red when the configured color does not parse.
		return colorFromHexString(hexString, Color.RED);
	}

	/**
	 * 获得文本颜色。
	 * @return 八位 ARGB 颜色 (Color.Int)。
	 */
	public static int getTextColor(String hexString) {
		int resId = CommonUtils.isDarkModeEnabled()
				? android.R.color.primary_text_dark : android.R.color.primary_text_light;
		// The fallback is the theme's primary text color for the current dark or light mode.
		int defaultColor = EasyOrder.getInstance().getApplicationContext().getResources().getColor(resId);
		return colorFromHexString(hexString, defaultColor);
	}

	/**
	 * 获得子商品名称字体色。
	 * @return 八位 ARGB 颜色 (Color.Int)。
	 */
	public static int getItemNameTextColor() {
		String hexString = CommonUtils.getItemNameTextColor();
		return getTextColor(hexString);
	}

	/**
	 * 获取分类名称字体色。
	 * @return 八位 ARGB 颜色 (Color.Int)。
	 */
	public static int getMenuNameTextColor() {
		String hexString = CommonUtils.getMenuNameTextColor();
		return getTextColor(hexString);
	}

	/**
	 * 根据图片尺寸和视图尺寸是否吻合，动态切换适合的缩放模式：
	 *  1. CENTER_CROP
	 *  2. FIT_CENTER
	 * @param bitmap 要显示的图片
	 * @param imageView 要显示的图像视图
	 */
	public static void scaleFitImage(Bitmap bitmap, ImageView imageView) {
		// FIT_CENTER is the fallback. The view must already be laid out, otherwise its width and
		// height read as 0.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		int imageW = imageView.getWidth();
		int imageH = imageView.getHeight();

		if (shouldCropImage(bitmap, imageW, imageH)) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}

	/**
	 * 根据图片配置动态切换适合的缩放模式：
	 *  1. CENTER_CROP
	 *  2. FIT_CENTER
	 * @param bitmap 要显示的图片
	 * @param imageView 要显示的图像视图
	 * @param scrollMode 0: 依循 Bitmap 形状； 1: 填虚；2: 裁切
	 */
	public static void scaleFitImage(Bitmap bitmap, ImageView imageView, int scrollMode) {
		// Only 1 and 2 force a mode. Every other value, including 0, falls back to comparing
		// shapes.
		if (scrollMode == 1) {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		else if (scrollMode == 2) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		else {
			scaleFitImage(bitmap, imageView);
		}
	}

	// 判断是否需要裁剪
	public static boolean shouldCropImage(Bitmap bitmap, int imageW, int imageH) {
		// This compares height/width ratios and crops only when the shapes are within 0.13, so
		// little is cut away. For example, a 400x300 view (0.75) and a 1920x1080 bitmap (0.5625)
		// differ by 0.1875, so the image is fit instead. A zero width gives a ratio of 0.
		float imgPercent = (imageW != 0) ? (float) imageH / imageW : 0f;
		float bmpW = bitmap.getWidth();
		float bmpH = bitmap.getHeight();
		float bitmapPercent = (bmpW != 0) ? bmpH / bmpW : 0f;
		return Math.abs(imgPercent - bitmapPercent) <= 0.13f;
	}

	public static void dimBackground(PopupWindow pw) {
		View container;
		if (pw.getBackground() == null) {
			if (Build.VERSION.SDK_INT >= 23) {
				container = (View) pw.getContentView().getParent();
			} else {
				container = pw.getContentView();
			}
		} else {
			if (Build.VERSION.SDK_INT >= 23) {
				container = (View) pw.getContentView().getParent().getParent();
			} else {
				container = (View) pw.getContentView().getParent();
			}
		}
		Context context = pw.getContentView().getContext();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// The cast works only for the root view added to the window manager. Its position depends
		// on whether the popup has a background and on the API level, and the popup must already
		// be shown for these layout params to exist.
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
		p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		p.dimAmount = 0.3f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
		wm.updateViewLayout(container, p);
	}

	/**
	 * 对 View 发送触摸事件。
	 * @param v 目标视图
	 * @param x 触摸点横坐标
	 * @param y 触摸点纵坐标
	 */
	public static void touchView(View v, float x, float y) {
		// Down and up share the same down time. The up event's time is 100 ms later, so the pair
		// reads as a short press. x and y are in the view's own coordinates.
		MotionEvent downEvent =
				MotionEvent.obtain(
						SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, x,  y, 0);
		v.dispatchTouchEvent(downEvent);

		MotionEvent upEvent =
				MotionEvent.obtain(
						SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis() + 100,
						MotionEvent.ACTION_UP, x,  y, 0);
		v.dispatchTouchEvent(upEvent);
	}

	public static void touchDownView(View v, float x, float y) {
		MotionEvent downEvent =
				MotionEvent.obtain(
						SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, x,  y, 0);
		v.dispatchTouchEvent(downEvent);
	}

	/**
	 * posDeltaTime shifts both the down time and the event time of the move into the future.
	 */
	public static void touchMoveView(View v, float x, float y, long posDeltaTime) {
		MotionEvent moveEvent =
				MotionEvent.obtain(
						SystemClock.uptimeMillis() + posDeltaTime,
						SystemClock.uptimeMillis() + posDeltaTime,
						MotionEvent.ACTION_MOVE, x,  y, 0);
		v.dispatchTouchEvent(moveEvent);
	}

	/**
	 * 判断坐标点 (x, y) 是否在视图区域内，（x, y） 采用的是绝对坐标 （相对于整个屏幕）
	 * @param view 要判断的区域所在视图
	 * @param x X 坐标
	 * @param y Y 坐标
	 * @return 是/否
	 */
	public static boolean isViewInBounds(View view, float x, float y) {
		Rect outRect = new Rect();
		int[] location = new int[2];
		view.getDrawingRect(outRect);
		view.getLocationOnScreen(location);
		// This shifts the view's drawing rect to screen coordinates so it can be compared with
		// absolute x and y. contains() excludes the right and bottom edges, and x and y are
		// truncated.
		outRect.offset(location[0], location[1]);
		return outRect.contains((int) x, (int) y);
	}

	public static void setChildViewsVisible(ViewGroup viewGroup, int visibility) {
		// Only direct children are changed. Deeper descendants keep their own visibility.
		int n = viewGroup.getChildCount();
		for (int i = 0; i < n; i ++) {
			View childView = viewGroup.getChildAt(i);
			childView.setVisibility(visibility);
		}
	}

	/**
	 * This is a depth-first search in child order. It returns the first TextureView found, or
	 * null.
	 */
	public static TextureView getTextureView(View currView) {
		if (currView instanceof TextureView) {
			return (TextureView) currView;
		}
		if (currView instanceof ViewGroup) {
			ViewGroup parentView = (ViewGroup) currView;
			int n = parentView.getChildCount();
			for (int i = 0; i < n; i ++) {
				View childView = parentView.getChildAt(i);
				TextureView textureView = getTextureView(childView);
				if (textureView != null) {
					return textureView;
				}
			}
		}
		return null;
	}

	/**
	 * Bits of {@link #fitsWindowSize(View, int)}: the sides on which the view keeps clear of the
	 * system bars (and of a TV's over-scan area), e.g. 7 = left, top and right; 13 = left, right
	 * and bottom; 15 = all four.
	 */
	private static final int FIT_LEFT = 1;
	private static final int FIT_TOP = 2;
	private static final int FIT_RIGHT = 4;
	private static final int FIT_BOTTOM = 8;

	/**
	 * Adds the window insets (system bars, display cutout) of the chosen sides to the view's own
	 * padding, so that its content is not drawn under the bars of the edge-to-edge window.
	 * @param view 	目标视图（可为 null，表示不处理）。
	 * @param sides 	要适配的边：1 左，2 上，4 右，8 下，可相加。
	 */
	public static void fitsWindowSize(final View view, final int sides) {
		if (view == null) {
			return;
		}
		// The padding from the layout is kept and the insets are added on top of it, so repeated
		// inset passes do not stack.
		final int left = view.getPaddingLeft();
		final int top = view.getPaddingTop();
		final int right = view.getPaddingRight();
		final int bottom = view.getPaddingBottom();
		ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
			Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
					| WindowInsetsCompat.Type.displayCutout());
			v.setPadding(left + ((sides & FIT_LEFT) != 0 ? bars.left : 0),
					top + ((sides & FIT_TOP) != 0 ? bars.top : 0),
					right + ((sides & FIT_RIGHT) != 0 ? bars.right : 0),
					bottom + ((sides & FIT_BOTTOM) != 0 ? bars.bottom : 0));
			// The insets are not consumed, so the other fitted views receive them too.
			return insets;
		});
		ViewCompat.requestApplyInsets(view);
	}

	/**
	 * 重新请求分发 window insets（重新初始化视图后使用）。
	 * @param view 目标视图（一般为根视图）。
	 */
	public static void requestApplyInsets(View view) {
		ViewCompat.requestApplyInsets(view);
	}

	/**
	 * Runs {@code action} once, after the next layout pass of {@code view}, when its size is known.
	 * @param view 	目标视图。
	 * @param action 	布局完成后要执行的操作。
	 */
	public static void onViewReady(final View view, final Runnable action) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						action.run();
					}
				});
		// A layout pass is asked for, so the action also runs when nothing else changes.
		view.requestLayout();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位转成为 px（像素）。
	 */
	public static int dp2px(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}

	/**
	 * 根据手机的分辨率从 px（像素）的单位转成为 dp。
	 */
	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 获取尺寸资源的像素值。
	 * @param resId R.dimen.*
	 */
	public static int getDimenInPixel(int resId) {
		return EasyOrder.getInstance().getApplicationContext().getResources()
				.getDimensionPixelSize(resId);
	}

	/**
	 * 当前是否为竖屏。
	 */
	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * 隐藏导航栏（沉浸模式，从边缘滑动可暂时显示）。
	 * @param view 窗口中的任一视图（如 PopupWindow 的内容视图）。
	 */
	public static void hideNavigationBar(View view) {
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * 隐藏状态栏和导航栏（全屏沉浸模式）。
	 * @param view 窗口的 decorView 或内容视图。
	 */
	public static void hideSystemUI(View view) {
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * 获得浅色模式的主题色。
	 */
	public static int getLightThemeColor() {
		return AppInfoManager.getInstance().getThemeColor();
	}

	/**
	 * 获得深色模式的主题色。
	 */
	public static int getDarkThemeColor() {
		return AppInfoManager.getInstance().getDarkThemeColor();
	}

	/**
	 * 获得当前模式（深色/浅色）的主题色。
	 */
	public static int getThemeColor() {
		return CommonUtils.isDarkModeEnabled() ? getDarkThemeColor() : getLightThemeColor();
	}

	/**
	 * 获得徽章字体色。
	 */
	public static int getBadgeTextColor() {
		return AppInfoManager.getInstance().getBadgeTextColor();
	}

	/**
	 * 获得徽章背景色。
	 */
	public static int getBadgeBGColor() {
		return AppInfoManager.getInstance().getBadgeBGColor();
	}

	/**
	 * 获得子商品描述字体色。
	 * @return 八位 ARGB 颜色 (Color.Int)。
	 */
	public static int getItemDescTextColor() {
		String hexString = CommonUtils.getItemDescTextColor();
		// The description falls back to the theme's secondary text color.
		int resId = CommonUtils.isDarkModeEnabled()
				? android.R.color.secondary_text_dark : android.R.color.secondary_text_light;
		int defaultColor = EasyOrder.getInstance().getApplicationContext().getResources().getColor(resId);
		return colorFromHexString(hexString, defaultColor);
	}

	/**
	 * 根据背景色的亮度得到可读的文字颜色（黑或白）。
	 * @param backgroundColor 背景色 (Color.Int)。
	 */
	public static int getTextColorForBackgroundColor(int backgroundColor) {
		return ColorUtils.calculateLuminance(backgroundColor) > 0.5 ? Color.BLACK : Color.WHITE;
	}

	/**
	 * 给视图的（形状）背景加上主题色边框。
	 * @param view 背景为 shape（GradientDrawable）的视图。
	 */
	public static void decorateViewWithThemeBoarder(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background instanceof GradientDrawable) {
			// mutate keeps the change to this view; other views using the same shape are unchanged.
			GradientDrawable drawable = (GradientDrawable) background.mutate();
			drawable.setStroke(dp2px(view.getContext(), 2), getThemeColor());
		}
	}

	/**
	 * 更新购物车数量视图：BadgeView 显示徽章数字，TextView 显示数字文本。
	 * @param view 	BadgeView 或 TextView。
	 * @param count 	数量。
	 */
	public static void updateOrderCount(View view, int count) {
		if (view instanceof BadgeView) {
			((BadgeView) view).setBadgeNumber(count);
		}
		else if (view instanceof TextView) {
			((TextView) view).setText(String.valueOf(count));
		}
	}

	/**
	 * 缩小文本的显示（如删除线的原价）。
	 * @param textView 要处理的 TextView。
	 */
	public static void shrinkTextView(TextView textView) {
		String text = textView.getText().toString();
		if (text.length() == 0) {
			return;
		}
		SpannableString spannable = new SpannableString(text);
		// Same ratio as shrinkCurrencySymbol.
		spannable.setSpan(new RelativeSizeSpan(0.71f), 0, text.length(),
				SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
		textView.setText(spannable);
	}

	/**
	 * 清空 RadioGroup：去掉监听器、选中状态和所有按钮，以便重新加入按钮。
	 */
	public static void resetRadioGroup(RadioGroup radioGroup) {
		radioGroup.setOnCheckedChangeListener(null);
		radioGroup.clearCheck();
		radioGroup.removeAllViews();
	}

	/**
	 * 移除 RecyclerView 的所有 ItemDecoration。
	 */
	public static void removeItemDecorations(RecyclerView recyclerView) {
		while (recyclerView.getItemDecorationCount() > 0) {
			recyclerView.removeItemDecorationAt(0);
		}
	}

	/**
	 * 加载缩略图（限定在 100 x 80 之内解码）。
	 * @param imageView 	目标视图。
	 * @param thumbnailPath 图片完整路径。
	 */
	public static void loadThumbnailImage(ImageView imageView, String thumbnailPath) {
		FileUtils.loadLocalImage(imageView, thumbnailPath, 100, 80);
	}

	/**
	 * Depth-first search in child order, like {@link #getTextureView(View)}. It returns the first
	 * ImageView found, or null.
	 */
	public static ImageView getImageView(View currView) {
		if (currView instanceof ImageView) {
			return (ImageView) currView;
		}
		if (currView instanceof ViewGroup) {
			ViewGroup parentView = (ViewGroup) currView;
			int n = parentView.getChildCount();
			for (int i = 0; i < n; i ++) {
				ImageView imageView = getImageView(parentView.getChildAt(i));
				if (imageView != null) {
					return imageView;
				}
			}
		}
		return null;
	}

	/**
	 * 复制一个显示相同图片的 ImageView（尚未加入任何父视图）。
	 * @param src 原视图。
	 */
	public static ImageView cloneImageView(ImageView src) {
		ImageView imageView = new ImageView(src.getContext());
		if (src.getLayoutParams() != null) {
			imageView.setLayoutParams(new ViewGroup.LayoutParams(src.getLayoutParams()));
		}
		imageView.setScaleType(src.getScaleType());
		if (src.getScaleType() == ImageView.ScaleType.MATRIX) {
			imageView.setImageMatrix(src.getImageMatrix());
		}
		imageView.setImageDrawable(copyDrawable(src.getDrawable()));
		imageView.setBackground(copyDrawable(src.getBackground()));
		imageView.setPadding(src.getPaddingLeft(), src.getPaddingTop(),
				src.getPaddingRight(), src.getPaddingBottom());
		return imageView;
	}

	private static Drawable copyDrawable(Drawable drawable) {
		// A drawable has one callback view; a copy keeps the source view's drawable untouched.
		if (drawable == null || drawable.getConstantState() == null) {
			return drawable;
		}
		return drawable.getConstantState().newDrawable();
	}

	/**
	 * 下拉列表的一项：显示文字和对应的值。
	 */
	public static class DropdownItem {
		public DropdownItem(String label, int value) {
			m_Label = label;
			m_Value = value;
		}

		public String getLabel() {
			return m_Label;
		}

		public int getValue() {
			return m_Value;
		}

		private final String m_Label;
		private final int m_Value;
	}

	/**
	 * 下拉列表选中监听器。
	 */
	public interface OnDropdownItemSelectedListener {
		void onItemSelected(int value, String label);
	}

	/**
	 * 在锚点视图下方显示下拉列表，当前值的项显示为选中状态；点击一项后关闭并回调。
	 * @param activity 		当前窗口。
	 * @param anchor 		锚点视图。
	 * @param items 		列表项。
	 * @param selectedValue 	当前选中的值。
	 * @param listener 		选中监听器。
	 */
	public static void showDropdownPopup(Activity activity, View anchor,
										 final List<DropdownItem> items, final int selectedValue,
										 final OnDropdownItemSelectedListener listener) {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_dropdown_list, null);
		ListView listView = (ListView) contentView.findViewById(R.id.lv_dropdown);
		listView.setAdapter(new ArrayAdapter<DropdownItem>(activity, R.layout.popup_dropdown_list_item, items) {
			@NonNull
			@Override
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				TextView textView = (TextView) (convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.popup_dropdown_list_item, parent, false));
				DropdownItem item = getItem(position);
				textView.setText(item.getLabel());
				textView.setSelected(item.getValue() == selectedValue);
				return textView;
			}
		});

		int width = Math.max(anchor.getWidth(), dp2px(activity, 160));
		final PopupWindow popupWindow = new PopupWindow(contentView, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		listView.setOnItemClickListener((parent, view, position, id) -> {
			DropdownItem item = items.get(position);
			PopupWindowManager.dismiss(popupWindow);
			if (listener != null) {
				listener.onItemSelected(item.getValue(), item.getLabel());
			}
		});
		PopupWindowManager.showAsDropDown(popupWindow, anchor);
	}
}
