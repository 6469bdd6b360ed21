package kr.co.renvetor.servlet;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.renvetor.conf.Config;
import kr.co.renvetor.servlet.multipart.UploadFile;
import kr.co.renvetor.util.NetUtility;
import kr.co.renvetor.util.TextUtility;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Request parameters are stored raw. Every read through get() passes String values through
 * textUtility.xss, except for keys listed in noxss.
 */
@SuppressWarnings("unchecked")
public abstract class OverpassParameterMap extends HashMap<String, Object> implements Serializable {
	private static final long serialVersionUID = 1L;
	private static TextUtility textUtility = new TextUtility();
	private static NetUtility netUtility = new NetUtility();
	private HttpServletRequest request;
	private HttpServletResponse response;

	/**
	 * HttpServletRequest 객체를 리턴한다.
	 * @return HttpServletRequest 객체
	 */
	public HttpServletRequest getRequest() {
		return this.request;
	}
	
	/**
	 * HttpServletResponse 객체를 리턴한다.
	 * @return HttpServletResponse 객체
	 */
	public HttpServletResponse getResponse() {
		return this.response;
	}

	/**
	 * 현재 인스턴스 내 저장된 값의 String 표현을 리턴한다.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		boolean first = true;
		
		// Reads entrySet directly, so the printed values are the raw, unconverted ones.
		for (Entry<String, Object> entry : this.entrySet()) {
			String key = String.valueOf(entry.getKey());
			
			if (first) {
				first = false;
			} else {
				builder.append("\n");
			}
			
			if (entry.getValue() instanceof String[]) {
				String[] valueArray = (String[])entry.getValue();
				if (valueArray.length == 1) {
					builder.append(key).append("=").append(valueArray[0]);
				} else {
					builder.append(key).append("=").append(Arrays.toString(valueArray));
				}
			} else {
				builder.append(key).append("=").append(entry.getValue());
			}
		}
		
		return builder.toString();
	}
	
	/**
	 * 값을 XSS(Cross Site Scripting) 처리한다.
	 * @param key 검증대상값의 Key
	 * @param value 검증대상값
	 * @param noxss XSS 변환 제외 대상 Key
	 */
	protected String xss(String key, String value, String[] noxss) {
		// A null noxss means every key is converted.
		if (noxss == null || !Arrays.asList(noxss).contains(key)) {
			value = textUtility.xss(value);
		}
		
		return value;
	}
	
	/**
	 * 해당 key에 해당하는 값을 가져온다.
	 * @param key 가져올 대상의 Key
	 * @return 지정된 Key에 해당하는 값
	 */
	@Override
	public Object get(Object key) {
		return this.get(key, null);
	}

	/**
	 * 해당 key에 해당하는 값을 가져온다.
	 * @param key 가져올 대상의 Key
	 * @param noxss XSS 변환 제외 대상 Key
	 * @return 지정된 Key에 해당하는 값
	 */
	public Object get(Object key, String[] noxss) {
		Object object = super.get(key);
		
		// Arrays are converted into a new array, so the stored array stays raw. Values that are
		// not String or String[] are returned unchanged.
		if (key instanceof String && object instanceof String[]) {
			String[] values = (String[])object;
			String[] results = new String[values.length];
			
			for (int i = 0; i < values.length; i++) {
				results[i] = this.xss((String)key, values[i], noxss);
			}
			
			return results;
		} else if (key instanceof String && object instanceof String) {
			return xss((String)key, (String)object, noxss);
		} else {
			return object;
		}
	}
	
