package com.selrorex.cocoa;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSTextField;
import com.selrorex.service.UserLogin;
import com.selrorex.util.Log;
import com.selrorex.util.WorkerThread;

/**
 * Handles Login Controller actions.
 * 
 *
 */
public class LoginController
{
	// login tab view
	private static final String FORM     = "form";
	/**
	 * Both identifiers must match the tab items in loginTabView.
	 */
	private static final String MESSAGE  = "message";
	
	
	// login panel
	private NSProgressIndicator loginProgress;
	private NSImageView loginImageView;
	private NSTextField statusTextField;
	private NSTabView loginTabView;
	private NSTextField usernameTextField;
	private NSTextField passwordTextField;
	private NSButton registerButton;
	private NSTextField messageTextField;
	
	// login 
	private UserLogin login;
	private LoginThread loginThread;
	
	
	/**
	 * Start logging in to Selrorex.
	 */
	public void login()
	{
		// A cancelled thread never sets login or calls back, so an older attempt cannot overwrite
		// this one.
		cancel();

		// loggedIn() stays false until this attempt finishes.
		login = null;
		// Null hides the tab view while the attempt runs.
		display(null);
		
		startAnimation();
		statusTextField.setStringValue("Logging In...");
		// Passing null ends any text editing in the main window.
		NSApplication.sharedApplication().mainWindow().makeFirstResponder(null);

		loginThread = new LoginThread();
		loginThread.start();
	}
	
	
	/**
	 * Cancel logging in.
	 */
	public void cancel()
	{
		if (loginThread != null)
			loginThread.cancel();
	}
	
	
	/**
	 * Has the user logged in.
	 * 
	 * @return - boolean
	 */
	public boolean loggedIn()
	{
		return (login != null && login.succeeded());
	}
	
	
	/**
	 * The result of the last login, if any.
	 * 
	 * @return - UserLogin
	 */
	public UserLogin userLogin()
	{
		return login;
	}
	
	
	/**
	 * Login completed (callback).
	 */
	public void loginFinished()
	{
		stopAnimation();
		
		// login is null when UserLogin.login() threw, since the thread's result stays null.
		if (login != null)
		{
			// Checks run in order and the first match wins. Only username and password errors
			// return to the form; the rest show a message.
			if (login.usernameNotFound())
			{
				display(FORM);
				statusTextField.setStringValue("This username was not found");
			}
			else if (login.invalidPassword())
			{
				display(FORM);
				statusTextField.setStringValue("This password was incorrect");
			}
			else if (login.invalidDate())
			{
				displayMessage(
						"Invalid login date",
						"The date used to login was incorrect.  Please check your system's date and timezone."
					);
			}
			else if (login.publisherRejected())
			{
				displayMessage(
						"Incompatible Selrorex version",
						"This version of Selrorex is incompatible with the Selrorex Server.  " +
						"You must update to the latest version by clicking 'Selrorex' then " +
						"'Check for updates' in the menubar above."
					);
			}
			else if (login.unavailable())
			{
				displayMessage(
						"Login currently disabled",
						"Logging in to Selrorex is currently disabled.  This prevents any " +
						"publishing or purchasing and is typically a sign of server " +
						"maintenance being performed.  Please try again later."
					);
			}
			else
			{
				displayMessage("Unexpected login failure, please try again later", "");
			}
		}
		else
		{
			displayMessage("Unexpected login failure, please try again later", "");
		}
	}
	
	
	/**
	 * Display a message with the default image.
	 * 
	 * @param _status - String status
	 * @param _message - String message
	 */
	public void displayMessage(String _status, String _message)
	{
		// Uses the image named "10_16".
		displayMessage(_status, _message, "10_16");
	}
	
	
	/**
	 * Display a message.
	 * 
	 * @param _status - String status
	 * @param _message - String message
	 * @param _image - String image name
	 */
	public void displayMessage(String _status, String _message, String _image)
	{
		// Stopping the animation shows the image view again, so the image set next is visible.
		stopAnimation();
		loginImageView.setImage(NSImage.imageNamed(_image));
		display(MESSAGE);
		statusTextField.setStringValue(_status);
		messageTextField.setStringValue(_message);
	}
	
	
	/**
	 * Start the progress indicator.
	 */
	private void startAnimation()
	{
		loginImageView.setHidden(true);
		loginProgress.setHidden(false);
		loginProgress.startAnimation(null);
	}
	
	
	/**
	 * Stop the progress indicator.
	 */
	private void stopAnimation()
	{
		loginProgress.stopAnimation(null);
		loginProgress.setHidden(true);
		loginImageView.setHidden(false);
	}
	
	
	/**
	 * Display one of the given tab views.
	 * 
	 * @param _identifier - String tab view identifier
	 */
	private void display(String _identifier)
	{
		// Any other identifier, including null, hides the tab view.
		if (FORM.equals(_identifier))
		{
			loginTabView.selectTabViewItemWithIdentifier(FORM);
			loginTabView.setHidden(false);
		}
		else if (MESSAGE.equals(_identifier))
		{
			loginTabView.selectTabViewItemWithIdentifier(MESSAGE);
			loginTabView.setHidden(false);
		}
		else
		{
			loginTabView.setHidden(true);
		}
	}
	
	
	/**
	 * LoginThread
	 */
	private class LoginThread extends WorkerThread
	{
		// result
		private UserLogin result = null;
		
		/**
		 * Create a new LoginThread instance.
		 */
		public LoginThread()
		{
			// The callback goes to the MainController instance, not to this controller, so that
			// object must handle loginFinished.
			super("logn", MainController.getInstance(), "loginFinished");
		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run()
		{
			try
			{
				Log.logln("running user login");
				result = UserLogin.login();
			}
			catch (Exception e) { Log.logln(e.getMessage()); }
			
			// Cancelled runs leave login untouched and make no callback.
			if (isCancelled())
			{
				Log.log("login cancelled");
			}
			else
			{
				Log.log("finishing login");
				// Set before finished() so the callback sees this result.
				LoginController.this.login = result;
				finished();
			}
		}
	}
}
