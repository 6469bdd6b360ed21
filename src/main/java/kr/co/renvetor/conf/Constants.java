package kr.co.renvetor.conf;

/**
 * Except DEFAULT_CONTENT_TYPE, these values are key names looked up elsewhere. Changing one breaks
 * properties files and session attributes that still use the old name.
 */
public interface Constants {
	/** default content type */
	public static final String DEFAULT_CONTENT_TYPE = "text/html;charset=UTF-8";
	
	/** datasource jndi key name */
	public static final String DS_JNDI_NAME = "ds.jndiname";
	
	/** 설정 변환 시 NullString 무시 여부 key name */
	public static final String KEY_CONVERT_CONFIG_NULLSTRING_IGNORE = "convert.config.NullString.ignore";
	
	/** Request 변환 시 NumberFormatException 무시 여부 key name */
	public static final String KEY_CONVERT_REQUET_NUMBERFORMATEXCEPTION_IGNORE = "convert.request.NumberFormatException.ignore";
	
	/** 유틸리티 변환 시 NumberFormatException 무시 여부 key name */
	public static final String KEY_CONVERT_UTIL_NUMBERFORMATEXCEPTION_IGNORE = "convert.util.NumberFormatException.ignore";
	
	/** page index key name */
	public static final String PAGE_IDX = "page_idx";
	
	/** rows per page key name */
	public static final String ROWS_PER_PAGE = "rows_per_page";	
	
	/** range of page index key name */
	public static final String PAGE_RANGE = "page_range";
	
	/** max page index key name */
	public static final String MAX_PAGE_IDX = "max_page_idx";
	
	/** session key name */
	public static final String SESSION_KEY_NAME = "_OVERPASS_SESSION_USER_KEY";
	
	/** clustered session flag name */
	public static final String SESSION_CLUSTERED_NAME = "_OVERPASS_SESSION_CLUSTERED";
}
