package com.selrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrorex.service.UserLogin;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.ServiceStandIn;

/**
 * The registration panel shown to a user with no saved username: what it refuses, and cancelling
 * it (registering itself is in PublishTest).
 */
public class RegisterTest extends ProgramCase {

	@BeforeClass
	public static void startProgram() throws Exception {
		start(1, 60, 45);
	}

	/** Publishing with no saved username shows the panel. */
	private static void openPanel() {
		type("main publish");
		waitFor("register.registerPanel visible: true");
	}

	/** Closes the panel by its close box; the program goes on to log in, and fails with no user. */
	private static void closePanel() {
		type("close register.registerPanel");
		waitFor("login.statusTextField text: Logging In...");
		waitFor("register.registerPanel visible: false");
		waitFor("login.statusTextField text: This username was not found");
	}

	/** Types the fields, clicks Register and returns the status the attempt ends with. */
	private static String register(String username, String password, String confirm) {
		type("type register.usernameTextField " + username);
		type("type register.passwordTextField " + password);
		type("type register.confirmTextField " + confirm);
		type("register register");
		waitFor("register.statusTextField text: Registering...");
		waitFor("register.statusTextField text: http://");
		String line = waitFor("register.statusTextField text: ");
		return line.substring(line.indexOf(": ") + 2);
	}

	/**
	 * Each wrong field shows its message and gets the focus. Usernames: letters and digits, one
	 * '.', '-' or '_' between them, at most 44 characters. Passwords: 4 to 44 ASCII characters, no
	 * white space.
	 */
	@Test
	public void wrongFieldsAreRefusedAndFocused() {
		openPanel();
		String name = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqr";
		assertEquals("Passwords do not match", register("kim", "secret1", "secret2"));
		waitFor("register.registerPanel focus: register.passwordTextField");
		assertEquals("Invalid username", register("a--b", "secret1", "secret1"));
		waitFor("register.registerPanel focus: register.usernameTextField");
		assertEquals("Invalid username", register(name + "s", "secret1", "secret1"));
		assertEquals("Invalid password", register(name, "abc", "abc"));
		waitFor("register.registerPanel focus: register.passwordTextField");
		assertEquals("Invalid password", register("kim", "ab cd", "ab cd"));
		closePanel();
	}

	/** The service's refusals: a taken username, registration switched off, and no answer; the panel stays open. */
	@Test
	public void serviceRefusalsAreShown() throws Exception {
		UserLogin.register("lee", "secret", "lee@example.org");
		openPanel();
		assertEquals("Sorry, this username is already taken", register("lee", "secret1", "secret1"));
		ServiceStandIn down = ServiceStandIn.start(0, 0, true);
		System.setProperty("selrorex.server", down.serviceUrl());
		assertEquals("Registration currently unavailable", register("mia", "secret1", "secret1"));
		down.stop();
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("selrorex.server", "http://127.0.0.1:" + socket.getLocalPort());
		assertEquals("Registration failed, try again later", register("mia", "secret1", "secret1"));
		System.setProperty("selrorex.server", service.serviceUrl());
		assertEquals("secret", service.account("lee").password);
		assertEquals(null, service.account("mia"));
		closePanel();
	}

	/** Cancel asks first: the alternate answer keeps the panel, the default closes it. */
	@Test
	public void cancelAsksFirst() throws Exception {
		openPanel();
		type("register cancel");
		waitFor("sheet: alert: Are you sure you want to cancel this registration?");
		type("answer 0");
		assertFalse(shownWithin("register.registerPanel visible: false", 500));
		assertTrue(log().contains("resuming registration"));
		type("register cancel");
		waitFor("sheet: alert: Are you sure you want to cancel this registration?");
		type("answer 1");
		waitFor("register.registerPanel visible: false");
		waitFor("login.statusTextField text: Logging In...");
		waitFor("login.statusTextField text: This username was not found");
	}
}
