/*
 * Base class for DAOs. Spring injects either a SqlSessionFactory, which is wrapped in a new
 * SqlSessionTemplate, or a ready SqlSessionTemplate. Subclasses wrap the resulting sqlSession in
 * an OverpassSqlSession via getSqlSession. DaoSupport's configuration check rejects a DAO that
 * received neither. The class also maps an Oracle array of structs to a typed DTO array.
 */
package kr.co.renvetor.dao;

import java.sql.Array;
import java.sql.ResultSetMetaData;

import kr.co.renvetor.log.Logger;
import kr.co.renvetor.log.LoggerFactory;

import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.STRUCT;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.support.DaoSupport;
import org.springframework.util.Assert;

public abstract class OverpassDao extends DaoSupport {	
	
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	protected SqlSession sqlSession;

	private boolean externalSqlSession;

	@Autowired(required = false)
	public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {

		// If a template was already injected, a factory arriving later is ignored. A template
		// arriving later overwrites a factory-built session, so the template wins in either order.
		if (!this.externalSqlSession) {

			this.sqlSession = new SqlSessionTemplate(sqlSessionFactory);

		}
	}

	@Autowired(required = false)
	public void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {

		this.sqlSession = sqlSessionTemplate;
		this.externalSqlSession = true;

	}

	protected abstract OverpassSqlSession getSqlSession();
	
	@Override
	protected void checkDaoConfig() {
		Assert.notNull(sqlSession, "Property 'sqlSessionFactory' or 'sqlSessionTemplate' are required");
	}
	
	/**
	 * The array must be an oracle.sql.ARRAY, and the DTO class must have a public no-argument
	 * constructor. One DTO is built per element, and each struct attribute is copied into the bean
	 * property named by the lowercased column name; for example, column USER_NAME sets property
	 * user_name. Null elements yield default DTOs. An attribute whose property cannot be set is
	 * skipped, and any other failure is rethrown as a RuntimeException.
	 */
	protected <T> T[] convertArrayToDto(Class<T> dtoClass, Array array){
		
		ARRAY oraArray = (ARRAY) array;
		Datum[] datumArray;
		
		
		try {
			datumArray = oraArray.getOracleArray();
			
			@SuppressWarnings("unchecked")
			T[] ret = (T[])java.lang.reflect.Array.newInstance(dtoClass, datumArray.length);
			
			for(int i=0;i<datumArray.length; i++){
				java.lang.reflect.Array.set(ret, i, dtoClass.newInstance());
				STRUCT struct = (STRUCT)datumArray[i];
				
				if(struct != null){
				
					Object[] item = struct.getAttributes();
					
					ResultSetMetaData rsmd = struct.getDescriptor().getMetaData();
					
					int columnCount = rsmd.getColumnCount();
					
					for(int j=1; j<=columnCount; j++){
						String key = rsmd.getColumnName(j).toLowerCase();
						// Struct attributes are zero-based while metadata columns start at 1,
						// hence j - 1.
						Object value = item[j - 1];
						try{
							BeanUtils.setProperty(ret[i], key, value);
						}  catch (Exception disable){
							continue;
						}
					}
				}
			}
			
			return ret;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
	}
}
