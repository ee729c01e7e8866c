package common;

/**
 * Helper-class for grabbing the output of an external process,
 * implements Thread.
 */
class Executor
	extends Thread
{
	private final ProcessManager manager;
	private final Process process;
	protected OutputGrabber grabStdOut;
	protected OutputGrabber grabStdErr;


	/** constructor */
	public Executor(
		ProcessManager manager,
		Process process )
	{
		super( "ExecutorThread" );
		this.manager = manager;
		this.process = process;
	}


	/** grab the output and wait for the process to terminate */
	public void run()
	{
		try
		{
			grabStdOut = new OutputGrabber( manager, process, 1 );
			grabStdOut.start();
			grabStdErr = new OutputGrabber( manager, process, 2 );
			grabStdErr.start();
			// Both grabbers finish before waitFor, so all output is handed over before
			// processTerminated.
			grabStdOut.join();
			grabStdErr.join();
			manager.processTerminated( process.waitFor() );
		}
		catch ( InterruptedException e )
		{
			// Interruption is reported as exit code Integer.MIN_VALUE.
			manager.processTerminated( Integer.MIN_VALUE );
		}
	}
}
