/*
 * Runs a feedback panel: it checks that summary and description have content, then sends them with
 * the email and, if the box is ticked, the log, on a worker thread that reports a Boolean back
 * through sendFinished. The panel is reset when the nib loads and on each show. The controller is
 * the panel's delegate, so closing the window cancels a send in progress. After a successful send,
 * the alert's end selector closePanel hides the panel.
 */
package com.selrorex.cocoa;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;
import com.selrorex.service.UserLogin;
import com.selrorex.util.Log;
import com.selrorex.util.Prefs;
import com.selrorex.util.StringUtils;
import com.selrorex.util.WorkerThread;

/**
 * Handles Feedback Controller actions.
 * 
 *
 */
public class FeedbackController extends NSObject
{
	private static final long serialVersionUID = 1L;
	
	// panel
	private NSPanel panel;
	private NSTextField emailTextField;
	private NSTextField summaryTextField;
	private NSTextView descriptionTextView;
	private NSButton includeLogsButton;
	private NSProgressIndicator statusProgress;
	private NSButton sendButton;
	
	// feedback
	private SendThread send;

	
	/**
	 * awakeFromNib()
	 */
	public void awakeFromNib()
	{
		// resetPanel touches the outlets, so it must run here, once the nib has connected them.
		resetPanel();
		// Being the delegate is what makes windowWillClose run when the panel closes.
		panel.setDelegate(this);
	}
	
	
	/**
	 * show()
	 * 
	 * @param sender
	 */
	public void show(Object sender)
	{
		// The logs box is cleared on each show, so logs go out only if the user ticks it again for
		// this message.
		includeLogsButton.setState(NSCell.OffState);

		resetPanel();
		
		panel.makeKeyAndOrderFront(sender);
	}
	
	
	/**
	 * Send the user's input back to Selrorex.
	 */
	public void send(Object sender)
	{
		// ensure valid input
		final String summary     = summaryTextField.stringValue();
		final String description = descriptionTextView.string();
		
		// On a missing field, an alert sheet is shown on the panel and the method returns before
		// any thread starts.
		if (!StringUtils.hasContent(summary))
		{
			final String t = "The 'Summary' field is required.", m = "Please enter a short but informative summary.";
			NSAlertPanel.beginInformationalAlertSheet(t, "OK", null, null, panel, this, null, null, null, m);
			return;
		}
		
		if (!StringUtils.hasContent(description))
		{
			final String t = "The 'Description' field is required.",
					m = "Please enter a thorough but concise description";
			NSAlertPanel.beginInformationalAlertSheet(t, "OK", null, null, panel, this, null, null, null, m);
			return;
		}
		
		// animate and run thread
		statusProgress.startAnimation(sender);
		// With the button disabled, another click cannot start a second thread while this one
		// runs.
		sendButton.setEnabled(false);
		sendButton.setTitle("Sending...");
		
		// The worker gets this controller and the callback's name, which it uses to report the
		// result.
		send = new SendThread(this, "sendFinished");
		send.start();
	}
	

	/**
	 * Callback method invoked by the send thread..
	 * 
	 * @param _info - Boolean indicating success
	 */
	public void sendFinished(Object _info)
	{
		statusProgress.stopAnimation(null);
		sendButton.setTitle("Send");
		sendButton.setEnabled(true);

		// SendThread passes only Boolean.TRUE or Boolean.FALSE, so the cast holds.
		final boolean successful = ((Boolean)_info).booleanValue();
		if (successful)
		{
			final String t = "Feedback Sent Successfully!", m = "Thanks for your feedback. If you've included " +
					"your email address, we'll try to get back to you as soon as possible.";
			
			// The argument types must match closePanel(NSWindow, int, Object) so the alert can
			// find the method when it ends.
			NSSelector closePanel = new NSSelector("closePanel", new Class[]{
					NSWindow.class, 
					Integer.TYPE,
					Object.class
				});
			
			NSAlertPanel.beginInformationalAlertSheet(t, "OK", null, null, panel, this, closePanel, null, null, m);
		}
		else
		{
			final String t = "Sending Feedback Failed!",
					m = "We're sorry, but your feedback has failed to reach its " +
					"destination. You can try again or send us an email directly.";
			
			NSAlertPanel.beginCriticalAlertSheet(t, "OK", null, null, panel, this, null, null, null, m);
		}
	}
	
	
	/**
	 * Callback method invoked by NSAlert.
	 * 
	 * @param _sheet - NSWindow
	 * @param _code - int
	 * @param _info - Object
	 */
	public void closePanel(NSWindow _sheet, int _code, Object _info)
	{
		panel.orderOut(null);
	}
	

	/**
	 * NSWindow delegate method: windowWillClose()
	 * 
	 * @param _notification
	 */
	public void windowWillClose(NSNotification _notification)
	{
		// A cancelled thread skips its finished call, so no alert appears on a closed panel;
		// dropping the reference lets a new send start cleanly.
		if (send != null && send.isAlive())
		{
			Log.log("cancelling send");
			send.cancel();
			send = null;
		}
	}
	
	
	/**
	 * Reset the Feedback panel fields.
	 */
	private void resetPanel()
	{
		// A missing saved email becomes an empty string rather than null in the field.
		final String email = StringUtils.stringOrEmpty(Prefs.instance().email());
		
		emailTextField.setStringValue(email);
		summaryTextField.setStringValue("");
		descriptionTextView.setString("");
		
		statusProgress.stopAnimation(null);
		sendButton.setTitle("Send");
		sendButton.setEnabled(true);
		
		panel.makeFirstResponder(emailTextField);
	}
	
	
	/**
	 * SendThread
	 */
	private class SendThread extends WorkerThread
	{
		public SendThread(Object _target, String _selector)
		{
			super("send", _target, _selector);
		}

		public void run()
		{
			try
			{
				// The fields are read on the worker thread when it runs, not when Send was
				// clicked.
				final String email       = emailTextField.stringValue();
				final String summary     = summaryTextField.stringValue();
				final String description = descriptionTextView.string();
				final String logs        = (includeLogsButton.state() == NSCell.OnState ? Log.readLog() : null);
				
				final boolean successful = UserLogin.sendFeedback(email, summary, description, logs);
				// A false result and an exception both fall through to report FALSE, unless the
				// send was cancelled.
				if (successful && !isCancelled())
				{
					finished(Boolean.TRUE);
					return;
				}
			}
			catch (Exception e) { Log.error("error sending feedback", e); }
			
			if (!isCancelled())
				finished(Boolean.FALSE);
		}
	}
}
