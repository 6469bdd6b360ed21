/*
 * Builds an image-resize request as a map. The constructor seeds quality 75 and an empty sizes
 * list, the setters put single entries, and addSize appends one width, height and target_path map
 * per output image.
 */
package kr.co.renvetor.resizing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Resizing extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
	/**
	 * This same list object is stored under "sizes", so addSize changes show up in the map without
	 * another put.
	 */
	private List<Map<String, Object>> sizes = new ArrayList<Map<String, Object>>();
	
	public Resizing() {
		put("quality", 75);
		put("sizes", sizes);
	}
	
	public void setGoods_no(String goods_no) {
		put("goods_no", goods_no);
	}
	
	public void setImg_seq(String img_seq) {
		put("img_seq", img_seq);
	}
	
	public void setSource_path(String source_path) {
		put("source_path", source_path);
	}
	
	public void setQuality(int quality) {
		put("quality", quality);
	}
	
	public void addSize(final int width, final int height, final String target_path) {
		sizes.add(new HashMap<String, Object>() {
			private static final long serialVersionUID = 1L;

			{
				put("width", width);
				put("height", height);
				put("target_path", target_path);
			}
		});
	}
	
	public List<Map<String, Object>> getSizes() {
		return this.sizes;
	}
	
}
