/*
 * Displays the partnership figures that WSCommunicator holds: two conditions, bonus amounts, team
 * and club counts, the interval end and a three-ring progress chart. updatePartnership rebuilds
 * the screen from the cached map on every resume and again after a successful WS_PARTNERSHIP parse
 * reported to onWSResponse, so both paths render from the same source. Pull-to-refresh starts
 * GetDataTask, which sends the partnership and bonus-history requests. The refresh indicator is
 * stopped by onWSResponse, onPause or the offline branch, never by the task itself. GraphView
 * draws the chart from three percentages scaled by screen density.
 */
package sk.obvatra.winnersbizapp.tabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.Map;

import sk.obvatra.winnersbizapp.Config;
import sk.obvatra.winnersbizapp.MyApplication;
import sk.obvatra.winnersbizapp.R;
import sk.obvatra.winnersbizapp.WSCommunicator;
import sk.obvatra.winnersbizapp.customviews.TextViewLight;
import sk.obvatra.winnersbizapp.screens.Login;
import sk.obvatra.winnersbizapp.screens.PartnerstvoHistoria;
import sk.obvatra.winnersbizapp.screens.PartnerstvoInfo;

public class Partnerstvo extends Activity {

	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	
	/**
	 * Set in updatePartnership: true only when a map is present and its Partnership value is
	 * exactly the string true.
	 */
	Boolean showPartnership;
	
