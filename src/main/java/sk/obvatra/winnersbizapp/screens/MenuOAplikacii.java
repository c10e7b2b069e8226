/*
 * Shows the about screen with the installed app version and a back button. Once onResume registers
 * it with WSCommunicator, its onWSResponse treats any reply with PARSE_ERROR as a lost session. In
 * that case it restarts Login in a cleared task and passes LogoutAlertExtra, so Login logs the
 * user out and shows the logout alert.
 */
package sk.obvatra.winnersbizapp.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import sk.obvatra.winnersbizapp.Config;
import sk.obvatra.winnersbizapp.R;
import sk.obvatra.winnersbizapp.WSCommunicator;
import sk.obvatra.winnersbizapp.customviews.TextViewLight;
import sk.obvatra.winnersbizapp.helpers.FontLoader;

public class MenuOAplikacii extends Activity {
	
	@Override
	protected void onResume() {
		super.onResume();
		WSCommunicator.setActivity(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_oaplikacii);
		
		Button btnWinnLink = (Button)findViewById(R.id.btnWinnLink);
		btnWinnLink.setTypeface(FontLoader.getTypeFace(btnWinnLink.getContext(), "OPENSANSL"));
		
		ImageButton btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		setAppVersion();
	}
	
	private void setAppVersion() {
		try {
			TextViewLight textVersion = (TextViewLight)findViewById(R.id.txtInfo8);
			textVersion.setText(getResources().getString(R.string.txtInfo8) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	// state 2 = not logged in
	@SuppressLint("InlinedApi")
	public void onWSResponse(int ws, int state) {
		// Checks the state for every service id; the ws value is not looked at.
		if (state == Config.PARSE_ERROR) {
			Intent intent = new Intent(MenuOAplikacii.this, Login.class);
    		// The cleared task drops every screen of the current session before Login appears.
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    		// Login only checks that this extra is non-empty, so any non-empty value triggers the
    		// logout alert.
    		intent.putExtra("LogoutAlertExtra", "LogoutAlertExtra");
			startActivity(intent);
		}
	}

}
