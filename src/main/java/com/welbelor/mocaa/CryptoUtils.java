/*
 * Encrypts and decrypts strings with AES, carrying the ciphertext as Base64 text, and also
 * provides MD5-based key derivation and URL encoding. encrypt and decrypt derive their key from
 * the stored access token joined with the cached device UUID. Text encrypted under one token
 * therefore decrypts only while that same token and UUID are in place. encrypt and decrypt return
 * null on any failure, while AESEncrypt and AESDecrypt pass every crypto and encoding exception up
 * to the caller.
 */
package com.welbelor.mocaa;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
	
	public static String AESDecrypt(String value, String seed) 
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, 
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	    byte[] input = Base64.decode(value, Base64.DEFAULT);
	    byte[] keyBytes = toKeyBytes(seed);
	    byte[] decrypted = decryptAes(input, keyBytes, keyBytes);
	    
	    return new String(decrypted, "UTF-8");
	}
	
	public static String AESEncrypt(String value, String seed) 
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, 
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	    byte[] input = value.getBytes("UTF-8");
	    byte[] keyBytes = toKeyBytes(seed);
	    byte[] encrypted = encryptAes(input, keyBytes, keyBytes);
		
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}
	
	/**
	 * Hashes the fixed prefix plus str with MD5 and writes the 16 digest bytes as 32 lowercase hex
	 * characters. Adding 0x100 before toString forces three digits, and substring(1) drops the
	 * leading 1: byte 0x0a gives 266, then "10a", then "0a". Returns null if MD5 is unavailable.
	 * The bytes come from the platform default charset.
	 */
	public static String KeyGenerate(String str) {
		String result = null;
		try {
			
			MessageDigest md = null;
			byte[] bytes = null;

			String  strWedzenPlatform = "WELBELOR-MOBILE-PLATFORM";
			
			bytes = (strWedzenPlatform+str).getBytes();
			
			md = MessageDigest.getInstance("MD5");
			md.update(bytes);
			bytes = md.digest();
			
			StringBuffer strBuf = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				strBuf.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
			}
			
			result = strBuf.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	static String getEncryptionKey() {
		ClientConfig config = MocaaSDK.getSdk().getConfig();
		// A null token becomes the text "null" in this concatenation rather than causing a
		// failure.
		return KeyGenerate(config.getAccessToken()+MocaaDevice.getCachedUUID());
	}
	
	static String encrypt(String originalString) {
		String ret = null;
		
		try {
			ret = AESEncrypt(originalString, getEncryptionKey());
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}
	
	/**
	 * Both AES helpers are static synchronized on the same class, so encryption and decryption
	 * calls run one at a time.
	 */
	private static synchronized byte[] decryptAes(byte[] input, byte[] key, byte[] iv) 
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	    Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
	    c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
	    byte[] decrypted = c.doFinal(input);
	    return decrypted;
	}
	
	static String decrypt(String encodedString) {
		String ret = null;
		try {
			ret = AESDecrypt(encodedString, getEncryptionKey());
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}
	
	private static synchronized byte[] encryptAes(byte[] input, byte[] key, byte[] iv) 
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	    Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
	    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
	    byte[] encrypted = c.doFinal(input);
	    
	    return encrypted;
	}
	
	/**
	 * Returns an empty string instead of throwing when encoding fails.
	 */
	static String urlEncode(String str) {
		String ret = "";
		try {
			ret = URLEncoder.encode(str, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Copies at most 32 UTF-8 bytes of the seed and zero-fills the rest, so the key is always 32
	 * bytes, which is AES-256. A 32-character hex seed from KeyGenerate fills it exactly; longer
	 * seeds are cut off.
	 */
	private static byte[] toKeyBytes(String seed) throws UnsupportedEncodingException {
		byte[] keyBytes = new byte[32];
		byte[] seedBytes = seed.getBytes("UTF-8");
		System.arraycopy(seedBytes, 0, keyBytes, 0, Math.min(seedBytes.length, keyBytes.length));
		
		return keyBytes;
	}
}
