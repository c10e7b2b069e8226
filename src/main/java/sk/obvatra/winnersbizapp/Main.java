/*
 * Builds the app's main screen as a bar of five tabs, each running its own activity through an
 * intent. onCreate builds each tab from the tab_title and tab_icon entries at the same index.
 * createTabView inflates a fresh indicator view, and setTabView fills in its label and icon. The
 * menu button opens the Menu screen, and the share button offers the shareContent string to any
 * app that accepts plain text.
 */
package sk.obvatra.winnersbizapp;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import sk.obvatra.winnersbizapp.screens.Menu;
import sk.obvatra.winnersbizapp.tabs.Nastenka;
import sk.obvatra.winnersbizapp.tabs.Partnerstvo;
import sk.obvatra.winnersbizapp.tabs.Servis;
import sk.obvatra.winnersbizapp.tabs.Winner;
import sk.obvatra.winnersbizapp.tabs.Winners;

public class Main extends TabActivity {
	
	/**
	 * tab_title and tab_icon are parallel arrays indexed by tab position, so a new tab needs an
	 * entry in both. The last index also decides which indicator gets a transparent limiter view
	 * in setTabView.
	 */
	private static final String tab_title[] = {"Winners", "BPartner", "Servis", "Nástenka", "Partnerstvo"};
	private static final String tab_icon[] = {"tab_winners", "tab_winner", "tab_servis", "tab_nastenka", "tab_partnerstvo"};
	
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		tabHost = getTabHost();
		tabHost.setup();
		
		//Winners
		TabHost.TabSpec winners = tabHost.newTabSpec(tab_title[0]);
		// Each tab needs its own indicator view, so a new one is inflated for every tab instead of
		// being reused.
		View tab_indicator_view = createTabView(R.layout.tab_indicator);
		setTabView(tab_indicator_view, 0);	
		winners.setIndicator(tab_indicator_view);
		Intent intentWinners = new Intent(this, Winners.class);
		winners.setContent(intentWinners);
		
		//Winner
		TabHost.TabSpec winner = tabHost.newTabSpec(tab_title[1]);
		tab_indicator_view = createTabView(R.layout.tab_indicator);
		setTabView(tab_indicator_view, 1);
		winner.setIndicator(tab_indicator_view);
		Intent intentWinner = new Intent(this, Winner.class);
		winner.setContent(intentWinner);
		
		//Servis
		TabHost.TabSpec servis = tabHost.newTabSpec(tab_title[2]);
		tab_indicator_view = createTabView(R.layout.tab_indicator);
		setTabView(tab_indicator_view, 2);
		servis.setIndicator(tab_indicator_view);
		Intent intentServis = new Intent(this, Servis.class);
		servis.setContent(intentServis);
		
		//Nastenka
		TabHost.TabSpec nastenka = tabHost.newTabSpec(tab_title[3]);
		tab_indicator_view = createTabView(R.layout.tab_indicator);
		setTabView(tab_indicator_view, 3);
		nastenka.setIndicator(tab_indicator_view);
		Intent intentNastenka = new Intent(this, Nastenka.class);
		nastenka.setContent(intentNastenka);
		
		//Partnerstvo
		TabHost.TabSpec partnerstvo = tabHost.newTabSpec(tab_title[4]);
		tab_indicator_view = createTabView(R.layout.tab_indicator);
		setTabView(tab_indicator_view, 4);
		partnerstvo.setIndicator(tab_indicator_view);
		Intent intentPartnerstvo = new Intent(this, Partnerstvo.class);
		partnerstvo.setContent(intentPartnerstvo);
		
		// Tabs are added only after each spec has both an indicator and content, because
		// TabHost.addTab rejects a spec that lacks either. The order of these calls is the order
		// of the tabs on screen.
		tabHost.addTab(winners);
		tabHost.addTab(winner);
		tabHost.addTab(servis);
		tabHost.addTab(nastenka);
		tabHost.addTab(partnerstvo);
		
		ImageButton btnMenu = (ImageButton) findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Main.this, Menu.class));
			}
		});
		
		ImageButton btnShare = (ImageButton) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareLink();
			}
		});
	}
	
	/**
	 * createChooser makes the system show its app picker every time, with shareTitle as the
	 * heading.
	 */
	private void shareLink() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareContent));
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.shareTitle)));
	}

	private View createTabView(final int id) {
		// The view is inflated without a parent, so the layout parameters on the XML root are not
		// applied.
		return LayoutInflater.from(tabHost.getContext()).inflate(id, null);
	}

	private void setTabView(View v, int id) {
		TextView tv = (TextView) v.findViewById(R.id.tabText);
		tv.setTag(tab_title[id]);
		tv.setText(tab_title[id]);

		ImageView iv = (ImageView) v.findViewById(R.id.tabIcon);
		// The drawable is looked up by name at runtime, so each tab_icon entry must match a
		// drawable in this package; getIdentifier returns 0 when nothing matches.
		int resID = getResources().getIdentifier("sk.obvatra.winnersbizapp:drawable/" + tab_icon[id], null, null);
		iv.setImageResource(resID);
		
		// Only the final tab, index 4 of five titles, gets its limiter view made transparent.
		if (tab_title.length == (id + 1)) {
			View view = v.findViewById(R.id.limiter);
			view.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
	}
}
