/*
 * A string-keyed map that holds parsed XML data: text values, nested DigesterMap objects and lists
 * of them. The map's own key is stored under a reserved entry in the same map. A nested object or
 * list is filed under the key carried by that object or by the list's first item, so setKey must
 * run on a child before it is added.
 */
package kr.co.renvetor.digester;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DigesterMap {
	private final String KEY = "__KEY__";
	private Map<String, Object> map = new HashMap<String, Object>();
	
	public Map<String, Object> getMap() {
		return map;
	}
	
	public String getKey() {
		return (String) map.get(KEY);
	}
	
	public void setKey(String key) {
		map.put(KEY, key);
	}
	
	public void addString(String key, String value) {
		map.put(key, value);
	}

	public String getString(String key) {
		return (String) map.get(key);
	}
	
	public DigesterMap getObject(String key) {
		return (DigesterMap) map.get(key);
	}
	
	@SuppressWarnings("unchecked")
	public List<DigesterMap> getList(String key) {
		return (List<DigesterMap>) map.get(key);
	}

	public void addObject(DigesterMap object) {
		map.put(object.getKey(), object);
	}

	public void addList(List<Object> list) {
		// An empty list, or one whose first item is not a DigesterMap, is dropped and nothing is
		// stored.
		if(list.size() > 0 && list.get(0) instanceof DigesterMap) {
			String key = ((DigesterMap) list.get(0)).getKey();
			map.put(key, list);
		}
	}
}
