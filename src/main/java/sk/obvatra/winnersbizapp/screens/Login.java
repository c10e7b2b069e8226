/*
 * Signs a consultant in through three web-service calls chained in onWSResponse: login, then
 * consultant info, then partnership. Each success fires the next request, and any failure opens
 * LoginError. After the last step succeeds, the screen saves the consultant's ID, login and last
 * login, starts the data download, opens Main and finishes itself. onResume registers this screen
 * with WSCommunicator. While a request is pending, a Timer animates dots in front of the login
 * button label and both buttons are disabled. stopLoadingDots undoes this on every exit path.
 */
package sk.obvatra.winnersbizapp.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import sk.obvatra.winnersbizapp.Config;
import sk.obvatra.winnersbizapp.Main;
import sk.obvatra.winnersbizapp.MyApplication;
import sk.obvatra.winnersbizapp.R;
import sk.obvatra.winnersbizapp.WSCommunicator;
import sk.obvatra.winnersbizapp.customviews.TextViewLight;
import sk.obvatra.winnersbizapp.helpers.FontLoader;

public class Login extends Activity {

	Button btnInfo;
	ImageButton btnLogin;
	EditText txtLogin, txtPassword;
	TextViewLight txtBtnLogin;
	SharedPreferences settings;
	Timer dotsTimer;
	/**
	 * Six three-character frames, shown in turn as a prefix to the button label.
	 */
	String[] dots = {" ..", "  .", "   ", ".  ", ".. ", "..."};
	/**
	 * Index of the next frame in dots; kept in 0..5 by changeDotsState and reset to 0 when loading
	 * stops.
	 */
	int dotsState = 0;

	@Override
	protected void onResume() {
		super.onResume();
		WSCommunicator.setActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request still pending answers the screen in front, so this screen's dots stop here.
		if (dotsTimer != null)
			dotsTimer.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		settings = getSharedPreferences("PrefWinnersBizApp", MODE_PRIVATE);

		Bundle extras = getIntent().getExtras();

		// A non-empty LogoutAlertExtra, as sent by MenuOAplikacii on an error reply, logs the user
		// out here and explains why in an alert.
		if (extras != null) {
			String alertMsg = extras.getString("LogoutAlertExtra");

			if (alertMsg != null && !alertMsg.equals("")) {
				((MyApplication)getApplication()).logOut();
				showAlert(getResources().getString(R.string.loggingOutTitle), getResources().getString(R.string.loggingOutMessage));
			}
		}

		btnInfo = (Button)findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Login.this.startActivity(new Intent(Login.this, LoginInfo.class));
				Login.this.overridePendingTransition(R.anim.slide_up, R.anim.slide_stay);
			}
		});

		txtBtnLogin = (TextViewLight)findViewById(R.id.btnLoginText);


		txtLogin = (EditText)findViewById(R.id.txtLogin);
		txtLogin.setTypeface(FontLoader.getTypeFace(txtLogin.getContext(), "OPENSANSI"));
		txtPassword = (EditText)findViewById(R.id.txtPassword);
		txtPassword.setTypeface(FontLoader.getTypeFace(txtPassword.getContext(), "OPENSANSI"));

		// Starts with empty fields even when the activity is recreated.
		txtLogin.setText("");
		txtPassword.setText("");

		btnLogin = (ImageButton)findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((MyApplication)getApplication()).isOnline()) {
					startLoadingDots();
					WSCommunicator.ws_getLoginConsultant(txtLogin.getText().toString(), txtPassword.getText().toString());
				}
				else {
					// Re-enables the buttons and resets the label; with no timer running, the null
					// check in stopLoadingDots skips the cancel.
					stopLoadingDots();
					showAlert("Chyba s pripojením na internet", "Skontrolujte si pripojenie na internet.");
				}
			}
		});
	}

	// ws: 0 = login, 1 = consultant info, 5 = partnership; state 1 = OK
	public void onWSResponse(int ws, int state) {
		if (ws == Config.WS_LOGIN) {
			if (state == Config.PARSE_TRUE) {
				// The login reply succeeded, so the chain continues with info for the ID
				// WSCommunicator now holds.
				WSCommunicator.ws_getConsultantInfo(WSCommunicator.getConsultantID());
			}
			else {
				stopLoadingDots();
				startActivity(new Intent(this, LoginError.class));
				overridePendingTransition(R.anim.slide_up, R.anim.slide_stay);
			}
		}

		else if (ws == Config.WS_INFO) {
			if (state == Config.PARSE_TRUE) {
				WSCommunicator.ws_getPartnership(WSCommunicator.getConsultantID());
			}
			else {
				stopLoadingDots();
				startActivity(new Intent(this, LoginError.class));
				overridePendingTransition(R.anim.slide_up, R.anim.slide_stay);
			}
		}


		else if (ws == Config.WS_PARTNERSHIP) {
			// Partnership is the last step; fields are cleared before the stored session details
			// are written.
			if (state == Config.PARSE_TRUE) {
				((EditText)findViewById(R.id.txtLogin)).setText("");
				((EditText)findViewById(R.id.txtPassword)).setText("");
				WSCommunicator.setLoggedIn(true);

				// Each value is written in its own edit and committed synchronously, so all three
				// are on disk before Main starts.
				settings.edit().putString("ConsultantID", WSCommunicator.getConsultantID()).commit();
				settings.edit().putString("ConsultantLogin", WSCommunicator.getConsultantLogin()).commit();
				settings.edit().putString("ConsultantLastLogin", WSCommunicator.getConsultantLastLogin()).commit();

				stopLoadingDots();

				WSCommunicator.downloadConsultantData();

				startActivity(new Intent(this, Main.class));
				overridePendingTransition(R.anim.slide_up, R.anim.slide_stay);
				// Removes this screen from the back stack, so back from Main does not return to
				// the login form.
				finish();
			}
			else {
				stopLoadingDots();
				startActivity(new Intent(this, LoginError.class));
				overridePendingTransition(R.anim.slide_up, R.anim.slide_stay);
			}
		}
	}

	public void showAlert(String title, String message) {
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setCancelable(false);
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

	private void startLoadingDots() {
		// Blocks a second login or the info screen while the request chain runs.
		btnInfo.setClickable(false);
		btnLogin.setClickable(false);

		dotsTimer = new Timer();

		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
			    // update the button text on the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A tick queued before stopLoadingDots leaves the reset label alone.
						if (dotsTimer != null)
							changeDotsState();
					}
				});
			}
		};

		 // schedule the timer to run immediately and then every 170ms
		dotsTimer.schedule(timerTask, Calendar.getInstance().getTime(), 170);
	}

	/**
	 * Cancel stops further ticks, and a tick already posted to the UI thread finds no timer.
	 */
	private void stopLoadingDots() {
		btnInfo.setClickable(true);
		btnLogin.setClickable(true);

		dotsState = 0;
		txtBtnLogin.setText(getResources().getString(R.string.login_button));

		if (dotsTimer != null)
			dotsTimer.cancel();
		dotsTimer = null;
	}

	/* TIMER TICK */
	private void changeDotsState() {
		// With dotsState 5, the button shows "..." before the label, then the index wraps from 6
		// back to 0.
		txtBtnLogin.setText(dots[dotsState] + getResources().getString(R.string.login_button));
		dotsState++;
		if (dotsState >= dots.length)
			dotsState = 0;
	}
}
