/*
 * Shows a static info page that slides up over the previous screen and slides down when closed by
 * its button or the back key. It registers with WSCommunicator on resume so replies arriving while
 * it is on top reach onWSResponse. That method reacts only to a session end, opening Login in a
 * cleared task.
 */
package sk.obvatra.winnersbizapp.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import sk.obvatra.winnersbizapp.Config;
import sk.obvatra.winnersbizapp.R;
import sk.obvatra.winnersbizapp.WSCommunicator;
import sk.obvatra.winnersbizapp.helpers.FontLoader;

public class NastenkaPridatPrispevokInfo extends Activity  {
	
	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.slide_up, R.anim.slide_stay);
		WSCommunicator.setActivity(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after the back handling so the closing slide-down replaces the default exit
		// animation.
		overridePendingTransition(R.anim.slide_stay, R.anim.slide_down);
	}

	@Override
	protected void onCreate(Bundle inst) {
		super.onCreate(inst);
		
		setContentView(R.layout.nastenka_pridat_prispevok_info);

        Button btnClose = (Button)findViewById(R.id.btnClose);
		btnClose.setTypeface(FontLoader.getTypeFace(btnClose.getContext(),"OPENSANSL"));
        btnClose.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 onBackPressed();
             }
         });			
	}

	@SuppressLint("InlinedApi")
	public void onWSResponse(int ws, int state) {
		
		// state 2 = session ended
		if (state == Config.PARSE_ERROR) {
			Intent intent = new Intent(this, Login.class);
			// Clearing the task drops this page and those beneath it, so back cannot return to
			// them after logout.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("LogoutAlertExtra", "LogoutAlertExtra");
			startActivity(intent);
		}
		
	}
}
