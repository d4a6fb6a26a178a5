package com.solteren.encription;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the API call types with AES under the key the API server shares. The same type always
 * gives the same text, so the server tells the calls apart by encrypting the names it knows.
 */
public class EncryptionClass
{
	private static final byte[] KEY = "c4s4m3nt0s-ap1-k".getBytes();

	public EncryptionClass()
	{
	}

	public String GetEncryptedString(String text) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		// No line breaks: the result sits inside a JSON string.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
