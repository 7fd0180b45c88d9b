/*
 * Runs authorization-timer results and line-selection steps on a Looper thread, and every action
 * reads or changes state held by one AuthorManager. A message with what 0 carries a timer result
 * code in arg1 and goes to checkAuthorTimer. A message with what 1 carries a step in arg1 and goes
 * to selectLine. checkAuthorTimer either keeps the timer running, moving it between a 60-second
 * retry interval and defaultInterval, or stops it and resets authorization.
 */
package com.garsadex.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garsadex.activity.ToastHelper;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.VpnClient;

final class AuthorHandler extends Handler {

	final AuthorManager authorManager;
	
	/**
	 * Messages are handled on the given looper's thread, not on the thread that sends them.
	 */
	public AuthorHandler(AuthorManager authorManager, Looper looper) {
		super(looper);
		this.authorManager = authorManager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what){
		default:
			Log.error("AuthorManager", "unkown msg check message");
			break;
		case 0:
			checkAuthorTimer(msg.arg1);
			break;
		case 1:
			selectLine(msg.arg1);
			break;
		}
	}
	
	public void selectLine(int step){
		switch (step){
		default:
			Log.error("AuthorManager", "unkow select line check message");
			break;	
		case 0:
			VpnClient client = authorManager.vpnSource.getVpnClient();
			client.setLoginParam("InjectConfig.vpnEnabled", 
					String.valueOf(authorManager.settings.vpnEnabled));
			client.setLoginParam("Author.Timer.Select.Addr", 
					String.valueOf(authorManager.selectAddr));
			client.setLoginParam("Author.Timer.Select.Port", 
					String.valueOf(authorManager.selectPort));
			authorManager.reconnect();
			break;
		case 1:
			// The no-argument Handler binds to the calling thread's Looper, so
			// SelectLineTimeoutTask runs on that thread 60 seconds later.
			Handler handler = new Handler();
			Runnable r = new SelectLineTimeoutTask(this);
			handler.postDelayed(r, 60000L);
			break;
		}
	}

	public void checkAuthorTimer(int code){
		Log.info("AuthorManager", "handle author timer check = " + code);
		// Any code not listed in the switch below keeps this true, so the timer is stopped and
		// authorization reset.
		boolean needStop = true;
		
		String message = authorManager.getAuthorMessage(code);

		switch (code) {
		case -4:
			Log.error("AuthorManager", "author timer check have network error");
			if (!authorManager.timerShortened){
				Log.error("AuthorManager", "short timer interval check to 60000");
				authorManager.authorTimer.restart(60000L, 60000L);
				authorManager.timerShortened = true;
				needStop = false;
				break;
			}
			// the network error keeps the timer running as well
		case -100:
		case -5:
		case 1:
			needStop = false;
			break;
		default:
			break;
		}
		
		// Trace: a first -4 shortens the interval to 60000 ms, a second -4 falls through and keeps
		// it, and a later 1 restores defaultInterval and keeps running. Had a 0 come instead of
		// the 1, the interval would be restored and the timer then stopped.
		if (authorManager.timerShortened && 
				code != -4){
			authorManager.authorTimer.restart(authorManager.defaultInterval, 
					authorManager.defaultInterval);
			authorManager.timerShortened = false;
		}

		if (!TextUtils.isEmpty(message))
			ToastHelper.getInstance().show(authorManager.context, message, 2000L);	

		if (needStop){
			authorManager.authorTimer.stop();
			authorManager.resetAuthor();
		}
	}
}
