package kr.co.renvetor.mybatis;

import java.util.HashMap;
import java.util.Map;

import kr.co.renvetor.dao.DataContext;

import org.apache.ibatis.cache.Cache;
import org.apache.ibatis.executor.keygen.KeyGenerator;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMap;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.session.Configuration;

/**
 * While DataContext.instance().isRefresh() is on (RefreshDao.refreshMapper), a mapper that is
 * already loaded is parsed again, and its statements, result maps, parameter maps, sql
 * fragments, caches and key generators replace the loaded ones instead of being refused as
 * duplicates.
 */
public class OverpassConfiguration extends Configuration {

	@Override
	public boolean isResourceLoaded(String resource) {
		return !DataContext.instance().isRefresh() && super.isResourceLoaded(resource);
	}

	@Override
	public void addMappedStatement(MappedStatement ms) {
		replace(mappedStatements, ms.getId());
		super.addMappedStatement(ms);
	}

	@Override
	public void addResultMap(ResultMap rm) {
		replace(resultMaps, rm.getId());
		super.addResultMap(rm);
	}

	@Override
	public void addParameterMap(ParameterMap pm) {
		replace(parameterMaps, pm.getId());
		super.addParameterMap(pm);
	}

	@Override
	public void addCache(Cache cache) {
		replace(caches, cache.getId());
		super.addCache(cache);
	}

	@Override
	public void addKeyGenerator(String id, KeyGenerator keyGenerator) {
		replace(keyGenerators, id);
		super.addKeyGenerator(id, keyGenerator);
	}

	@Override
	public Map<String, XNode> getSqlFragments() {
		if (!DataContext.instance().isRefresh()) {
			return sqlFragments;
		}
		return new HashMap<String, XNode>(sqlFragments) {
			private static final long serialVersionUID = 1L;

			@Override
			public XNode put(String id, XNode fragment) {
				OverpassConfiguration.this.replace(sqlFragments, id);
				sqlFragments.put(id, fragment);
				return super.put(id, fragment);
			}
		};
	}

	/**
	 * Removes the loaded entry and its short name, so that the one being parsed can be added.
	 */
	private void replace(Map<String, ?> map, String id) {
		if (DataContext.instance().isRefresh() && map.containsKey(id)) {
			map.remove(id.substring(id.lastIndexOf('.') + 1), map.remove(id));
		}
	}
}
