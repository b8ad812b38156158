/*
 * Runs the subscription purchase flow. purchase sets the busy state and starts a LoginWorker
 * thread, which logs in and hands the UserLogin to loginFinished in its timer's userInfo.
 * loginFinished then does one of three things: it warns that the user already holds an active paid
 * subscription, reports a failed login, or hands off to readPlan. readPlan opens a PayPal
 * subscription page for the plan picked in planMatrix and hides the window.
 */
package com.selrorex.cocoa;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSTimer;
import com.selrorex.service.UserLogin;
import com.selrorex.util.Log;
import com.selrorex.util.Prefs;
import com.selrorex.util.Utils;
import com.selrorex.util.WorkerThread;

import java.net.URL;
import java.net.URLEncoder;

public class SubscribeController {

	private static final String HOST = "www.paypal.com";
	private static final String EMAIL = "sales@company.example";

	private NSMatrix planMatrix;
	private NSProgressIndicator statusProgress;
	private NSTextField statusTextField;
	private NSButton cancelButton;
	private NSButton purchaseButton;

	public SubscribeController() {
	}
	
	public void purchase(Object sender) {
		login();
	}

	private void login() {
		setWorking(true);
		LoginWorker login = new LoginWorker(this, "loginFinished");
		login.start();
	}
	
	/**
	 * Shows the spinner and status text and disables both buttons while working; passing false
	 * reverses all four, so every finishing path must call it with false.
	 */
	private void setWorking(boolean working) {
		if (working) {
			statusProgress.startAnimation(null);
		} else {
			statusProgress.stopAnimation(null);
		}
		statusProgress.setHidden(!working);
		statusTextField.setHidden(!working);
		cancelButton.setEnabled(!working);
		purchaseButton.setEnabled(!working);
	}
	
	private static class LoginWorker extends WorkerThread {
		public LoginWorker(Object target, String method) {
			super("logn", target, method);
		}
		/**
		 * If login throws, the error is only logged and callback is not reached, so loginFinished
		 * does not run for that attempt.
		 */
		public void run() {
			try {
				Utils.pause(1000L);
				UserLogin login = UserLogin.login();
				callback(login);
			} catch (Exception e) {
				Log.error("error logging in", e);
			}
		}
	}
	
	public void loginFinished(NSTimer timer) {
		UserLogin login = (UserLogin) timer.userInfo();
		if (login.succeeded()) {
			// A subscription counts as already purchased only when it is not a trial, not
			// cancelled and its term has not ended; an expired or cancelled one goes on to plan
			// selection.
			if (!login.isTrial() && !login.isCancelled() && !login.termHasEnded()) {
				setWorking(false);
				NSAlertPanel.beginInformationalAlertSheet(
						"User '" + Prefs.instance().username() + "' has already purchased a subscription to Selrorex.", "OK", null, null, planMatrix.window(), null, null, null, null,
						"If you have questions or problems with publishing, please visit our website or contact us."
					);
			} else {
				readPlan(login);
			}
		} else {
			setWorking(false);
			NSAlertPanel.beginCriticalAlertSheet(
					"Logging in to Selrorex has failed", "OK", null, null, planMatrix.window(), null, null, null, null,
					"Please make sure you have registered a trial user and can successfully publish to your gallery."
				);
		}
	}
	
	/**
	 * The selected cell's tag picks the plan: tag 0 gives amount 30 with unit "Y", tag 1 gives 3
	 * with "M", and any other tag opens nothing. The window is hidden afterwards even when
	 * launching failed.
	 */
	private void readPlan(UserLogin login) {
		NSCell cell = planMatrix.selectedCell();
		int planNum = cell.tag();
		try {
			switch (planNum) {
				case 0:
					launchPayPal(login, "Selrorex", "Y", 30);
					break;
				case 1:
					launchPayPal(login, "Selrorex", "M", 3);
					break;
			}
		} catch (Exception e) {
			Log.error(e);
		}
		setWorking(false);
		planMatrix.window().orderOut(null);
	}
	
	private static void launchPayPal(UserLogin login, String name, String freq, int amount) throws Exception {
		
		String signature = login.sign();
		String username = Prefs.instance().username();
		
		StringBuffer url = new StringBuffer();
		// URLEncoder handles the variable values; fixed values are written pre-encoded, where %2d
		// is '-' and %2e is '.', so bn reads PP-SubscriptionsBF and amount 30 becomes a3=30.00.
		url.append("https://").append(HOST).append("/cgi-bin/webscr?");
		url.append("cmd=_xclick-subscriptions");
		url.append("&business=").append(URLEncoder.encode(EMAIL, "UTF-8"));
		url.append("&item_name=").append(URLEncoder.encode(name, "UTF-8"));
		url.append("&item_number=").append(URLEncoder.encode(username, "UTF-8"));
		// The login's signature travels in custom and the username in item_number, so both reach
		// PayPal with the request.
		url.append("&custom=").append(URLEncoder.encode(signature, "UTF-8"));
		url.append("&no_shipping=1");
		url.append("&no_note=1");
		url.append("&currency_code=USD");
		url.append("&lc=US");
		url.append("&bn=PP%2dSubscriptionsBF");
		url.append("&charset=UTF%2d8");
		url.append("&a3=").append(amount).append("%2e00");
		url.append("&p3=1");
		url.append("&t3=").append(freq);
		url.append("&src=1");
		url.append("&sra=1");
		
		NSWorkspace.sharedWorkspace().openURL(new URL(url.toString()));
		
	}

}