	/**
	 * 전달받은 request의 값을 세팅한다.
	 * @param request 값을 저장할 request
	 * @param response response 객체
	 * @param exceptables 스트링 형태로 전달받아 처리를 제외할 키 목록
	 */
	protected void setParameters(HttpServletRequest request, HttpServletResponse response, List<String> exceptables) {
		// populates, the upload getters, download and the cookie methods use these fields, so this
		// must run before any of them.
		this.request = request;
		this.response = response;
		
		Map<String, String[]> map = request.getParameterMap();
		
		for (Entry<String, String[]> entry : map.entrySet()) {
			String key = String.valueOf(entry.getKey());
			
			if (exceptables != null && exceptables.contains(key)) {
				continue;
			}
			
			String[] valueArray = entry.getValue();
			// One value is stored as a String and several as a String[]. All getters accept either
			// form.
			if (valueArray.length == 1) {
				super.put(key, valueArray[0]);
			} else {
				super.put(key, valueArray);
			}
		}
	}
	
	/**
	 * 현재 메뉴의 공통조회조건(page_idx,rows_per_page,page_range)이 전달되었는지 판단 후, 전달되지 않은 항목일 경우 기본 정보를 리턴한다.
	 * @param key 가져올 대상의 Key
	 * @return 지정된 Key에 해당하는 값
	 */
	public Object getPaged(Object key) {
		// Reads the raw value with no xss conversion.
		Object value = super.get(key);

		if (key instanceof String) {
			// Prefix matching lets suffixed keys such as page_idx02 get the same defaults. An
			// empty string counts as missing.
			if (((String) key).startsWith("page_idx")) {
				if (value == null || "".equals(value)) {
					value = Config.getString("screen.page_idx", "1");
				}
			} else if (((String) key).startsWith("rows_per_page")) {
				if (value == null || "".equals(value)) {
					value = Config.getString("screen.rows_per_page", "10");
				}
			} else if (((String) key).startsWith("page_range")) {
				if (value == null || "".equals(value)) {
					value = Config.getString("screen.page_range", "10");
				}
			} else if (((String) key).startsWith("max_page_idx")) {
				if (value == null || "".equals(value)) {
					int page_idx = 0;
					int rows_per_page = 0;
					int page_range = 0;
					int max_page_idx = 0;

					// 구조 사용 케이스
					// ex) page_idx,rows_per_page,page_range,max_page_idx 값이 있는 상태에서 page_idx02,rows_per_page02,page_range02,max_page_idx02 값으로 max_page_idx 값 계산이 필요할 때
					String page_idx_name = "page_idx";
					String rows_per_page_name = "rows_per_page";
					String page_range_name = "page_range";

					if (!"max_page_idx".equals(key)) {
						// The suffix after max_page_idx picks the matching keys: max_page_idx02
						// reads page_idx02, rows_per_page02 and page_range02.
						String idx = ((String) key).split("max_page_idx")[1]; // max_page_idx02 -> 02
						
						page_idx_name = new StringBuilder(page_idx_name).append(idx).toString();
						rows_per_page_name = new StringBuilder(rows_per_page_name).append(idx).toString();
						page_range_name = new StringBuilder(page_range_name).append(idx).toString();
					}
					
					// Read through getPaged, so a null or empty value falls back to Config as above.
					page_idx = Integer.parseInt((String) getPaged(page_idx_name));
					rows_per_page = Integer.parseInt((String) getPaged(rows_per_page_name));
					page_range = Integer.parseInt((String) getPaged(page_range_name));
					// For example, page_idx 13, page_range 10 and rows_per_page 10 give ceil(1.3)
					// = 2, so 2*10*10+1 = 201.
					max_page_idx = new Double(Math.ceil((double) page_idx / (double) page_range) * rows_per_page * page_range + 1d).intValue();
					value = max_page_idx;
				}
			}
		}

		return value;
	}

	private double parseDouble(String value){
		double doubleValue = 0d;

		// Null or empty input yields 0.
		if (value == null || value.equals("")) {
			value = "0.0";
		}

		try {
			// Commas are stripped first, so "1,234.5" becomes 1234.5.
			if (value.indexOf(',') > -1) {
				doubleValue = Double.parseDouble(value.replaceAll(",", ""));
			} else {
				doubleValue = Double.parseDouble(value);
			}
		} catch (NumberFormatException e) {
			// Unparsable input yields 0 unless this setting is false, in which case the exception
			// is rethrown.
			if (!Config.getBoolean("convert.request.NumberFormatException.ignore", true)) {
				throw e;
			}
		}

		return doubleValue;
	}
	
