/*
 * Abstract holder of element names; subclasses fill it by calling add from addElements, which the
 * constructor runs after the list is initialized.
 */
package kr.co.renvetor.digester;

import java.util.ArrayList;
import java.util.List;

public abstract class Elements {
	private List<String> list = new ArrayList<String>();
	
	public abstract void addElements();
	
	public Elements() {
		addElements();
	}
	
	public void add(String element) {
		list.add(element);
	}
	
	public List<String> getList() {
		return list;
	}
}
