import javax.print.DocPrintJob;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;

/** Listens to the print queue to determine when the job has finished spooling or printing */
@SuppressWarnings("restriction")
class PrintJobWatcher extends PrintJobAdapter
{
	/**
	 * Constructor
	 * @param job The print job to watch
	 */
	PrintJobWatcher (DocPrintJob job)
	{
		job.addPrintJobListener (this);
	}

	/** Current status of the print job */
	enum Status {Printing, Spooled, Complete, Failed, Canceled, Unknown, NeedsAttention};
	private Status _status = Status.Printing;

	@Override
	public void printJobCanceled (PrintJobEvent pje)
	{
		SetStatus (Status.Canceled);
	}

	@Override
	public void printJobCompleted (PrintJobEvent pje)
	{
		SetStatus (Status.Complete);
	}

	@Override
	public void printJobFailed (PrintJobEvent pje)
	{
		SetStatus (Status.Failed);
	}

	// A print service also sends this after the job's other events: keep the status they set
	@Override
	public void printJobNoMoreEvents (PrintJobEvent pje)
	{
		if (_status == Status.Printing) SetStatus (Status.Unknown);
	}

	@Override
	public void printJobRequiresAttention (PrintJobEvent pje)
	{
		SetStatus (Status.NeedsAttention);
	}

	@Override
	public void printDataTransferCompleted(PrintJobEvent pje)
	{
		SetStatus (Status.Spooled);
	}

	private void SetStatus (Status status)
	{
		synchronized (this)
		{
			_status = status;
			notify ();
		}
	}

	/**
	 * Gets the status
	 * @return Returns the current status of the job
	 */
	public Status GetStatus ()
	{
		return _status;
	}
	
	/**
	 * This is a blocking call will only return when the print job has been fully completed
	 */
	public synchronized void WaitForDone ()
	{
		try 
		{
			while(_status == Status.Printing || _status == Status.Spooled) wait ();
		}
		catch (InterruptedException e)
		{
			_status = Status.Failed;
		}
	}

	/**
	 * Will return as soon as the job is no longer in the Printing state
	 */
	public synchronized void WaitForSpooled ()
	{
		try 
		{
			while(_status == Status.Printing) wait ();
		}
		catch (InterruptedException e)
		{
			_status = Status.Failed;
		}
	}
}
