/*
 * MyBatis handler for resident-number columns. Values are encrypted in the database with the SSN
 * type before binding and decrypted with the same type when read. Each call uses the connection of
 * the statement or result set being processed.
 */
package kr.co.renvetor.mybatis.handler;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.JdbcType;

/**
 * 주민번호 암호화 컬럼 TypeHandler
 * 
 * TABLE의 암호화 컬럼에 데이터를 저장 및 데이터를 조회한다
 */
public class SSNTypeHandler extends CryptTypeHandler {
	
	@Override
	public void setParameter(PreparedStatement ps, 
							 int i, 
							 String parameter, 
							 JdbcType jdbcType) 
	               throws SQLException {
		// The bound value is the database function's output, so the column stores only the
		// encrypted form.
		ps.setString(i, encrypt(ps.getConnection(), parameter, SSN));
	}

	@Override
	public String getResult(ResultSet rs, 
							String columnName)
		   throws SQLException {
		// The decrypt query runs on the same connection that produced this row.
		return decrypt(rs.getStatement().getConnection(), rs.getString(columnName), SSN);
	}

	@Override
	public String getResult(ResultSet rs, 
							int columnIndex) 
	       throws SQLException {
		return decrypt(rs.getStatement().getConnection(), rs.getString(columnIndex), SSN);
	}
	
	@Override
	public String getResult(CallableStatement cs, 
							int columnIndex)
	       throws SQLException {
		// For callable statements, the OUT value is decrypted through the statement's own
		// connection.
		return decrypt(cs.getConnection(), cs.getString(columnIndex), SSN);
	}
}
