/*
 * Shows a help screen reached from Login. It has buttons to open a web page, call a phone number
 * and send an e-mail, plus a label with the installed app version. Close and back both finish it
 * with a slide-down animation that mirrors the slide-up Login uses to open it. onResume registers
 * the screen with WSCommunicator.
 */
package sk.obvatra.winnersbizapp.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import sk.obvatra.winnersbizapp.R;
import sk.obvatra.winnersbizapp.WSCommunicator;
import sk.obvatra.winnersbizapp.customviews.TextViewLight;
import sk.obvatra.winnersbizapp.helpers.FontLoader;

public class LoginInfo extends Activity {
	
	@Override
	protected void onResume() {
		super.onResume();
		WSCommunicator.setActivity(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Keeps the screen below in place while this one slides down.
		overridePendingTransition(R.anim.slide_stay, R.anim.slide_down);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_info);
		
		Button btnClose = (Button)findViewById(R.id.btnClose);
		btnClose.setTypeface(FontLoader.getTypeFace(btnClose.getContext(), "OPENSANSL"));
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		Button btnWinnLink = (Button)findViewById(R.id.btnWinnLink);
		btnWinnLink.setTypeface(FontLoader.getTypeFace(btnWinnLink.getContext(), "OPENSANSL"));
		btnWinnLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openLink();
			}
		});
		
		Button btnPhone = (Button)findViewById(R.id.btnPhone);
		btnPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callPhone();
			}
		});
		
		Button btnMail = (Button)findViewById(R.id.btnMail);
		btnMail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMail();
			}
		});
		
		setAppVersion();
	}
	
	private void setAppVersion() {
		try {
			TextViewLight textVersion = (TextViewLight)findViewById(R.id.txtInfo8);
			// Appends the versionName from the package manager to the label text. If the package
			// lookup fails, the label keeps its layout text.
			textVersion.setText(getResources().getString(R.string.txtInfo8) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void callPhone() {
		// ACTION_CALL places the call directly instead of opening the dialer, which Android allows
		// only with the CALL_PHONE permission.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + "0200000000"));
		startActivity(callIntent);
	}
	
	private void sendMail() {
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to apps that handle e-mail; subject and body
		// start empty.
		mailIntent.setType("message/rfc822");
		mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@company.example"});
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		mailIntent.putExtra(Intent.EXTRA_TEXT, "");
		
		try {
			startActivity(mailIntent);
		}
		catch(ActivityNotFoundException ex){  
		    ex.printStackTrace();
	    }
	}
	
	private void openLink() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example"));
		startActivity(browserIntent);
	}

}
