/*
 * Builds one SqlSessionFactory for every test in the JVM, lazily and under a lock, wired with
 * OverpassConfiguration and OverpassObjectFactory as the application wires them. jdbc is set only
 * when factory() runs for the first time, so tests must call factory() before they use jdbc.
 */
package kr.co.renvetor.dao;

import kr.co.renvetor.mybatis.OverpassConfiguration;
import kr.co.renvetor.mybatis.OverpassObjectFactory;

import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.tomcat.dbcp.dbcp.BasicDataSource;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The tests' MariaDB session factory (stubs/mariadb/start.sh makes the database), wired as an
 * application wires it.
 */
public final class MariaDb {
	private static SqlSessionFactory factory;
	public static JdbcTemplate jdbc;

	public static synchronized SqlSessionFactory factory() throws Exception {
		// The lock together with this null check ensures the data source and factory are built
		// only once, even when called from several tests.
		if (factory == null) {
			BasicDataSource dataSource = new BasicDataSource();
			dataSource.setDriverClassName("org.mariadb.jdbc.Driver");
			dataSource.setUrl("jdbc:mariadb://127.0.0.1:3306/overpass");
			dataSource.setUsername("overpass");
			dataSource.setPassword("overpass");
			jdbc = new JdbcTemplate(dataSource);
			// IF NOT EXISTS lets repeated runs reuse the table.
			jdbc.execute("CREATE TABLE IF NOT EXISTS overpass_test (id INT PRIMARY KEY, name VARCHAR(100), secret VARCHAR(512))");

			SqlSessionFactoryBean bean = new SqlSessionFactoryBean();
			bean.setDataSource(dataSource);
			// This configuration is what lets RefreshDao reload a mapper that is already loaded.
			bean.setConfiguration(new OverpassConfiguration());
			// With this factory, selectList results are OverpassList instances.
			bean.setObjectFactory(new OverpassObjectFactory());
			// Loads every mapper XML under mappers on the classpath, including refresh.xml.
			bean.setMapperLocations(new PathMatchingResourcePatternResolver().getResources("classpath*:mappers/*.xml"));
			factory = bean.getObject();
		}
		return factory;
	}
}
