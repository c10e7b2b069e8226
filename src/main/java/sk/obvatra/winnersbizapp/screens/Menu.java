/*
 * Shows the signed-in consultant's profile with photo, level, name, town, partner date and client
 * counts, read from data WSCommunicator already holds. onResume registers the screen and refreshes
 * both blocks. onWSResponse refreshes them again when an info or partnership reply succeeds while
 * the screen is open. Buttons lead to the photo, help and about screens, share a text, or ask to
 * confirm logout. Confirming calls the application's logOut and restarts Login in a cleared task.
 */
package sk.obvatra.winnersbizapp.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Map;

import sk.obvatra.winnersbizapp.Config;
import sk.obvatra.winnersbizapp.MyApplication;
import sk.obvatra.winnersbizapp.R;
import sk.obvatra.winnersbizapp.WSCommunicator;
import sk.obvatra.winnersbizapp.customviews.TextViewLight;
import sk.obvatra.winnersbizapp.helpers.ImageHelper;

public class Menu extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		WSCommunicator.setActivity(this);
		// Refreshes on every resume, since the data may have arrived while another screen was in
		// front.
		updateInfo();
		updatePartnership();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		
		ImageButton btnMenu = (ImageButton)findViewById(R.id.btnMenu);
		btnMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_title_menu_i));
		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu button closes this screen like the back key.
				onBackPressed();
			}
		});
		
		ImageButton btnShare = (ImageButton)findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareLink();
			}
		});
		
		ImageButton btnVymenitFotku = (ImageButton)findViewById(R.id.btnVymenitFotku);
		btnVymenitFotku.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Menu.this, MenuVymenitFotku.class));
			} 
		});
		
		ImageButton btnPomoc = (ImageButton)findViewById(R.id.btnPomoc);
		btnPomoc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Menu.this, MenuPomoc.class));
			} 
		});
		
		ImageButton btnOAplikacii = (ImageButton)findViewById(R.id.btnOAplikacii);
		btnOAplikacii.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Menu.this, MenuOAplikacii.class));
			} 
		});
		
		ImageButton btnLogout = (ImageButton)findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String alertMsg = "Určite sa chcete odhlásiť z účtu "+WSCommunicator.getConsultantLogin()+"?";
				// Positive and negative labels are the Slovak yes and no; the title is empty.
				showConfirm("", alertMsg, "Áno", "Nie");
			} 
		});
		
		setAppVersion();
	}
	
	// ws: 1 = consultant info, 5 = partnership; state 1 = OK
	public void onWSResponse(int ws, int state) {
		// Only successful replies refresh the view; failed ones leave the shown data as it is.
		if (state == Config.PARSE_TRUE) {
			if (ws == Config.WS_INFO) {
				updateInfo();
			}
			else if (ws == Config.WS_PARTNERSHIP) {
				updatePartnership();
			}
		}
	}

	private void updateInfo() {
		Map<String, String> info = WSCommunicator.getConsultantInfo();
		// With no info loaded yet, the views keep what the layout or an earlier update put there.
		if (info != null) {	
			ImageView iconImage = (ImageView)findViewById(R.id.profileImage);
			// The photo is rendered at size 200, larger than the default 120 used for comment
			// images.
			iconImage.setImageBitmap(ImageHelper.getProfileImageBitmap(WSCommunicator.getConsultantPhoto(), 200));
			
			TextViewLight txtLevel = (TextViewLight)findViewById(R.id.txtMenuLevel);
			txtLevel.setText(info.get("Level2"));
			
			TextViewLight txtMeno = (TextViewLight)findViewById(R.id.txtMeno);
			txtMeno.setText(info.get("Name"));
			
			TextViewLight txtPriezvisko = (TextViewLight)findViewById(R.id.txtPriezvisko);
			txtPriezvisko.setText(info.get("Surname"));
			
			TextViewLight txtMesto = (TextViewLight)findViewById(R.id.txtMesto);
			txtMesto.setText(info.get("Town"));
			
			TextViewLight txtPartnerOd = (TextViewLight)findViewById(R.id.txtPartnerOd);
			// The partner-from value goes through Config.formatDate before display; the other
			// fields are shown as stored.
			txtPartnerOd.setText(Config.formatDate(info.get("PartnerFrom")));
		}
	}
	
	private void updatePartnership() {
		Map<String, String> partnership = WSCommunicator.getConsultantPartnership();
		if (partnership != null) {
			TextViewLight txtWinnKl = (TextViewLight)findViewById(R.id.txtWinnKl);
			txtWinnKl.setText(partnership.get("MyOwnWinClients"));
			
			TextViewLight txtKlientov = (TextViewLight)findViewById(R.id.txtKlientov);
			txtKlientov.setText(partnership.get("MyOwnClients"));
		}
	}
	
	private void setAppVersion() {
		try {
			TextViewLight textVersion = (TextViewLight)findViewById(R.id.textMenuVersion);
			textVersion.setText(getResources().getString(R.string.txtVerzia) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void shareLink() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareContent));
		sendIntent.setType("text/plain");
		// Always shows a chooser titled shareTitle, even when a default app is set for plain text.
		startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.shareTitle)));
	}
	
	private void showConfirm(String title, String message, String active, String cancel) {
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setCancelable(false);
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setButton(active, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog click already arrives on the UI thread, so runOnUiThread runs this
				// block at once.
				Menu.this.runOnUiThread(new Runnable() {

					@SuppressLint("InlinedApi")
					@Override
					public void run() {
						((MyApplication)getApplication()).logOut();
						// No LogoutAlertExtra is passed, so Login neither logs out again nor shows
						// the logout alert.
						Intent intent = new Intent(Menu.this, Login.class);
						// CLEAR_TASK with NEW_TASK empties the task, so back from Login cannot
						// reach screens of the old session. The flag needs API 11, which is why
						// InlinedApi is suppressed.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				});
			}
		});
		
		ad.setButton2(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		ad.show();
	}
	
}
