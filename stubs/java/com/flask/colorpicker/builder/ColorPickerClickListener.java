// Stand-in for the colour-picker library (com.flask.colorpicker), which no registry here serves:
// only what the app's colour dialogs call.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/** The dialog's OK button: gets the selected colour and the colours offered. */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
