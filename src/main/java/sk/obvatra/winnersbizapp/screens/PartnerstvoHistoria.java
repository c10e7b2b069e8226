/*
 * Shows bonus history as rows, each inflated from an item layout and filled from a map of string
 * fields held by WSCommunicator. The list is rebuilt on every resume and again after a successful
 * bonus-history reply, so it reflects what WSCommunicator holds at that moment. A session-end
 * reply sends the user to Login instead.
 */
package sk.obvatra.winnersbizapp.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Map;

import sk.obvatra.winnersbizapp.Config;
import sk.obvatra.winnersbizapp.R;
import sk.obvatra.winnersbizapp.WSCommunicator;
import sk.obvatra.winnersbizapp.customviews.TextViewLight;

public class PartnerstvoHistoria extends Activity {
	
	@Override
	protected void onResume() {
		super.onResume();
		WSCommunicator.setActivity(this);
		updateBonusHistory();
		
	}
	
	@Override
	protected void onCreate(Bundle inst) {
		super.onCreate(inst);

		setContentView(R.layout.partnerstvo_historia);

		ImageButton btnBack = (ImageButton)findViewById(R.id.btnBack);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
	}

	/**
	 * Clears the layout first, then adds one row per record in list order. Dates pass through
	 * Config.formatDate and the two amounts through Config.postEuro; the other fields are shown as
	 * stored.
	 */
	private void updateBonusHistory() {
		LinearLayout historyLayout = (LinearLayout)findViewById(R.id.historyLayout);
		historyLayout.removeAllViews();
		
		ArrayList<Map<String,String>> bonusHistory = WSCommunicator.getBonusHistory();
		
		// Null means no history is held yet, and the layout stays empty.
		if(bonusHistory != null)
		for (int i = 0; i < bonusHistory.size(); i++) {
			Map<String,String> historyRecord = bonusHistory.get(i);

			// With no parent given, the row is attached only later by addView.
			View view = getLayoutInflater().inflate(R.layout.partnerstvo_historia_item, null);

			((TextViewLight)view.findViewById(R.id.datumOd)).setText(Config.formatDate(historyRecord.get("IntervalFrom")));
			((TextViewLight)view.findViewById(R.id.datumDo)).setText(Config.formatDate(historyRecord.get("IntervalTo")));
			((TextViewLight)view.findViewById(R.id.biz1)).setText(historyRecord.get("TeamWinClients"));
			((TextViewLight)view.findViewById(R.id.biz2)).setText(historyRecord.get("TeamCondition"));
			((TextViewLight)view.findViewById(R.id.win1)).setText(historyRecord.get("CompanyWinClients"));
			((TextViewLight)view.findViewById(R.id.win2)).setText(historyRecord.get("CompanyCondition"));
			((TextViewLight)view.findViewById(R.id.bonus)).setText(Config.postEuro(historyRecord.get("Bonus")));
			((TextViewLight)view.findViewById(R.id.bonus1klient)).setText(Config.postEuro(historyRecord.get("CoefBonus")));
			((TextViewLight)view.findViewById(R.id.pozicia)).setText(historyRecord.get("Level"));
			// Only the exact string "true" counts as met; any other value shows the not-met
			// marker. Each record must carry IsBonus. INVISIBLE keeps the hidden marker's space in
			// the row.
			if (!historyRecord.get("IsBonus").equals("true")) {
				
				view.findViewById(R.id.podmienkaSplnena).setVisibility(LinearLayout.INVISIBLE);
				view.findViewById(R.id.podmienkaNesplnena).setVisibility(LinearLayout.VISIBLE);
			} else {
				view.findViewById(R.id.podmienkaSplnena).setVisibility(LinearLayout.VISIBLE);
				view.findViewById(R.id.podmienkaNesplnena).setVisibility(LinearLayout.INVISIBLE);
			}
			
			// The rows replace those shown before, so each record shows once.
			historyLayout.addView(view);
		}
		
	}

	@SuppressLint("InlinedApi")
	public void onWSResponse(int ws, int state) {
		// state 1 = success, 2 = session ended; ws 6 = bonus history
		if (state == Config.PARSE_TRUE) {
			// Other successful replies leave the list untouched.
			if (ws == Config.WS_BONUS_HISTORY) {
				updateBonusHistory();
			} 
		} else if (state == Config.PARSE_ERROR) {
			// Clearing the task means back cannot return to this screen after logout.
			Intent intent = new Intent(this, Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("LogoutAlertExtra", "LogoutAlertExtra");
			startActivity(intent);
		}

		
	}

}
