/*
 * Shows an Android screen of global portfolio, save-up and partnership figures, refreshed by
 * pull-to-refresh. onResume registers the activity with WSCommunicator and repaints every section
 * from the maps WSCommunicator currently holds. A pull, when online, starts GetDataTask, which
 * issues three web-service requests off the UI thread. onWSResponse, given a service id and parse
 * state, repaints the matching section, or opens Login on a parse error. Two horizontal strips are
 * sized to one item per screen and snap to the nearest page when the finger lifts.
 */
package sk.obvatra.winnersbizapp.tabs;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.Map;

import sk.obvatra.winnersbizapp.Config;
import sk.obvatra.winnersbizapp.MyApplication;
import sk.obvatra.winnersbizapp.R;
import sk.obvatra.winnersbizapp.WSCommunicator;
import sk.obvatra.winnersbizapp.customviews.CustomHorizontalScrollView;
import sk.obvatra.winnersbizapp.customviews.TextViewLight;
import sk.obvatra.winnersbizapp.screens.Login;

public class Winners extends Activity{
	
	ScrollView mScrollView;
	/**
	 * Set in onCreate from the screen width and read by setupPagedHorizontalScroll, so it must be
	 * computed before either strip is set up.
	 */
	int itemWidth;
	int currentapiVersion;
	PullToRefreshScrollView mPullRefreshScrollView;

	@Override
    protected void onResume() {
        super.onResume();
        // Registered before the repaint calls so this activity is the current one while fresh data
        // may still be arriving.
        WSCommunicator.setActivity(this);
    	
        // Repaints from already cached maps, so returning to the screen shows the last known
        // figures without a new request.
        updateGlobalPortfolio();
        updateGlobalSaveUp();
        updatePartnership();
    }

	@Override
    protected void onPause() {
        super.onPause();
        // Ends any running refresh animation when the screen leaves the foreground.
        mPullRefreshScrollView.onRefreshComplete();  
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winners);
        currentapiVersion = android.os.Build.VERSION.SDK_INT;
        
        //calculate pixels from device density, set pager widths
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int margin = Math.round(getResources().getDimension(R.dimen.cmp_horizontal_margin));
        // Each page spans the screen minus both side margins, e.g. 1080 px wide with a 40 px
        // margin gives 1080 - 40 - 40 = 1000 px.
        itemWidth = width - margin - margin;
        
        setupPagedHorizontalScroll((CustomHorizontalScrollView)findViewById(R.id.cmp2Scroll));
        setupPagedHorizontalScroll((CustomHorizontalScrollView)findViewById(R.id.cmp3Scroll));
        
