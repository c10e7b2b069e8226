/*
 * Shows the consultant's service messages as a list of cards inside a pull-to-refresh scroll view.
 * Each onResume points WSCommunicator at this activity and rebuilds the list from the messages it
 * already holds. Pulling down starts GetDataTask, which requests the messages in the background,
 * but only when the application reports being online. onWSResponse stops the refresh indicator
 * once no requests are counted. It rebuilds the list after a successful messages response and, on
 * a parse error, restarts at Login in a cleared task.
 */
package sk.obvatra.winnersbizapp.tabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Map;

import sk.obvatra.winnersbizapp.Config;
import sk.obvatra.winnersbizapp.MyApplication;
import sk.obvatra.winnersbizapp.R;
import sk.obvatra.winnersbizapp.WSCommunicator;
import sk.obvatra.winnersbizapp.customviews.TextViewLight;
import sk.obvatra.winnersbizapp.screens.Login;

public class Servis extends Activity {
	// refresh
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;

	@Override
	protected void onResume() {
		// WSCommunicator is pointed at this activity before the list is redrawn from messages it
		// already holds, so the screen shows cached data without waiting for a request.
		super.onResume();
		// set this activity to do WS
		WSCommunicator.setActivity(this);

		// update data
		updateMessages();
	}

	@Override
	protected void onPause() {
		// Ends any pull-to-refresh still in progress, so the indicator is not left spinning while
		// the tab is in the background.
		super.onPause();

		// stop refresh
		mPullRefreshScrollView.onRefreshComplete();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servis);

		// refresh
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
				// The background request is started only when the application reports a
				// connection. Otherwise the indicator must be completed here, because no request
				// was made, and an alert is shown instead.
				if (((MyApplication) Servis.this.getApplication()).isOnline())
				{
					new GetDataTask().execute();
				}
				else
				{
					mPullRefreshScrollView.onRefreshComplete();
					showAlert("Chyba s pripojením na internet", "Skontrolujte si pripojenie na internet.");
				}
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
	}

	/**
	 * Receives data from webService
	 * 
	 * @param ws
	 *            - id of webService
	 * @param state
	 *            - response state (1 : ok, 2 : return to Login)
	 */
	@SuppressLint("InlinedApi")
	public void onWSResponse(int ws, int state) {
		// refresh
		if (WSCommunicator.getActualWSCount() == 0) {
			// The indicator is completed only when getActualWSCount reports zero, so it keeps
			// spinning while other counted requests are still outstanding.
			mPullRefreshScrollView.onRefreshComplete();
		}

		// Only a successful messages response rebuilds the list; a good state for any other
		// web-service id changes nothing on this tab.
		if (state == Config.PARSE_TRUE) {
			if (ws == Config.WS_MESSAGES) {
				// update data
				updateMessages();
			}
		} else if (state == Config.PARSE_ERROR) {
			// return to Login
			Intent intent = new Intent(this, Login.class);
			// NEW_TASK together with CLEAR_TASK discards the current task, so Login starts as the
			// only screen and Back cannot return to the tabs; the extra is passed to Login as a
			// marker.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("LogoutAlertExtra", "LogoutAlertExtra");
			startActivity(intent);
		}
	}

	/**
	 * Updates TextViews with new messages
	 */
	private void updateMessages() {
		// get actual messages
		ArrayList<Map<String, String>> messages = WSCommunicator.getConsultantMessages();
		if (messages != null) {
			// create message items
			LinearLayout servisLayout = (LinearLayout) findViewById(R.id.servisLayout);
			// The container is emptied first so each call rebuilds the cards instead of appending
			// duplicates; an empty message list leaves it blank.
			servisLayout.removeAllViewsInLayout();
			for (int i = 0; i < messages.size(); i++) {
				Map<String, String> message = messages.get(i);

				View view = getLayoutInflater().inflate(R.layout.servis_item, null);

				// get colors and icons
				String company = message.get("Company");
				// The wg images are the default, and any Company value not matched below keeps
				// them.
				int topImageID = R.drawable.servis_title_wg_top;
				int companyImageID = R.drawable.servis_title_wg_icon;
				if (company.equals("lizing")) {
					topImageID = R.drawable.servis_title_wl_top;
					companyImageID = R.drawable.servis_title_wl_icon;
				} else if (company.equals("hypoteka")) {
					topImageID = R.drawable.servis_title_wh_top;
					companyImageID = R.drawable.servis_title_wh_icon;
				} else if (company.equals("reality")) {
					topImageID = R.drawable.servis_title_wr_top;
					companyImageID = R.drawable.servis_title_wr_icon;
				} else if (company.equals("poistenie")) {
					topImageID = R.drawable.servis_title_wp_top;
					companyImageID = R.drawable.servis_title_wp_icon;
				}

				((ImageView) view.findViewById(R.id.top)).setImageDrawable(getResources()
						.getDrawable(topImageID));
				((ImageView) view.findViewById(R.id.icon)).setImageDrawable(getResources()
						.getDrawable(companyImageID));
				((TextViewLight) view.findViewById(R.id.nazov)).setText(message.get("Subject"));
				((TextViewLight) view.findViewById(R.id.datum)).setText(Config.formatDate(message
						.get("Date")));
				((TextViewLight) view.findViewById(R.id.sprava)).setText(message.get("Message"));

				servisLayout.addView(view);
			}
		}
	}

	/**
	 * Shows alert
	 * 
	 * @param title
	 *            - alert title
	 * @param message
	 *            - alert content
	 */
	public void showAlert(String title, String message) {
		// The dialog cannot be cancelled with Back or an outside touch, so the OK button is the
		// only way to close it.
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setCancelable(false);
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad.show();
	}

	/* Refresh */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// The two zero arguments are passed straight to ws_getMessages. The task returns null,
			// so the screen reads the messages back from WSCommunicator through updateMessages.
			WSCommunicator.ws_getMessages(WSCommunicator.getConsultantID(), 0, 0);
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
		}
	}
}
