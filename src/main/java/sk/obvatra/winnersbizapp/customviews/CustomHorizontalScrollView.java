/*
 * A HorizontalScrollView whose computeScroll is empty, so scroller steps from flings and smooth
 * scrolls are never applied to the scroll position.
 */
package sk.obvatra.winnersbizapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

	public CustomHorizontalScrollView(Context ctx) {
		super(ctx);
	}
	
	public CustomHorizontalScrollView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}
	
	@Override
	public void computeScroll() {}

}