	/**
	 * 해당하는 key 값을 String 타입으로 가져온다.
	 * @param key 가져올 대상의 Key
	 * @return 지정된 Key에 해당하는 값
	 */
	public String getString(String key) {
		return this.getString(key, "");
	}
	
	/**
	 * 해당하는 key 값을 String 타입으로 가져온다.
	 * @param key 가져올 대상의 Key
	 * @param defaultValue 기본값 
	 * @return 지정된 Key에 해당하는 값
	 */
	public String getString(String key, String defaultValue) {
		// A String[] gives its first element. The value has already passed through xss via get().
		String value = defaultValue;

		Object object = this.get(key);

		if (object != null) {
			if (object instanceof String[]) {
				value = ((String[]) object)[0];
			} else if (object instanceof String) {
				value = (String) object;
			} else {
				value = object.toString();
			}
		}

		return value;
	}

	/**
	 * 해당하는 key 값을 String 배열 타입으로 가져온다.
	 * key에 해당하는 값이 없을 경우 Empty String 배열로 리턴된다.
	 * @param key 가져올 대상의 Key
	 * @return 지정된 Key에 해당하는 값
	 */
	public String[] getStringArray(String key) {
		String[] array = null;
		
		Object object = this.get(key);
				
		// Never returns null: a missing key, a null value or another type gives an empty array.
		if (super.containsKey(key)) {
			if (object instanceof String) {
				array = new String[1];
				array[0] = (String)object;
			} else if (object instanceof String[]) {
				array = (String[]) object;
			} else {
				array = new String[0];
			}
		} else {
			array = new String[0];
		}
		
		return array;
	}

	/**
	 * 해당하는 key 값을 double 타입으로 가져온다.
	 * @param key 가져올 대상의 Key
	 * @return 지정된 Key에 해당하는 값
	 */
	public double getDouble(String key) {
		return parseDouble(getString(key));
	}

	public double[] getDoubleArray(String key) {
		String[] array = this.getStringArray(key);
	
		double[] numbers = new double[array.length];

		for (int i = 0; i < array.length; i++) {
			numbers[i] = parseDouble(array[i]);
		}

		return numbers;
	}

	/**
	 * 해당하는 key 값을 int 타입으로 가져온다.
	 * @param key 가져올 대상의 Key
	 * @return 지정된 Key에 해당하는 값
	 */
	public int getInt(String key) {
		// The cast truncates toward zero, so "3.9" gives 3. Values beyond the int range clamp to
		// Integer.MAX_VALUE or MIN_VALUE.
		return (int) getDouble(key);
	}

	public int[] getIntArray(String key) {
		String[] array = this.getStringArray(key);
		
		int[] numbers = new int[array.length];
		
		for (int i = 0; i < array.length; i++) {
			numbers[i] = (int) parseDouble(array[i]);
		}
		
		return numbers;
	}

	/**
	 * 해당하는 key 값을 long 타입으로 가져온다.
	 * @param key 가져올 대상의 Key
	 * @return 지정된 Key에 해당하는 값
	 */
	public long getLong(String key) {
		return (long) getDouble(key);
	}
	
	public long[] getLongArray(String key) {
		String[] array = this.getStringArray(key);
		
		long[] numbers = new long[array.length];
		
		for (int i = 0; i < array.length; i++) {
			numbers[i] = (long) parseDouble(array[i]);
		}
		
		return numbers;
	}

	/**
	 * 해당하는 key 값을 float 타입으로 가져온다.
	 * @param key 가져올 대상의 Key
	 * @return 지정된 Key에 해당하는 값
	 */	
	public float getFloat(String key) {
		return (float) getDouble(key);
	}

	public float[] getFloatArray(String key) {
		String[] array = this.getStringArray(key);
		
		float[] numbers = new float[array.length];
		
		for (int i = 0; i < array.length; i++) {
			numbers[i] = (float) parseDouble(array[i]);
		}
		
		return numbers;
	}

