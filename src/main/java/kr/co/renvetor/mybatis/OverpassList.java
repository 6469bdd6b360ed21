package kr.co.renvetor.mybatis;

import java.util.ArrayList;

/**
 * The List that selectList returns under OverpassObjectFactory, with the total row count that
 * OverpassSqlSession.selectListWithTotalCount sets.
 */
public class OverpassList<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;

	private Integer totalcount;

	public Integer getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(Integer totalcount) {
		this.totalcount = totalcount;
	}
}
