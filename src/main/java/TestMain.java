/*
 * Manual driver for BarTenderPrintClient: main runs only printToPort, and the other helpers are
 * not called from it. The print helpers read a file whose first line is a license and whose second
 * is Base64 data. They pass its text to the client and print the outcome.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import net.iharder.Base64;

public class TestMain
{

	public static void main (String[] args)
	{
		printToPort ();
	}
	
	private static void checkLicense ()
	{
		// The result depends on the local MAC address as well as the arguments, since CheckLicense
		// compares the MAC stored in the license.
		String license = "IMrE7G7FhLL3o1ua41QKCJcFuF2+SuzcYpAd0L9FKLiVM3bIUopN4kdtfhh5VDRwaZBKllutlBCZup4//VuZra6PZV6wY9l/Ue18fmFPsu6KMuGquD3ojcsnVoC22aNN4BDlrhSm1CSv3MDARiMI9Zsa99p0StsJRD/wm/CmG+JPyY6sXxIY9bStLpDLzD04zwUpZadg9r1Q/yuLWA5IqZRkjAg4h/jnO0ieZM8AJpFesCngVC5onC";
		boolean valid = License.CheckLicense (license, "Acrobat Distiller", "Unknown", "AdobePS Acrobat Distiller", "10.1.123");
		System.out.println (valid);
	}

	private static void printToIP ()
	{
		String data = readFile("C:\\LaserMobile.prn");
		
		BarTenderPrintClient printClient = new BarTenderPrintClient();
		// init is needed because it creates the Printers instance that the print methods use.
		printClient.init();
		boolean success = printClient.PrintToIP ("10.1.1.220", 9100, "HP LaserJet 1200 Series PCL", data);
		if(success)
		{
			System.out.println("Print Complete");
		}
		else
		{
			System.out.println("Print failed");
		}
	}

	private static void printToPort ()
	{
		String data = readFile("C:\\ZebraBarcode.prn");
		
		BarTenderPrintClient printClient = new BarTenderPrintClient();
		printClient.init();
		// PrintToPort returns false both when the license fails and when an IOException occurs.
		boolean result = printClient.PrintToPort ("LPT1:", "Zebra LP2844", data);		
		if(result)
		{
			System.out.println("Print Complete");
		}
		else
		{
			System.out.println("Print Failed");
		}
	}

	private static void printLicensedFile ()
	{
		String data = readFile("C:\\ZebraBarcode.prn");
		
		BarTenderPrintClient printClient = new BarTenderPrintClient();
		printClient.init();
		boolean result = printClient.Print ("Zebra LP2844", "Zebra LP2844", data);		
		System.out.println("Result = " + result);
	}

	private static void printLicense ()
	{
		BarTenderPrintClient btPrint = new BarTenderPrintClient ();
		// No init call is needed, because GetPrintLicense uses only License and not Printers.
		System.out.println (btPrint.GetPrintLicense ("PDFCreator","Port","Model"));
	}

	private static void encryptDecrypt ()
	{
		try
		{
			// The six newline-separated fields follow the license layout: port, name, model,
			// location, MAC value and time.
			String testData = "Port\nName\nModel\nLocation\n8799319904256\n1234567890";
			String testKey = "LICENSE_KEY_PLACEHOLDER";

			System.out.println("testData = " + testData);

			// Init cipher engine
			BlowfishEncryption encryption = new BlowfishEncryption();
			encryption.Init (testKey);
			
			// Encrypt
			byte[] bytes = encryption.Encrypt(testData);
			System.out.println("Encrypted: " + new String(bytes));

			// Encode
			String encoded = Base64.encodeBytes(bytes);
			System.out.println("Encoded: " + encoded);
			
			// Decode
			bytes = Base64.decode(encoded);
			System.out.println("Decoded: " + new String(bytes));

			// Decrypt
			bytes = encryption.Decrypt(bytes);
			String decrypted = new String(bytes, "UTF-16");
			System.out.println("Decrypted: " + decrypted);

			// This round trip passes only if the MAC read at check time equals the one read when
			// the license was made.
			String license = License.GetLicense ("Name", "Port", "Model", "Location");
			boolean good = License.CheckLicense (license, "Name", "Port", "Model", "Location");
			System.out.println(good);
			
		}
		catch(Exception ex) { }
		
	}

	public static String readFile(String fileName)
	{
		// Every line gets "\n" appended, so the text always ends with a newline and line endings
		// become "\n". On an IOException the message is printed and the text read so far is
		// returned, which is "" if the file cannot be opened.
		String str = "";
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(fileName));
			String line;
			while ((line = in.readLine()) != null)
				str +=line + "\n";
			in.close();
		}
		catch (IOException e)
		{
			System.out.println(e.getMessage());
		}
		return str;
	}
}
