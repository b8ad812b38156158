/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSApplication), which no registry
 * serves and which runs only on old Mac OS X. Nothing is drawn: the launcher loads the MainMenu nib
 * (a plain-text resource of the project), takes a person's actions one line each from standard
 * input and prints one line for each change a person would see.
 */
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSUserDefaults;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The application: its nib objects by name, its sheets, its main window and main run loop.
 */
public class NSApplication extends NSResponder {
	private static final List COMMANDS = Arrays.asList(new String[] { "type", "check", "select", "edit", "close" });
	private static NSApplication shared = new NSApplication();

	private Map objects = new HashMap();
	private LinkedList sheets = new LinkedList();
	private NSWindow mainWindow;
	private NSRunLoop mainRunLoop;

	/**
	 * Launches the program: loads the MainMenu nib, hands each line of standard input to the main
	 * run loop and runs that loop until the program quits.
	 *
	 * @param args not used
	 * @throws Exception if the nib can't be loaded
	 */
	public static void main(String[] args) throws Exception {
		final NSApplication app = sharedApplication();
		if (!loadNibNamed("MainMenu", app)) {
			throw new IllegalStateException("no MainMenu nib on the class path");
		}
		Thread reader = new Thread("input") {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						app.mainRunLoop.performSelectorWithOrder(new NSSelector("handleInput", new Class[] { String.class }), app, line, 0, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		app.mainRunLoop.run();
		System.exit(0);
	}

	/**
	 * Returns the application.
	 *
	 * @return the shared application
	 */
	public static NSApplication sharedApplication() {
		return shared;
	}

	/**
	 * Loads a plain-text nib from the class path on the calling thread, which becomes the main
	 * thread. Its lines: "object NAME CLASS", "view OWNER.OUTLET CLASS [WINDOW]" (created, and
	 * connected as the owner's outlet), "outlet OWNER.OUTLET NAME", "bind VIEW DEFAULT",
	 * "items VIEW TITLE..." (a matrix's cells, tagged 0, 1, ...), "frame VIEW X Y W H",
	 * "action VIEW TARGET METHOD". Classes without a package are the stand-in's. Then every object
	 * that has awakeFromNib gets it.
	 *
	 * @param nibName the nib's name
	 * @param owner the owner (not used)
	 * @return false when there is no such nib
	 * @throws Exception if an object can't be made or joined
	 */
	public static boolean loadNibNamed(String nibName, Object owner) throws Exception {
		NSApplication app = sharedApplication();
		app.mainRunLoop = NSRunLoop.currentRunLoop();
		InputStream in = NSApplication.class.getResourceAsStream("/" + nibName + ".nib");
		if (in == null) {
			return false;
		}
		List lines = new ArrayList();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (line.trim().length() > 0 && !line.trim().startsWith("#")) {
				lines.add(line.trim().split("\\s+"));
			}
		}
		reader.close();
		List created = new ArrayList();
		for (Iterator iter = lines.iterator(); iter.hasNext();) {
			String[] w = (String[]) iter.next();
			if (w[0].equals("object") || w[0].equals("view")) {
				String type = w[2].indexOf('.') < 0 ? "com.apple.cocoa.application." + w[2] : w[2];
				Object object = Class.forName(type).getConstructor().newInstance();
				if (object instanceof NSResponder) {
					((NSResponder) object).name = w[1];
				}
				if (w.length > 3) {
					((NSView) object).window = (NSWindow) app.objects.get(w[3]);
				}
				app.objects.put(w[1], object);
				created.add(object);
			}
		}
		for (Iterator iter = lines.iterator(); iter.hasNext();) {
			String[] w = (String[]) iter.next();
			Object view = app.objects.get(w[1]);
			if (w[0].equals("view")) {
				app.connect(w[1], w[1]);
			} else if (w[0].equals("outlet")) {
				app.connect(w[1], w[2]);
			} else if (w[0].equals("bind")) {
				((NSControl) view).bindingKey = w[2];
				((NSControl) view).setStringValue((String) NSUserDefaults.standardUserDefaults().objectForKey(w[2]));
			} else if (w[0].equals("items")) {
				for (int i = 2; i < w.length; i++) {
					NSCell cell = new NSCell(w[i]);
					cell.setTag(i - 2);
					((NSMatrix) view).cells.add(cell);
				}
				((NSMatrix) view).select((NSCell) ((NSMatrix) view).cells.get(0));
			} else if (w[0].equals("title")) {
				((NSButton) view).setTitle(w[2]);
			} else if (w[0].equals("frame")) {
				((NSView) view).frame = new NSRect(Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]), Float.parseFloat(w[5]));
			} else if (w[0].equals("action")) {
				((NSControl) view).target = app.objects.get(w[2]);
				((NSControl) view).action = w[3];
			}
		}
		for (Iterator iter = created.iterator(); iter.hasNext();) {
			NSView.tell(iter.next(), "awakeFromNib", new Object[0]);
		}
		return true;
	}

	/**
	 * Sets the outlet "owner.field" to the named object, private fields too.
	 */
	private void connect(String outlet, String name) throws Exception {
		int dot = outlet.indexOf('.');
		Object owner = objects.get(outlet.substring(0, dot));
		for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(outlet.substring(dot + 1));
				field.setAccessible(true);
				field.set(owner, objects.get(name));
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(outlet);
	}

	/**
	 * Carries out one line a person typed: "OBJECT ACTION" (calls the action, with a null sender
	 * when it takes one), "type VIEW TEXT", "check VIEW", "select VIEW ROW|TITLE|TAG",
	 * "edit TABLE ROW TEXT", "close WINDOW", "answer CODE|PATH" (the latest sheet; 0 cancels an
	 * open panel) or "quit".
	 *
	 * @param line the line
	 */
	public void handleInput(String line) {
		String[] w = line.trim().split(" ", 3);
		try {
			if (w[0].length() == 0 || w[0].startsWith("#")) {
				return;
			} else if (w[0].equals("quit")) {
				terminate(null);
			} else if (w[0].equals("answer") && w.length > 1) {
				answer(line.trim().substring(6).trim());
			} else if (COMMANDS.contains(w[0]) && w.length > 1 && objects.get(w[1]) instanceof NSResponder) {
				((NSResponder) objects.get(w[1])).input(w[0], w.length > 2 ? w[2] : "");
			} else if (w.length == 2 && objects.containsKey(w[0])) {
				NSView.sendAction(objects.get(w[0]), w[1], null);
			} else {
				print("unknown input: " + line);
			}
		} catch (Exception e) {
			System.err.println("error handling input: " + line);
			e.printStackTrace();
		}
	}

	/**
	 * Prints a sheet and keeps it until it is answered.
	 *
	 * @param panel the open panel, or null for an alert
	 * @param text what the sheet shows
	 * @param delegate the object told when it ends
	 * @param didEnd the method told, or null
	 * @param contextInfo handed to didEnd
	 */
	synchronized void beginSheet(NSOpenPanel panel, String text, Object delegate, NSSelector didEnd, Object contextInfo) {
		sheets.add(new Object[] { panel, delegate, didEnd, contextInfo });
		print("sheet: " + text);
	}

	/**
	 * Ends the latest sheet with the typed answer.
	 */
	private void answer(String value) throws Exception {
		Object[] sheet;
		synchronized (this) {
			if (sheets.isEmpty()) {
				print("no sheet to answer");
				return;
			}
			sheet = (Object[]) sheets.removeLast();
		}
		NSOpenPanel panel = (NSOpenPanel) sheet[0];
		boolean picked = panel != null && !value.equals("0");
		if (picked) {
			panel.setFilename(value);
		}
		Integer code = Integer.valueOf(picked ? 1 : Integer.parseInt(value));
		print("sheet closed: " + value);
		if (sheet[2] != null) {
			NSView.tell(sheet[1], ((NSSelector) sheet[2]).name(), new Object[] { panel, code, sheet[3] });
		}
	}

	/**
	 * Notes a window that was shown; one that is not a panel becomes the main window.
	 */
	void windowShown(NSWindow window) {
		if (!(window instanceof NSPanel)) {
			mainWindow = window;
		}
	}

	/**
	 * Returns the main window.
	 *
	 * @return the main window, or null
	 */
	public NSWindow mainWindow() {
		return mainWindow;
	}

	/**
	 * Invokes the action on the target in the calling thread, with the sender as argument when the
	 * selector takes one.
	 *
	 * @param selector the action
	 * @param target the target
	 * @param sender the sender
	 * @return true
	 */
	public boolean sendActionToTargetFromSender(NSSelector selector, Object target, Object sender) {
		try {
			selector.invoke(target, selector.parameterCount() == 0 ? new Object[0] : new Object[] { sender });
		} catch (Exception e) {
			System.err.println("error sending " + selector.name());
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Quits: the main run loop stops, and the launcher ends the program.
	 *
	 * @param sender the sender
	 */
	public void terminate(Object sender) {
		print("quit");
		mainRunLoop.stop();
	}

	/**
	 * Prints a line of what a person would see.
	 *
	 * @param line the line
	 */
	static void print(String line) {
		System.out.println(line);
	}
}
