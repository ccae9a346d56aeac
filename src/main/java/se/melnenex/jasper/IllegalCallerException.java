/*
 * Reports a call from a thread other than the expected one, naming both threads in the message.
 */
package se.melnenex.jasper;

public class IllegalCallerException extends SPException {
    private static final long serialVersionUID = 1L;

    IllegalCallerException(SICStus stus, Thread expectedThread, 
			   Thread foundThread) {
	super(stus, ("illegal caller: expected thread " +
		     expectedThread +
		     ", found " +
		     foundThread));
    }
}
