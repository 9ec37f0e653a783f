/*
 * Drives the applet's public calls and checks what each one returns. Licence strings are decrypted
 * with a fresh BlowfishEncryption and split into their newline-separated fields. Print calls given
 * unusable print code must return false and leave no file or connection behind. Hand-made events
 * are fed to PrintJobWatcher to check the status each sequence leaves. Printer listing and
 * attribute output are checked against QUEUE, and Start gives each test a new, initialised applet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.print.DocPrintJob;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobEvent;

import org.junit.Before;
import org.junit.Test;

/** Drives the applet as a page's script does; needs a display (Xvfb) and the CUPS queue Zebra_LP2844 */
public class BarTenderPrintClientTest
{
	static final String QUEUE = "Zebra_LP2844";
	static final String BAD_PRINT_CODE = "not-a-licence\nAAAA";
	BarTenderPrintClient _applet;

	@Before
	public void Start ()
	{
		_applet = new BarTenderPrintClient ();
		_applet.init ();
	}

	// Reads a licence back under the key License.GetLicense uses
	static String[] ReadLicense (String license)
	{
		BlowfishEncryption encryption = new BlowfishEncryption ();
		encryption.Init ("LICENSE_KEY_PLACEHOLDER");
		// The decrypted bytes are read as UTF-16, the same charset Encrypt uses to turn text into
		// bytes, then split on newlines into fields.
		return new String (encryption.Decrypt (BlowfishEncryption.decodeBase64 (license)), StandardCharsets.UTF_16).split ("\n");
	}

	static void AssertLicense (String license, long before, String... fields) throws Exception
	{
		String[] tokens = ReadLicense (license);
		// There must be exactly six fields. The first four must equal the expected ones in order.
		// The fifth only has to parse as a long. The sixth must be a millisecond time between the
		// caller's start time and now.
		assertEquals (6, tokens.length);
		assertEquals (Arrays.asList (fields), Arrays.asList (tokens).subList (0, 4));
		Long.parseLong (tokens[4]);
		long time = Long.parseLong (tokens[5]);
		assertTrue (time >= before && time <= System.currentTimeMillis ());
	}

	@Test
	public void LicenseForLocalPrinterHoldsItsFields () throws Exception
	{
		long before = System.currentTimeMillis ();
		String license = _applet.GetPrintLicense (QUEUE, "LPT1:", "Zebra LP2844");
		// The expected order is port, queue, model, then this host's address.
		AssertLicense (license, before, "LPT1:", QUEUE, "Zebra LP2844", InetAddress.getLocalHost ().getHostAddress ());
	}

	@Test
	public void LicenseForTCPPrinterHoldsIPAndPort () throws Exception
	{
		long before = System.currentTimeMillis ();
		String license = _applet.GetPrintLicenseForTCPPrinter (QUEUE, "127.0.0.1", "9100", "Zebra LP2844");
		AssertLicense (license, before, "127.0.0.1:9100", QUEUE, "Zebra LP2844", "127.0.0.1");
	}

	@Test
	public void PrintCallsRefuseAnInvalidLicence () throws Exception
	{
		assertFalse (_applet.Print (QUEUE, "Zebra LP2844", BAD_PRINT_CODE));

		// nanoTime gives the path a fresh name, so a file found afterwards can only have been
		// written by PrintToPort.
		File port = new File (System.getProperty ("java.io.tmpdir"), "print-client-port-" + System.nanoTime ());
		assertFalse (_applet.PrintToPort (port.getPath (), "Zebra LP2844", BAD_PRINT_CODE));
		assertFalse (port.exists ());

		// Port 0 binds a free loopback port. A 500 ms accept timeout that expires proves PrintToIP
		// never connected.
		try (ServerSocket printer = new ServerSocket (0, 1, InetAddress.getLoopbackAddress ()))
		{
			printer.setSoTimeout (500);
			assertFalse (_applet.PrintToIP ("127.0.0.1", printer.getLocalPort (), "Zebra LP2844", BAD_PRINT_CODE));
			try
			{
				printer.accept ().close ();
				throw new AssertionError ("PrintToIP connected");
			}
			catch (SocketTimeoutException e)
			{
			}
		}
	}

	// The queue's print service sends these events to the watcher that Printers.Print waits on
	@Test (timeout = 10000)
	public void PrintWaitsUntilTheJobEnds ()
	{
		DocPrintJob job = PrintServiceLookup.lookupPrintServices (null, new HashAttributeSet (new PrinterName (QUEUE, null)))[0].createPrintJob ();
		PrintJobWatcher failed = new PrintJobWatcher (job);
		// Events are delivered straight to each watcher. Without an ending event, WaitForSpooled
		// could block, and the 10000 ms test timeout bounds that.
		failed.printJobFailed (new PrintJobEvent (job, PrintJobEvent.JOB_FAILED));
		failed.WaitForSpooled ();
		assertEquals (PrintJobWatcher.Status.Failed, failed.GetStatus ());

		PrintJobWatcher silent = new PrintJobWatcher (job);
		// NO_MORE_EVENTS on its own leaves Unknown. Only a prior DATA_TRANSFER_COMPLETE yields
		// Spooled.
		silent.printJobNoMoreEvents (new PrintJobEvent (job, PrintJobEvent.NO_MORE_EVENTS));
		silent.WaitForSpooled ();
		assertEquals (PrintJobWatcher.Status.Unknown, silent.GetStatus ());

		PrintJobWatcher spooled = new PrintJobWatcher (job);
		spooled.printDataTransferCompleted (new PrintJobEvent (job, PrintJobEvent.DATA_TRANSFER_COMPLETE));
		spooled.printJobNoMoreEvents (new PrintJobEvent (job, PrintJobEvent.NO_MORE_EVENTS));
		spooled.WaitForSpooled ();
		assertEquals (PrintJobWatcher.Status.Spooled, spooled.GetStatus ());
	}

	@Test
	public void PrinterNamesListTheQueue ()
	{
		assertTrue (Arrays.asList (_applet.GetPrinterNames ().split ("\n")).contains (QUEUE));
	}

	@Test
	public void PrintAttributesShowsThePrinterName ()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream ();
		// System.out is swapped to capture the output, and the finally block restores it even if
		// PrintAttributes throws.
		System.setOut (new PrintStream (printed, true));
		try
		{
			new Printers ().PrintAttributes (QUEUE);
		}
		finally
		{
			System.setOut (out);
		}
		assertTrue (printed.toString (StandardCharsets.UTF_8).contains ("printer-name " + QUEUE));
	}
}
