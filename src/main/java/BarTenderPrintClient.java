import java.applet.Applet;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.print.PrintException;

public class BarTenderPrintClient extends Applet
{
	private static final long serialVersionUID = 5138165787999385214L;

	// Version of the Web Server Print Applet
	private static final String _version = "1.0.2";
	
	Printers _printers;
	
	public void init ()
	{
		_printers = new Printers();
	}

	public void printVersion ()
	{
		System.out.println ("Version: " + _version);
	}

	/**
	 * 
	 * @param printerName The printer to print to
	 * @param printerModel The model of printer to print to
	 * @param encryptedPrintCode The encrypted and formated print code.
	 * @return True on print success
	 */
	public boolean Print (final String printerName, final String printerModel, final String encryptedPrintCode)
	{
		Boolean returnValue = AccessController.doPrivileged (new PrivilegedAction<Boolean> ()
		{
			public Boolean run ()
			{
				printVersion ();
				try
				{
					return _printers.Print (printerName, printerModel, encryptedPrintCode, GetIP ());
				}
				catch (PrintException e)
				{
					System.out.println ("Print error: " + e.getMessage ());
					return false;
				}
			}
		});
		return returnValue;
	}

	public boolean PrintToPort (final String printerPort, final String printerModel, final String printCode)
	{
		printVersion ();
		Boolean returnValue = AccessController.doPrivileged (new PrivilegedAction<Boolean> ()
		{
			public Boolean run ()
			{
				try
				{
					return _printers.PrintToPort (printerPort, printerModel, printCode, GetIP ());
				}
				catch (IOException e)
				{
					System.out.println ("Print error: " + e.getMessage ());
					return false;
				}
			}
		});
		repaint ();
		return returnValue;
	}
	
	public boolean PrintToIP (final String ip, final int port, final String model, final String printCode)
	{
		printVersion ();
		Boolean returnValue = AccessController.doPrivileged (new PrivilegedAction<Boolean> ()
		{
			public Boolean run ()
			{
				return _printers.PrintToIP(ip, port, model, printCode);
			}
		});
		return returnValue;
	}

	/**
	 * Wrapper method used to get the list of available printers on the local machine
	 * @return Newline-separated list of printers available for printing
	 */
	public String GetPrinterNames ()
	{
		printVersion ();
		return _printers.GetPrinterNames ();
	}

	/**
	 * Returns the print license for the requested printer as a Base64 string.
	 * @param printerName The name of the printer to print to
	 * @param printerPort The port of the printer to print to
	 * @param printerModel The model of printer to print to
	 * @return Base64 encoded print license
	 */
	public String GetPrintLicense (final String printerName, final String printerPort, final String printerModel)
	{
		String returnValue = AccessController.doPrivileged (new PrivilegedAction<String> ()
		{
			public String run ()
			{
				printVersion ();
				return License.GetLicense (printerName, printerPort, printerModel, GetIP ());
			}
		});
		return returnValue;
	}

	/**
	 * Returns the print license for the TCPIP printer specified, as a Base64 string
	 * @param printerName The name of the printer to print to
	 * @param printerIP The IP to of the printer to print to
	 * @param printerPort The port of printer to print to
	 * @param printerModel The model of printer to print to
	 * @return Base64 encoded print license
	 */
	public String GetPrintLicenseForTCPPrinter (final String printerName, final String printerIP, final String printerPort, final String printerModel)
	{
		String returnValue = AccessController.doPrivileged (new PrivilegedAction<String> ()
		{
			public String run ()
			{
				printVersion ();
				return License.GetLicense (printerName, printerIP + ":" + printerPort, printerModel, printerIP);
			}
		});
		return returnValue;
	}

	private String GetIP()
	{
		printVersion ();
		String returnValue = AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			public String run()
			{
				InetAddress net;
				String ip;
				try
				{
					net = InetAddress.getLocalHost ();
					ip = net.getHostAddress ();
				}
				catch (UnknownHostException e)
				{
					ip = "127.0.0.1";
				}
				catch (IOException e)
				{
					ip = "127.0.0.1";
				}
				catch (Exception e)
				{
					e.printStackTrace();
					ip = "127.0.0.1";
				}
				return ip;
			}
		});
		return returnValue;
	} 
}