        //pullToRefresh initiate
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Offline pulls never start the task, so the refresh must be completed here or the
				// spinner would keep running.
				if (((MyApplication)getApplication()).isOnline()) {
		    		new GetDataTask().execute();
		    	} else {
		    		mPullRefreshScrollView.onRefreshComplete();
		    		showAlert("Chyba s pripojením na internet", "Skontrolujte si pripojenie na internet.");
		    	}	
			}
		});
		// The inner ScrollView the pull-to-refresh wrapper manages.
		mScrollView = mPullRefreshScrollView.getRefreshableView();
    }
	
	/**
	 * Expects the strip's first child to be a LinearLayout whose children are all RelativeLayouts;
	 * any other view type fails the casts.
	 */
	private void setupPagedHorizontalScroll(final CustomHorizontalScrollView _scroll) {
        LinearLayout _layout = (LinearLayout)_scroll.getChildAt(0);
        
        for (int i = 0; i < _layout.getChildCount(); i++) {
        	RelativeLayout _item = (RelativeLayout)_layout.getChildAt(i);
        	ViewGroup.LayoutParams _param = _item.getLayoutParams();
        	_param.width = itemWidth;
        	_item.setLayoutParams(_param);
        }

        _scroll.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		    public boolean onTouch(View v, MotionEvent event) 
		    {
		        if (event.getAction() == MotionEvent.ACTION_UP){
		        	float currentPosition = v.getScrollX();
		        	float pageLengthInPx = v.getWidth();
		        	// Fractional page index, e.g. scrollX 1600 on a 1000 px view gives 1.6, which
		        	// is past half and snaps to page 2 at 2000; scrollX 1500 gives exactly 0.5,
		        	// which is not greater than 0.5 and snaps back to 1000.
		        	float currentPage = currentPosition / pageLengthInPx;
		        	float edgePosition;
		        	Boolean isBehindHalfScreen = currentPage - (int)currentPage > 0.5;
		        	if (isBehindHalfScreen) {
		        		edgePosition = (int)(1 + currentPage) * pageLengthInPx;
		        	} else {
		        		edgePosition = (int)currentPage * pageLengthInPx;
		        	}
		        	// ObjectAnimator exists only from Honeycomb on, so older devices jump straight
		        	// to the edge without animation.
		        	if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		        		ObjectAnimator animator = ObjectAnimator.ofInt(v, "scrollX", (int)edgePosition);
			        	animator.start();
		        	} else {
		        		v.scrollTo((int)edgePosition, 0);
		        	}
		        }
		        // Returning false leaves the event to the scroll view, so normal dragging and
		        // flinging still work; only the finger-lift triggers the snap.
		        return false;
		    }
		});
	}
 
	
 	@SuppressLint("InlinedApi")
	public void onWSResponse(int ws, int state) {
 		// The refresh indicator ends only once no requests remain outstanding, not after the first
 		// of the three replies.
 		if (WSCommunicator.getActualWSCount() == 0) {
 			mPullRefreshScrollView.onRefreshComplete();
 		}
 		
 		//uspesna odpoved
 		if (state == Config.PARSE_TRUE) {
 			if (ws == Config.WS_PORTFOLIO) {
 	 			updateGlobalPortfolio();
 	 		} else if (ws == Config.WS_SAVE_UP) {
 	 			updateGlobalSaveUp();
 	 		} else if (ws == Config.WS_PARTNERSHIP) {
 	 			updatePartnership();
 	 		}
 		//neuspesna odpoved, presmerovanie na prihlasenie
 		} else if (state == Config.PARSE_ERROR) {
 			//set up intent
            Intent intent = new Intent(this, Login.class);
            // Clearing the task means Back from Login cannot return to this screen after the
            // session fails.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Login reads this extra to tell a forced logout from a normal start.
            intent.putExtra("LogoutAlertExtra", "LogoutAlertExtra");
            startActivity(intent);
 		}
 		
 	}

	private void updateGlobalPortfolio() {
 		Map<String, String> map;
 		map = WSCommunicator.getGlobalPortfolio();
 		// A null map means no data has been received yet; the labels then keep whatever text they
 		// already show.
 		if (map != null) {
 			TextViewLight label = (TextViewLight)findViewById(R.id.cmp1Value);
            label.setText(Config.preEuro(map.get("Dochodok")));
            label = (TextViewLight)findViewById(R.id.cmp2_1Value);
            label.setText(Config.preEuro(map.get("PortfolioOverall")));
            label = (TextViewLight)findViewById(R.id.cmp2_2Value1);
            label.setText(Config.postEuro(map.get("Krytie_smrt")));
            label = (TextViewLight)findViewById(R.id.cmp2_2Value2);
            label.setText(Config.postEuro(map.get("Krytie_snu")));
            label = (TextViewLight)findViewById(R.id.cmp2_2Value3);
            label.setText(Config.postEuro(map.get("Krytie_tnu")));
            label = (TextViewLight)findViewById(R.id.cmp2_2Value4);
            label.setText(Config.postEuro(map.get("Krytie_ku")));
            label = (TextViewLight)findViewById(R.id.cmp2_2Value5);
            label.setText(Config.postEuro(map.get("DayOverall")));
 		} 
	}
 	
 	private void updateGlobalSaveUp() {
 		Map<String, String> map;
 		map = WSCommunicator.getGlobalSaveUp();
 		if (map != null) {
            TextViewLight label = (TextViewLight)findViewById(R.id.cmp3_1Value);
            label.setText(Config.preEuro(map.get("SaveUpOverall")));
            label = (TextViewLight)findViewById(R.id.cmp3_2Value1);
            label.setText(Config.postEuro(map.get("Ucty")));
            label = (TextViewLight)findViewById(R.id.cmp3_2Value2);
            label.setText(Config.postEuro(map.get("Spotr_uvery")));
            label = (TextViewLight)findViewById(R.id.cmp3_2Value3);
            label.setText(Config.postEuro(map.get("Poistenie")));
            label = (TextViewLight)findViewById(R.id.cmp3_2Value4);
            label.setText(Config.postEuro(map.get("Hypoteky")));
 		} 
	}
	
 	private void updatePartnership(){
 		TextViewLight txtWinClients = (TextViewLight)findViewById(R.id.txtWinKlie);
 		RelativeLayout txtWinView = (RelativeLayout)findViewById(R.id.layoutWinKlie);
 		boolean showClients = false;
 		Map<String, String> map = WSCommunicator.getConsultantPartnership();
 		if (map != null) {
 			// Only the exact string "true" shows the clients views; any other value hides them.
 			if (map.get("Partnership").equals("true")) {
 				showClients = true;
 			}
 			TextViewLight tv = (TextViewLight)findViewById(R.id.cmp4Value);
 			tv.setText(map.get("AllWinClients"));
 		}
 		// Without a map, showClients stays false, so the clients row is hidden until partnership
 		// data arrives.
 		if (showClients) {
 			txtWinClients.setVisibility(View.VISIBLE);
 			txtWinView.setVisibility(View.VISIBLE);
 		} else {
 			txtWinClients.setVisibility(View.GONE);
 			txtWinView.setVisibility(View.GONE);
 		}
 	}
 	
 	public void showAlert(String title, String text) {
		//AlertDialog
		AlertDialog ad = new AlertDialog.Builder(this).create();  
		// Not cancelable, so Back or an outside tap cannot close it; only the OK button dismisses
		// it.
		ad.setCancelable(false); 
		ad.setTitle(title);  
		ad.setMessage(text);
		ad.setButton("OK", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();                      
			}  
		});
		ad.show();
	}
 	
 	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		
        @Override
        protected String[] doInBackground(Void... params) {
        	// Issues the three requests in sequence on a background thread and returns null; the
        	// task neither updates views nor ends the refresh, which is left to onWSResponse and
        	// the update methods reading WSCommunicator's maps.
        	String id = WSCommunicator.getConsultantID();
        	WSCommunicator.ws_getPortfolio(id, Config.TYPE_GLOBAL);
        	WSCommunicator.ws_getSaveUp(id, Config.TYPE_GLOBAL);
        	WSCommunicator.ws_getPartnership(id);
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
        }
    }
 	
}
