// Stand-in for the colour-picker library (com.flask.colorpicker), which no registry here serves:
// a row of tappable hue swatches instead of a colour wheel.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/** A row of {@code density} fully saturated hues; a tap selects one and tells the listener. */
public class ColorPickerView extends LinearLayout {

    /** Wheel shapes of the library; this stand-in draws swatches for either. */
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final Integer[] colors;
    private int selectedColor;

    public ColorPickerView(Context context, int density, int initialColor, final OnColorSelectedListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        colors = new Integer[density];
        for (int i = 0; i < density; i++) {
            final int color = Color.HSVToColor(new float[]{i * 360f / density, 1f, 1f});
            colors[i] = color;
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(color);
                    if (listener != null) {
                        listener.onColorSelected(color);
                    }
                }
            });
            addView(swatch, new LayoutParams(0, pad * 3, 1f));
        }
        select(initialColor);
    }

    /** Marks the swatch of the given colour (the others are dimmed) and keeps the colour. */
    private void select(int color) {
        selectedColor = color;
        for (int i = 0; i < colors.length; i++) {
            getChildAt(i).setAlpha(colors[i] == color ? 1f : 0.4f);
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Integer[] getAllColors() {
        return colors;
    }
}
