/*
 * Re-parses one MyBatis mapper XML, found under the classpath folder mappers, into the live
 * configuration of the inherited sqlSession. Existing SQL fragments are passed to the parser so
 * that includes can resolve. The thread's DataContext is flagged for refresh while parsing runs
 * and is reset afterwards, even when parsing throws.
 */
package kr.co.renvetor.commons.repository;

import java.io.IOException;
import java.net.URL;

import kr.co.renvetor.dao.DataContext;
import kr.co.renvetor.dao.OverpassDao;
import kr.co.renvetor.dao.OverpassSqlSession;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.session.Configuration;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * mapper XML refresh repository
 */
public class RefreshDao extends OverpassDao {

	@Override
	protected OverpassSqlSession getSqlSession() {
		return new OverpassSqlSession(sqlSession);
	}

	
	
	/**
	 * XML 쿼리를 refresh한다.
	 * @param xml_path			refresh 할 xml의 경로 
	 * @throws IOException
	 */	
	public void refreshMapper(String xml_path) throws IOException{

		// xml refresh
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		URL url = classLoader.getResource("mappers/".concat(xml_path));
		Configuration configuration = this.sqlSession.getConfiguration();
		Resource mapperLocation = new FileSystemResource(url.getFile());
		// The refresh flag is set before the builder is created. The finally block's reset clears
		// the flag and removes the context from the thread, so later queries on this thread start
		// from defaults.
		DataContext.instance().refresh(true);
		XMLMapperBuilder xmlMapperBuilder = new XMLMapperBuilder(mapperLocation.getInputStream(), configuration, mapperLocation.toString(), configuration.getSqlFragments());
		try {
			xmlMapperBuilder.parse();
		} finally {
			DataContext.instance().reset();
		}
	}
}
