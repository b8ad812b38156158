package com.selrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrorex.iphoto.Library;
import com.selrorex.iphoto.Photo;
import com.selrorex.iphoto.Source;
import com.selrorex.util.Prefs;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jclouds.blobstore.domain.StorageMetadata;
import org.jclouds.blobstore.options.ListContainerOptions;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ServiceStandIn;

/**
 * Publishing: register, log in, load, prepare and publish, as typed by a person (jobs 2, 3, 9).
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
		// a trial stops at 50 photos; "alex" has an x, which the stored paths must survive
		assertEquals(50, keys("alex", "item").size());
		assertEquals(50, objects("alex").size());
		assertEquals(new HashSet(java.util.Arrays.asList(new String[] { "1", "2" })), keys("alex", "source"));
		assertTrue(objects("alex").contains("alex/1-" + new File(home, "Pictures/iPhoto Library/IMG_1.jpg").lastModified() + "-60x45.jpg"));

		int logged = log().length();
		type("main publish");
		waitFor("publish.statusTextField text: Publishing finished");
		String second = log().substring(logged);
		assertTrue(second, second.contains("photos to upload: 0") && second.contains("photos to remove: 0"));
		assertTrue(second, second.contains("photos to insert: 0") && second.contains("albums to update: 0"));
		assertEquals(50, objects("alex").size());
	}

	@Test
	public void changesToWhatIsEnabledArePublished() throws Exception {
		account("bob");
		service.account("bob").level = "basic";
		type("main publish");
		waitFor("publish.statusTextField text: Publishing finished");
		assertEquals(55, objects("bob").size());
		String albumDigest = ((ServiceStandIn.Record) service.records("bob", "source").get(1)).digest;

		Library library = new Library(libraryFile);
		Source album = (Source) library.sourcesByKey.get("2");
		((Photo) library.photosByKey.get("1")).setEnabled(album, false);
		album.setPrivate(true);
		File changed = new File(home, "Pictures/iPhoto Library/IMG_2.jpg");
		String old = "bob/2-" + changed.lastModified() + "-60x45.jpg";
		changed.setLastModified(changed.lastModified() - 60000);
		reload();
		int logged = log().length();
		type("main publish");
		waitFor("publish.statusTextField text: Publishing finished");
		String second = log().substring(logged);
		assertTrue(second, second.contains("photos to upload: 1") && second.contains("photos to remove: 1"));
		assertFalse(keys("bob", "item").contains("1"));
		assertEquals(54, objects("bob").size());
		assertFalse(objects("bob").contains(old));
		assertTrue(objects("bob").contains("bob/2-" + changed.lastModified() + "-60x45.jpg"));
		ServiceStandIn.Record record = (ServiceStandIn.Record) service.records("bob", "source").get(1);
		assertFalse(albumDigest.equals(record.digest));
		assertTrue(record.body.contains("<privat>true</privat>"));
		album.setPrivate(false);
		((Photo) library.photosByKey.get("1")).setEnabled(album, true);
	}

	@Test
	public void publishPausesResumesAndCancels() throws Exception {
		account("carol");
		type("main publish");
		waitFor("publish.statusTextField text: Publishing...");
		type("publish.pauseButton performClick");
		waitFor("publish.statusTextField text: Paused");
		assertFalse(shownWithin("Publishing finished", 1500));
		type("main pause");
		waitFor("publish.statusTextField text: Resuming...");
		waitFor("publish.statusTextField text: Publishing finished");

		account("dave");
		type("main publish");
		waitFor("publish.statusTextField text: Publishing...");
		type("main pause");
		waitFor("Paused");
		type("publish.cancelButton performClick");
		assertFalse(shownWithin("Publishing finished", 1500));
		assertTrue(log().contains("publish cancelled"));
		assertTrue(objects("dave").size() < 50);
	}
}
