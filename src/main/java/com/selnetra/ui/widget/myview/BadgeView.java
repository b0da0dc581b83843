/*
 * Draws a numeric badge: a filled rounded rectangle with the count centred in it. init reads the
 * attributes, fixes the badge height from the unscaled text size, then scales the text size down
 * by the number of characters shown. Measuring uses that fixed height and the text width, and
 * drawing fills the measured bounds. Setters update the paints or sizes and request a layout or
 * redraw as needed; the height changes only when the text size is set again.
 */
package com.selnetra.ui.widget.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.selnetra.JDDD.R;

public class BadgeView  extends View {

    // 徽章数字
    private int mBadgeNum = 0;
    // 背景颜色
    private int mBgColor = Color.RED;
    // 文字颜色
    private int mTextColor = Color.WHITE;
    // 圆角半径（dp）
    private float mRadius = 999f; // 默认全圆角
    // 水平/垂直内边距（dp）
    private float mPaddingX = 4;
    /**
     * mPaddingX and mPaddingY hold pixels once init has run, since both init paths replace these
     * initial values with converted dp values.
     */
    private float mPaddingY = 2;
    // 最大显示数字（超过显示999+）
    private int mMaxNum = 999;
    // 是否隐藏数字为0的徽章
    private boolean mHideZero = true;

    // 画笔
    private TextPaint mTextPaint;
    private Paint mBgPaint;
    private RectF mBgRect;
    // 原始文字大小
    private float mOriginalTextSize;
    // 单数字场景固定高度
    private float mFixedHeight;
    // 多位数字字体缩放系数
    private static final float SCALE_2_DIGIT = 0.92f;
    /**
     * Text scale factors chosen by the length of the shown text; "999+" counts as four characters.
     */
    private static final float SCALE_3_DIGIT = 0.84f;
    private static final float SCALE_4_DIGIT = 0.76f;

    // 默认配置
    private static final float DEFAULT_TEXT_SIZE_SP = 14;
    private static final float DEFAULT_PADDING_X_DP = 4;
    private static final float DEFAULT_PADDING_Y_DP = 2;
    /**
     * Minimum badge height in dp, so even with a small font a one-digit badge is at least 16 dp
     * square.
     */
    private static final float DEFAULT_MIN_SIZE_DP = 16;

    public BadgeView(Context context) {
        super(context);
        init(null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * 初始化画笔、样式和自定义属性
     */
    private void init(AttributeSet attrs) {
        // 初始化画笔
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgRect = new RectF();

        // 读取自定义属性（attrs.xml中定义）
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.BadgeView);
            mBadgeNum = ta.getInt(R.styleable.BadgeView_badgeNumber, mBadgeNum);
            mBgColor = ta.getColor(R.styleable.BadgeView_badgeBgColor, Color.RED);
            mTextColor = ta.getColor(R.styleable.BadgeView_badgeTextColor, Color.WHITE);
            mOriginalTextSize = ta.getDimension(R.styleable.BadgeView_badgeTextSize, sp2px(DEFAULT_TEXT_SIZE_SP));
            // With attributes present, the 999 default is converted from dp to pixels; without
            // them mRadius stays 999. Either way onDraw caps the radius at half the smaller side,
            // which gives fully round ends.
            mRadius = ta.getDimension(R.styleable.BadgeView_badgeRadius, dp2px(mRadius));
            mPaddingX = ta.getDimension(R.styleable.BadgeView_badgePaddingX, dp2px(DEFAULT_PADDING_X_DP));
            mPaddingY = ta.getDimension(R.styleable.BadgeView_badgePaddingY, dp2px(DEFAULT_PADDING_Y_DP));
            mMaxNum = ta.getInt(R.styleable.BadgeView_badgeMaxNum, mMaxNum);
            mHideZero = ta.getBoolean(R.styleable.BadgeView_badgeHideZero, true);
            // The TypedArray is recycled only after the last read and is not used afterwards.
            ta.recycle();
        } else {
            // 默认文字大小
            mOriginalTextSize = sp2px(DEFAULT_TEXT_SIZE_SP);
            mPaddingX = dp2px(DEFAULT_PADDING_X_DP);
            mPaddingY = dp2px(DEFAULT_PADDING_Y_DP);
        }

        // 计算单数字场景的固定高度
        calcSingleDigitFixedHeight();
        // 初始化文字大小
        updateTextSizeByTextLength();
        // 更新画笔样式
        updatePaint();
    }

    /**
     * 计算单数字场景的固定高度：保证单数字为正圆
     */
    private void calcSingleDigitFixedHeight() {
        // Sets the paint to the unscaled size first, so the height always comes from the full font
        // and not from a size already scaled for the current digit count;
        // updateTextSizeByTextLength must run after this to restore the scaled size. Example: a 19
        // px font plus 2 × 6 px padding is 31, below a 48 px minimum at density 3, so the height
        // is 48.
        mTextPaint.setTextSize(mOriginalTextSize);
        float fontHeight = mTextPaint.getFontMetrics().descent - mTextPaint.getFontMetrics().ascent;
        // 高度 = 文字高度 + 上下内边距，且不小于最小尺寸（保证单数字为正圆）
        mFixedHeight = Math.max(fontHeight + mPaddingY * 2, dp2px(DEFAULT_MIN_SIZE_DP));
    }

