/*
 * MyBatis type handler that binds a list of maps as one Oracle collection parameter. Each map
 * becomes a STRUCT of the object type named in ArrayInfo, and the STRUCTs are wrapped in an ARRAY
 * of the named collection type. Descriptors are cached in static maps keyed by type name and
 * created from the first connection that asks for them. The statement's pooled connection is
 * unwrapped according to the was.name system property, so the Oracle constructors receive the
 * driver's own connection instead of the pool's wrapper.
 */
package kr.co.renvetor.mybatis.handler;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.tomcat.dbcp.dbcp.DelegatingConnection;
import org.jboss.jca.adapters.jdbc.WrappedConnection;

@SuppressWarnings("unchecked")
public class ArrayTypeHandler extends BaseTypeHandler<Object> {
	/**
	 * These caches are shared by all handler instances and threads and are read and written only
	 * inside the synchronized getters below.
	 */
	private static Map<String, StructDescriptor> struct_pool = new HashMap<String, StructDescriptor>();
	private static Map<String, ArrayDescriptor> array_pool = new HashMap<String, ArrayDescriptor>();

	private final String WAS_JBOSS_NAME = "JBOSS";
	private final String WAS_CATALINA_NAME = "CATALINA";
	
	/**
	 * Returns the cached descriptor for type_name, or creates and stores one on first use; the
	 * static lock keeps concurrent callers from racing on the HashMap.
	 */
	private static synchronized StructDescriptor getStructDescriptor(String type_name, Connection connection) throws SQLException {
		StructDescriptor structDescriptor = struct_pool.get(type_name);
		if(structDescriptor == null) {
			structDescriptor = StructDescriptor.createDescriptor(type_name, connection);
			struct_pool.put(type_name, structDescriptor);
		}
		return structDescriptor;
	}

	private static synchronized ArrayDescriptor getArrayDescriptor(String tbl_type_name, Connection connection) throws SQLException {
		ArrayDescriptor arrayDescriptor = array_pool.get(tbl_type_name);
		if(arrayDescriptor == null) {
			arrayDescriptor = ArrayDescriptor.createDescriptor(tbl_type_name, connection);
			array_pool.put(tbl_type_name, arrayDescriptor);
		}
		return arrayDescriptor;
	}
	
	@Override
	public void setParameter(PreparedStatement ps, int i, Object parameter, JdbcType jdbcType) throws SQLException {
		if (parameter == null) {
			// NULL is bound as BaseTypeHandler binds it
			super.setParameter(ps, i, parameter, jdbcType);
			return;
		}
		// Any non-null parameter must be an ArrayInfo whose list holds maps; anything else fails
		// with ClassCastException here or in the loop.
		ArrayInfo arrayInfo = (ArrayInfo) parameter;
		String type_name = arrayInfo.getType_name();
		String tbl_type_name = arrayInfo.getTbl_type_name();
		List<Map<String, Object>> list = (List<Map<String, Object>>) arrayInfo.getList();
		
		Connection connection = null;
		String was_name = System.getProperty("was.name");
		if(WAS_JBOSS_NAME.equals(was_name)) {
			//JBOSS 실행
			WrappedConnection wrapped = (WrappedConnection)ps.getConnection();
			connection = wrapped.getUnderlyingConnection();
		} else if(WAS_CATALINA_NAME.equals(was_name)) {
			//Tomcat 실행
			DelegatingConnection delegate = (DelegatingConnection)ps.getConnection();
			connection = delegate.getInnermostDelegate();
		} else {
			DelegatingConnection delegate = (DelegatingConnection)ps.getConnection();
			connection = delegate.getInnermostDelegate();
		}

		List<java.sql.Struct> structList = new ArrayList<java.sql.Struct>();
		StructDescriptor structDescriptor = getStructDescriptor(type_name, connection);

		// Each map supplies one STRUCT's attribute values by attribute name; an empty list
		// produces an empty ARRAY.
		for(int idx = 0; idx < list.size(); idx++) {
			Map<String, Object> map = list.get(idx);
			structList.add(new STRUCT(structDescriptor, connection, map));
		}
		
		// For three maps this gives a three-element STRUCT array, which becomes one ARRAY bound at
		// index i.
		java.sql.Struct[] structs = structList.toArray(new STRUCT[structList.size()]);
		ArrayDescriptor arrayDescriptor = getArrayDescriptor(tbl_type_name, connection);
		ps.setArray(i, new ARRAY(arrayDescriptor, connection, structs));
	}

	@Override
	public void setNonNullParameter(PreparedStatement ps, int i, Object parameter, JdbcType jdbcType) throws SQLException {
		// setParameter above binds non-null values itself and never calls this method; only a
		// direct caller gets plain setObject.
		ps.setObject(i, parameter);
	}

	@Override
	public Object getNullableResult(ResultSet rs, String columnName) throws SQLException {
		// The driver's object is returned as is; nothing converts it back into maps.
		return rs.getObject(columnName);
	}

	@Override
	public Object getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		return rs.getObject(columnIndex);
	}

	@Override
	public Object getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		return cs.getObject(columnIndex);
	}
}
