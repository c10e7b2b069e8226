/*
 * Sets the typeface of a text view from a layout attribute when it is inflated, loading the font
 * through the shared font cache.
 */
package sk.obvatra.winnersbizapp.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import sk.obvatra.winnersbizapp.R;
import sk.obvatra.winnersbizapp.helpers.FontLoader;

/**
 * TextView in the font named by its fontName attribute, the light face when none is given.
 */
public class TextViewLight extends TextView {

	public TextViewLight(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewLight);
		String fontName = a.getString(R.styleable.TextViewLight_fontName);
		// The string is read before recycle hands the array back for reuse.
		a.recycle();
		setTypeface(FontLoader.getTypeFace(ctx, (fontName == null) ? "OPENSANSL" : fontName));
	}

}
