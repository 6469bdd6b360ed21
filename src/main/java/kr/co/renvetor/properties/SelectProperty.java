/*
 * Plain mutable bean of string and boolean settings keyed by an id, with one getter and setter per
 * field and no logic, checks or links between fields. Values go in through the constructors or
 * setters and come back unchanged. Every setter accepts null.
 */
package kr.co.renvetor.properties;

public class SelectProperty {
	private String id;
	private String selected;
	/**
	 * default_yn starts true and default_text starts with a fixed non-empty label. Both keep those
	 * values unless a caller overrides them through their setters, because neither constructor
	 * touches them.
	 */
	private boolean default_yn = true;
	private String default_text = "전체";
	/**
	 * validate starts false and message starts null. The bean does not tie the flag to the
	 * message, so any rule joining them lives in the code that reads this object.
	 */
	private boolean validate;
	private String message;
	/**
	 * The five grp_cd slots and the five prop_dtl_apply_cont slots below are independent numbered
	 * fields with no ordering or fill rule. A slot nobody sets stays null.
	 */
	private String grp_cd1;
	private String grp_cd2;
	private String grp_cd3;
	private String grp_cd4;
	private String grp_cd5;
	private String prop_dtl_apply_cont1;
	private String prop_dtl_apply_cont2;
	private String prop_dtl_apply_cont3;
	private String prop_dtl_apply_cont4;
	private String prop_dtl_apply_cont5;
	private String prop_no;
	private String rel_no;
	private String sort;

	/**
	 * Only id is set here, so selected and every other string field stays null. There is no
	 * no-argument constructor, so reflective creation through Class.newInstance cannot build this
	 * class.
	 */
	public SelectProperty(String id) {
		this.id = id;
	}

	/**
	 * Works like the one-argument constructor but also records selected. Passing null for selected
	 * gives the same state as the one-argument form.
	 */
	public SelectProperty(String id, String selected) {
		this.id = id;
		this.selected = selected;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSelected() {
		return this.selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public boolean isDefault_yn() {
		return this.default_yn;
	}

	public void setDefault_yn(boolean default_yn) {
		this.default_yn = default_yn;
	}

	public String getDefault_text() {
		return this.default_text;
	}

	public void setDefault_text(String default_text) {
		this.default_text = default_text;
	}

	public boolean isValidate() {
		return this.validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getGrp_cd1() {
		return this.grp_cd1;
	}

	public void setGrp_cd1(String grp_cd1) {
		this.grp_cd1 = grp_cd1;
	}

	public String getGrp_cd2() {
		return this.grp_cd2;
	}

	public void setGrp_cd2(String grp_cd2) {
		this.grp_cd2 = grp_cd2;
	}

	public String getGrp_cd3() {
		return this.grp_cd3;
	}

	public void setGrp_cd3(String grp_cd3) {
		this.grp_cd3 = grp_cd3;
	}

	public String getGrp_cd4() {
		return this.grp_cd4;
	}

	public void setGrp_cd4(String grp_cd4) {
		this.grp_cd4 = grp_cd4;
	}

	public String getGrp_cd5() {
		return this.grp_cd5;
	}

	public void setGrp_cd5(String grp_cd5) {
		this.grp_cd5 = grp_cd5;
	}

	public String getProp_dtl_apply_cont1() {
		return this.prop_dtl_apply_cont1;
	}

	public void setProp_dtl_apply_cont1(String prop_dtl_apply_cont1) {
		this.prop_dtl_apply_cont1 = prop_dtl_apply_cont1;
	}

	public String getProp_dtl_apply_cont2() {
		return this.prop_dtl_apply_cont2;
	}

	public void setProp_dtl_apply_cont2(String prop_dtl_apply_cont2) {
		this.prop_dtl_apply_cont2 = prop_dtl_apply_cont2;
	}

	public String getProp_dtl_apply_cont3() {
		return this.prop_dtl_apply_cont3;
	}

	public void setProp_dtl_apply_cont3(String prop_dtl_apply_cont3) {
		this.prop_dtl_apply_cont3 = prop_dtl_apply_cont3;
	}

	public String getProp_dtl_apply_cont4() {
		return this.prop_dtl_apply_cont4;
	}

	public void setProp_dtl_apply_cont4(String prop_dtl_apply_cont4) {
		this.prop_dtl_apply_cont4 = prop_dtl_apply_cont4;
	}

	public String getProp_dtl_apply_cont5() {
		return this.prop_dtl_apply_cont5;
	}

	public void setProp_dtl_apply_cont5(String prop_dtl_apply_cont5) {
		this.prop_dtl_apply_cont5 = prop_dtl_apply_cont5;
	}

	public String getSort() {
		return this.sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getProp_no() {
		return this.prop_no;
	}

	public void setProp_no(String prop_no) {
		this.prop_no = prop_no;
	}

	public String getRel_no() {
		return this.rel_no;
	}

	public void setRel_no(String rel_no) {
		this.rel_no = rel_no;
	}
}
