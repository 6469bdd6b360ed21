/*
 * Parameter holder for ArrayTypeHandler: a list of row maps plus the object type name and the
 * collection type name used to build Oracle STRUCT and ARRAY descriptors.
 */
package kr.co.renvetor.mybatis.handler;

import java.util.List;

public class ArrayInfo {

	private List<?> list;
	private String type_name;
	private String tbl_type_name;
	
	public ArrayInfo(String type_name, String tbl_type_name, List<?> list) {
		this.list = list;
		this.type_name = type_name;
		this.tbl_type_name = tbl_type_name;
	}

	public List<?> getList() {
		return list;
	}

	public String getType_name() {
		return type_name;
	}

	public String getTbl_type_name() {
		return tbl_type_name;
	}
}
