/*
 * Parses a small XML file with an OverpassDigester rooted at site and checks the DigesterMap it
 * builds. A text rule reads a direct child's text, an object rule nests a map under site/db, and a
 * list rule collects the repeated server elements under site/servers in document order. Numbers
 * such as port come back as strings.
 */
package kr.co.renvetor.digester;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class OverpassDigesterTest {

	@Test
	public void textObjectAndListRulesBuildTheMap() throws Exception {
		File xml = File.createTempFile("digester", ".xml");
		xml.deleteOnExit();
		Files.write(xml.toPath(), ("<site><name>shop</name>"
				+ "<db><url>jdbc:x</url><user>sa</user></db>"
				+ "<servers><server><host>a</host><port>1</port></server>"
				+ "<server><host>b</host><port>2</port></server></servers></site>").getBytes());

		OverpassDigester digester = new OverpassDigester("site");
		digester.addText(elements("name"));
		digester.addObject("db", elements("url", "user"));
		digester.addList("servers", "server", elements("host", "port"));
		DigesterMap site = digester.parse(xml.toURI().toString());

		assertEquals("shop", site.getString("name"));
		assertEquals("sa", site.getObject("site/db").getString("user"));
		List<DigesterMap> servers = site.getList("site/servers");
		assertEquals(2, servers.size());
		assertEquals("b", servers.get(1).getString("host"));
		assertEquals("2", servers.get(1).getString("port"));
	}

	/**
	 * Builds an anonymous Elements whose addElements adds each given name; the varargs array is
	 * captured when the object is created.
	 */
	private Elements elements(final String... names) {
		return new Elements() {
			@Override
			public void addElements() {
				for (String name : names) {
					add(name);
				}
			}
		};
	}
}
