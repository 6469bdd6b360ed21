package kr.co.renvetor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * 객체 직렬화 Utility Class. 문자열은 URL-safe Base64라 cookie 값으로 쓸 수 있다.
 */
public class BeanUtility {

	public String objectToString(Object object) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			oos.close();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		return Base64.encodeBase64URLSafeString(bos.toByteArray());
	}

	public Object stringToObject(String value) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decodeBase64(value)));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