	/**
	 * 현재 인스턴스 내 저장된 값을 주어진 class에 적용한다.
	 * @param clazz 데이터가 맵핑될 대상 클래스
	 */
	public <T> T populate(Class<T> clazz) throws Exception {
		return this.populate(clazz, null);
	}
	
	public <T> T populate(Class<T> clazz, String[] noxss) throws Exception {
		// clazz needs an accessible no-argument constructor.
		T bean = clazz.newInstance();
		
		return this.populate(bean, noxss);
	}

	/**
	 * 현재 인스턴스 내 저장된 값을 주어진 class에 적용한다.
	 * @param bean 데이터가 맵핑될 대상 클래스
	 */
	public <T> T populate(T bean) throws Exception {
		return this.populate(bean, null);
	}
	
	/**
	 * Every key is tried as a bean property. A multi-valued key contributes only its first
	 * element.
	 */
	public <T> T populate(T bean, String[] noxss) throws Exception {
		
		Iterator<String> names = super.keySet().iterator();

		while (names.hasNext()) {
			String name = names.next();

			if (name == null) {
				continue;
			}
			
			Object value = this.get(name, noxss);
			
			if (value instanceof String[]) {
				this.setProperty(bean, name, ((String[]) value)[0]);
			} else {
				this.setProperty(bean, name, value);
			}
		}
		
		return bean;
	}
	
	/**
	 * 해당 key를 가진 request에서 필요한 항목들을 임의 class 배열로 구성하여 리턴한다.
	 * @param clazz 데이터가 맵핑될 대상 클래스
	 * @param param 파리미터 Key
	 */
	public <T> T[] populates(Class<T> clazz, String param) throws Exception {
		return populates(clazz, param, null);
	}
	
	/**
	 * 해당 key를 가진 request에서 필요한 항목들을 임의 class 배열로 구성하여 리턴한다.
	 * @param clazz 데이터가 맵핑될 대상 클래스
	 * @param param 파리미터 Key
	 * @param noxss xss 처리를 제외할 목록
	 */
	public <T> T[] populates(Class<T> clazz, String param, String[] noxss) throws Exception {
		
		// The number of values of this parameter sets the number of beans. A missing parameter
		// gives an empty array.
		String[] params = request.getParameterValues(param);
				
		int length = (params != null ? params.length : 0);
		
		Object[] beans = (Object[])Array.newInstance(clazz, length);
		
		// With a single value every entry is stored as a String, so the single-bean path is used.
		if (beans.length == 1) {
			beans[0] = this.populate(clazz, noxss);
			
			return (T[])beans;
		}

		for (int i = 0; i < beans.length; i++) {
			Array.set(beans, i, clazz.newInstance());
		}

		Iterator<String> names = super.keySet().iterator();

		while (names.hasNext()) {
			String name = names.next();

			if (name == null) {
				continue;
			}

			Object value = this.get(name, noxss);
			
			if (value instanceof String[]) {
				String[] values = (String[]) value;
				
				// Only arrays whose length equals the bean count are spread by index. Scalars and
				// arrays of other lengths are set on no bean.
				if (beans.length == values.length) {
					for (int i = 0; i < beans.length; i++) {
						this.setProperty(beans[i], name, values[i]);
					}
				}
			}
		}
		
		return (T[])beans;
	}

