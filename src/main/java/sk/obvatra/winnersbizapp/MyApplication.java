/*
 * logOut clears the WSCommunicator session and saves the cleared consultant ID to preferences;
 * isOnline reports whether a network is connected or connecting.
 */
package sk.obvatra.winnersbizapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MyApplication extends Application {
    
	public void logOut() {
		WSCommunicator.setLoggedIn(false);
		WSCommunicator.setConsultantID("");
		SharedPreferences settings = getSharedPreferences(Config.PREF_WINNERS_BIZ_APP, MODE_PRIVATE);
		// Stores whatever getConsultantID returns after the reset; commit writes synchronously.
		settings.edit().putString(Config.PREF_CONSULTANT_ID, WSCommunicator.getConsultantID()).commit();
	}
	
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
