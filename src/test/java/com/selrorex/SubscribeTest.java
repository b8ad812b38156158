package com.selrorex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Buying a subscription: the purchase logs in, then opens the PayPal page of the plan picked.
 */
public class SubscribeTest extends ProgramCase {

	@BeforeClass
	public static void startProgram() throws Exception {
		start(1, 60, 45);
	}

	/** Clicks Purchase and returns all that is printed up to the line with the text. */
	private static String purchase(String text) {
		int from = screen.size();
		type("subscribe purchase");
		waitFor(text);
		synchronized (screen) {
			return screen.subList(from, screen.size()).toString();
		}
	}

	/** A trial user gets the page of the yearly plan, or of the monthly one once it is picked. */
	@Test
	public void purchaseOpensThePlanPicked() throws Exception {
		account("nina");
		type("subscribeWindow makeKeyAndOrderFront");
		waitFor("subscribeWindow visible: true");
		type("subscribe purchase");
		String url = waitFor("open url: https://www.paypal.com/cgi-bin/webscr?");
		assertTrue(url, url.contains("&item_number=nina&") && url.contains("&a3=30%2e00&") && url.contains("&t3=Y&"));
		waitFor("subscribeWindow visible: false");
		type("subscribeWindow makeKeyAndOrderFront");
		type("select subscribe.planMatrix 1");
		type("subscribe purchase");
		url = waitFor("open url: https://www.paypal.com/cgi-bin/webscr?");
		assertTrue(url, url.contains("&item_number=nina&") && url.contains("&a3=3%2e00&") && url.contains("&t3=M&"));
	}

	/**
	 * A cancelled paid account and one whose term has ended go on to the page; an active paid
	 * account, and a failed login, get a sheet and no page.
	 */
	@Test
	public void onlyActivePaidAccountsAndFailedLoginsOpenNoPage() throws Exception {
		account("omar");
		service.account("omar").level = "basic";
		service.account("omar").status = "cancelled";
		purchase("open url: https://www.paypal.com/cgi-bin/webscr?");
		service.account("omar").status = "eot";
		service.account("omar").daysLeft = Integer.valueOf(-3);
		purchase("open url: https://www.paypal.com/cgi-bin/webscr?");
		service.account("omar").status = "active";
		service.account("omar").daysLeft = null;
		String shown = purchase("sheet: alert: User 'omar' has already purchased a subscription");
		assertFalse(shown, shown.contains("open url"));
		type("answer 1");
		type("type login.passwordTextField wrong");
		shown = purchase("sheet: critical alert: Logging in to Selrorex has failed");
		assertFalse(shown, shown.contains("open url"));
		type("answer 1");
	}
}
