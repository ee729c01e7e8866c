package common;

import java.io.File;
import java.io.IOException;

/**
 * The ProcessManager is responsible for organizing the execution of an
 * extern program.
 */
public class ProcessManager {

    private ProcessOwner owner;
    private Process process;
    private Executor executor;

    /**
     * STDOUT and STDERR are the channel ids passed with each line; FAILED is passed as the
     * termination state.
     */
    public static final int STDOUT = 1;
    public static final int STDERR = 2 ;
    public static final int FAILED = Integer.MIN_VALUE ;

    /*
     * Sets the object which owns the process
     */
    public void setProcessOwner(ProcessOwner owner) {
	this.owner =  owner;
    }


    /**
     * Runs an extern program and passes its output lines to the owner.
     *
     * @param execute The command line of the program.
     */
    public void execute(String execute) {
	execute(execute,null);
    }

    public void execute(String[] args) {
    	executeWithArguments(args);
    }
    
    public void executeWithArguments(String[] args) {
	try {
	    // The program and its arguments are given separately, so no splitting on whitespace
	    // happens, unlike the single-string overloads.
	    process = Runtime.getRuntime().exec(args);
	}
	catch (IOException e) { // the owner is told that the start failed
	  // setProcessOwner must be called before any execute method, because a start failure is
	  // reported to the owner directly.
	  owner.processTerminated(this, FAILED);
	  return;
	}

	executor = new Executor(this,process);
	executor.start();
    }
    
    public void executeFromDir(String execute, String dir ) {
	try {
	    // A null env makes the child inherit the current process's environment.
	    process = Runtime.getRuntime().exec( execute, null, new File( dir ) );
	}
	catch (IOException e) { // the owner is told that the start failed
	    owner.processTerminated(this, FAILED);
	    return;
	}
	
	executor = new Executor(this,process);
	executor.start();
    }

    /**
     * Runs an extern program and passes its output lines to the owner.
     *
     * @param execute The command line of the program.
     * @param env The String array containing the environment settings.
     */
    public void execute(String execute, String env[]) {

	try {
	    // A null env makes the child inherit the current process's environment.
	    if ( env == null )
		process = Runtime.getRuntime().exec(execute);
	    else
		process = Runtime.getRuntime().exec(execute, env);
	}
	catch (IOException e) { // the owner is told that the start failed
	  owner.processTerminated(this, FAILED);
	  return;
	}

	executor = new Executor(this,process);
	executor.start();
    }


    /**
     * Pauses or continues the process
     * 
     * @param pause True, if the process should pause. False, if the process
     *      should continue.
     */
    public void pause(boolean pause) {
	// Does nothing unless a process was started; pausing suspends the executor and both output
	// readers.
	if ( process != null ) {
	    if ( pause ) {
		executor.suspend();
		executor.grabStdErr.suspend();
		executor.grabStdOut.suspend();
	    }
	    else {
		executor.resume();
		executor.grabStdErr.resume();
		executor.grabStdOut.resume();
	    }
	}
    }



    /**
     * Stops the process
     */
    public void destroy() {
	if ( process != null ) {
	    process.destroy();
	    try {
		// Blocks until the executor has ended; process is then cleared, so later pause, destroy
		// and waitFor calls do nothing.
		executor.join();
	    }
	    catch (InterruptedException e) {
		processTerminated(FAILED);
	    }
	    process = null;
	}
    }



    /**
     * Waits till the process terminates
     */
    public void waitFor() {
	if ( process != null) {
	    try {
		executor.join();
	    }
	    catch (InterruptedException e) {
		processTerminated(FAILED);
	    }
	}
    }

    /**
     * Synchronized because the stdout and stderr grabber threads both call this, so lines reach
     * the owner one at a time.
     */
    public synchronized void addLine(String line,int channel) {
	owner.addLine(this, line,channel);
    }

    public synchronized void processTerminated(int state) {
	owner.processTerminated(this, state);
    }

}
