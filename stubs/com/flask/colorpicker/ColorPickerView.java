/*
 * Stand-in for com.flask.colorpicker.ColorPickerView of the QuadFlask colour picker library, which
 * the registry does not serve. Own code, only what this project calls: a "flower" wheel of colour
 * dots (hue round the centre, saturation outwards, at the current lightness and alpha) that the
 * user touches to pick a colour.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    /**
     * Only FLOWER exists in this stub, while the library's WHEEL_TYPE also has CIRCLE.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    /** Told every colour the user picks on the wheel. */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int DEFAULT_DENSITY = 10;

    private int m_Density = DEFAULT_DENSITY;
    private WHEEL_TYPE m_WheelType = WHEEL_TYPE.FLOWER;

    private float m_Hue = 0f;
    private float m_Saturation = 0f;
    private float m_Lightness = 1f;
    private int m_Alpha = 0xFF;
    private int m_SelectedColor = Color.WHITE;

    private OnColorChangedListener m_Listener;

    private final Paint m_DotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_MarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] m_Hsv = new float[3];

    /**
     * This stub has only the Context constructor, while the library also offers constructors
     * taking an AttributeSet, which are needed to inflate the view from XML.
     */
    public ColorPickerView(Context context) {
        super(context);
        m_MarkerPaint.setStyle(Paint.Style.STROKE);
        m_MarkerPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setDensity(int density) {
        m_Density = Math.max(2, density);
        invalidate();
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        // The type is stored but onDraw always draws the flower wheel, unlike the library, which
        // draws a different wheel for CIRCLE.
        m_WheelType = wheelType;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        m_Listener = listener;
    }

    /** Places the marker on the colour; the colour is kept exactly until the user moves it. */
    public void setColor(int color) {
        Color.colorToHSV(color, m_Hsv);
        m_Hue = m_Hsv[0];
        m_Saturation = m_Hsv[1];
        m_Lightness = m_Hsv[2];
        m_Alpha = Color.alpha(color);
        m_SelectedColor = color;
        invalidate();
    }

    public void setLightness(float lightness) {
        m_Lightness = lightness;
        updateSelectedColor();
    }

    public void setAlphaValue(int alpha) {
        m_Alpha = alpha;
        updateSelectedColor();
    }

    public float getLightness() {
        return m_Lightness;
    }

    public int getAlphaValue() {
        return m_Alpha;
    }

    public int getSelectedColor() {
        return m_SelectedColor;
    }

    private void updateSelectedColor() {
        m_SelectedColor = hsvColor(m_Hue, m_Saturation);
        invalidate();
        if (m_Listener != null) {
            m_Listener.onColorChanged(m_SelectedColor);
        }
    }

    private int hsvColor(float hue, float saturation) {
        m_Hsv[0] = hue;
        m_Hsv[1] = saturation;
        m_Hsv[2] = m_Lightness;
        return Color.HSVToColor(m_Alpha, m_Hsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = height;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = width;
        } else {
            size = Math.min(width, height);
        }
        setMeasuredDimension(size, size);
    }

    private float ringStep() {
        return Math.min(getWidth(), getHeight()) / 2f / m_Density;
    }

    /**
     * Ring i holds 6 * i dots (one in the centre); a dot grows with its distance from the centre,
     * like the petals of a flower.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = ringStep();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < m_Density; i++) {
            float saturation = (float) i / (m_Density - 1);
            float radius = i * step;
            float dotRadius = step * (0.3f + 0.2f * saturation);
            int count = i == 0 ? 1 : 6 * i;
            for (int j = 0; j < count; j++) {
                float hue = 360f * j / count;
                double angle = Math.toRadians(hue);
                m_DotPaint.setColor(hsvColor(hue, saturation));
                canvas.drawCircle(cx + (float) (radius * Math.cos(angle)),
                        cy - (float) (radius * Math.sin(angle)), dotRadius, m_DotPaint);
            }
        }
        double angle = Math.toRadians(m_Hue);
        float markerRadius = m_Saturation * (m_Density - 1) * step;
        m_MarkerPaint.setColor(m_Lightness > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(cx + (float) (markerRadius * Math.cos(angle)),
                cy - (float) (markerRadius * Math.sin(angle)), step * 0.5f, m_MarkerPaint);
    }

    /** A touch picks the dot nearest to the finger. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                pickNearestDot(event.getX(), event.getY());
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void pickNearestDot(float x, float y) {
        float step = ringStep();
        if (step <= 0) {
            return;
        }
        float dx = x - getWidth() / 2f;
        float dy = getHeight() / 2f - y;
        int ring = Math.min(m_Density - 1, Math.round((float) Math.hypot(dx, dy) / step));
        if (ring == 0) {
            m_Hue = 0f;
            m_Saturation = 0f;
        } else {
            int count = 6 * ring;
            double hue = Math.toDegrees(Math.atan2(dy, dx));
            if (hue < 0) {
                hue += 360;
            }
            int j = (int) Math.round(hue * count / 360) % count;
            m_Hue = 360f * j / count;
            m_Saturation = (float) ring / (m_Density - 1);
        }
        updateSelectedColor();
    }
}
