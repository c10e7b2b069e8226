/*
 * Shadows LocalActivityManager with one ActivityController per tab id, built on the first start
 * and reused after that. groupResumed and tabResumed make resume and pause run once per change,
 * whatever order the group and the tabs call in.
 */
package sk.obvatra.winnersbizapp.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Host side: the real LocalActivityManager dies inside ActivityThread here. This one starts each
 * tab's activity with an ActivityController and hands the TabHost its window; choosing a tab
 * pauses the previous one and resumes the chosen one, and the group's pause and resume reach the
 * tab in front.
 */
@Implements(LocalActivityManager.class)
public class TabActivityManager {

	private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
	private String current;
	private boolean groupResumed;
	private boolean tabResumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		// Switching to another id pauses the tab in front; starting the same id again leaves it
		// running.
		if (!id.equals(current))
			pauseTab();
		ActivityController<? extends Activity> tab = tabs.get(id);
		if (tab == null) {
			// The intent must name an explicit component; its class is loaded by name and must be
			// an Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			tab = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
			tabs.put(id, tab);
		}
		current = id;
		// A tab started while the group is paused waits for dispatchResume: start a, then
		// dispatchResume resumes a, then start b pauses a and resumes b.
		if (groupResumed)
			resumeTab();
		return tab.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return tabs.containsKey(id) ? tabs.get(id).get() : null;
	}

	@Implementation
	protected void dispatchResume() {
		groupResumed = true;
		resumeTab();
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		groupResumed = false;
		pauseTab();
	}

	private void resumeTab() {
		if (current != null && !tabResumed) {
			tabs.get(current).resume().postResume();
			tabResumed = true;
		}
	}

	private void pauseTab() {
		if (current != null && tabResumed) {
			tabs.get(current).pause();
			tabResumed = false;
		}
	}
}
