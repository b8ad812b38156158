package com.selrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrorex.iphoto.CustomTheme;
import com.selrorex.iphoto.Library;
import com.selrorex.iphoto.Photo;
import com.selrorex.iphoto.Source;
import com.selrorex.iphoto.Themes;
import com.selrorex.util.Prefs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.imageio.ImageIO;

import org.jclouds.blobstore.domain.StorageMetadata;
import org.jclouds.blobstore.options.ListContainerOptions;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ServiceStandIn;

/**
 * Publishing: register, log in, load, prepare and publish, as typed by a person.
 */
public class PublishTest extends ProgramCase {

	@BeforeClass
	public static void startProgram() throws Exception {
		start(55, 60, 45);
		enableAlbum();
	}

	/** The S3 object names under the user's folder. */
	private static Set objects(String username) {
		Set names = new HashSet();
		// The trailing "/" in the prefix keeps another user's objects out; for example, "alex"
		// does not match objects under "alexander/".
		Iterator iter = service.blobStore().list(service.bucket(), ListContainerOptions.Builder.prefix(username + "/").recursive()).iterator();
		while (iter.hasNext()) {
			names.add(((StorageMetadata) iter.next()).getName());
		}
		return names;
	}

	/** The keys of the user's records of the type on the service. */
	private static Set keys(String username, String type) {
		Set keys = new HashSet();
		for (Iterator iter = service.records(username, type).iterator(); iter.hasNext();) {
			keys.add(((ServiceStandIn.Record) iter.next()).key);
		}
		return keys;
	}

	@Test
	public void newUserRegistersPublishesAndRepublishesNothing() throws Exception {
		// Only log text written after this offset is read, so earlier tests' logins are not
		// counted.
		int start = log().length();
		type("main publish");
		waitFor("register.registerPanel visible: true");
		type("type register.usernameTextField alex");
		type("type register.passwordTextField secret1");
		type("type register.confirmTextField secret1");
		type("type register.emailTextField alex@example.org");
		type("register register");
		waitFor("publish.statusTextField text: Publishing finished");
		assertEquals("alex", Prefs.instance().username());
		assertEquals("alex@example.org", Prefs.instance().email());
		// Splitting on the phrase gives one more piece than it has matches (when text follows the
		// last one), so 2 means exactly one login was logged.
		assertEquals(2, log().substring(start).split("running user login").length);
		// a trial stops at 50 photos; "alex" has an x, which the stored paths must survive
		assertEquals(50, keys("alex", "item").size());
		assertEquals(50, objects("alex").size());
		assertEquals(new HashSet(java.util.Arrays.asList(new String[] { "1", "2" })), keys("alex", "source"));
		// Object names are built as "user/key-stampOfFile-WxH.jpg", with the stamp taken from the
		// file's modification time.
		assertTrue(objects("alex").contains("alex/1-" + new File(home, "Pictures/iPhoto Library/IMG_1.jpg").lastModified() + "-60x45.jpg"));

		int logged = log().length();
		type("main publish");
		waitFor("publish.statusTextField text: Publishing finished");
		String second = log().substring(logged);
		// A second publish with nothing changed must report zero work in every category and leave
		// the 50 objects alone.
		assertTrue(second, second.contains("photos to upload: 0") && second.contains("photos to remove: 0"));
		assertTrue(second, second.contains("photos to insert: 0") && second.contains("albums to update: 0"));
		assertEquals(50, objects("alex").size());
	}

	/** The user's record of album 2 on the service. */
	private static ServiceStandIn.Record album(String username) {
		// There is no end test in this loop: if no record has key "2", next() throws
		// NoSuchElementException and the test fails instead of getting null.
		for (Iterator iter = service.records(username, "source").iterator();; ) {
			ServiceStandIn.Record record = (ServiceStandIn.Record) iter.next();
			if (record.key.equals("2")) {
				return record;
			}
		}
	}

	/** Runs the main run loop until the program has logged the text, or fails. */
	private static void waitForLog(String text) throws Exception {
		// Fails after 30 seconds; each pass gives shownWithin a 50 ms bound before the log is read
		// again.
		long end = System.currentTimeMillis() + 30000;
		while (!log().contains(text)) {
			assertTrue("not logged: " + text, System.currentTimeMillis() < end);
			shownWithin("", 50);
		}
	}

