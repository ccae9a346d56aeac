/*
 * Signals an illegal SPTerm using a fixed message and 0.
 */
package se.melnenex.jasper;

public class IllegalTermException extends SPException {
    private static final long serialVersionUID = 1L;

    IllegalTermException(SICStus stus) {
	super(stus, 0, "Illegal SPTerm");
    }
}
