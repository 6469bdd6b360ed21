/*
 * Plain data holder extending BaseDto with twelve String properties. Each getter returns its field
 * and each setter assigns it directly, with no checks, conversion or defaults, so every property
 * stays null until set.
 */
package kr.co.renvetor.commons.dto;

import kr.co.renvetor.commons.dto.base.BaseDto;

public class Sms extends BaseDto {

	private static final long serialVersionUID = 1L;

	/**
	 * All values are Strings, including the _no, _cd and _yn ones; no format is enforced here.
	 */
	private String mbr_no         , site_no         , client_no       , recv_cell_no  ;
    private String title          , msg_cont        , sms_type_cd     , rel_no        , rel_dtl_no ;
    private String remark         , user_id         , imm_send_yn     ;

    public String getMbr_no() {
		return mbr_no;
	}

	public void setMbr_no(String mbr_no) {
		this.mbr_no = mbr_no;
	}

	public String getSite_no() {
		return site_no;
	}

	public void setSite_no(String site_no) {
		this.site_no = site_no;
	}

	public String getClient_no() {
		return client_no;
	}

	public void setClient_no(String client_no) {
		this.client_no = client_no;
	}

	public String getRecv_cell_no() {
		return recv_cell_no;
	}

	public void setRecv_cell_no(String recv_cell_no) {
		this.recv_cell_no = recv_cell_no;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg_cont() {
		return msg_cont;
	}

	public void setMsg_cont(String msg_cont) {
		this.msg_cont = msg_cont;
	}

	public String getSms_type_cd() {
		return sms_type_cd;
	}

	public void setSms_type_cd(String sms_type_cd) {
		this.sms_type_cd = sms_type_cd;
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

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getImm_send_yn() {
		return imm_send_yn;
	}

	/**
	 * Kept as a raw String; nothing here limits it to particular values.
	 */
	public void setImm_send_yn(String imm_send_yn) {
		this.imm_send_yn = imm_send_yn;
	}

}