	/**
	 * A full publish also sends the custom themes and the enabled albums; what changed since is
	 * sent again, and what is gone is removed. An original larger than every band gets each band's
	 * size.
	 */
	@Test
	public void changesToWhatIsEnabledArePublished() throws Exception {
		account("bob");
		// With level "basic" the account is not a trial, so more than the trial's 50 photos are
		// published (55 here).
		service.account("bob").level = "basic";
		Library library = new Library(libraryFile);
		Source event = (Source) library.sourcesByKey.get("900");
		event.setEnabled(true);
		Themes.addCustomTheme("Kept");
		Themes.addCustomTheme("Dropped");
		CustomTheme kept = (CustomTheme) Themes.getThemeByName("Kept");
		CustomTheme dropped = (CustomTheme) Themes.getThemeByName("Dropped");
		type("main publish");
		waitFor("publish.statusTextField text: Publishing finished");
		assertEquals(55, objects("bob").size());
		assertTrue(keys("bob", "source").contains("900"));
		assertEquals(new HashSet(java.util.Arrays.asList(new String[] { kept.getKey(), dropped.getKey() })), keys("bob", "theme"));
		String albumDigest = album("bob").digest;

		Source album = (Source) library.sourcesByKey.get("2");
		((Photo) library.photosByKey.get("1")).setEnabled(album, false);
		album.setPrivate(true);
		event.setEnabled(false);
		kept.setCSS("p { margin: 0 }");
		Themes.deleteCustomTheme(dropped);
		File changed = new File(home, "Pictures/iPhoto Library/IMG_2.jpg");
		// The old name is built before writeImage, because rewriting the file changes its
		// modification time.
		String old = "bob/2-" + changed.lastModified() + "-60x45.jpg";
		// A 1000x750 original is larger than every band, so each of the eight bands from 72x54 to
		// 800x600 must be stored.
		writeImage(changed, 2, 1000, 750);
		changed.setLastModified(changed.lastModified() - 60000);
		reload();
		int logged = log().length();
		type("main publish");
		waitFor("publish.statusTextField text: Publishing finished");
		String second = log().substring(logged);
		assertTrue(second, second.contains("photos to upload: 1") && second.contains("photos to remove: 1"));
		assertFalse(keys("bob", "item").contains("1"));
		assertEquals(new HashSet(java.util.Arrays.asList(new String[] { "1", "2" })), keys("bob", "source"));
		ServiceStandIn.Record theme = (ServiceStandIn.Record) service.records("bob", "theme").get(0);
		assertEquals(1, service.records("bob", "theme").size());
		assertTrue(theme.body, theme.body.contains("<css>p { margin: 0 }</css>"));
		Set stored = objects("bob");
		assertEquals(61, stored.size());
		assertFalse(stored.contains(old));
		// The prefix is read after the time was set back, so it carries the stamp the second
		// publish saw.
		String prefix = "bob/2-" + changed.lastModified() + "-";
		String[] bands = { "72x54", "144x108", "288x216", "408x306", "512x384", "640x480", "720x540", "800x600" };
		for (int i = 0; i < bands.length; i++) {
			assertTrue(bands[i], stored.contains(prefix + bands[i] + ".jpg"));
		}
		// The 800x600 band is read back from the blob store to check that its pixels were scaled
		// down from 1000 to 800 wide.
		BufferedImage largest = ImageIO.read(service.blobStore().getBlob(service.bucket(), prefix + "800x600.jpg").getPayload().openStream());
		assertEquals(800, largest.getWidth());
		ServiceStandIn.Record record = album("bob");
		// The album record is sent again with a new digest because album 2 lost photo 1 and became
		// private.
		assertFalse(albumDigest.equals(record.digest));
		assertTrue(record.body.contains("<privat>true</privat>"));

		// These steps undo this test's changes so that later tests see the library and themes as
		// they were at start.
		album.setPrivate(false);
		((Photo) library.photosByKey.get("1")).setEnabled(album, true);
		Themes.deleteCustomTheme(kept);
		writeImage(changed, 2, 60, 45);
		reload();
	}

	/** Nothing is uploaded while paused, the publish goes on when resumed, and a cancel ends it. */
	@Test
	public void publishPausesResumesAndCancels() throws Exception {
		account("carol");
		type("main publish");
		waitFor("publish.statusTextField text: Publishing...");
		type("publish.pauseButton performClick");
		waitFor("publish.statusTextField text: Paused");
		// The 500 ms wait lets an upload already under way finish before the count is taken.
		shownWithin("", 500);
		int uploaded = objects("carol").size();
		// For 1.5 seconds while paused, no finish is shown and no object is added.
		assertFalse(shownWithin("Publishing finished", 1500));
		assertEquals(uploaded, objects("carol").size());
		// "main pause" toggles, so typing it again resumes the paused publish.
		type("main pause");
		waitFor("publish.statusTextField text: Resuming...");
		waitFor("publish.statusTextField text: Publishing finished");
		assertEquals(50, objects("carol").size());

		account("dave");
		type("main publish");
		waitFor("publish.statusTextField text: Publishing...");
		// Here the pause comes from the menu item rather than the button, and the pause is then
		// ended by a cancel.
		type("main pause");
		waitFor("Paused");
		shownWithin("", 500);
		uploaded = objects("dave").size();
		type("publish.cancelButton performClick");
		// The cancel is checked in the log, and then no finish status may follow.
		waitForLog("publish cancelled");
		assertFalse(shownWithin("Publishing finished", 200));
		assertEquals(uploaded, objects("dave").size());
	}

	/** A publish that stops on an error, in prepare or in publish, says so. */
	@Test
	public void failedPrepareAndPublishAreShown() throws Exception {
		account("erin");
		// With the bucket gone, uploads cannot be stored, so the publish ends as failed.
		service.blobStore().deleteContainer(service.bucket());
		type("main publish");
		waitFor("publish.statusTextField text: Publishing failed");
		// The bucket is made again so that the second publish and later tests can store objects.
		service.blobStore().createContainerInLocation(null, service.bucket());

		type("main publish");
		waitFor("publish.statusTextField text: Publishing...");
		type("main pause");
		waitFor("Paused");
		// While the publish is paused, the password on the service is changed, so it no longer
		// matches the one the program holds and the resumed publish fails.
		service.account("erin").password = "changed";
		type("main pause");
		waitFor("publish.statusTextField text: Publishing failed");
	}
}
