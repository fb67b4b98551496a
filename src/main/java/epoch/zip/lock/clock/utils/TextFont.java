/*
 * A TextView that switches to one fixed font from assets when inflated from XML. An instance built
 * in code, with null attributes, keeps the default typeface.
 */
package epoch.zip.lock.clock.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import epoch.zip.lock.clock.R;

public class TextFont extends AppCompatTextView {

  public TextFont(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    applyAttributes(attrs);
  }

  public TextFont(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(attrs);
  }

  public TextFont(Context context) {
    super(context);
    applyAttributes(null);
  }

  private void applyAttributes(AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);
      // A new Typeface is created from assets on each construction; createFromAsset throws a
      // RuntimeException if the font file is missing.
      Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Typo_Round_Regular_Demo.otf");
      setTypeface(myTypeface);
      a.recycle();
    }
  }
}
