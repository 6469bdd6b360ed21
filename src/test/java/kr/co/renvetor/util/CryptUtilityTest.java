/*
 * Tests CryptUtility hashing, SEED encoding with the key from app-test.properties or a given key,
 * the CryptSeedx block routines on a fixed vector, and the validPasswd rules. The settings file is
 * chosen in a static initializer, which runs before the crypt field is created.
 */
package kr.co.renvetor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.apache.commons.codec.binary.Hex;
import org.junit.Test;

public class CryptUtilityTest {
	static {
		System.setProperty("app.config", "app-test.properties");
	}

	private CryptUtility crypt = new CryptUtility();

	@Test
	public void sha512Hex() {
		// Expected lowercase hex of the SHA-512 digest of abc.
		assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
				+ "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", crypt.sha512("abc"));
	}

	@Test
	public void seedRoundTripsWithTheSettingsKeyAndAGivenKey() {
		String plain = "비밀번호 seed-test 1234567890";
		// Encoding with one key gives the same output each time, which lets the result be compared
		// against an explicit key below.
		String encoded = crypt.seedEncode(plain);
		assertNotEquals(plain, encoded);
		assertEquals(plain, crypt.seedDecode(encoded));
		assertEquals(crypt.seedEncode(plain, "app-seed-key-16b"), encoded);    // crypt.seed.key

		// A different key gives a different cipher text, and decoding needs that same key.
		String withKey = crypt.seedEncode(plain, "0123456789abcdef");
		assertNotEquals(encoded, withKey);
		assertEquals(plain, crypt.seedDecode(withKey, "0123456789abcdef"));
	}

	@Test
	public void seedMatchesRfc4269FirstVector() throws Exception {
		// SeedRoundKey fills the 32-entry round key from a 16-byte key. That one round key serves
		// both encryption and decryption of a 16-byte block, and decrypting gives back the input.
		int[] roundKey = new int[32];
		CryptSeedx.SeedRoundKey(roundKey, new byte[16]);
		byte[] cipher = new byte[16];
		CryptSeedx.SeedEncrypt(Hex.decodeHex("000102030405060708090A0B0C0D0E0F"), roundKey, cipher);
		assertArrayEquals(Hex.decodeHex("5EBAC6E0054E166819AFF1CC6D346CDB"), cipher);
		byte[] plain = new byte[16];
		CryptSeedx.SeedDecrypt(cipher, roundKey, plain);
		assertArrayEquals(Hex.decodeHex("000102030405060708090A0B0C0D0E0F"), plain);
	}

	@Test
	public void validPasswdRules() {
		// validPasswd takes the password and then the user id. In the id check, kq7 in the id
		// matches Kq7 in the password, so the check ignores case.
		assertTrue(crypt.validPasswd("Kq7#mZ2p", "tester"));
		assertFalse(crypt.validPasswd("Kq7#m", "tester"));            // length
		assertFalse(crypt.validPasswd("kqmzpwtr", "tester"));         // one kind only
		assertFalse(crypt.validPasswd("Kq7#mmmZ", "tester"));         // repeated
		assertFalse(crypt.validPasswd("Kq7#abc2", "tester"));         // sequence
		assertFalse(crypt.validPasswd("Kq7#mZ2p", "zzkq7"));          // part of the user id
		assertFalse(crypt.validPasswd("Kqwer#2p", "tester"));         // keyboard row
	}
}
