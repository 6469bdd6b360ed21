package kr.co.renvetor.mybatis.handler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kr.co.renvetor.servlet.RequestThread;

import org.apache.ibatis.type.TypeHandler;

/**
 * 암복호화 기본 TypeHandler
 */
public abstract class CryptTypeHandler implements TypeHandler<String> {
	/**
	 * Type codes are passed as the third argument to FN_CC_ENCRYPT and FN_CC_DECRYPT. Each
	 * subclass uses one code for both directions.
	 */
	protected final String NORMAL = "10";
	protected final String SSN = "20";
	protected final String CARD_NO = "30";
	
	private final int CLS_ENCRYPT = 1;
	private final int CLS_DECRYPT = 2;
	
	/**
	 * DB 함수로 암호화/복호화한다<br>
	 * <br>
	 * SELECT FN_CC_ENCRYPT(?, ?, ?)<br>
	 *    -- 1. 암호화 대상 String<br>
	 *    -- 2. 사용자 Key 값 (client_no)<br>
	 *    -- 3. 암호화 TYPE 구분 <br>
	 * <br>
	 * SELECT FN_CC_DECRYPT(?, ?, ?, ?)<br>
	 *    -- 1. 복호화 대상 String<br>
	 *    -- 2. 사용자 Key 값 (client_no)<br>
	 *    -- 3. 암호화 TYPE 구분 <br>
	 *    -- 4. 사용자 ID 값 <br>
	 * <br>
	 * @param connection  TypeHandler에서 넘어오는 Connection 객체
	 * @param text  암복호화 대상 String 값
	 * @param type  암호화 TYPE 구분
	 * @param cls    1:암호화, 2:복호화
	 * @throws SQLException
	 */
	private String cipher(Connection connection, String text, String type, int cls) throws SQLException {
		
		// Values are read from RequestThread.get() on every call, and a null there throws
		// NullPointerException. The client number is the key for both functions.
		String key = RequestThread.get().getClient_no();
		String user_id = RequestThread.get().getUser_id();
		String result = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			if(cls == CLS_ENCRYPT) { //암호화
				StringBuilder builder = new StringBuilder();
				builder.append(" SELECT FN_CC_ENCRYPT(?, ?, ?) FROM DUAL ");
				pStmt = connection.prepareStatement(builder.toString());
				
				// A null text is bound as SQL NULL and sent to the function as such.
				pStmt.setString(1, text);
				pStmt.setString(2, key);
				pStmt.setString(3, type);
				
				rs = pStmt.executeQuery();
				// If no row comes back, the result stays null.
				if(rs.next()) {
					result = rs.getString(1);
				}
			} else if(cls == CLS_DECRYPT) { //복호화
				StringBuilder builder = new StringBuilder();
				builder.append(" SELECT FN_CC_DECRYPT(?, ?, ?, ?) FROM DUAL ");
				pStmt = connection.prepareStatement(builder.toString());
				
				pStmt.setString(1, text);
				pStmt.setString(2, key);
				pStmt.setString(3, type);
				// Only decryption passes the user id.
				pStmt.setString(4, user_id);
				
				rs = pStmt.executeQuery();
				if(rs.next()) {
					result = rs.getString(1);
				}
			}
		} finally {
			// Close errors are swallowed so they never replace the query's result or exception. A
			// null rs or pStmt ends up in the same catch.
			try { rs.close(); } catch (Exception e){}
			try { pStmt.close(); } catch (Exception e){}
		}
		// An unknown cls returns null without running any query.
		return result;
	}
	
	/**
	 * type 구분에 따라 데이터를 암호화한다<br>
	 * @param connection {@link java.sql.Connection}
	 * @param text 암호화할 데이터
	 * @param type 암호화 TYPE 구분
	 * @return 암호화된 데이터
	 * @throws SQLException
	 */
	protected String encrypt(Connection connection, String text, String type) throws SQLException {
		return cipher(connection, text, type, CLS_ENCRYPT);
	}
	
	/**
	 * type 구분에 따라 데이터를 복호화한다<br>
	 * @param connection {@link java.sql.Connection}
	 * @param encrypt 복호화할 데이터
	 * @param type 암호화 TYPE 구분
	 * @return 복호화된 데이터
	 * @throws SQLException
	 */
	protected String decrypt(Connection connection, String encrypt, String type) throws SQLException {
		return cipher(connection, encrypt, type, CLS_DECRYPT);
	}
}
