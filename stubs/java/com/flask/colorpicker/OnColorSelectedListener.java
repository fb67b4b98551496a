// Stand-in for the colour-picker library (com.flask.colorpicker), which no registry here serves:
// only what the app's colour dialogs call.
package com.flask.colorpicker;

/** Told of every swatch the user taps. */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