    /**
     * 根据文字长度动态缩小文字大小
     */
    private void updateTextSizeByTextLength() {
        // Empty text, from a count of zero or less, has length 0 and keeps the full size. Example:
        // with an original size of 42 px, "12" gets 42 × 0.92 = 38.64.
        String text = getDisplayText();
        int textLength = text.length();
        float newTextSize = mOriginalTextSize;

        // 根据位数缩小文字大小，避免超出圆形
        if (textLength <= 1) {
            newTextSize = mOriginalTextSize; // 单位数：正常大小
        } else if (textLength == 2) {
            newTextSize = mOriginalTextSize * SCALE_2_DIGIT; // 2位：缩小8%
        } else if (textLength == 3) {
            newTextSize = mOriginalTextSize * SCALE_3_DIGIT; // 3位：缩小16%
        } else {
            newTextSize = mOriginalTextSize * SCALE_4_DIGIT; // 4位+：缩小24%
        }

        mTextPaint.setTextSize(newTextSize);
    }

    /**
     * 初始化画笔样式
     */
    private void updatePaint() {
        // 背景画笔（圆形/圆角矩形）
        mBgPaint.setColor(mBgColor);
        // 文字画笔（居中）
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设置徽章数字（核心动态修改方法）
     */
    public void setBadgeNumber(int num) {
        mBadgeNum = num;
        // The height stays as last computed. Only the text size and the measured width change,
        // which is why a layout is requested.
        updateTextSizeByTextLength();
        // 强制触发重新布局和绘制
        requestLayout();
        invalidate();
    }

    /**
     * 设置背景颜色
     */
    public void setBadgeBgColor(int color) {
        mBgColor = color;
        mBgPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置文字颜色
     */
    public void setBadgeTextColor(int color) {
        mTextColor = color;
        mTextPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置文字大小（单位：sp）
     */
    public void setBadgeTextSize(float spSize) {
        // mFixedHeight is recomputed here, so the badge height follows the new text size.
        mOriginalTextSize = sp2px(spSize);
        calcSingleDigitFixedHeight();
        updateTextSizeByTextLength();
        requestLayout();
        invalidate();
    }

    /**
     * 获取显示文字（处理最大数字和隐藏零）
     */
    private String getDisplayText() {
        // Zero and negative counts both give empty text; with mHideZero set, the badge then
        // measures 0 by 0 and draws nothing. Example: a count of 1500 with a maximum of 999 gives
        // "999+".
        if (mBadgeNum <= 0) {
            return "";
        }
        if (mBadgeNum > mMaxNum) {
            return mMaxNum + "+";
        }
        return String.valueOf(mBadgeNum);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are not consulted; the size comes only from the text and the
        // fixed height.
        String displayText = getDisplayText();
        // 隐藏数字为0的徽章
        if (displayText.isEmpty() && mHideZero) {
            setMeasuredDimension(0, 0);
            return;
        }

        // 计算宽度：文字宽度 + 左右内边距，保证不小于固定高度
        float textWidth = mTextPaint.measureText(displayText);
        float totalWidth = textWidth + mPaddingX * 2;
        // Width never drops below the height, so a single digit gives a square that is drawn as a
        // circle. Example: "99" at 30 px plus 2 × 6 padding is 42, below a 48 px height, so the
        // width is 48; "999+" at 60 px gives 72.
        int widthSize = (int) Math.max(totalWidth, mFixedHeight);

        // 高度固定为计算好的mFixedHeight，保证单数字为正圆
        int heightSize = (int) mFixedHeight;

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String displayText = getDisplayText();
        if (displayText.isEmpty() && mHideZero) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // 绘制圆角矩形背景（自动适配宽高，单数字为正圆，多数字为圆角矩形）
        mBgRect.set(0, 0, width, height);
        // 圆角半径：不超过宽高较小值的一半
        float radius = Math.min(mRadius, Math.min(width, height) / 2f);
        canvas.drawRoundRect(mBgRect, radius, radius, mBgPaint);

        // 绘制文字（居中，水平+垂直）
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // Ascent is negative, so this moves the baseline down by half the glyph span. Example:
        // height 48, ascent −20 and descent 5 give 24 + 7.5 = 31.5.
        float baseLine = height / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2;
        canvas.drawText(displayText, width / 2f, baseLine, mTextPaint);
    }

    /**
     * dp 转 px
     */
    private float dp2px(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return dp * scale;
    }

    /**
     * sp 转 px
     */
    private float sp2px(float sp) {
        // Unlike density, scaledDensity also follows the user's font size setting, so sp sizes
        // grow with it.
        float scale = getResources().getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

}
