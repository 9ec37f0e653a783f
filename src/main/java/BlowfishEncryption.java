import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.iharder.Base64;

/** Blowfish (ECB, PKCS5 padding) encryption of licences and print code, through the JDK's own cipher */
public class BlowfishEncryption
{
	private SecretKeySpec _key;

	/**
	 * @param key The key string, used as the Blowfish key
	 */
	public void Init (String key)
	{
		_key = new SecretKeySpec (key.getBytes (StandardCharsets.UTF_8), "Blowfish");
	}

	/**
	 * @param text The text to encrypt, taken as its UTF-16 bytes (byte-order mark, then big-endian)
	 * @return The encrypted bytes
	 */
	public byte[] Encrypt (String text)
	{
		return Run (Cipher.ENCRYPT_MODE, text.getBytes (StandardCharsets.UTF_16));
	}

	/**
	 * @param data The encrypted bytes
	 * @return The plain bytes
	 */
	public byte[] Decrypt (byte[] data)
	{
		return Run (Cipher.DECRYPT_MODE, data);
	}

	private byte[] Run (int mode, byte[] data)
	{
		try
		{
			Cipher cipher = Cipher.getInstance ("Blowfish/ECB/PKCS5Padding");
			cipher.init (mode, _key);
			return cipher.doFinal (data);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException ("Blowfish failed: " + e.getMessage (), e);
		}
	}

	/**
	 * @param text Base64 text
	 * @return The decoded bytes, or null where the text is not Base64
	 */
	public static byte[] decodeBase64 (String text)
	{
		try
		{
			return Base64.decode (text, Base64.DONT_GUNZIP);
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
