/*
 * Shows the items held in WSCommunicator's items-on-wall list as inflated rows inside
 * nastenkaLayout, one row per map. A pull-to-refresh or one of the three filter buttons starts
 * GetDataTask. The task adjusts the static page fields in WSCommunicator and calls
 * ws_getItemsOnWall off the UI thread. onWSResponse handles the outcome and redraws through
 * updateNastenka. The scroll view's mode at the time a task runs decides between clearing the rows
 * and reloading page 1, or keeping them and appending the next page.
 */
package sk.obvatra.winnersbizapp.tabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Map;

import sk.obvatra.winnersbizapp.Config;
import sk.obvatra.winnersbizapp.MyApplication;
import sk.obvatra.winnersbizapp.R;
import sk.obvatra.winnersbizapp.WSCommunicator;
import sk.obvatra.winnersbizapp.customviews.TextViewLight;
import sk.obvatra.winnersbizapp.helpers.DownloadImagesOnWall;
import sk.obvatra.winnersbizapp.screens.Login;
import sk.obvatra.winnersbizapp.screens.NastenkaDetail;

public class Nastenka extends Activity {

	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	
	Button btnVsetky;
	Button btnMoje;
	Button btnOblubene;
	
	/**
	 * Holds the itemsOnWallTime reference last rendered. onResume compares references, not times,
	 * so the first resume always redraws, because this starts as a fresh object that no other code
	 * holds.
	 */
	Time lastUpdate = new Time();
	
