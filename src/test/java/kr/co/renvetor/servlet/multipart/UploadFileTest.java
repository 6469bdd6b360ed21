/*
 * Tests finding uploads from a multipart request through TestParameterMap, saving them to a
 * temporary folder in three call forms, and the checks that refuse a file. Each refusal throws
 * FileUploadException. Because the message source installed once for the class is empty, the
 * messages checked are empty, size, type and invalid.
 */
package kr.co.renvetor.servlet.multipart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import kr.co.renvetor.message.Message;
import kr.co.renvetor.servlet.TestParameterMap;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

/**
 * Refusal messages fall back to their code's last segment: no messages are registered.
 */
public class UploadFileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void messages() {
		new Message().setMessageSourceAccessor(new MessageSourceAccessor(new StaticMessageSource()));
	}

	/**
	 * Builds an UploadFile over size zero bytes, so a size of 0 gives an empty file.
	 */
	private static UploadFile file(String name, String type, int size) {
		return new UploadFile(new MockMultipartFile("f", name, type, new byte[size]));
	}

	@Test
	public void uploadsAreFoundAndSavedInThreeForms() throws Exception {
		MockMultipartHttpServletRequest request = new MockMultipartHttpServletRequest();
		request.addFile(new MockMultipartFile("photo", "Photo.JPG", "image/jpeg", new byte[10]));
		request.addFile(new MockMultipartFile("empty", "e.jpg", "image/jpeg", new byte[0]));
		request.addFile(new MockMultipartFile("many", "a.gif", "image/gif", new byte[3]));
		request.addFile(new MockMultipartFile("many", "b.gif", "image/gif", new byte[0]));
		request.addFile(new MockMultipartFile("many", "c.gif", "image/gif", new byte[4]));
		TestParameterMap map = new TestParameterMap(request, new MockHttpServletResponse());

		// A zero-byte upload counts as absent: getUploadFile gives null and getUploadFiles skips
		// b.gif, which leaves 2.
		assertNull(map.getUploadFile("empty"));
		assertEquals(2, map.getUploadFiles("many").length);
		UploadFile photo = map.getUploadFile("photo");
		// The extension is lowercased, so Photo.JPG gives jpg.
		assertEquals("jpg", photo.getExtension());

		// Each transferTo form returns the saved file name and creates missing folders, here sub
		// and new.
		assertEquals("one.jpg", photo.transferTo(new File(folder.getRoot(), "sub/one.jpg")));
		assertEquals("two.jpg", photo.transferTo(folder.getRoot().getPath(), "two.jpg"));
		assertEquals("three.jpg", photo.transferTo(new File(folder.getRoot(), "new"), "three.jpg"));
		assertEquals(10, new File(folder.getRoot(), "sub/one.jpg").length());
		assertTrue(new File(folder.getRoot(), "two.jpg").isFile());
		assertTrue(new File(folder.getRoot(), "new/three.jpg").isFile());

		TestParameterMap plain = new TestParameterMap(new MockHttpServletRequest(), new MockHttpServletResponse());
		assertNull(plain.getUploadFile("photo"));
		// A non-multipart request gives null for both lookups, not an empty array.
		assertNull(plain.getUploadFiles("photo"));
	}

	@Test
	public void refusals() throws Exception {
		assertRefused(file("a.jpg", "image/jpeg", 0), "empty");
		UploadFile big = file("a.jpg", "image/jpeg", 10);
		// A 10-byte file over a maximum size of 9 is refused.
		big.setMax_size(9);
		assertRefused(big, "size");
		assertRefused(file("a.jpg", "text/plain", 1), "type");
		// Content type and extension must both fit: a text type is refused, and so is a jpeg type
		// with a png name.
		assertRefused(file("a.png", "image/jpeg", 1), "type");
		UploadFile png = file("a.png", "image/png", 1);
		// Adding the PNG type lets the png file through.
		png.addTypes(TypeCheck.IMAGE_PNG);
		assertEquals("a.png", png.transferTo(folder.getRoot(), "a.png"));
		UploadFile mail = file("a.msg", "application/vnd.ms-outlook", 1);
		mail.addType(TypeCheck.ZIP);                 // ZIP checks the type and allows no msg
		assertRefused(mail, "type");
		try {
			// Passing the existing folder itself as the target file is refused as invalid.
			file("a.jpg", "image/jpeg", 1).transferTo(folder.getRoot());
			fail();
		} catch (FileUploadException e) {
			assertEquals("invalid", e.getMessage());
		}

		UploadFile video = file("movie.mp4", "application/octet-stream", 1);
		// VIDEO accepts an mp4 name even with a generic octet-stream content type.
		video.addType(TypeCheck.VIDEO);
		assertEquals("m.mp4", video.transferTo(folder.getRoot(), "m.mp4"));
	}

	private void assertRefused(UploadFile file, String message) {
		try {
			file.transferTo(folder.getRoot(), "x");
			fail();
		} catch (FileUploadException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
