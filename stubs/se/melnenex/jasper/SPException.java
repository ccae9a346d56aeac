/*
 * Stand-in for SICStus Prolog's Jasper interface, which can't be had here: this folder hands on
 * to SWI-Prolog through JPL (Debian's swi-prolog-java).
 */
package se.melnenex.jasper;

/**
 * An error of the Prolog engine or of its Java interface, with the error's text as message.
 */
public class SPException extends Exception {
    private static final long serialVersionUID = 1L;

    SPException(SICStus stus, String message) {
        super(message);
    }

    SPException(SICStus stus, int code, String message) {
        super(message);
    }
}
