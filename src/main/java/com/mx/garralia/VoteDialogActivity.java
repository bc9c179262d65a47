/*
 * Decides when to ask the user to rate the app, shows the rating prompt, and records the outcome
 * in BrowserPreferences. shouldShowVote adds one to browser_vote_total_days on each new calendar
 * day of use. Once that count reaches voteMinDays and a market app is installed, it asks the
 * server whether to prompt. postponeVote sets the prompt back, and reportVoted marks the user as
 * having voted and tells the server. isVoteDue is a separate check against the release date.
 */
package com.mx.garralia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.mx.garralia.addons.AddonHelper;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.net.HttpClient;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.statistics.PageViewTracker;
import com.mx.garralia.tablet.R;
import com.mx.calnovan.DateUtil;

import java.io.IOException;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

public class VoteDialogActivity extends Activity {
	// 推迟点评：第二次推迟后视为已点评，否则从累计天数中扣除推迟天数
	static void postponeVote() {
		int laterCounts = Integer.parseInt(BrowserPreferences.getInstance().getString("browser_vote_later_counts",
				BrowserPreferences.getInstance().voteLaterCounts));
		BrowserPreferences prefs = BrowserPreferences.getInstance();
		// Counts are kept as strings. For example, a stored "0" becomes "1", and total days of 10
		// with later days of 3 become 7. A second call turns "1" into "2" and sets the voted flag
		// instead.
		int newCounts = laterCounts + 1;
		prefs.putString("browser_vote_later_counts", "" + newCounts);
		if (newCounts >= 2) {
			BrowserPreferences.getInstance().putInt("browser_is_voted", 1);
		} else {
			int laterDays = Integer.parseInt(BrowserPreferences.getInstance().getString("browser_vote_later_days",
					BrowserPreferences.getInstance().voteLaterDays));
			int totalDays = BrowserPreferences.getInstance().getInt("browser_vote_total_days",
					BrowserPreferences.getInstance().voteTotalDays) - laterDays;
			BrowserPreferences.getInstance().putInt("browser_vote_total_days", totalDays);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vote_dialog);
		
		findViewById(R.id.btn_to_vote).setOnClickListener(new VoteActivityCloseListener(this));
		findViewById(R.id.btn_later_to_vote).setOnClickListener(new VoteActivityDismissListener(this));
		findViewById(R.id.votecancle).setOnClickListener(new VoteActivityExitListener(this));
	}
	
	@Override
	protected void onStart() {
		// Tracking is initialised and started before the superclass call, and onStop mirrors this
		// order.
		PageViewTracker.init();
		PageViewTracker.startTracking(this);

		super.onStart();
	}
	
	@Override
	protected void onStop() {
		PageViewTracker.init();
		PageViewTracker.stopTracking(this);
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// finish() is called after the superclass teardown has run.
		finish();
	}
	
	public static void reportVoted() {
		// The voted flag is stored before the network call, so it stays set even if the request
		// below fails.
		BrowserPreferences.getInstance().putInt("browser_is_voted", 1);
		try {
			HttpClient httpClient = new HttpClient();
			// Status 1 is substituted for the %status% token in the configured URL.
			String url = AppConfig.voteStatusUrl.replaceAll("%status%", String.valueOf(1));
			httpClient.request(url);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The report runs on a new thread because reportVoted performs a blocking HTTP
			// request. The back key is still passed on to the default handling.
			new Thread(new Runnable() {
				public void run() {
					reportVoted();
				}
			}).start();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public static boolean shouldShowVote(Context context){
		int totalDays = BrowserPreferences.getInstance().voteTotalDays;
		String currDate = BrowserUtils.formatDate("yyyyMMdd");
		String lastDate = BrowserPreferences.getInstance().lastUseDay;

		if(!currDate.equals("") && !currDate.equals(lastDate)){
			// The local count is incremented too, so today's visit already counts toward the
			// threshold. For example, 4 stored days with a minimum of 5 gives 5 >= 5.
			BrowserPreferences.getInstance().putInt("browser_vote_total_days", ++totalDays);
			BrowserPreferences.getInstance().putString("browser_lastuse_day", currDate);
		}
		
		if(totalDays >= Integer.parseInt(BrowserPreferences.getInstance().voteMinDays) && AddonHelper.isMarketInstalled(context)){
			//向服务器询问是否应该点评
			try {
				HttpClient httpClient = new HttpClient();
				String finalUrl = AppConfig.voteUrl;
				
				String voteStatus = httpClient.get(finalUrl);
				// A null reply becomes "null" through String.valueOf, which fails to parse and
				// ends up in the NumberFormatException handler.
				int iStatus = Integer.parseInt(String.valueOf(voteStatus).trim());
				
				//0-为未点评状态， 1-用户已点评状态
				switch(iStatus){
				case 0://用户未点评
					return true;
				case 1://用户点评
					BrowserPreferences.getInstance().putInt("browser_is_voted", 1);
					break;
				// Status 2 and any unknown status leave the preferences unchanged and do not show
				// the prompt.
				case 2:
				default:
					break;
				}
				return false;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) { // no answer, or an error page: no vote asked
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public static boolean isVoteDue() {
		// A voteState of 1 or a negative delay never counts as due.
		if (BrowserPreferences.getInstance().voteState != 1 && Integer.parseInt(BrowserPreferences.getInstance().voteDelayDays) >= 0) {
			Date dueDate = DateUtil.addDays(DateUtil.parseDate(AppConfig.releaseDate, DateUtil.DATE_FORMAT),
					Integer.parseInt(BrowserPreferences.getInstance().voteDelayDays));
			// The vote is due from the release date plus voteDelayDays onward, unless compareDay
			// returns -1 for today against that date.
			if (DateUtil.compareDay(new Date(), dueDate) != -1) {
				return true;
			}
		}
		return false;
	}
	
}
