import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;

import net.iharder.Base64;

public class License
{
	// Delimiter used when parsing the license key, 
	// this should never be anywhere in the data
	static final String DELIMITER = "\n";
	static final long NULL_MAC = 36608747603721L;
	static final long EXPIRATION_TIME = 1000 * 60 * 10; // 10 minutes
	
	// The license consists of the following fields, separated by DELIMITER:
	// 1. Port	The print port of the printer
	// 2. Name		The user-friendly name of the printer
	// 3. Model	The model string of the printer
	// 4. Location	The IP address of where the license is meant to be checked
	// 5. MACAddress The MAC address of the computer the license was generated on
	// 6. Time	A time in mSec since Jan 1, 1970
	// The license string is encrypted with BlowfishEncryption and the bytes are then Base64 encoded.
	// CheckLicense reverses this with BlowfishEncryption.decodeBase64 and Decrypt, swaps each byte pair,
	// reads the result as UTF-16 and splits it on "\n" characters
	public static String GetLicense (String printerName, String printerPort, String printerModel, String printerLocation)
	{
		String license = null;
		try
		{
			Date time = new Date ();
			license =	printerPort + DELIMITER + 
						printerName + DELIMITER + 
						printerModel + DELIMITER + 
						printerLocation + DELIMITER + 
						GetMacAddress () + DELIMITER +
						time.getTime();
			
			BlowfishEncryption encryption = new BlowfishEncryption();
			encryption.Init("LICENSE_KEY_PLACEHOLDER");
			byte[] licenseBytes = encryption.Encrypt(license);
			license = Base64.encodeBytes(licenseBytes);
		}
		catch (Exception e)
		{
			license = null;
			e.printStackTrace ();
		}
		return license;
	}


	public static boolean CheckLicense (String license, String printerName, String printerPort, String printerModel,
			String printerLocation)
	{
		BlowfishEncryption encryption = new BlowfishEncryption();
		encryption.Init("DECRYPTION_KEY_PLACEHOLDER");
		try
		{
			byte[] licenseBytes = BlowfishEncryption.decodeBase64(license);
			if (licenseBytes == null) return false;
			licenseBytes = encryption.Decrypt(licenseBytes);
			for (int i = 0; i < licenseBytes.length; i+=2)
			{
				byte temp = licenseBytes[i];
				licenseBytes[i] = licenseBytes[i + 1];
				licenseBytes[i + 1] = temp;
			}			
			license = new String(licenseBytes, "UTF-16");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return false;
		}
		Date expiredTime = new Date();
		expiredTime.setTime(expiredTime.getTime() + EXPIRATION_TIME);
		
		// The license fields are separated by newlines
		String[] tokens = license.split("\n");
		String licensePrinterPort = tokens[0];
		String licensePrinterName = tokens[1];
		String licensePrinterModel = tokens[2];
		String licensePrinterLocation = tokens[3];
		long licenseMacAddress = Long.parseLong(tokens[4]);
		String licenseTimeString = tokens[5];
		long licenseTime = Long.parseLong(licenseTimeString);
		long macAddress = GetMacAddress ();

		boolean licenseOK =
			printerName.equals (licensePrinterName) &&
			printerPort.equals (licensePrinterPort) &&
			printerLocation.equals (licensePrinterLocation) &&
			printerModel.equals (licensePrinterModel) &&
			macAddress == licenseMacAddress &&
			expiredTime.getTime() >= licenseTime;

		return licenseOK;
	}
	
	private static long GetMacAddress()
	{
		byte[] mac = null;
		try
		{
			Enumeration<NetworkInterface> is = NetworkInterface.getNetworkInterfaces();
			while (is.hasMoreElements() && (mac == null || mac.length < 6))
			{
				NetworkInterface i = is.nextElement ();
				mac = i.getHardwareAddress ();
			}
		}
		catch (SocketException e)
		{
			mac = null;
		}
		long networkBits=0;
		if (mac != null && mac.length >= 6)
		{
			networkBits |= ((long)mac[0] & 0xFF) << 0;
			networkBits |= ((long)mac[1] & 0xFF) << 8;
			networkBits |= ((long)mac[2] & 0xFF) << 16;
			networkBits |= ((long)mac[3] & 0xFF) << 24;
			networkBits |= ((long)mac[4] & 0xFF) << 32;
			networkBits |= ((long)mac[5] & 0xFF) << 40;
		}
		else networkBits = NULL_MAC;
		return networkBits;
	}
 }
