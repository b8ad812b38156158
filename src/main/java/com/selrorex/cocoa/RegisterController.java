package com.selrorex.cocoa;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;
import com.selrorex.service.UserLogin;
import com.selrorex.util.Log;
import com.selrorex.util.Prefs;
import com.selrorex.util.StringUtils;
import com.selrorex.util.Utils;
import com.selrorex.util.WorkerThread;

/**
 * Controller for the registration panel. Its four string fields mirror the text fields and are
 * what the worker thread validates and sends, so controlTextDidChange and resetPanel must keep
 * them in step with the screen.
 */
public class RegisterController extends NSObject {
	private static final long serialVersionUID = 1L;
	private static RegisterController instance;
	
	private NSWindow registerPanel;
	private NSProgressIndicator statusProgressIndicator;
	private NSTextField statusTextField;
	private NSTextField usernameTextField;
	private NSTextField passwordTextField;
	private NSTextField confirmTextField;
	private NSTextField emailTextField;
	private NSButton registerButton;
	
	private String username;
	private String password;
	private String confirm;
	private String email;
	
	/**
	 * Returns the singleton instance.
	 * 
	 * @return the singleton instance
	 */
	public static RegisterController getInstance() {
		return instance;
	}

	/**
	 * Creates a new {@code RegisterController}.
	 */
	public RegisterController() {
		// Each construction replaces the shared instance; getInstance returns null until one has
		// been created.
		instance = this;
	}
	
	public void awakeFromNib() {
		// This delegate wiring makes this object receive windowWillClose and controlTextDidChange;
		// without it the string fields would never be filled from the text fields.
		registerPanel.setDelegate(this);
		
		usernameTextField.setDelegate(this);
		passwordTextField.setDelegate(this);
		confirmTextField.setDelegate(this);
		emailTextField.setDelegate(this);
		
		resetPanel();
	}
	
	/**
	 * Starts the registration process.
	 * 
	 * @param sender the sending object
	 */
	public void register(Object sender) {
		Log.log("starting registration");
		// The inputs are disabled before the thread starts, so the strings it reads cannot be
		// changed mid-validation.
		setRegistering(true);
		
		RegisterThread register = new RegisterThread(this, "registerCallback");
		register.start();
	}
	
	/**
	 * Asks the user if he wants to cancel the registration process in
	 * progress.
	 * 
	 * @param sender the sending object
	 */
	public void cancel(Object sender) {
		String title = "Are you sure you want to cancel this registration?";
		String message = "An account with Selrorex is required for publishing.";
		message += "  If you cancel now, you may be asked for an existing username and password while publishing.";
		
		final String cancel = "Cancel Registration";
		final String resume = "Resume Registration";
		
		NSSelector didEnd = new NSSelector("cancelCallback",
				new Class[] { NSWindow.class, Integer.TYPE, Object.class });
		
		// The default button ("Cancel Registration") yields a non-zero return code and the
		// alternate ("Resume Registration") yields 0, which cancelCallback relies on.
		NSAlertPanel.beginInformationalAlertSheet(title, cancel, resume, null, usernameTextField.window(), this, didEnd, null, null,
				message);
	}
	
	/**
	 * Cancels the registration process if the user clicked "Cancel Registration".
	 * 
	 * @param sheet the sending sheet
	 * @param returnCode the returnCode, or 0 for "Resume Registration"
	 * @param contextInfo the context info
	 */
	public void cancelCallback(NSWindow sheet, int returnCode, Object contextInfo) {
		if (returnCode != 0) {
			Log.log("cancelling registration");
			// orderOut hides the panel without sending windowWillClose, so closePanel has to be
			// called here directly.
			registerPanel.orderOut(null);
			closePanel();
		} else {
			Log.log("resuming registration");
		}
	}
	
	/**
	 * Displays the registration window.
	 * 
	 * @param sender the sending object
	 */
	public void display(Object sender) {
		Log.log("displaying registration panel");
		registerPanel.makeKeyAndOrderFront(null);
	}
	
	/**
	 * Processes the results of a {@link RegisterThread}.
	 * 
	 * @param timer the timer containing the user info
	 */
	public void registerCallback(NSTimer timer) {
		// This runs first so that any error message set below overwrites the restored URL status.
		setRegistering(false);
		
		RegisterError error = (RegisterError) timer.userInfo();
		if (error == null) {
			// Preferences are saved before closing because closing goes through windowWillClose
			// and resetPanel, which clear username, password and email; closePanel then goes on
			// to log in.
			Prefs.instance().setUsername(username);
			Prefs.instance().setPassword(password);
			Prefs.instance().setEmail(email);
			statusTextField.window().performClose(null);
		}
		else {
			setStatusMessage(error.getMessage(), true);
			// Errors not tied to a field carry a null responder.
			registerPanel.makeFirstResponder(error.getResponder());
		}
	}
	
	/**
	 * Updates the status label when any of the text fields change.
	 * 
	 * @param notification the notification
	 */
	public void controlTextDidChange(NSNotification notification) {
		// All four fields are copied on every change, so the strings always match what is on
		// screen.
		username = usernameTextField.stringValue();
		password = passwordTextField.stringValue();
		confirm = confirmTextField.stringValue();
		email = emailTextField.stringValue();
		
		setStatusUrl();
	}
	
	/**
	 * Called when the window is closed.  Resets the panel, so all of the
	 * input options are cleared.
	 * 
	 * @param notification the notification
	 */
	public void windowWillClose(NSNotification notification) {
		closePanel();
	}
	
	
	
	/**
	 * Closes the registration panel.
	 */
	private void closePanel() {
		resetPanel();
		MainController.getInstance().registrationFinished();
	}
	
