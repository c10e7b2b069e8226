/*
 * Shows the consultant's dashboard: profile details, portfolio and savings figures in two paged
 * horizontal carousels, partnership counts and a two-ring progress graph. The WSCommunicator
 * getters supply maps, and each update method copies one map into its views; the four figure
 * sections leave their views untouched when the map is null. onResume redraws all five sections
 * from what is already held. A pull-to-refresh starts GetDataTask, which issues five requests, and
 * onWSResponse redraws only the section whose web-service id it receives. The graph is rebuilt as
 * a new GraphView each time, and the computed "needs" value decides whether the contribution
 * button is enabled.
 */
package sk.obvatra.winnersbizapp.tabs;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import sk.obvatra.winnersbizapp.helpers.FontLoader;
import sk.obvatra.winnersbizapp.helpers.ImageHelper;
import sk.obvatra.winnersbizapp.screens.Login;
import sk.obvatra.winnersbizapp.screens.NastenkaPridatPrispevok;
import sk.obvatra.winnersbizapp.screens.NastenkaPridatPrispevokInfo;

public class Winner extends Activity {

	// refresh
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;

	// device info
	int currentapiVersion;
	/**
	 * Width of each carousel card in pixels: the screen width minus the horizontal margin on both
	 * sides, set in onCreate.
	 */
	int itemWidth;

	@Override
	protected void onResume() {
		super.onResume();

		// set this activity to do WS
		WSCommunicator.setActivity(this);

		// update data
		updateInfo();
		// Each section is redrawn from data WSCommunicator already holds, so the screen fills in
		// without a network round trip.
		updateConsultantPortfolio();
		updateConsultantSaveUp();
		updatePartnership();
		// Unlike the other sections, updateGraph still draws when there is no data, showing dashes
		// and empty rings.
		updateGraph();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// stop refresh
		mPullRefreshScrollView.onRefreshComplete();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winner);

		// get current platform API version
		currentapiVersion = android.os.Build.VERSION.SDK_INT;

		// get window dimensions
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		int width = outMetrics.widthPixels;

		// set item width
		int padding = Math.round(getResources().getDimension(R.dimen.cmp_horizontal_margin));
		// For example, a 1080 px screen with a 32 px margin gives cards 1080 - 32 - 32 = 1016 px
		// wide. It must be set before setupPagedHorizontalScroll, which reads it.
		itemWidth = width - padding - padding;

		// setup horizontal scrolling
		setupPagedHorizontalScroll((CustomHorizontalScrollView) this.findViewById(R.id.cmp2Scroll));
		setupPagedHorizontalScroll((CustomHorizontalScrollView) this.findViewById(R.id.cmp3Scroll));

		// refresh
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The background request is started only when the application reports a
				// connection. Otherwise the indicator is completed at once and an alert is shown.
				if (((MyApplication) Winner.this.getApplication()).isOnline()) {
					new GetDataTask().execute();
				} else {
					mPullRefreshScrollView.onRefreshComplete();
					showAlert("Chyba s pripojením na internet", "Skontrolujte si pripojenie na internet.");
				}
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();

