package kr.co.renvetor.servlet;

/**
 * Request를 받는 Thread 에서 사용되는 변수.
 */
public class RequestThreadValues {
	/** 현재 사용자 ID */
	private String user_id;

	/** 로그인한 사용자가 소속한 임대조직번호 (Client No) */
	private String client_no;

	/** 시스템대분류 코드 */
	private String sys_divi_cd;

	/** User 접속IP */
	private String user_ip;

	/** User PC의 고유키 값 */
	private String pc_key;

	/** User가 실행한 ACTION_ID + '/' + Method 명 */
	private String action_nm;

	/** 호출 주체 클래스명 */
	private String call_path;

	/**
	 * Plain mutable holder with no synchronization. Every field stays null until its setter runs,
	 * and setters store whatever they get, null or empty included.
	 */
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getClient_no() {
		return client_no;
	}

	public void setClient_no(String client_no) {
		this.client_no = client_no;
	}

	public String getSys_divi_cd() {
		return sys_divi_cd;
	}

	public void setSys_divi_cd(String sys_divi_cd) {
		this.sys_divi_cd = sys_divi_cd;
	}

	public String getUser_ip() {
		return user_ip;
	}

	public void setUser_ip(String user_ip) {
		this.user_ip = user_ip;
	}

	public String getPc_key() {
		return pc_key;
	}

	public void setPc_key(String pc_key) {
		this.pc_key = pc_key;
	}

	public String getAction_nm() {
		return action_nm;
	}

	public void setAction_nm(String action_nm) {
		this.action_nm = action_nm;
	}

	public String getCall_path() {
		return call_path;
	}

	public void setCall_path(String call_path) {
		this.call_path = call_path;
	}

}
