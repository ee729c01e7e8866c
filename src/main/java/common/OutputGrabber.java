package common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The OutputGrabber is a thread which grabs the printed lines of a running
 * process.
 */
class OutputGrabber extends Thread {

    private final ProcessManager manager;
    private final Process process;
    private final int channel;
    private InputStream stream;

    OutputGrabber (ProcessManager manager, Process process, int channel) {
	super("OutputGrabberThread");
	this.manager = manager;
	this.process = process;
	this.channel = channel;
    }

    /**
     * Each grabber reads a single channel, one line at a time, until readLine returns null when
     * the stream ends.
     */
    public void run() {
	// read either the standard output or the error output of the process
	if ( channel == ProcessManager.STDOUT )
	    stream = process.getInputStream();
	else
	    stream = process.getErrorStream();

	try {
	    BufferedReader in = new BufferedReader(new InputStreamReader(stream));
	    
	    // readLine blocks until the process prints a full line or closes the stream.
	    String s = in.readLine();
	    while ( s != null ) {
		manager.addLine( s , channel );
		s = in.readLine();
	    }
	    in.close();
		
	}
	catch ( IOException e ) {
	    // A read error is reported to the owner as FAILED and the process is killed.
	    manager.processTerminated( ProcessManager.FAILED );
	    process.destroy();
	}
    }    

}
