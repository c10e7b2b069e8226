/*
 * Help screen with only a back button that, while shown, answers a service error by sending the
 * user back to Login.
 */
package sk.obvatra.winnersbizapp.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import sk.obvatra.winnersbizapp.Config;
import sk.obvatra.winnersbizapp.R;
import sk.obvatra.winnersbizapp.WSCommunicator;

/**
 * Help screen opened from Menu. Like the about screen, it sends the user to Login when a response
 * reports the session as ended.
 */
public class MenuPomoc extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here makes answers arrive at this screen whenever it comes to the front.
		WSCommunicator.setActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_pomoc);

		ImageButton btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	// state 2 = not logged in
	@SuppressLint("InlinedApi")
	public void onWSResponse(int ws, int state) {
		// Must stay public, since WSCommunicator finds it by reflection. Only PARSE_ERROR acts;
		// the two flags end every screen of the task, so back can't return past Login.
		if (state == Config.PARSE_ERROR) {
			Intent intent = new Intent(MenuPomoc.this, Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("LogoutAlertExtra", "LogoutAlertExtra");
			startActivity(intent);
		}
	}

}
