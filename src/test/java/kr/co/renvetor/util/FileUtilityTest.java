/*
 * Tests FileUtility on a temporary folder: writing and reading text with a default or a named
 * charset, line lists, copying, moving, creating folders, copying from a URL, and setReadable.
 * Copy targets such as copy/b.txt and url/c.txt are created along with their missing parent
 * folders.
 */
package kr.co.renvetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * system.boolean.local=true in overpass.properties, so setReadable returns at once: its chmod
 * path climbs parent folders and is never run here as root.
 */
public class FileUtilityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FileUtility files = new FileUtility();

	@Test
	public void writeReadCopyMoveAndMakeFolders() throws Exception {
		String path = new File(folder.getRoot(), "a.txt").getPath();
		// The two-argument forms share one charset, so the mixed Korean and ASCII text reads back
		// as it was written.
		files.writeFile(path, "안녕 hello");
		assertEquals("안녕 hello", files.readFile(path));
		files.writeFile(path, "안녕", "EUC-KR");
		// EUC-KR stores each Hangul syllable in two bytes, so two syllables make a 4-byte file.
		assertEquals(4, new File(path).length());
		assertEquals("안녕", files.readFile(path, "EUC-KR"));

		File lines = new File(folder.getRoot(), "lines.txt");
		files.writeLines(lines, Arrays.asList("one", "둘"));
		assertEquals(Arrays.asList("one", "둘"), files.readLines(lines));

		String copy = new File(folder.getRoot(), "copy/b.txt").getPath();
		files.copyFile(lines.getPath(), copy);
		assertEquals(Arrays.asList("one", "둘"), files.readLines(copy));
		File moved = new File(folder.getRoot(), "moved.txt");
		// moveFile removes the source file.
		files.moveFile(new File(copy), moved);
		assertFalse(new File(copy).exists());
		assertEquals("one", files.readLines(moved).get(0));

		File deep = new File(folder.getRoot(), "x/y/z");
		files.mkdirs(deep);
		assertTrue(deep.isDirectory());
		File single = new File(deep, "w");
		files.mkdir(single);
		assertTrue(single.isDirectory());

		File fromUrl = new File(folder.getRoot(), "url/c.txt");
		files.copyURLToFile(moved.toURI().toString(), fromUrl);
		assertEquals(files.readFile(moved), files.readFile(fromUrl));

		Files.setPosixFilePermissions(moved.toPath(), PosixFilePermissions.fromString("rw-------"));
		// With the local setting noted above, setReadable changes nothing, so the permissions stay
		// rw-------.
		files.setReadable(moved);
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(moved.toPath())));
	}
}
