/*
 * Thin wrapper over a MyBatis SqlSession that forwards each call. Some overloads first record
 * cache and log switches in the thread's DataContext. The batch helpers mark the context for BATCH
 * execution before looping. None of these settings is cleared here, so they persist on the thread
 * until DataContext.reset and a later plain call still sees them. Counted paging pairs a list
 * statement with a sibling statement whose id adds the suffix -count.
 */
package kr.co.renvetor.dao;

import java.util.List;

import kr.co.renvetor.log.Logger;
import kr.co.renvetor.log.LoggerFactory;
import kr.co.renvetor.mybatis.OverpassList;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;

/**
 * Mybatis의 SqlSession을 감싸는 래퍼(wrapper) 클래스<br />
 * Mybatis에서 제공하는 insert, update, delete 등의 기능에 배치 처리용 insertMany, updateMany, deleteMany 등을 추가로 제공한다.
 */
public class OverpassSqlSession {
	
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	
	protected SqlSession sqlSession;
	public OverpassSqlSession(SqlSession sqlSession) {
		this.sqlSession = sqlSession;
	}
	
	public <T> T selectOne(String statement) {
		return sqlSession.selectOne(statement);
	}
	
	public <T> T selectOne(String statement, Object parameter) {
		return sqlSession.selectOne(statement, parameter);
	}
	
	/**
	 * Logging defaults to on.
	 */
	public <T> T selectOne(String statement, Object parameter, boolean useCache) {
		return this.selectOne(statement, parameter, useCache, true);
	}
	
	/**
	 * Stores both switches on the thread context, then delegates to the plain two-argument
	 * selectOne.
	 */
	public <T> T selectOne(String statement, Object parameter, boolean useCache, boolean useLog) {
		DataContext.instance().useCache(useCache).useLog(useLog);
		return this.selectOne(statement, parameter);
	}


	public <E> List<E> selectList(String statement) {
		return sqlSession.selectList(statement);
	}
	
	public <E> List<E> selectList(String statement, Object parameter) {
		return sqlSession.selectList(statement, parameter);
	}	
	
	public <E> List<E> selectList(String statement, Object parameter, boolean useCache) {
		return this.selectList(statement, parameter, useCache, true);
	}
	
	/**
	 * Sets both switches, then calls the underlying session directly.
	 */
	public <E> List<E> selectList(String statement, Object parameter, boolean useCache, boolean useLog) {
		DataContext.instance().useCache(useCache).useLog(useLog);
		return sqlSession.selectList(statement, parameter);
	}
	
	/**
	 * Counted lists default to caching off and logging on.
	 */
	public <E> OverpassList<E> selectListWithTotalCount(String statement, Object parameter) {
		return this.selectListWithTotalCount(statement, parameter, false);
	}
	
	
	public <E> OverpassList<E> selectListWithTotalCount(String statement, Object parameter, boolean useCache) {
		return this.selectListWithTotalCount(statement, parameter, useCache, true);
	}
	
	@SuppressWarnings("unchecked")
	public <E> OverpassList<E> selectListWithTotalCount(String statement, Object parameter, boolean useCache, boolean useLog) {
		
		DataContext.instance().useCache(useCache).useLog(useLog);
		
		// The session must return an OverpassList for this statement; otherwise this cast throws
		// ClassCastException.
		OverpassList<E> list = (OverpassList<E>) sqlSession.selectList(statement, parameter);
		// The count query id is the statement id plus -count: for example, Board.list runs
		// Board.list-count with the same parameter, uncached and logged. Its result must be an
		// Integer. Because it runs after the list query, the thread context is left with caching
		// off.
		Integer totalcount = this.selectOne(new StringBuilder(statement).append("-count").toString(), parameter, false, true);
		list.setTotalcount(totalcount);
		
		return list;
	}	
	
	public int insert(String statement) {
		return sqlSession.insert(statement);
	}
	

	public int insert(String statement, Object parameter) {
		return this.insert(statement, parameter, true);
	}
	
	/**
	 * Stores the log switch, then inserts. The two-argument insert passes true here.
	 */
	public int insert(String statement, Object parameter, boolean useLog) {
		DataContext.instance().useLog(useLog);
		return sqlSession.insert(statement, parameter);
	}

	public int update(String statement) {
		return sqlSession.update(statement);
	}

	public int update(String statement, Object parameter) {
		return this.update(statement, parameter, true);
	}
	
	public int update(String statement, Object parameter, boolean useLog) {
		DataContext.instance().useLog(useLog);
		return sqlSession.update(statement, parameter);
	}
	
	public int delete(String statement) {
		return sqlSession.delete(statement);
	}

	public int delete(String statement, Object parameter) {
		return this.delete(statement, parameter, true);
	}
	
	public int delete(String statement, Object parameter, boolean useLog) {
		DataContext.instance().useLog(useLog);
		return sqlSession.delete(statement, parameter);
	}	
	
	/**
	 * Insert를 Batch 형태로 처리한다.
	 * @param statement
	 * @param parameters
	 * @return
	 */
	public int insertMany(String statement, Object[] parameters) {
		
		// Marks the thread context for BATCH before the first row; the mark remains until the
		// context is reset.
		DataContext.instance().executorType(ExecutorType.BATCH);
		int count = 0;
		// A null array inserts nothing but still flushes, returning 0.
		if(parameters != null) {
			for(Object o : parameters) {
				// Each row goes through the logging overload, so useLog is set to true for every
				// row. The count is the sum of whatever each insert returns.
				count += this.insert(statement, o);
			}
		}
		// Flushes the statements queued by the loop before the count is returned.
		sqlSession.flushStatements();
		
		return count;
	}
	
	/**
	 * Update를 Batch 형태로 처리한다.
	 * @param statement
	 * @param parameters
	 * @return
	 */	
	public int updateMany(String statement, Object[] parameters) {
		
		// Same sequence as insertMany: BATCH mark, one logged update per row, then a flush. A null
		// array returns 0.
		DataContext.instance().executorType(ExecutorType.BATCH);
		int count = 0;
		if(parameters != null) {
			for(Object o : parameters) {
				count += this.update(statement, o);
			}
		}
		sqlSession.flushStatements();
		
		return count;
	}
	
	/**
	 * Delete를 Batch 형태로 처리한다.
	 * @param statement
	 * @param parameters
	 * @return
	 */	
	public int deleteMany(String statement, Object[] parameters) {
		
		// Same sequence as insertMany: BATCH mark, one logged delete per row, then a flush. A null
		// array returns 0.
		DataContext.instance().executorType(ExecutorType.BATCH);
		int count = 0;
		if(parameters != null) {
			for(Object o : parameters) {
				count += this.delete(statement, o);
			}
		}
		sqlSession.flushStatements();
		
		return count;
	}		
}
