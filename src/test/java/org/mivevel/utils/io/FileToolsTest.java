/*
 * Checks two FileTools helpers: a filter made from an extension alone is described as "(.xml)",
 * and deleteContents empties a folder but leaves a file reached through a symbolic link inside it.
 */
package org.mivevel.utils.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class FileToolsTest {

	@Test
	public void filterWithoutDescriptionIsDescribedByItsExtension() {
		assertEquals("(.xml)", FileTools.getFileFilter("xml").getDescription());
	}

	@Test
	public void deleteContentsKeepsWhatALinkPointsTo() throws Exception {
		Path outside = Files.createTempDirectory("outside");
		Path kept = Files.createFile(outside.resolve("kept.xml"));
		Path tree = Files.createTempDirectory("tree");
		Files.createSymbolicLink(tree.resolve("link"), outside);
		FileTools.deleteContents(tree.toFile());
		assertTrue(Files.exists(kept));
		assertArrayEquals(new String[0], tree.toFile().list());
	}
}
