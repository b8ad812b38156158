package com.selrorex;

import static org.junit.Assert.assertEquals;

import com.selrorex.util.Prefs;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.ServiceStandIn;

/**
 * Logging in from the main window's form, and what a login tells of the account.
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

	/** The form saves what is typed, and each failure shows its own message; a wrong name or password brings back the form. */
	@Test
	public void eachFailureShowsItsMessage() throws Exception {
		account("erin");
		type("type login.usernameTextField nobody");
		assertEquals("nobody", Prefs.instance().username());
		type("main publish");
		waitFor("login.loginTabView tab: form");
		waitFor("login.statusTextField text: This username was not found");

		type("type login.usernameTextField erin");
		service.setClockOffset(2 * 60 * 60 * 1000L);
		login("Invalid login date");
		service.setClockOffset(0);

		type("type login.passwordTextField wrong");
		assertEquals("wrong", Prefs.instance().password());
		type("main publish");
		waitFor("login.loginTabView tab: form");
		waitFor("login.statusTextField text: This password was incorrect");
		type("type login.passwordTextField secret");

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
}
