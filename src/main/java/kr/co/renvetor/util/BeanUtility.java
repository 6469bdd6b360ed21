/*
 * Serializes an object with Java serialization, seals the bytes with AES-GCM under one static key,
 * and writes the fresh IV in front of the ciphertext. objectToString and stringToObject share the
 * key and the SecureRandom, so a string opens only where the same key is in effect. A string that
 * fails the tag check comes back as null; other failures become unchecked exceptions.
 */
package kr.co.renvetor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.renvetor.conf.Config;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * 객체 직렬화 Utility Class. 문자열은 URL-safe Base64라 cookie 값으로 쓸 수 있다.
 * 직렬화한 값은 AES-GCM으로 암호화·서명하므로 client가 읽거나 바꿀 수 없다. 키는 session.cookie.key
 * 설정에서 만들고, 설정이 비어 있으면 JVM마다 임의의 키를 쓴다 (다른 JVM이 만든 문자열은 읽지 못한다).
 */
public class BeanUtility {

	private static final SecureRandom random = new SecureRandom();

	private static final SecretKeySpec key = new SecretKeySpec(keyOf(Config.getString("session.cookie.key", "")), "AES");

	/**
	 * SHA-256 always gives 32 bytes and the random branch also fills 32, so either way the result
	 * is an AES-256 key.
	 */
	private static byte[] keyOf(String secret) {
		if (secret.length() > 0) {
			return DigestUtils.sha256(secret);
		}
		byte[] bytes = new byte[32];
		random.nextBytes(bytes);
		return bytes;
	}

	/**
	 * A new Cipher is made on each call because Cipher instances are not thread-safe; the 128-bit
	 * tag is appended on encrypt and verified on decrypt.
	 */
	private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, key, new GCMParameterSpec(128, iv));
		return cipher;
	}

	public String objectToString(Object object) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ByteArrayOutputStream sealed = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			oos.close();
			// GCM needs a distinct IV for every encryption under one key, so each call draws 12
			// new random bytes and stores them as the first 12 bytes of the output.
			byte[] iv = new byte[12];
			random.nextBytes(iv);
			sealed.write(iv);
			sealed.write(cipher(Cipher.ENCRYPT_MODE, iv).doFinal(bos.toByteArray()));
		} catch (IOException e) {
			// An object that cannot be serialized ends up here as IllegalArgumentException.
			throw new IllegalArgumentException(e);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		// The layout is IV, ciphertext, then a 16-byte tag; for example, 100 serialized bytes give
		// 12 + 100 + 16 = 128 bytes, which is 171 Base64 characters without padding.
		return Base64.encodeBase64URLSafeString(sealed.toByteArray());
	}

	/**
	 * @return 객체, 이 키로 만든 문자열이 아니면 null
	 */
	public Object stringToObject(String value) {
		byte[] sealed = Base64.decodeBase64(value);
		try {
			// Splits the decoded bytes at 12: the IV comes first, then the ciphertext and tag.
			// Because doFinal throws on a bad tag, changed or foreign input never reaches
			// readObject.
			byte[] data = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(sealed, 12)).doFinal(sealed, 12, sealed.length - 12);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (AEADBadTagException e) {
			return null;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
