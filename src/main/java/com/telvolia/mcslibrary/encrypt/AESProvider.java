/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding. The key and IV come from
 * the CryptAESKey and CryptAESIV fields of the MCApplication instance. The public methods turn
 * text into bytes and Base64, and the private byte-array overloads do the cipher work. Ciphertext
 * travels as Base64 text, so decrypt expects the output of encrypt made with the same key and IV.
 */
package com.telvolia.mcslibrary.encrypt;

import android.util.Base64;

import com.telvolia.mcslibrary.MCApplication;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESProvider {
    public static final String TAG = "AESUtils";
	/**
	 * Returns an empty string if key setup, encryption or Base64 encoding throws. The plaintext
	 * bytes use the platform default charset, while the key and IV use UTF-8.
	 */
	public static String encrypt(String clearText){
        byte[] result = null;
		try {
			byte[] rawkey = MCApplication.getInstance().CryptAESKey.getBytes("utf-8");
			byte[] biv = MCApplication.getInstance().CryptAESIV.getBytes("utf-8");
			result = encrypt(rawkey, biv,
					clearText.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
        String content = "";
        try {
            content = Base64.encodeToString(result,Base64.DEFAULT);
        } catch (Exception e) {
        }

        return content;
    }

	public static String decrypt(String encrypted){
        String content;
		// A missing IV gives an empty string, but any failure inside the try block gives null, so
		// callers must handle both results.
		if(MCApplication.getInstance().CryptAESIV == null){
			content = "";
		}
		else{
			try {
				byte[] rawKey = MCApplication.getInstance().CryptAESKey.getBytes("utf-8");
				byte[] cipherBytes = Base64.decode(encrypted,Base64.DEFAULT);
				byte[] ivBytes = MCApplication.getInstance().CryptAESIV.getBytes("utf-8");
                byte[] result = decrypt(rawKey, ivBytes ,cipherBytes);
                content = new String(result);
            } catch (Exception e) {
                e.printStackTrace();
                content = null;
            }
		}
        return content;
    }
    	
   	private static byte[] encrypt(byte[] raw, byte[] ivBytes,  byte[] clear) throws Exception {
       SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
       Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
       IvParameterSpec iv = new IvParameterSpec(ivBytes);
       cipher.init(Cipher.ENCRYPT_MODE, skeySpec,iv);
       byte[] encrypted = cipher.doFinal(clear);
       return encrypted;
   }

    	
   	private static byte[] decrypt(byte[] raw, byte[] ivBytes, byte[] encrypted) throws Exception {
       SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
       Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
       IvParameterSpec iv = new IvParameterSpec(ivBytes);
       cipher.init(Cipher.DECRYPT_MODE, skeySpec,iv);
       byte[] decrypted = cipher.doFinal(encrypted);
       return decrypted;
   }
   	
}
