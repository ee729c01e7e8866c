package common;

/**
 * The Process owner takes the outputs of processes and some status-updates
 */

public interface ProcessOwner {

    // receives an output line of the process
    public void addLine(ProcessManager pm, String line, int channel);

    // the process has terminated or could not be run
    public void processTerminated(ProcessManager pm, int state);

}