	@Override
	protected void onResume() {
		super.onResume();
		WSCommunicator.setActivity(this);
		// Redraws from cached data on each resume; no request is sent here.
		updatePartnership();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mPullRefreshScrollView.onRefreshComplete();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.partnerstvo);
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (((MyApplication)getApplication()).isOnline()) {
					new GetDataTask().execute();
				} else {
					// No task runs when offline, and GetDataTask never stops the indicator itself,
					// so the pull is ended here.
					mPullRefreshScrollView.onRefreshComplete();
					showAlert("Chyba s pripojením na internet", "Skontrolujte si pripojenie na internet.");
				}
			}
		});

		mScrollView = mPullRefreshScrollView.getRefreshableView();

		Button btnPrtInfo = (Button) findViewById(R.id.btnPrtInfo);
		btnPrtInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Partnerstvo.this, PartnerstvoInfo.class));
			}
		});
		
		ImageButton btnHistory = (ImageButton) findViewById(R.id.btnHistory);
		btnHistory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Partnerstvo.this, PartnerstvoHistoria.class));
			}
		});
		
	}
	//Circle
	@SuppressLint("DrawAllocation")
	private static class GraphView extends View {
		private static final int cA270 = 270;
        private static final int cA90 = 90; 
		private static final int cA360 = 360; 
		private static final int p100 = 100;
        /**
         * Raw percentages for the outer, middle and inner ring, as passed in. Values above 100 are
         * drawn as overflow in setGrphSetting.
         */
        private float _perc1 = 0;
        private float _perc2 = 0;
        private float _perc3 = 0;
        
        private float _density = 1;
        
        /**
         * Degrees per percent: 360 / 100 = 3.6, so 25 maps to a 90-degree arc.
         */
        private float circle1Angle = (float) cA360 / p100;//360/100
        private float circleMargin = 0;
        private float circleSize = 0;
        /**
         * Per-ring drawing state that setGrphSetting writes and onDraw reads. Each ring calls
         * setGrphSetting before drawing, and the end marker reads whatever the third call left.
         */
        private int colorBg = 0;
        private int colorGraf = 0;
        /**
         * On an Android canvas 270 degrees is the top of the circle, so progress arcs start at
         * twelve o'clock and sweep clockwise.
         */
        private int GrafStart = cA270;//270
        private int GrafLenght = 0; 
        private int BgStart = 0; 
        private int BgLenght = 10;
        
        public GraphView(Context context, int perc1, int perc2, int perc3, float density) {
            super(context);
            setFocusable(true);
            _perc1 = perc1;
            _perc2 = perc2;
            _perc3 = perc3;
            // Every size in onDraw is given in dp and multiplied by this density to get pixels.
            _density = density;
        }
        
        @Override 
        protected void onDraw(Canvas canvas) { 
            canvas.drawColor(128); 
            
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setStyle(Style.STROKE);
            //detail1
            p.setStrokeWidth(9*_density);
            circleMargin = 13.5f*_density;
            circleSize = 194.5f*_density;
            setGrphSetting(_perc1, R.color.prtShpGray1, R.color.cmpRed, R.color.prtShpGreen);
            
            // Square bounds: the outer ring is inset 13.5 dp with a 194.5 dp diameter, so it spans
            // 13.5 to 208 dp. The middle and inner rings are inset a further 13 and 12.5 dp and
            // shrink by twice that.
            RectF r = new RectF(circleMargin, circleMargin, circleMargin+circleSize, circleMargin+circleSize);
            p.setColor(colorBg);
            // The background arc starts where the progress arc ends and covers the rest of the
            // circle, so the two arcs meet without overlapping.
            canvas.drawArc(r, BgStart, BgLenght, false, p);
            p.setColor(colorGraf);
            canvas.drawArc(r, GrafStart, GrafLenght, false, p);
            
            //detail2
            circleMargin = 26.5f*_density;//13.5 + 13
            circleSize = 168.5f*_density;
            setGrphSetting(_perc2, R.color.prtShpGray1, R.color.prtShpRed2, R.color.prtShpGreen);
            
            RectF r2 = new RectF(circleMargin, circleMargin, circleMargin+circleSize, circleMargin+circleSize);
            p.setColor(colorBg);
            canvas.drawArc(r2, BgStart, BgLenght, false, p);
            p.setColor(colorGraf);
            canvas.drawArc(r2, GrafStart, GrafLenght, false, p);
            
            //detail3
            circleMargin = 39*_density; //13.5 + 13 + 12.5
            circleSize = 143*_density; // 168.5 - 12.5 - 13
            setGrphSetting(_perc3, R.color.prtShpGray1, R.color.prtShpGray2, R.color.prtShpGreen);
            
            p.setStrokeWidth(1.5f*_density);
            p.setColor(colorBg);
            RectF r3 = new RectF(circleMargin, circleMargin, circleMargin+circleSize, circleMargin+circleSize);
            // The inner ring draws its full track as a thin 1.5 dp oval and then the 3 dp progress
            // arc on top of it, unlike the outer rings, where the track is only the remainder arc.
            canvas.drawOval(r3, p);
            
            p.setStrokeWidth(3*_density);
            p.setColor(colorGraf);
            canvas.drawArc(r3, GrafStart, GrafLenght, false, p);
            
            //rohOval
            float rPolomer = circleSize/2;
            // The marker sits at the end of the inner progress arc, on a circle of radius
            // circleSize/2 centred at margin + radius, at angle BgStart. E.g. at density 1 with
            // perc3 = 25: radius 71.5, centre 110.5, BgStart 0, so x = 182 and y = round(110.5) =
            // 111.
            float rStred = rPolomer+circleMargin;
            int circleX = (int) Math.round(rStred+rPolomer*Math.cos(BgStart*(Math.PI/180)));
            int circleY = (int) Math.round(rStred+rPolomer*Math.sin(BgStart*(Math.PI/180)));
            
            p.setStrokeWidth(1.5f*_density);
            p.setColor(colorGraf);
            float sizeRoh = 2f*_density;
            RectF roh = new RectF(circleX-sizeRoh, circleY-sizeRoh, circleX+sizeRoh, circleY+sizeRoh);
            canvas.drawOval(roh, p);
            
            p.setColor(Color.WHITE);
            // Places a white 0.5 dp dot in the middle of the 2 dp marker ring.
            canvas.drawCircle(circleX, circleY, 0.5f*_density, p);
        } 
        
        /**
         * Turns a percentage into colours and arc angles. Up to 100, the track uses baseColor and
         * the progress uses progressColor. Above 100, the whole track takes progressColor and the
         * excess, capped at 100, is drawn in overflowColor. E.g. 150 gives a 180-degree overflow
         * arc, and 250 is capped to a full circle.
         */
        private void setGrphSetting(float perc, int baseColor, int progressColor,
				int overflowColor) {
        	if(perc <= p100){
            	colorBg = getResources().getColor(baseColor);
            	colorGraf = getResources().getColor(progressColor);
            }else{
            	colorBg = getResources().getColor(progressColor);
            	colorGraf = getResources().getColor(overflowColor);
            	perc=perc-p100;
            	if(perc>p100) perc = p100;
            }
            GrafLenght = Math.round(circle1Angle*perc);
            // BgStart is the end angle of the progress arc wrapped into 0..359: 270 + length, or
            // length - 90 once the length reaches 90. E.g. a length of 180 gives BgStart 90 and
            // BgLenght 180; a full 360 gives BgStart 270 and BgLenght 0.
            if(GrafLenght < cA90) BgStart = cA270+GrafLenght;//270
            else BgStart = GrafLenght-cA90;
            BgLenght = cA360 - GrafLenght;
		}
	}
	private void updatePartnership(){
		Map<String, String> partnership = WSCommunicator.getConsultantPartnership();
		showPartnership = false;
		if(partnership != null){
			// Only the exact string true enables the figures. A null map, or any other value,
			// shows layoutAccesDenied instead.
			if (partnership.get("Partnership").equals("true")){
				showPartnership = true;
			}
		}
		LinearLayout layoutAccesDenied = (LinearLayout) findViewById(R.id.layoutAccesDenied);
		if(showPartnership){
			layoutAccesDenied.setVisibility(View.INVISIBLE);
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
			
			//---------------------------------------------------------------------------------------
			// zistenie rozlisenia obrazovky a prepocet dp na px
			Display display = getWindowManager().getDefaultDisplay();
		    DisplayMetrics outMetrics = new DisplayMetrics ();
		    // The metrics are used only for their density, which GraphView uses for dp-to-pixel
		    // scaling.
		    display.getMetrics(outMetrics);
		    
		    //---------------------------------------------------------------------------------------
			
			Boolean podmienka1 = partnership.get("OwnNeed").equals("0");
			// podmienka1 holds when OwnNeed is exactly the string 0, and likewise podmienka2 for
			// CompanyNeed. Each condition shows one of its met/unmet views and hides the other.
			if(podmienka1){
				findViewById(R.id.podmienka1Spl).setVisibility(View.VISIBLE);
				findViewById(R.id.podmienka1Nespl).setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.podmienka1Spl).setVisibility(View.INVISIBLE);
				findViewById(R.id.podmienka1Nespl).setVisibility(View.VISIBLE);
			}
			
			Boolean podmienka2 = partnership.get("CompanyNeed").equals("0");
			if(podmienka2){
				findViewById(R.id.podmienka2Spl).setVisibility(View.VISIBLE);
				findViewById(R.id.podmienka2Nespl).setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.podmienka2Spl).setVisibility(View.INVISIBLE);
				findViewById(R.id.podmienka2Nespl).setVisibility(View.VISIBLE);
			}
			
			// The bonus block is shown as obtained only when both conditions hold.
			Boolean bonus = podmienka1 && podmienka2;
			if(bonus){
				findViewById(R.id.layoutBonusNeziskane).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutBonusZiskane).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.layoutBonusNeziskane).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutBonusZiskane).setVisibility(View.INVISIBLE);
			}
			/*bonus Pre jedneho*/
			TextViewLight preJedneho = (TextViewLight) findViewById(R.id.txtPreJedValue);
			// CoefBonus fills two fields and Bonus fills two more, each passed through
			// Config.postEuro.
			preJedneho.setText(Config.postEuro(partnership.get("CoefBonus")));
			TextViewLight preJedneho2 = (TextViewLight) findViewById(R.id.txtPreJed2Value);
			preJedneho2.setText(Config.postEuro(partnership.get("CoefBonus")));
			TextViewLight aktualnyBonus = (TextViewLight) findViewById(R.id.txtAktBonusValue);
			aktualnyBonus.setText(Config.postEuro(partnership.get("Bonus")));
			/*Vas bonus*/
			TextViewLight vasBonus = (TextViewLight) findViewById(R.id.txtVasBonValue);
			vasBonus.setText(Config.postEuro(partnership.get("Bonus")));
			/*Moj tim*/
			TextViewLight partZiskanych = (TextViewLight) findViewById(R.id.txtPartZiskValue);
			partZiskanych.setText(partnership.get("MyTeamWinClients"));

			TextViewLight partPotrebnych = (TextViewLight) findViewById(R.id.txtPartPotrValue);
			partPotrebnych.setText(partnership.get("OwnNeed"));
			
			TextViewLight partPodmienka = (TextViewLight) findViewById(R.id.txtPartPodmValue);
			partPodmienka.setText(partnership.get("OwnCondition"));
			/*Klub winner */
			TextViewLight winnersZiskanych = (TextViewLight) findViewById(R.id.txtWinnZiskValue);
			winnersZiskanych.setText(partnership.get("AllWinClients"));
			
			TextViewLight winnersPotrebnych = (TextViewLight) findViewById(R.id.txtWinnPotrValue);
			winnersPotrebnych.setText(partnership.get("CompanyNeed"));
			
			TextViewLight winnersPodmienka = (TextViewLight) findViewById(R.id.txtWinnPodmValue);
			winnersPodmienka.setText(partnership.get("CompanyCondition"));
			/*Graf*/
			int ownPerc = Integer.parseInt(partnership.get("OwnPerc"));
			// All three chart percentages must parse as integers. A missing or non-numeric value
			// throws NumberFormatException here, before the old graph is replaced.
			int companyPerc = Integer.parseInt(partnership.get("CompanyPerc"));
			int timePerc = Integer.parseInt(partnership.get("TimePerc"));
			
			LinearLayout linear = (LinearLayout) findViewById(R.id.graphLayout);
			// The old chart is removed first, so repeated updates, such as one per resume, leave a
			// single GraphView.
			linear.removeAllViews();
			linear.addView(new GraphView(this, ownPerc, companyPerc, timePerc, outMetrics.density));
			/*Koniec datum*/
			TextViewLight koniecDatum = (TextViewLight) findViewById(R.id.koniecDatum);
			// IntervalTo is formatted through Config.formatDateWithLetters, while IntervalToDays
			// is shown as given.
			koniecDatum.setText(Config.formatDateWithLetters(partnership.get("IntervalTo")));
			TextViewLight koniecDni = (TextViewLight) findViewById(R.id.koniecDni);
			koniecDni.setText(partnership.get("IntervalToDays"));
		} else {
			layoutAccesDenied.setVisibility(View.VISIBLE);
			// Only the denial layout is visible; the figure views keep whatever they last showed.
			mPullRefreshScrollView.setVisibility(View.INVISIBLE);
		}
	}
	
	@SuppressLint("InlinedApi")
	public void onWSResponse(int ws, int state){
		// The indicator is stopped only once getActualWSCount reports zero; GetDataTask sends two
		// requests.
		if(WSCommunicator.getActualWSCount() == 0){
			mPullRefreshScrollView.onRefreshComplete();
		}
		switch (state) {
		case Config.PARSE_TRUE:
			/* Uspesna komunikacia z webovou sluzbou */ 
			if (ws == Config.WS_PARTNERSHIP){
				updatePartnership();
			}
			break;
		// A failed parse leaves the screen unchanged, whereas a success redraws it.
		case Config.PARSE_FALSE:
			/* Neuspesna komunikacia z webovou sluzbou */ 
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
	
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Both requests use the same consultant ID. Of the two responses, only WS_PARTNERSHIP
			// redraws this screen.
			String cid = WSCommunicator.getConsultantID();
			WSCommunicator.ws_getPartnership(cid);
			WSCommunicator.ws_getBonusHistory(cid);
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The null result is unused, and the refresh indicator is left for onWSResponse to
			// stop.
			super.onPostExecute(result);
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
