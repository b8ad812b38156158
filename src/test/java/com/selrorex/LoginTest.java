package com.selrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrorex.service.UserLogin;
import com.selrorex.util.Prefs;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.ServiceStandIn;

/**
 * Logging in from the main window's form, and what a login tells of the account (job 4).
 */
public class LoginTest extends ProgramCase {

	@BeforeClass
	public static void startProgram() throws Exception {
		start(1, 60, 45);
	}

	/** Starts a login with what is saved and waits for the status it ends with. */
	private static void login(String status) {
		type("main publish");
		waitFor("login.statusTextField text: Logging In...");
		waitFor("login.statusTextField text: " + status);
	}

	/** The form saves what is typed, and each failure shows its own message. */
	@Test
	public void eachFailureShowsItsMessage() throws Exception {
		account("erin");
		type("type login.usernameTextField nobody");
		assertEquals("nobody", Prefs.instance().username());
		type("main publish");
		waitFor("login.loginTabView tab: form");
		waitFor("login.statusTextField text: This username was not found");

		type("type login.usernameTextField erin");
		type("type login.passwordTextField wrong");
		assertEquals("wrong", Prefs.instance().password());
		login("This password was incorrect");

		type("type login.passwordTextField secret");
		service.setClockOffset(2 * 60 * 60 * 1000L);
		login("Invalid login date");
		service.setClockOffset(0);

		service.setMinimumVersion("99");
		login("Incompatible Selrorex version");
		service.setMinimumVersion(null);

		ServiceStandIn down = ServiceStandIn.start(0, 0, true);
		System.setProperty("selrorex.server", down.serviceUrl());
		login("Login currently disabled");
		down.stop();

		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("selrorex.server", "http://127.0.0.1:" + socket.getLocalPort());
		login("Unexpected login failure");
		System.setProperty("selrorex.server", service.serviceUrl());
	}

	/** The login reads the account's level and status from the service. */
	@Test
	public void levelAndStatusRules() throws Exception {
		account("frank");
		UserLogin login = UserLogin.login();
		assertTrue(login.succeeded() && login.isTrial() && login.isActive());
		service.account("frank").level = "basic";
		service.account("frank").status = "cancelled";
		login = UserLogin.login();
		assertTrue(login.isBasic() && login.isCancelled());
		assertFalse(login.isTrial() || login.isPro() || login.isActive() || login.isExpired());
		service.account("frank").level = "pro";
		service.account("frank").status = "eot";
		login = UserLogin.login();
		assertTrue(login.isPro() && login.isExpired());
	}

	/** A term ends soon under 15 days, has ended below 0, and the gallery stays 15 days more. */
	@Test
	public void termRules() throws Exception {
		account("gail");
		assertFalse(UserLogin.login().termWillEnd());
		service.account("gail").daysLeft = Integer.valueOf(-3);
		UserLogin login = UserLogin.login();
		assertTrue(login.termHasEnded() && login.termWillEndSoon());
		assertEquals(12, login.galleryDaysLeft());
		service.account("gail").daysLeft = Integer.valueOf(20);
		login = UserLogin.login();
		assertTrue(login.termWillEnd());
		assertFalse(login.termWillEndSoon() || login.termHasEnded());
	}
}
