package kr.co.renvetor.mybatis;

import java.util.List;

import org.apache.ibatis.reflection.factory.DefaultObjectFactory;

/**
 * Makes selectList return an OverpassList, so that OverpassSqlSession.selectListWithTotalCount can
 * set its total count.
 */
public class OverpassObjectFactory extends DefaultObjectFactory {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	public <T> T create(Class<T> type) {
		if (type == List.class) {
			return (T) new OverpassList<Object>();
		}
		return super.create(type);
	}
}
