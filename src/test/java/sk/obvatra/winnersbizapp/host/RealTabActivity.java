package sk.obvatra.winnersbizapp.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host side: Robolectric fakes TabActivity's tab host; this shadow lets the real one run.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