	@Override
	protected void onResume() {
		super.onResume();
		WSCommunicator.setActivity(this);
		if(lastUpdate != WSCommunicator.itemsOnWallTime){
			lastUpdate = WSCommunicator.itemsOnWallTime;
			updateNastenka();
		}  
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends any running refresh animation so it is not left spinning while the screen is
		// hidden.
		mPullRefreshScrollView.onRefreshComplete();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nastenka);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (((MyApplication)getApplication()).isOnline()) {
					new GetDataTask().execute();
				} else {
					// When offline no task runs to stop the indicator this pull started, so it is
					// stopped here before the alert.
					mPullRefreshScrollView.onRefreshComplete();
					showAlert("Chyba s pripojením na internet", "Skontrolujte si pripojenie na internet.");
				}
			}
		});

		mScrollView = mPullRefreshScrollView.getRefreshableView();

		// Zápätie :)
		btnVsetky = (Button) findViewById(R.id.btnVsetky);
		// Only the button for the active filter type is disabled. The type values are 1 for
		// btnVsetky, 3 for btnMoje and 2 for btnOblubene.
		btnVsetky.setEnabled(!(WSCommunicator.itemsOnWallType == 1));
		btnVsetky.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnVsetky.setEnabled(false);
				btnMoje.setEnabled(true);
				btnOblubene.setEnabled(true);
				mPullRefreshScrollView.scrollTo(0, 0);
				mPullRefreshScrollView.invalidate();
				WSCommunicator.itemsOnWallType = 1;
				WSCommunicator.itemsOnWallOnPage = 1;
				// Any mode other than PULL_FROM_END makes GetDataTask clear the layout and reset
				// the page to 1, so a filter change rebuilds the list instead of appending to it.
				mPullRefreshScrollView.setCurrentMode(Mode.MANUAL_REFRESH_ONLY);
				new GetDataTask().execute();
			}
		});
		btnMoje = (Button) findViewById(R.id.btnMoje);
		btnMoje.setEnabled(!(WSCommunicator.itemsOnWallType == 3));
		btnMoje.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnVsetky.setEnabled(true);
				btnMoje.setEnabled(false);
				btnOblubene.setEnabled(true);
				mPullRefreshScrollView.scrollTo(0, 0);
				mPullRefreshScrollView.invalidate();
				WSCommunicator.itemsOnWallType = 3;
				WSCommunicator.itemsOnWallOnPage = 1;
				mPullRefreshScrollView.setCurrentMode(Mode.MANUAL_REFRESH_ONLY);
				new GetDataTask().execute();
			}
		});
		btnOblubene = (Button) findViewById(R.id.btnOblubene);
		btnOblubene.setEnabled(!(WSCommunicator.itemsOnWallType == 2));
		btnOblubene.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnVsetky.setEnabled(true);
				btnMoje.setEnabled(true);
				btnOblubene.setEnabled(false);
				mPullRefreshScrollView.scrollTo(0, 0);
				mPullRefreshScrollView.invalidate();
				WSCommunicator.itemsOnWallType = 2;
				WSCommunicator.itemsOnWallOnPage = 1;
				mPullRefreshScrollView.setCurrentMode(Mode.MANUAL_REFRESH_ONLY);
				new GetDataTask().execute();
			}
		});
	}
	
	/**
	 * Runs one ws_getItemsOnWall request. The mode read in onPreExecute and doInBackground decides
	 * between appending and reloading.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			if (!(mPullRefreshScrollView.getCurrentMode() == Mode.PULL_FROM_END)){
				LinearLayout nastenkaLayout = (LinearLayout) findViewById(R.id.nastenkaLayout);
				// Reloading from the start removes the old rows, since updateNastenka will then
				// begin at index 0. On PULL_FROM_END the rows are kept and the new page is
				// appended below them.
				nastenkaLayout.removeAllViewsInLayout();
				nastenkaLayout.invalidate();
			}
		}
		
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(250);
				if (mPullRefreshScrollView.getCurrentMode() == Mode.PULL_FROM_END){
					// Moves to the next page, e.g. from 2 to 3, so updateNastenka starts at the
					// first index of that page.
					WSCommunicator.itemsOnWallOnPage++;
				}else { 
					WSCommunicator.itemsOnWallOnPage = 1;
				}
				WSCommunicator.ws_getItemsOnWall(WSCommunicator.getConsultantID());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The null result is not read; the list is redrawn from onWSResponse instead.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshScrollView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
	
	@SuppressLint("InlinedApi")
	public void onWSResponse(int ws, int state){
		// The refresh indicator is stopped only once getActualWSCount reports zero, so it stays up
		// while the count is above zero.
		if(WSCommunicator.getActualWSCount() == 0){
			mPullRefreshScrollView.onRefreshComplete();
		}
		switch (state) {
		case Config.PARSE_TRUE:
			/* Uspesna komunikacia z webovou sluzbou */ 
			if (ws == Config.WS_ITEMS_ON_WALL){
				updateNastenka();
			}
			break;
		case Config.PARSE_FALSE:
			/* Neuspesna komunikacia z webovou sluzbou */ 
			if (ws == Config.WS_ITEMS_ON_WALL){
				// A failed parse also redraws, so whatever items WSCommunicator holds are still
				// shown.
				updateNastenka();
			}
			break;
		case Config.PARSE_ERROR:
			// On PARSE_ERROR, Login is opened as a new task with the current one cleared, and
			// LogoutAlertExtra is passed as an extra.
			Intent intent = new Intent(this, Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("LogoutAlertExtra", "LogoutAlertExtra");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}


	private void updateNastenka() {
		
		ArrayList<Map<String,String>> itemOnWall = WSCommunicator.getItemsOnWall();
		lastUpdate = WSCommunicator.itemsOnWallTime;
		// First index of the current page, (page - 1) * pageSize. E.g. page 3 with a page size of
		// 10 gives 20, so items 20 onward are appended; page 1 gives 0, which matches the layout
		// cleared in onPreExecute.
		int from = (WSCommunicator.itemsOnWallOnPage * WSCommunicator.itemsOnWallPageSize) - WSCommunicator.itemsOnWallPageSize;
		LinearLayout nastenkaLayout = (LinearLayout) findViewById(R.id.nastenkaLayout);
		
		if(itemOnWall != null){
			for (int i = from; i < itemOnWall.size(); i++) {

				View nastenkaItem = getLayoutInflater().inflate(R.layout.nastenka_item, null);
				
				ImageView iconImage = (ImageView)nastenkaItem.findViewById(R.id.obrazok);
				String url = itemOnWall.get(i).get("Image");
				// The image URL is stored as the view's tag, and the view is handed to a separate
				// DownloadImagesOnWall task for each row.
				iconImage.setTag(url);
			    DownloadImagesOnWall tsk = new DownloadImagesOnWall();
			    tsk.execute(iconImage);
	
				TextViewLight odKoho = (TextViewLight) nastenkaItem.findViewById(R.id.odKoho);
				odKoho.setText(itemOnWall.get(i).get("ConsultantName")+" "+itemOnWall.get(i).get("ConsultantSurname"));
	
				TextViewLight sprava = (TextViewLight) nastenkaItem.findViewById(R.id.sprava);
				sprava.setText(itemOnWall.get(i).get("Text"));
	
				TextViewLight datum = (TextViewLight) nastenkaItem.findViewById(R.id.datum);
				datum.setText(Config.formatDateTime(itemOnWall.get(i).get("Added")));
	
				TextViewLight comment = (TextViewLight) nastenkaItem.findViewById(R.id.comment);
				comment.setText(itemOnWall.get(i).get("Comments"));
	
				TextViewLight like = (TextViewLight) nastenkaItem.findViewById(R.id.like);
				like.setText(itemOnWall.get(i).get("Favourites"));
	
				// Copied into a final local so each listener captures its own row index, which
				// NastenkaDetail receives as ITEMONWALL with request code 7.
				final int ITEMONWALL = i;
				Button btnNastenkaItem = (Button) nastenkaItem.findViewById(R.id.btnNastenkaItem);
				btnNastenkaItem.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(Nastenka.this, NastenkaDetail.class).putExtra("ITEMONWALL", ITEMONWALL), 7);
					}
				});
				nastenkaLayout.addView(nastenkaItem);
			}
		}
	}
	
	/**
	 * Shows a modal dialog whose single OK button only dismisses it.
	 */
	public void showAlert(String title, String message) {
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setCancelable(false); // This blocks the 'BACK' button
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad.show();
	}
}
