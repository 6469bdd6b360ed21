package kr.co.renvetor.util;

import java.util.regex.Pattern;

import kr.co.renvetor.conf.Config;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class CryptUtility {

	private byte[] seedUserKey = null;

	private String defaultSeedUserKey = "SEED_KEY_16BYTES";

	private int[] seedRoundKey = new int[32];

	public CryptUtility() {
		// crypt.seed.key 설정이 없으면 기본 Key를 사용
		this.seedUserKey = Config.getString("crypt.seed.key", defaultSeedUserKey).getBytes();
	}

	/**
	 * sha-512 암호화
	 * 
	 * @param data 암호화할 데이터
	 * @return 암호화된 데이터
	 */
	public String sha512(String data) {
		return DigestUtils.sha512Hex(data);
	}

	/**
	 * SEED 암호화 (PW)
	 * 
	 * @param plain 암호화할 데이터
	 * @return 암호화된 데이터
	 */
	public String seedEncode(String plain) {
		return seedEncode(plain, this.seedUserKey);
	}
	
	/**
	 * SEED 암호화
	 * 
	 * @param plain 암호화할 데이터
	 * @param key SEED 암호화에 사용할 Key
	 * @return 암호화된 데이터
	 */
	public String seedEncode(String plain, String key) {
		return seedEncode(plain, key.getBytes());
	}
	
	/**
	 * SEED 암호화
	 * 
	 * @param plain 암호화할 데이터
	 * @param key SEED 암호화에 사용할 Key
	 * @return 암호화된 데이터
	 */
	public String seedEncode(String plain, byte[] key) {
		CryptSeedx.SeedRoundKey(this.seedRoundKey, key);

		String strenc = Base64.encodeBase64String(plain.getBytes());
		
		int max = 0;

		if ((strenc.getBytes().length % 16) != 0)
			max = 16 - (strenc.getBytes().length % 16);

		StringBuilder builder = new StringBuilder(strenc);

		for (int i = 0; i < max; i++) {
			builder.append(" ");
		}

		strenc = builder.toString();
		int size = strenc.getBytes().length;
		byte[] pbData = strenc.getBytes();

		byte[] pbCipher = new byte[16];

		byte[][] reData = new byte[size / 16][16];
		byte[] reCipher = new byte[size];

		int b1 = 0;
		int b2 = 0;

		for (int i = 0; i < size; i++) {
			b1 = i / 16;
			b2 = i % 16;
			reData[b1][b2] = pbData[i];

		}

		int rf = 0;
		for (int i = 0; i < reData.length; i++) {
			CryptSeedx.SeedEncrypt(reData[i], this.seedRoundKey, pbCipher);

			for (int j = 0; j < pbCipher.length; j++) {
				reCipher[rf++] = pbCipher[j];
			}
		}

		return Base64.encodeBase64String(reCipher);
	}

	/**
	 * SEED 복호화 (PW)
	 * 
	 * @param enc 복호화할 데이터
	 * @return 복호화된 데이터
	 */
	public String seedDecode(String enc) {
		return seedDecode(enc, this.seedUserKey);
	}

	/**
	 * SEED 복호화
	 * 
	 * @param enc 복호화할 데이터
	 * @param key SEED 복호화에 사용할 Key
	 * @return 복호화된 데이터
	 */
	public String seedDecode(String enc, String key) {
		return seedDecode(enc, key.getBytes());
	}
	
	/**
	 * SEED 복호화
	 * 
	 * @param enc 복호화할 데이터
	 * @param key SEED 복호화에 사용할 Key
	 * @return 복호화된 데이터
	 */
	public String seedDecode(String enc, byte[] key) {
		CryptSeedx.SeedRoundKey(this.seedRoundKey, key);

		byte[] reCipher = Base64.decodeBase64(enc);

		int size = reCipher.length;

		byte[] pbPlain = new byte[16];

		byte[][] reData = new byte[size / 16][16];
		byte[] rePlain = new byte[size];

		int b1 = 0;
		int b2 = 0;

		for (int i = 0; i < size; i++) {
			b1 = i / 16;
			b2 = i % 16;
			reData[b1][b2] = reCipher[i];
		}

		int rf = 0;
		for (int i = 0; i < reData.length; i++) {
			CryptSeedx.SeedDecrypt(reData[i], this.seedRoundKey, pbPlain);
			for (int j = 0; j < pbPlain.length; j++) {
				rePlain[rf++] = pbPlain[j];
			}
		}

		String strdec = new String(rePlain);

		byte[] basedec = Base64.decodeBase64(strdec);
		return new String(basedec);
	}

	/**
	 * 패스워드 우효성 검사
	 * 
	 * @param passwd 패스워드
	 * @param usr_id 사용자 아이디
	 * @return 사용가능 여부
	 */
	public boolean validPasswd(String passwd, String usr_id) {
		// 초기화
		boolean result = true;

		// 3 자 이상 연속 및 반복 문자열
		String[] straights = new String[] { "012345678901", "987654321098", "abcdefghijklmnopqrstuvwxyzab",
				"zyxwvutsrqponmlkjihgfedcbazy" };

		// 4 자 이상 키보드 상 AxisX 및 AxisY를 기준으로 한 문자열
		String[] keypads = new String[] { "`1234567890-=", "=-0987654321`", "~!@#$%^&*()_+", "+_)(*&^%$#@!~",
				"qwertyuiop[]\\", "\\][poiuytrewq", "QWERTYUIOP{}|", "|}{POIUYTREWQ", "asdfghjkl;'", "';lkjhgfdsa",
				"ASDFGHJKL:\"", "\":LKJHGFDSA", "zxcvbnm,./", "/.,mnbvcxz", "ZXCVBNM<>?", "?><MNBVCXZ" };

		/*****************
		 * 1. 패스워드 길이 6 ~ 15자
		 *****************/
		if (!passwd.matches(".{6,15}"))
			return false;

		/*****************
		 * 2. 영문 소문자, 영문 대문자, 숫자, 특수문자 중 2종류 이상
		 *****************/
		int valid_count = 0;

		if (passwd.matches(".*[a-z].*"))
			valid_count++;

		if (passwd.matches(".*[A-Z].*"))
			valid_count++;

		if (passwd.matches(".*[0-9].*"))
			valid_count++;

		if (passwd.matches(".*\\W.*"))
			valid_count++;

		if (valid_count < 2)
			return false;

		/*****************
		 * 3. 3자 이상 연속 및 반복 문자열 사용 불가
		 *****************/
		for (int i = 0; i < passwd.length(); i++) {
			if (i < passwd.length() - 2) {
				if ((passwd.charAt(i) == passwd.charAt(i + 1)) && (passwd.charAt(i + 1) == passwd.charAt(i + 2)))
					return false;

				char[] chars = { passwd.charAt(i), passwd.charAt(i + 1), passwd.charAt(i + 2) };

				String str = new String(chars);

				Pattern pattern = getPattern(str, false);

				for (String straight : straights)
					if (pattern.matcher(straight).find())
						return false;

				if (pattern.matcher(usr_id).find())
					return false;
			}
		}

		/*****************
		 * 4. 4자 이상 키보드 상 AxisX 및 AxisY를 기준으로 한 문자열 사용 불가
		 *****************/
		for (int i = 0; i < passwd.length(); i++) {
			if (i < passwd.length() - 3) {
				char[] chars = { passwd.charAt(i), passwd.charAt(i + 1), passwd.charAt(i + 2), passwd.charAt(i + 3) };

				String str = new String(chars);

				Pattern pattern = getPattern(str);

				for (String keypad : keypads)
					if (pattern.matcher(keypad).find())
						return false;
			}
		}

		return result;
	}

	private Pattern getPattern(String value) {
		return getPattern(value, true);
	}

	/**
	 * 예약문자를 감안하여 Pattern을 Compile 한다
	 * 
	 * @param value Pattern Compile할 데이터
	 * @param casesensitive 대소문자 구분 여부 (사용되지 않으며 항상 대소문자를 구분하지 않음)
	 * @return Compile된 Pattern
	 */
	private Pattern getPattern(String value, boolean casesensitive) {
		// 정규식 예약문자 String Array
		String[] reserves = { "\\", "^", "$", ".", "[", "]", "{", "}", "*", "+", "?", "(", ")", "|" };

		for (String reserve : reserves)
			value = value.replaceAll("\\" + reserve, "\\\\\\" + reserve);

		// 대소문자 구분하지 않음
		return Pattern.compile(".*" + value + ".*", Pattern.CASE_INSENSITIVE);
	}
}
