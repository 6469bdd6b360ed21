package kr.co.renvetor.util;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SEED block cipher (RFC 4269) over Bouncy Castle's SEEDEngine. SeedRoundKey keeps the 16-byte
 * user key in the first four words of the round key array; the engine derives its own round keys.
 */
public class CryptSeedx {

	public static void SeedRoundKey(int[] roundKey, byte[] userKey) {
		for (int i = 0; i < 4; i++) {
			roundKey[i] = ((userKey[4 * i] & 0xFF) << 24) | ((userKey[4 * i + 1] & 0xFF) << 16)
					| ((userKey[4 * i + 2] & 0xFF) << 8) | (userKey[4 * i + 3] & 0xFF);
		}
	}

	public static void SeedEncrypt(byte[] in, int[] roundKey, byte[] out) {
		process(true, in, roundKey, out);
	}

	public static void SeedDecrypt(byte[] in, int[] roundKey, byte[] out) {
		process(false, in, roundKey, out);
	}

	private static void process(boolean encrypt, byte[] in, int[] roundKey, byte[] out) {
		byte[] key = new byte[16];
		for (int i = 0; i < 16; i++) {
			key[i] = (byte) (roundKey[i / 4] >>> (24 - 8 * (i % 4)));
		}
		SEEDEngine engine = new SEEDEngine();
		engine.init(encrypt, new KeyParameter(key));
		engine.processBlock(in, 0, out, 0);
	}
}