		// open info screen
		Button btnInfo = (Button) this.findViewById(R.id.grafInfo);
		btnInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Winner.this, NastenkaPridatPrispevokInfo.class));
			}
		});

		// on graph/contribution button click
		Button grafPrispevok = (Button) this.findViewById(R.id.grafPrispevok);
		// set font
		grafPrispevok.setTypeface(FontLoader.getTypeFace(grafPrispevok.getContext(),
				"OPENSANS"));
		// on click
		grafPrispevok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Winner.this, NastenkaPridatPrispevok.class));
			}
		});

	}

	/**
	 * Apply paged scrolling in horizontal view
	 */
	private void setupPagedHorizontalScroll(CustomHorizontalScrollView _scroll) {
		// get layout from scroll view
		LinearLayout _layout = (LinearLayout) _scroll.getChildAt(0);

		// set particular item width
		for (int i = 0; i < _layout.getChildCount(); i++) {
			// This expects the scroll view's first child to be a LinearLayout whose children are
			// all RelativeLayouts; each card's width is forced to itemWidth.
			RelativeLayout _item = (RelativeLayout) _layout.getChildAt(i);
			ViewGroup.LayoutParams _param = _item.getLayoutParams();
			_param.width = itemWidth;
			_item.setLayoutParams(_param);
		}
		// set on touch listener
		_scroll.setOnTouchListener(new View.OnTouchListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Snapping happens only when the finger lifts; during the drag the view scrolls
				// freely.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// get horizontal scroller and current page
					float currentPosition = v.getScrollX();
					float pageLengthInPx = v.getWidth();
					// Page index as a fraction of the view width. Example: scrollX 700 in a 400 px
					// view is page 1.75, whose fraction 0.75 is above 0.5, so it snaps forward to
					// 800. At scrollX 500 (page 1.25) it snaps back to 400, and exactly half a
					// page also snaps back.
					float currentPage = currentPosition / pageLengthInPx;

					// calculate edge position
					Boolean isBehindHalfScreen = currentPage - (int) currentPage > 0.5;
					float edgePosition;
					if (isBehindHalfScreen)
						edgePosition = ((int) (currentPage + 1)) * pageLengthInPx;
					else
						edgePosition = ((int) currentPage) * pageLengthInPx;

					// scroll
					if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
						// scroll with animation
						ObjectAnimator animator = ObjectAnimator.ofInt(v, "scrollX", (int) edgePosition);
						// ObjectAnimator animates the scrollX property, which is available from
						// Honeycomb; older platforms jump straight to the edge with scrollTo.
						animator.start();
					} else {
						// scroll fast
						v.scrollTo((int) edgePosition, 0);
					}
				}
				// let the scroll view handle the event as well
				return false;
			}
		});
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
			// After GetDataTask issues its five requests, the indicator is completed only when
			// getActualWSCount reports zero.
			mPullRefreshScrollView.onRefreshComplete();
		}

		if (state == Config.PARSE_TRUE) {
			// Each web-service id redraws only its own section; an unrecognised id with a good
			// state changes nothing.
			if (ws == Config.WS_INFO) {
				// update data
				updateInfo();
			} else if (ws == Config.WS_PORTFOLIO) {
				// update data
				updateConsultantPortfolio();
			} else if (ws == Config.WS_SAVE_UP) {
				// update data
				updateConsultantSaveUp();
			} else if (ws == Config.WS_PARTNERSHIP) {
				// update data
				updatePartnership();
			} else if (ws == Config.WS_ACCESS_WALL) {
				// update data
				updateGraph();
			}
		} else if (state == Config.PARSE_ERROR) {
			// return to Login
			Intent intent = new Intent(this, Login.class);
			// As in Servis, this clears the task so Login becomes the only screen, with the same
			// marker extra.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("LogoutAlertExtra", "LogoutAlertExtra");
			startActivity(intent);
		}
	}

	/**
	 * Updates TextViews with new information
	 */
	private void updateInfo() {
		// get actual info
		Map<String, String> info = WSCommunicator.getConsultantInfo();
		if (info != null) {
			// update photo
			ImageView iconImage = (ImageView) findViewById(R.id.profileImage);
			iconImage.setImageBitmap(ImageHelper.getProfileImageBitmap(
					WSCommunicator.getConsultantPhoto(), 200));

			TextViewLight tvLevel = (TextViewLight) findViewById(R.id.txtAgent);
			tvLevel.setText(info.get("Level2"));

			TextViewLight tvMeno = (TextViewLight) findViewById(R.id.txtMeno);
			tvMeno.setText(info.get("Name"));

			TextViewLight tvPriezvisko = (TextViewLight) findViewById(R.id.txtPriezvisko);
			tvPriezvisko.setText(info.get("Surname"));
		}
	}

	/**
	 * Updates TextViews with new portfolio
	 */
	private void updateConsultantPortfolio() {
		// get actual portfolio
		Map<String, String> portfolio = WSCommunicator.getConsultantPortfolio();
		if (portfolio != null) {
			// update data
			TextViewLight tvPension = (TextViewLight) findViewById(R.id.cmp1Value);
			// Headline values go through Config.preEuro and detail rows through Config.postEuro;
			// the strings are not parsed or checked here.
			tvPension.setText(Config.preEuro(portfolio.get("Dochodok")));

			TextViewLight tvPortfolioOverall = (TextViewLight) findViewById(R.id.cmp2_1Value);
			tvPortfolioOverall.setText(Config.preEuro(portfolio.get("PortfolioOverall")));

			TextViewLight tvKN = (TextViewLight) findViewById(R.id.cmp2_2Value1);
			tvKN.setText(Config.postEuro(portfolio.get("Krytie_smrt")));

			TextViewLight tvNU = (TextViewLight) findViewById(R.id.cmp2_2Value2);
			tvNU.setText(Config.postEuro(portfolio.get("Krytie_snu")));

			TextViewLight tvTNU = (TextViewLight) findViewById(R.id.cmp2_2Value3);
			tvTNU.setText(Config.postEuro(portfolio.get("Krytie_tnu")));

			TextViewLight tvKO = (TextViewLight) findViewById(R.id.cmp2_2Value4);
			tvKO.setText(Config.postEuro(portfolio.get("Krytie_ku")));

			TextViewLight tvDayOverall = (TextViewLight) findViewById(R.id.cmp2_2Value5);
			tvDayOverall.setText(Config.postEuro(portfolio.get("DayOverall")));
		}
	}

	/**
	 * Updates TextViews with new saveUp
	 */
	private void updateConsultantSaveUp() {

		// get actual saveUp
		Map<String, String> saveUp = WSCommunicator.getConsultantSaveUp();
		if (saveUp != null) {
			// update data
			TextViewLight tvSaveUpOverall = (TextViewLight) findViewById(R.id.cmp3_1Value);
			tvSaveUpOverall.setText(Config.preEuro(saveUp.get("SaveUpOverall")));

			TextViewLight tvAccount = (TextViewLight) findViewById(R.id.cmp3_2Value1);
			tvAccount.setText(Config.postEuro(saveUp.get("Ucty")));

			TextViewLight tvLoan = (TextViewLight) findViewById(R.id.cmp3_2Value2);
			tvLoan.setText(Config.postEuro(saveUp.get("Spotr_uvery")));

			TextViewLight tvInsurance = (TextViewLight) findViewById(R.id.cmp3_2Value3);
			tvInsurance.setText(Config.postEuro(saveUp.get("Poistenie")));

			TextViewLight tvMortgage = (TextViewLight) findViewById(R.id.cmp3_2Value4);
			tvMortgage.setText(Config.postEuro(saveUp.get("Hypoteky")));
		}
	}

	/**
	 * Updates TextViews with new partnership information
	 */
	private void updatePartnership() {
		// get actual partnership
		Map<String, String> partnership = WSCommunicator.getConsultantPartnership();
		if (partnership != null) {
			// update data
			TextViewLight tvSpoluWinn = (TextViewLight) findViewById(R.id.txtSpoluWinn);
			tvSpoluWinn.setText(partnership.get("MyOwnWinClients"));

			TextViewLight tvAllWinClients = (TextViewLight) findViewById(R.id.cmp4Value);
			tvAllWinClients.setText(partnership.get("MyTeamWinClients"));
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

	/**
	 * Creates and paints the graph view (circles)
	 */
	@SuppressLint("DrawAllocation")
	private static class GraphView extends View {
		/**
		 * Angles are in degrees as Canvas.drawArc uses them: 0 points to three o'clock and angles
		 * grow clockwise, so 270 is twelve o'clock.
		 */
		private final static int cA90 = 90;
		private final static int cA270 = 270;
		private final static int cA360 = 360;
		private final static int p100 = 100;
		/**
		 * _perc1 drives the thick inner ring and _perc2 the thin outer ring.
		 */
		private float _perc1 = 0;
		private float _perc2 = 0;
		private float _density = 1;

		/**
		 * Degrees per percent: 3.6 × 100 = 360, a full ring at 100 %.
		 */
		private float circle1Angle = 3.6f;
		/**
		 * Reassigned in onDraw for each ring, so these hold meaningful values only while drawing.
		 */
		private float circleMargin = 0;
		private float circleSize = 0;

		/**
		 * The colours, start angles and lengths are outputs of setGrphSetting and are shared with
		 * onDraw. Each ring must call it before drawing with them. GrafStart is never changed, so
		 * progress always starts at the top.
		 */
		private int colorBg = 0;
		private int colorGraf = 0;

		private int GrafStart = cA270;
		private int GrafLenght = 0;

		private int BgStart = 0;
		private int BgLenght = 10;

		/** Sets requested values **/
		public GraphView(Context context, int perc1, int perc2, float density) {
			super(context);
			setFocusable(true);

			_perc1 = perc1;
			_perc2 = perc2;
			_density = density;
		}

		/** Draws the graph view **/
		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(128);

			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.STROKE);

			// All sizes are dp values multiplied by the display density, so the rings keep their
			// physical size across screens.
			p.setStrokeWidth(9f * _density);

			circleMargin = 12f * _density;
			circleSize = 146f * _density;
			setGrphSetting(_perc1, R.color.prtShpGray1, R.color.cmpRed, R.color.prtShpGreen);

			// Inner ring bounds run from 12 to 158 dp, with the centre at 85 dp. The background
			// arc is drawn first and the progress arc over it from the top.
			RectF rectF = new RectF(circleMargin, circleMargin, circleMargin + circleSize,
					circleMargin + circleSize);

			p.setColor(colorBg);
			canvas.drawArc(rectF, BgStart, BgLenght, false, p);

			p.setColor(colorGraf);
			canvas.drawArc(rectF, GrafStart, GrafLenght, false, p);

			circleMargin = 4f * _density;
			// Outer ring bounds run from 4 to 166 dp, sharing the 85 dp centre, so the two rings
			// are concentric.
			circleSize = 162f * _density;
			setGrphSetting(_perc2, R.color.prtShpGray1, R.color.prtShpGray2, R.color.prtShpGreen);

			p.setStrokeWidth(1.5f * _density);

			p.setColor(colorBg);
			RectF rectF3 = new RectF(circleMargin, circleMargin, circleMargin + circleSize,
					circleMargin + circleSize);
			// The outer background is a full thin oval, and the progress arc is drawn thicker on
			// top of it.
			canvas.drawOval(rectF3, p);

			p.setStrokeWidth(3f * _density);
			p.setColor(colorGraf);
			canvas.drawArc(rectF3, GrafStart, GrafLenght, false, p);

			float r = (circleSize / 2);
			// The marker sits on the outer ring at BgStart, which after the second setGrphSetting
			// call is where the time arc ends; degrees are converted to radians. At 25 % BgStart
			// is 0, giving x = center + r and y = center, the three o'clock point.
			float center = circleMargin + r;
			int x = (int) Math.round(center + (r * Math.cos(BgStart * (Math.PI / 180))));
			int y = (int) Math.round(center + (r * Math.sin(BgStart * (Math.PI / 180))));

			p.setStrokeWidth(1.5f * _density);
			p.setColor(colorGraf);

			float cen = 2f * _density;
			// A small ring of 2 dp radius in the progress colour, with a white dot of 0.5 dp
			// radius at its centre.
			RectF rectF5 = new RectF(x - cen, y - cen, x + cen, y + cen);
			canvas.drawOval(rectF5, p);
			p.setColor(Color.WHITE);
			canvas.drawCircle(x, y, 0.5f * _density, p);
		}

		/**
		 * Sets the settings
		 * */
		private void setGrphSetting(float perc, int baseColor, int progressColor, int overflowColor) {
			// Up to 100 %, baseColor is the background and progressColor the progress. Above 100 %
			// the ring shows a second lap: progressColor becomes the background and overflowColor
			// draws the excess, capped at 200 %. For example, 150 becomes 50, which gives an arc of
			// 180.
			if (perc <= p100) {

				colorBg = getResources().getColor(baseColor);
				colorGraf = getResources().getColor(progressColor);

			} else {

				colorBg = getResources().getColor(progressColor);
				colorGraf = getResources().getColor(overflowColor);

				perc = perc - p100;
				if (perc > p100)
					perc = p100;
			}

			// Example: 10 % gives an arc of round(3.6 × 10) = 36 degrees.
			GrafLenght = Math.round(circle1Angle * perc);

			// BgStart is where progress ends, 270 + GrafLenght wrapped into 0–359: a length of 36
			// gives 306, while 90 gives 0 and 180 gives 90. The background then fills the
			// remaining 360 - GrafLenght, so 36 leaves 324 degrees.
			if (GrafLenght < cA90)
				BgStart = cA270 + GrafLenght;
			else
				BgStart = GrafLenght - cA90;

			BgLenght = cA360 - GrafLenght;

		}
	}

	/**
	 * Updates graph and information views
	 */
	private void updateGraph() {
		// get window dimensions
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		// get actual Graph
		int ownPerc = 0;
		int timePerc = 0;
		// -1 marks a value that could not be computed; needs stays -1 unless both Required and
		// Achieved parse.
		int needs = -1;
		String needs_s = "-";
		String achieved_s = "-";
		String datum = "-";
		// Defaults used when there is no access-wall data: dashes for the texts and 0 % on both
		// rings.
		String zostavaDni_s = String.format(getResources().getString(R.string.txtZostavaDni), "-");

		Map<String, String> accessWall = WSCommunicator.getAccesWall();
		if (accessWall != null) {
			ownPerc = Integer.parseInt(accessWall.get("ClientPerc"));
			timePerc = Integer.parseInt(accessWall.get("TimePerc"));
			datum = Config.formatDateWithLetters(accessWall.get("IntervalTo"));
			zostavaDni_s = String.format(getResources().getString(R.string.txtZostavaDni),
					accessWall.get("IntervalToDays"));

			// get needed/achieved
			int required = -1;
			try {
				required = Integer.parseInt(accessWall.get("Required"));
			} catch (NumberFormatException e) {
			}
			int achieved = -1;
			try {
				achieved = Integer.parseInt(accessWall.get("Achieved"));
			} catch (NumberFormatException e) {
			}

			if (required != -1 && achieved != -1) {
				// A surplus counts as nothing needed: Required 10 with Achieved 12 gives 0, while
				// Achieved 7 gives 3.
				if (required - achieved < 0)
					needs = 0;
				else
					needs = required - achieved;
			}
			if (needs == -1)
				needs_s = "-";
			else
				needs_s = String.valueOf(needs);

			achieved_s = (achieved == -1) ? "-" : String.valueOf(achieved);
		}

		// enable/disable contribution button
		if (needs == 0) {
			findViewById(R.id.grafPrispevok).setEnabled(true);
		} else {
			findViewById(R.id.grafPrispevok).setEnabled(false);
		}

		// create GraphView for graph
		LinearLayout linear = (LinearLayout) findViewById(R.id.graphLayout);
		// The old GraphView is removed before a new one is added, because the view receives its
		// percentages only through its constructor.
		linear.removeAllViews();
		linear.addView(new GraphView(this, ownPerc, timePerc, outMetrics.density));

		// update info
		((TextViewLight) findViewById(R.id.grafDatum)).setText(datum);
		((TextViewLight) findViewById(R.id.grafZostavaDni)).setText(zostavaDni_s);

		((TextViewLight) findViewById(R.id.grafPotrebujem)).setText(needs_s);
		((TextViewLight) findViewById(R.id.grafZiskanych)).setText(achieved_s);

	}

	/* Refresh */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// WS commands
			String cid = WSCommunicator.getConsultantID();
			// Five requests are issued one after another on the background thread. The task
			// returns null and updates no views; onWSResponse redraws sections by web-service id.
			WSCommunicator.ws_getConsultantInfo(cid);
			WSCommunicator.ws_getPortfolio(cid, Config.TYPE_CONSULTANT);
			WSCommunicator.ws_getSaveUp(cid, Config.TYPE_CONSULTANT);
			WSCommunicator.ws_getPartnership(cid);
			WSCommunicator.ws_getAccessWall(cid);

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
		}
	}
}
