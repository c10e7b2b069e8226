package sk.obvatra.winnersbizapp.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host side: lets the real ActivityGroup run, with its LocalActivityManager.
 */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
