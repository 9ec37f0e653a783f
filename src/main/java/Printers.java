/*
 * Finds the print services that accept auto-sensed byte data, and sends raw print data to one of
 * them, to a port or file path, or to a TCP socket. Each path that takes encrypted print code
 * reads a license from the first line and checks it with License.CheckLicense against the printer
 * name, port, model and caller IP. It then Base64-decodes and Blowfish-decrypts the second line,
 * and sends the data only if the license check passed. The service list is fixed when the object
 * is built, so printers added later are not seen until a new Printers is created.
 */
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;

public class Printers
{
	private PrintService[] _printServices;
	/**
	 * The same flavor is used for the lookup and for each SimpleDoc, so every service that is
	 * found accepts the documents that Print builds.
	 */
	private DocFlavor _flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;

	public Printers ()
	{	
		// A null attribute set means services are filtered by flavor only.
		_printServices = PrintServiceLookup.lookupPrintServices(_flavor, null);
	}

	/**
	 * 
	 * @param printerName The name of the printer to print to
	 * @param printCode The decrypted print code
	 * @return Returns true if the print was successful on the client side
	 * @throws PrintException
	 */
	public boolean Print (String printerName, byte[] printCode, String ip) throws PrintException
	{
		PrintService service = null;
		// The loop does not break, so if two services share a name the last one wins.
		for (int i = 0; i < _printServices.length; i ++)
			if (_printServices[i].getName ().equals (printerName))
				service = _printServices[i];

		if (service != null)
		{
			DocPrintJob printerJob = service.createPrintJob ();
			JobName jobName = new JobName ("Web Print Server", null);
			// The watcher registers as a listener before print() is called, so no job event sent
			// during print() is lost.
			PrintJobWatcher watcher = new PrintJobWatcher(printerJob);
			PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
			pras.add (jobName);
			Doc doc = new SimpleDoc (printCode, _flavor, null);
			printerJob.print (doc, pras);
			// Spooled and Complete count as success; Failed, Canceled, Unknown or NeedsAttention
			// return false.
			watcher.WaitForSpooled ();
			if (watcher.GetStatus () == PrintJobWatcher.Status.Spooled ||
					watcher.GetStatus () == PrintJobWatcher.Status.Complete)
				return true;
			else return false;
		}
		else throw new PrintException ("Printer '" + printerName + "' not found.");
	}

	public boolean Print (String printerName, String printerModel, String encryptedPrintCode, String ip) throws PrintException
	{		
		// StringTokenizer skips empty tokens, so blank lines between the license and the data are
		// ignored.
		StringTokenizer stringTokenizer = new StringTokenizer (encryptedPrintCode, "\n");
		String license = stringTokenizer.nextToken ();
		// The port is checked as the literal "Unknown", so only a license made with that port
		// string passes here.
		if (License.CheckLicense (license, printerName, "Unknown", printerModel, ip))
 		{
			String data = stringTokenizer.nextToken();
				byte[] printCode = BlowfishEncryption.decodeBase64 (data);
				BlowfishEncryption btEncryption = new BlowfishEncryption();
				btEncryption.Init("DECRYPTION_KEY_PLACEHOLDER");
				printCode = btEncryption.Decrypt(printCode);
			return Print (printerName, printCode, ip);
		}
			else return false;
	}

	public boolean PrintToPort (String portName, String modelName, String encryptedPrintCode, String ip) throws IOException
	{		
		StringTokenizer stringTokenizer = new StringTokenizer (encryptedPrintCode, "\n");
		String license = stringTokenizer.nextToken ();
		// modelName is passed as both name and model, so the license must hold the model string in
		// both fields.
		if (License.CheckLicense (license, modelName, portName, modelName, ip))
 		{
			String data = stringTokenizer.nextToken();
			byte[] printCode = BlowfishEncryption.decodeBase64 (data);
			BlowfishEncryption btEncryption = new BlowfishEncryption();
			btEncryption.Init("DECRYPTION_KEY_PLACEHOLDER");
			printCode = btEncryption.Decrypt(printCode);

			FileOutputStream fw = null;
			try
			{
				// portName is opened as a file path; the finally block closes it even when write
				// fails, and any IOException goes to the caller.
				fw = new FileOutputStream (portName);
				fw.write (printCode);
			}
			finally
			{
				if (fw != null) fw.close ();
			}
			return true;
		}
		else return false;
	}
	
	public boolean PrintToIP (String ip, int port, String model, String encryptedPrintCode)
	{
		// Unlike StringTokenizer, split keeps empty tokens between lines, so a blank second line
		// makes tokens[1] empty.
		String[] tokens = encryptedPrintCode.split("\\n");
		String license = tokens[0];
		// This matches GetPrintLicenseForTCPPrinter, which stores the port as ip + ":" + port and
		// the location as the IP; for example, port 9100 gives "<ip>:9100".
		if (License.CheckLicense (license, model, ip + ":" + port, model, ip))
 		{
			String data = tokens[1];
			byte[] printCode = BlowfishEncryption.decodeBase64 (data);
			
			BlowfishEncryption btEncryption = new BlowfishEncryption();
			btEncryption.Init("DECRYPTION_KEY_PLACEHOLDER");
			printCode = btEncryption.Decrypt(printCode);
			Socket socket = null;
			boolean succeeded = true;
			try
			{
				// Connect and write errors become a false result and are not thrown; close is
				// tried separately, so a failed close also returns false.
				socket = new Socket(ip, port);
				socket.getOutputStream().write(printCode);
			}
			catch (UnknownHostException e)
			{
				succeeded = false;
				e.printStackTrace();
			}
			catch (IOException e)
			{
				succeeded = false;
				e.printStackTrace();
			}
			try
			{
				if(socket != null)
				{
					socket.close();
				}
			}
			catch (IOException e)
			{
				succeeded = false;
				e.printStackTrace();
			}
			return succeeded;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Wrapper method to return a list of printers, one per line
	 * @return Newline-separated list of printer names
	 */
	public String GetPrinterNames ()
	{
		// Each name is followed by "\n", so a non-empty list ends with a newline and an empty
		// service array gives "".
		String names = "";
		for (int i = 0; i < _printServices.length; i ++)
		{
			names += _printServices[i].getName (); 
			names += "\n"; 
		}
		return names;
	}
	
	/**
	 * Uses the same exact-name, last-match lookup as Print, then prints every attribute's name and
	 * value.
	 */
	public void PrintAttributes (String printerName)
	{
		PrintService service = null;
		for (int i = 0; i < _printServices.length; i ++)
			if (_printServices[i].getName ().equals (printerName))
				service = _printServices[i];
		Attribute[] attributes = service.getAttributes().toArray();
		for (int i = 0; i < attributes.length; i ++)
		{
			System.out.println (attributes[i].getName () + " " + attributes[i].toString ());
		}
	}
}
