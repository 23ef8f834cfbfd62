/*
 * Hashes strings with MessageDigest and formats the digest as lowercase hexadecimal, two
 * characters per byte.
 */
package zenlara.com.sacsffmpeg;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtil
{
	/**
	 * Security programming을 위한 Message digest 함수
	 */
	public static byte[] digest(String algorithm,byte[] input) throws NoSuchAlgorithmException{
		MessageDigest md = MessageDigest.getInstance(algorithm);
		return md.digest(input);
	}

	/**
	 * md5algorithm을 사용한는 EncryptKey 생성 함수
	 */
	public static String getHashMD5String(String value) throws Exception{
		if(value == null)
			throw new Exception("Can't conver to Message Digest 5 String value!!");
		// Bytes come from the platform default charset.
		byte[] source = digest("MD5",value.getBytes());
		return byteArrayToHex(source);
	}

	/**
	 * Byte -> Hex 변환 함수
	 */
	public static String byteArrayToHex(byte[] in){
		// Null or empty input yields null rather than an empty string.
		if(in == null || in.length == 0)
			return null;
		StringBuffer out = new StringBuffer(in.length*2);
		for(int i=0; i<in.length; i++){
			// Masking gives 0 to 255 and the leading 0 pads single digits: byte 10 gives 0a, and
			// byte -1 gives 0ff, which is cut to ff.
			String buf = "0"+Integer.toHexString(in[i] & 0x00FF);
			out.append(buf.substring(buf.length()-2));
		}
		return out.toString();
	}
}
