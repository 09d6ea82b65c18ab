package com.telvolia.mcslibrary.encrypt;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * RSA key pair for receiving the session's AES key and IV from the server.
 */
public class RSAProvider {

	public static class RSAKeys {
		/** Base64 of the PKCS#8 private key; null until initKey runs. */
		public static String RSAPrivateKey;
		/** Base64 of the modulus' unsigned big-endian bytes. */
		public static String Modulus;
		/** Base64 of the public exponent's unsigned big-endian bytes. */
		public static String Exponent;
	}

	/**
	 * Makes a 1024-bit key pair and fills RSAKeys.
	 */
	public static void initKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// Key size 1024 bits, so each ciphertext block is 128 bytes.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		RSAPublicKey publicKey = (RSAPublicKey) pair.getPublic();
		RSAKeys.Modulus = encode(unsigned(publicKey.getModulus()));
		RSAKeys.Exponent = encode(unsigned(publicKey.getPublicExponent()));
		RSAKeys.RSAPrivateKey = encode(pair.getPrivate().getEncoded());
	}

	public static PrivateKey getPrivateKey(String key) throws Exception {
		// Takes the Base64 PKCS#8 text that initKey stores in RSAKeys.RSAPrivateKey.
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
	}

	/**
	 * Decrypts Base64 ciphertext (RSA/ECB/PKCS1Padding) into UTF-8 text.
	 */
	public static String decryptByPrivateKey(PrivateKey key, String data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// Input is Base64 ciphertext. With PKCS#1 padding and a 1024-bit key it is 128 bytes per
		// block, and the plain text comes out as UTF-8.
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
	}

	private static byte[] unsigned(BigInteger value) {
		byte[] bytes = value.toByteArray();
		// toByteArray is two's complement, so a positive value with its top bit set gains a
		// leading zero byte, which is dropped here. For example, a 1024-bit modulus gives 129
		// bytes and is sent as 128.
		return bytes.length > 1 && bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
	}

	private static String encode(byte[] bytes) {
		// NO_WRAP keeps the Base64 on a single line with no line breaks.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
