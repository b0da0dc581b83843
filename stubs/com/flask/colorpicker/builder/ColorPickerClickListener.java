/*
 * Stand-in for com.flask.colorpicker.builder.ColorPickerClickListener of the QuadFlask colour
 * picker library, which the registry does not serve: the positive-button listener of
 * ColorPickerDialogBuilder, handed the picked colour.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
