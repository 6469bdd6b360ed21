/*
 * Encrypts a password by running the mapped statement Common.encryptPassword on a new wrapper over
 * the inherited sqlSession and returning its single result as a String.
 */
package kr.co.renvetor.commons.repository;

import kr.co.renvetor.dao.OverpassDao;
import kr.co.renvetor.dao.OverpassSqlSession;

/**
 * 비밀번호 암호화 repository
 */
public class PasswordDao extends OverpassDao {

	@Override
	protected OverpassSqlSession getSqlSession() {
		return new OverpassSqlSession(sqlSession);
	}
	
	public String encryptPassword(String password){
		return (String) getSqlSession().selectOne("Common.encryptPassword", password);
	}
}
