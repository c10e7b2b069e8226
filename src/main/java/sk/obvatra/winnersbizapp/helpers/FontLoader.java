/*
 * Caches typefaces by key in a static map, so each font file is read from the assets once per
 * process.
 */
package sk.obvatra.winnersbizapp.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's font assets, by key (OPENSANS, OPENSANSL, OPENSANSI): the asset
 * fonts/KEY.ttf, each loaded once and kept.
 */
public class FontLoader {

	private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	/**
	 * synchronized so two first requests for one key can't both create and store a typeface.
	 */
	public static synchronized Typeface getTypeFace(Context context, String name) {
		Typeface typeface = typefaces.get(name);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
			typefaces.put(name, typeface);
		}
		return typeface;
	}
}
