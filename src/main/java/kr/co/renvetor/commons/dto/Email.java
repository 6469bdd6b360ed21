/*
 * Plain data holder extending BaseDto with ten String properties. Each getter returns its field
 * and each setter assigns it directly, with no checks, conversion or defaults, so every property
 * stays null until set.
 */
package kr.co.renvetor.commons.dto;

import kr.co.renvetor.commons.dto.base.BaseDto;

public class Email extends BaseDto {

	private static final long serialVersionUID = 1L;

    /**
     * Every value is kept as a String, including the _no and _cd ones; nothing here parses or
     * validates them.
     */
    private String mbr_no            , client_no     , site_no        ;
    private String recv_email        , email_type_cd , email_page_url ;
    private String rel_no            , rel_dtl_no    , remark         ;
    private String user_id           ;

    public String getMbr_no() {
		return mbr_no;
	}

	public void setMbr_no(String mbr_no) {
		this.mbr_no = mbr_no;
	}

	public String getClient_no() {
		return client_no;
	}

	public void setClient_no(String client_no) {
		this.client_no = client_no;
	}

	public String getSite_no() {
		return site_no;
	}

	public void setSite_no(String site_no) {
		this.site_no = site_no;
	}

	public String getRecv_email() {
		return recv_email;
	}

	public void setRecv_email(String recv_email) {
		this.recv_email = recv_email;
	}

	public String getEmail_type_cd() {
		return email_type_cd;
	}

	public void setEmail_type_cd(String email_type_cd) {
		this.email_type_cd = email_type_cd;
	}

	public String getEmail_page_url() {
		return email_page_url;
	}

	public void setEmail_page_url(String email_page_url) {
		this.email_page_url = email_page_url;
	}

	public String getRel_no() {
		return rel_no;
	}

	public void setRel_no(String rel_no) {
		this.rel_no = rel_no;
	}

	public String getRel_dtl_no() {
		return rel_dtl_no;
	}

	public void setRel_dtl_no(String rel_dtl_no) {
		this.rel_dtl_no = rel_dtl_no;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUser_id() {
		return user_id;
	}

	/**
	 * Stores the value as given, null included.
	 */
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

}
