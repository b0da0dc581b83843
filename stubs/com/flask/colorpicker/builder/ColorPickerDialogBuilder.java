/*
 * Stand-in for com.flask.colorpicker.builder.ColorPickerDialogBuilder of the QuadFlask colour
 * picker library, which the registry does not serve. Own code, only what this project calls:
 * builds an AlertDialog holding a ColorPickerView, a lightness slider, an optional alpha slider
 * and an optional hex edit box; the positive button hands the picked colour to its listener.
 */
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;

import java.util.Locale;

/**
 * Builds an AlertDialog around a ColorPickerView, a lightness SeekBar, an optional alpha SeekBar
 * and an optional hex edit box, all wired together only when build() runs, so the setters must
 * come before it. Slider moves and a complete hex entry push into the wheel, and wheel changes
 * rewrite the hex text. m_Updating is raised around writes made from code so the listeners do not
 * answer back.
 */
public class ColorPickerDialogBuilder {

    private static final int LIGHTNESS_STEPS = 100;

    private final AlertDialog.Builder m_Builder;
    private final Context m_Context;
    private final ColorPickerView m_ColorPickerView;

    private boolean m_ShowAlphaSlider = true;
    private boolean m_ShowColorEdit = false;
    private int m_InitialColor = Color.WHITE;

    private SeekBar m_LightnessSlider;
    private SeekBar m_AlphaSlider;
    private EditText m_ColorEdit;
    /** Set while the views are updated from code, so their listeners do not answer back. */
    private boolean m_Updating = false;

    private ColorPickerDialogBuilder(Context context, int theme) {
        m_Context = context;
        m_Builder = new AlertDialog.Builder(context, theme);
        m_ColorPickerView = new ColorPickerView(context);
    }

    public static ColorPickerDialogBuilder with(Context context, int theme) {
        return new ColorPickerDialogBuilder(context, theme);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        m_Builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        m_InitialColor = initialColor;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        m_ColorPickerView.setWheelType(wheelType);
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        m_ColorPickerView.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder showAlphaSlider(boolean showAlpha) {
        m_ShowAlphaSlider = showAlpha;
        return this;
    }

    public ColorPickerDialogBuilder showColorEdit(boolean showEdit) {
        m_ShowColorEdit = showEdit;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener onClickListener) {
        m_Builder.setPositiveButton(text, (dialog, which) -> {
            int color = m_ColorPickerView.getSelectedColor();
            // allColors here is always a one-element array holding the selected colour, whereas
            // the library fills it with all of the picker's colours.
            onClickListener.onClick(dialog, color, new Integer[]{color});
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        m_Builder.setNegativeButton(text, onClickListener);
        return this;
    }

    public AlertDialog build() {
        // Without the alpha slider the colour is opaque.
        int initialColor = m_ShowAlphaSlider ? m_InitialColor : (m_InitialColor | 0xFF000000);
        m_ColorPickerView.setColor(initialColor);

        float density = m_Context.getResources().getDisplayMetrics().density;
        int margin = (int) (16 * density);

        LinearLayout layout = new LinearLayout(m_Context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(margin, margin, margin, 0);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams wheelParams = new LinearLayout.LayoutParams((int) (280 * density), (int) (280 * density));
        layout.addView(m_ColorPickerView, wheelParams);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = margin / 2;

        m_LightnessSlider = new SeekBar(m_Context);
        m_LightnessSlider.setMax(LIGHTNESS_STEPS);
        m_LightnessSlider.setProgress(Math.round(m_ColorPickerView.getLightness() * LIGHTNESS_STEPS));
        m_LightnessSlider.setOnSeekBarChangeListener(new SliderListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!m_Updating) {
                    m_ColorPickerView.setLightness((float) progress / LIGHTNESS_STEPS);
                }
            }
        });
        layout.addView(m_LightnessSlider, rowParams);

        if (m_ShowAlphaSlider) {
            m_AlphaSlider = new SeekBar(m_Context);
            m_AlphaSlider.setMax(0xFF);
            m_AlphaSlider.setProgress(m_ColorPickerView.getAlphaValue());
            m_AlphaSlider.setOnSeekBarChangeListener(new SliderListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (!m_Updating) {
                        m_ColorPickerView.setAlphaValue(progress);
                    }
                }
            });
            layout.addView(m_AlphaSlider, new LinearLayout.LayoutParams(rowParams));
        }

        if (m_ShowColorEdit) {
            m_ColorEdit = new EditText(m_Context);
            m_ColorEdit.setSingleLine(true);
            m_ColorEdit.setGravity(Gravity.CENTER);
            m_ColorEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(m_ShowAlphaSlider ? 9 : 7)});
            m_ColorEdit.setText(toHex(initialColor));
            m_ColorEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    if (!m_Updating) {
                        onColorTyped(s.toString());
                    }
                }
            });
            layout.addView(m_ColorEdit, new LinearLayout.LayoutParams(rowParams));
        }

        m_ColorPickerView.setOnColorChangedListener(color -> {
            if (m_ColorEdit != null) {
                m_Updating = true;
                m_ColorEdit.setText(toHex(color));
                m_Updating = false;
            }
        });

        m_Builder.setView(layout);
        return m_Builder.create();
    }

    /** A complete #RRGGBB (or #AARRGGBB with the alpha slider) moves the wheel and the sliders. */
    private void onColorTyped(String text) {
        String hex = text.startsWith("#") ? text.substring(1) : text;
        if (hex.length() != 6 && !(m_ShowAlphaSlider && hex.length() == 8)) {
            return;
        }
        int color;
        try {
            color = Color.parseColor("#" + hex);
        } catch (IllegalArgumentException e) {
            return;
        }
        if (!m_ShowAlphaSlider) {
            color |= 0xFF000000;
        }
        m_Updating = true;
        m_ColorPickerView.setColor(color);
        m_LightnessSlider.setProgress(Math.round(m_ColorPickerView.getLightness() * LIGHTNESS_STEPS));
        if (m_AlphaSlider != null) {
            m_AlphaSlider.setProgress(m_ColorPickerView.getAlphaValue());
        }
        m_Updating = false;
    }

    private String toHex(int color) {
        if (m_ShowAlphaSlider) {
            return String.format(Locale.US, "#%08X", color);
        }
        return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
    }

    private abstract static class SliderListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }
}