	public UploadFile getUploadFile(String name) {
		if (request instanceof MultipartHttpServletRequest) {
			MultipartHttpServletRequest multi = (MultipartHttpServletRequest)request;
			
			MultipartFile multipartFile = multi.getFile(name);

			// A zero-byte file is treated as absent and gives null.
			if (multipartFile != null && multipartFile.getSize() > 0) {
				return new UploadFile(multipartFile);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	public UploadFile[] getUploadFiles(String name) {
		if (request instanceof MultipartHttpServletRequest) {
			MultipartHttpServletRequest multi = (MultipartHttpServletRequest)request;
			
			List<MultipartFile> list = multi.getFiles(name);
			
			List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
			
			for (MultipartFile multipartFile : list) {
				if (multipartFile.getSize() > 0) {
					uploadFiles.add(new UploadFile(multipartFile));
				}
			}

			// A multipart request with no non-empty files gives an empty array; a request that is
			// not multipart gives null.
			return uploadFiles.toArray(new UploadFile[uploadFiles.size()]);
		} else {
			return null;
		}
	}

	protected void setProperty(Object bean, String name, Object value) {
		// A name with any segment equal to "class", in any case, is ignored before it reaches
		// BeanUtils.
		if (name == null || refersToClassProperty(name)) {
			return;
		}

		try {
			// Failures such as an unknown property or a failed conversion are swallowed, and the
			// property keeps its previous value.
			BeanUtils.setProperty(bean, name, value);
		} catch (Exception e) {

		}
	}

	private static boolean refersToClassProperty(String name) {
		// Splits on . [ ] ( ), so "a.class.x" and "list[Class]" both match.
		for (String part : name.split("[.\\[\\]()]")) {
			if ("class".equalsIgnoreCase(part.trim())) {
				return true;
			}
		}

		return false;
	}

	public void download(byte[] bytes, String file_name) throws Exception {
		OutputStream os = null;

		try {
			getResponse().setContentType("binary/octet-stream");
			// The file name is passed through netUtility.encode before it goes into the header.
			getResponse().addHeader("Content-disposition", textUtility.concat("attachment; filename=", netUtility.encode(file_name)));
			os = getResponse().getOutputStream();
			os.write(bytes);
			os.flush();
		} finally {
			try {
				// Close failures are ignored, including when the stream was never obtained.
				os.close();
			} catch (Exception e) {
			}
		}
	}

	public void download(String file_path, String file_name) throws Exception {
		OutputStream os = null;
		InputStream is = null;

		int bufferSize = 1024;
		int size;
		byte[] bytes;

		try {
			is = new FileInputStream(file_path);

			// Headers are set only after the file opens, so a missing file throws before the
			// response is touched.
			getResponse().setContentType("binary/octet-stream");
			getResponse().addHeader("Content-disposition", textUtility.concat("attachment; filename=", netUtility.encode(file_name)));
			os = getResponse().getOutputStream();

			bytes = new byte[bufferSize];

			// Copies in 1024-byte chunks until read returns -1.
			while (-1 != (size = is.read(bytes))) {
				os.write(bytes, 0, size);
			}

			os.flush();
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}

			try {
				os.close();
			} catch (Exception e) {
			}
		}
	}

	public String getCookieValue(String name) {
		Cookie[] cookies = this.request.getCookies();
		Cookie cookie = null;

		String value = "";

		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				// The first cookie with a matching name wins. The result is "" when there is none.
				if (cookies[i].getName().equals(name)) {
					cookie = cookies[i];
					break;
				}
			}
		}

		if (cookie != null) {
			value = cookie.getValue();
		}

		return value;
	}

	public void setCookieValue(String name, String value) {
		this.setCookieValue(name, value, 0);
	}
	
	public void setCookieValue(String name, String value, int age) {
		this.setCookieValue(name, value, age, "/");
	}
	
	public void setCookieValue(String name, String value, int age, String path) {
		this.setCookieValue(name, value, age, path, null);
	}

	public void setCookieValue(String name, String value, int age, String path, String domain) {
		Cookie cookie = new Cookie(name, value);

		// An age of 0 or less leaves the max age unset, so the cookie lasts only for the browser
		// session.
		if (age > 0) {
			cookie.setMaxAge(age);
		}
		// The shorter overloads pass "/" as the path and null as the domain. A null domain is not
		// set.
		if (path != null) {
			cookie.setPath(path);
		}
		if (domain != null) {
			cookie.setDomain(domain);
		}

		this.response.addCookie(cookie);
	}
}