	/**
	 * Clears all input options.
	 */
	private void resetPanel() {
		Log.log("resetting registration panel");
		
		// The strings are cleared alongside the text fields because setting a field's value in
		// code sends no controlTextDidChange.
		username = "";
		password = "";
		confirm = "";
		email = "";
		
		usernameTextField.setStringValue("");
		passwordTextField.setStringValue("");
		confirmTextField.setStringValue("");
		emailTextField.setStringValue("");
		
		setStatusUrl();
		registerPanel.makeFirstResponder(usernameTextField);
	}
	
	/**
	 * Sets the _registering_ state.
	 * 
	 * @param registering true for _registering_, false to reset
	 */
	private void setRegistering(boolean registering) {
		if (registering) {
			setStatusMessage("Registering...", false);
			statusProgressIndicator.startAnimation(null);
		}
		else {
			setStatusUrl();
			statusProgressIndicator.stopAnimation(null);
		}
		
		usernameTextField.setEnabled(!registering);
		passwordTextField.setEnabled(!registering);
		confirmTextField.setEnabled(!registering);
		emailTextField.setEnabled(!registering);
		
		registerButton.setEnabled(!registering);
	}
	
	/**
	 * Displays the URL for the <code>username</code> field.
	 */
	private void setStatusUrl() {
		String subdomain = StringUtils.hasContent(username) ? username : "<username>";
		setStatusMessage("http://" + subdomain + "." + Prefs.domain(), false);
	}
	
	/**
	 * Sets the status message.
	 * 
	 * @param message the message
	 * @param error <code>true</code> to display in red, <code>false</code> to display in disabledControlTextColor
	 */
	private void setStatusMessage(String message, boolean error) {
		statusTextField.setStringValue(message);
		statusTextField.setTextColor(error ? NSColor.redColor() : NSColor.disabledControlTextColor());
	}
	
	/**
	 * Returns <code>true</code> if the given string is a valid username from 1-44 characters,
	 * which includes letters, digits, '.', '-', or '_'.  The name cannot begin or end with a '.', '-', or '_'.
	 * 
	 * @param username the username
	 * @return <code>true</code> if the given string is a valid username
	 */
	private static boolean validateUsername(String username) {
		// A username must start and end with a letter or digit, and each '.', '-' or '_' needs a
		// letter or digit on both sides. "a-b.c" passes, while "a--b", "-a" and "a_" fail. The
		// pattern already requires one character, so the length check only enforces the
		// 44-character maximum.
		String valid = "[a-zA-Z0-9]([-_\\.]?[a-zA-Z0-9]+)*";
		return username != null && username.matches(valid) && username.length() > 0 && username.length() < 45;
	}
	
	/**
	 * Returns <code>true</code> if the given string is a valid password with 4-44 non-whitespace
	 * ASCII characters.
	 * 
	 * @param password the password
	 * @return <code>true</code> if the given string is a valid password
	 */
	private static boolean validatePassword(String password) {
		// Any ASCII character is accepted except space, tab, newline, vertical tab, form feed and
		// carriage return. "abcd" passes, "abc" is too short, and "ab cd" contains a space.
		String valid = "([\\x00-\\x7F&&[^ \\t\\n\\x0B\\f\\r]])*";
		return password != null && password.matches(valid) && password.length() > 3 && password.length() < 45;
	}
	
	/**
	 * An error that occurred during the registration.
	 */
	private static class RegisterError {
		private String message;
		private NSTextField responder;
		
		/**
		 * Creates a new {@code RegisterError}.
		 * 
		 * @param message the message to display
		 * @param responder the field that should get the focus
		 */
		public RegisterError(String message, NSTextField responder) {
			this.message = message;
			this.responder = responder;
		}
		
		/**
		 * Returns the message to display.
		 * 
		 * @return the message to display
		 */
		public String getMessage() {
			return message;
		}
		
		/**
		 * Returns the field that should get the focus.
		 * 
		 * @return the field that should get the focus
		 */
		public NSTextField getResponder() {
			return responder;
		}
	}
	
	/**
	 * A {@link WorkerThread} that validates the user input and tries
	 * registering with Selrorex.
	 */
	private class RegisterThread extends WorkerThread {
		/**
		 * Creates a new {@code RegisterThread}.
		 * 
		 * @param target the target to perform the callback on
		 * @param method the method in the target to perform the callback on
		 */
		public RegisterThread(Object target, String method) {
			// The constructor runs on the thread that calls register, so the callback goes to that
			// thread's run loop, not the worker's.
			super("regi", NSRunLoop.currentRunLoop(), target, method);
		}
		
		@Override
		public void run() {
			RegisterError error = null;
			try {
				// The check order decides which message is shown and which field gets focus. A
				// mismatch focuses the password field, not the confirm field.
				if (!validateUsername(username)) {
					error = new RegisterError("Invalid username", usernameTextField);
				}
				else if (!validatePassword(password)) {
					error = new RegisterError("Invalid password", passwordTextField);
				}
				else if (!password.equals(confirm)) {
					error = new RegisterError("Passwords do not match", passwordTextField);
				}
				else {
					Utils.pause(500);
					UserLogin login = UserLogin.register(username, password, email);
					// "Taken" takes precedence over "unavailable", which takes precedence over any
					// other failure.
					if (login.usernameTaken()) {
						error = new RegisterError("Sorry, this username is already taken", usernameTextField);
					}
					else if (login.unavailable()) {
						error = new RegisterError("Registration currently unavailable", null);
					}
					else if (!login.succeeded()) {
						error = new RegisterError("Registration failed, try again later", null);
					}
				}
			}
			catch (Exception e) {
				error = new RegisterError("Registration failed, try again later", null);
			}
			
			callback(error);
		}
	}
}
