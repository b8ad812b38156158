package com.selrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.locks.LockSupport;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.ServiceStandIn;

/**
 * Sending feedback from the feedback panel.
 */
public class FeedbackTest extends ProgramCase {

	@BeforeClass
	public static void startProgram() throws Exception {
		// Writes a library of one 20 by 15 photo before the program starts.
		start(1, 20, 15);
	}

	/** Shows the panel (each test leaves it closed) and fills it in. */
	private static void fillIn(String summary) {
		type("feedback show");
		waitFor("feedback.panel visible: true");
		type("type feedback.emailTextField fay@example.org");
		type("type feedback.summaryTextField " + summary);
		type("type feedback.descriptionTextView It stops.");
	}

	/** Both fields are required; with them, the feedback and the logs reach the service. */
	@Test
	public void feedbackNeedsSummaryAndDescriptionThenIsSent() throws Exception {
		fillIn("");
		type("feedback send");
		// waitFor matches only lines printed after its previous match, so alerts must be awaited
		// in the order they appear.
		waitFor("sheet: alert: The 'Summary' field is required.");
		type("answer 1");
		type("type feedback.summaryTextField Slow upload");
		type("type feedback.descriptionTextView");
		type("feedback send");
		waitFor("sheet: alert: The 'Description' field is required.");
		type("answer 1");
		assertTrue(service.feedback().isEmpty());
		type("type feedback.descriptionTextView It stops.");
		type("check feedback.includeLogsButton");
		type("feedback send");
		waitFor("sheet: alert: Feedback Sent Successfully!");
		ServiceStandIn.Feedback sent = (ServiceStandIn.Feedback) service.feedback().get(0);
		assertEquals("fay@example.org", sent.email);
		assertEquals("Slow upload", sent.summary);
		assertEquals("It stops.", sent.description);
		assertTrue(sent.logs.length() > 0);
		type("answer 1");
		waitFor("feedback.panel visible: false");
	}

	/** An unavailable service fails the send and leaves the panel open. */
	@Test
	public void unavailableServiceFailsTheSend() throws Exception {
		ServiceStandIn other = ServiceStandIn.start(0, 0, true);
		try {
			System.setProperty("selrorex.server", other.serviceUrl());
			fillIn("Down");
			type("feedback send");
			waitFor("sheet: critical alert: Sending Feedback Failed!");
			type("answer 1");
			type("close feedback.panel");
		} finally {
			System.setProperty("selrorex.server", service.serviceUrl());
			other.stop();
		}
	}

	/** Closing the panel while sending cancels the send: even an accepted send shows no sheet. */
	@Test
	public void closingThePanelCancelsTheSend() throws Exception {
		// Port 0 takes a free port, which is read back when building the server address.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				ex.getRequestBody().readAllBytes();
				// Holding each request about one second before answering 200 leaves time to close
				// the panel while the send is still in flight.
				LockSupport.parkNanos(1000000000L);
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
		});
		slow.start();
		try {
			System.setProperty("selrorex.server", "http://127.0.0.1:" + slow.getAddress().getPort());
			fillIn("Never mind");
			type("feedback send");
			type("close feedback.panel");
			waitFor("feedback.panel visible: false");
			// Running the loop for 2.5 seconds, well past the one-second delay, gives the accepted
			// response time to print a sheet if the send were not cancelled.
			assertFalse(shownWithin("sheet:", 2500));
			assertTrue(log().contains("cancelling send"));
		} finally {
			System.setProperty("selrorex.server", service.serviceUrl());
			slow.stop(0);
		}
	}
}
