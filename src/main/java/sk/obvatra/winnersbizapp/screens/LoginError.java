/*
 * Shows the login failure screen that Login opens after a failed request. The close button and the
 * back key both leave it with a slide-down exit animation. onResume registers it with
 * WSCommunicator.
 */
package sk.obvatra.winnersbizapp.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import sk.obvatra.winnersbizapp.R;
import sk.obvatra.winnersbizapp.WSCommunicator;
import sk.obvatra.winnersbizapp.helpers.FontLoader;

public class LoginError extends Activity {
	
	@Override
	protected void onResume() {
		super.onResume();
		WSCommunicator.setActivity(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_stay, R.anim.slide_down);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_error);
		
		Button btnClose = (Button)findViewById(R.id.btnClose);
		btnClose.setTypeface(FontLoader.getTypeFace(btnClose.getContext(), "OPENSANSL"));
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Going through onBackPressed gives the close button the same exit animation as
				// the back key.
				onBackPressed();
			}
		});
	}

}
