/*
 * Builds Commons Digester rules that turn an XML document into a tree of DigesterMap objects. The
 * root pattern creates a DigesterMap, and listed child elements become string entries on it. A
 * named child becomes a nested DigesterMap, and a named list element becomes an ArrayList of
 * DigesterMaps attached through addList. Register rules with addText, addObject and addList before
 * calling parse, which returns the map created for the root.
 */
package kr.co.renvetor.digester;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.Rule;
import org.xml.sax.SAXException;

public class OverpassDigester {
	private Digester digester;
	private String root;
	
	public OverpassDigester(String root) {
		this.root = root;
		digester = new Digester();
		digester.setValidating(false);
		digester.addObjectCreate(root, DigesterMap.class);
	}
	
	public void addText(Elements elements) {
		for(String element : elements.getList()) {
			String key = root.concat("/").concat(element);
			digester.addRule(key, new Rule() {
				@Override
				public void body(String namespace, String name, String text) throws Exception {
					// The top of the stack is the root map here, so each element's text is stored
					// on it under the element name.
					DigesterMap digesterMap = getDigester().peek();
					digesterMap.addString(name, text);
				}
			});
		}
	}
	
	public void addObject(String name, Elements elements) {
		final String objectKey = root.concat("/").concat(name);
		digester.addObjectCreate(objectKey, DigesterMap.class);
		digester.addSetNext(objectKey, "addObject");
		for(String element : elements.getList()) {
			String key = root.concat("/").concat(name).concat("/").concat(element);
			digester.addRule(key, new Rule() {
				@Override
				public void body(String namespace, String name, String text) throws Exception {
					DigesterMap digesterMap = getDigester().peek();
					digesterMap.addString(name, text);
					// The key must be set before the object element closes, because addSetNext
					// then hands the map to the parent's addObject, which files it under that key.
					digesterMap.setKey(objectKey);
				}
			});
		}
	}

	public void addList(String list_name, String name, Elements elements) {
		String listKey = root.concat("/").concat(list_name);
		digester.addObjectCreate(listKey, ArrayList.class);
		// When the list element closes, the ArrayList goes to the root's addList, which files it
		// under the first item's key.
		digester.addSetNext(listKey, "addList");
		
		String itemKey = listKey.concat("/").concat(name);
		digester.addObjectCreate(itemKey, DigesterMap.class);
		digester.addSetNext(itemKey, "add");
		for(String element : elements.getList()) {
			digester.addRule(itemKey.concat("/").concat(element), new Rule() {
				@Override
				public void body(String namespace, String name, String text) throws Exception {
					DigesterMap map = getDigester().peek();
					map.addString(name, text);
					// The listKey on each item is what addList reads from the first item to name
					// the whole list.
					map.setKey(listKey);
				}
			});
		}
	}

	public DigesterMap parse(String url) throws IOException, SAXException {
		// The string is passed to Digester as a URI, and the result is the DigesterMap created for
		// the root pattern.
		return digester.parse(url);
	}
}
