package sk.obvatra.winnersbizapp.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host side: lets the real TabSpec run, so its indicator and content reach the TabHost.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
