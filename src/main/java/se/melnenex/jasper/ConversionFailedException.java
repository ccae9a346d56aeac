package se.melnenex.jasper;

public class ConversionFailedException extends SPException {
    private static final long serialVersionUID = 1L;

    /**
     * Package-private constructor: only code in se.melnenex.jasper creates it.
     */
    ConversionFailedException(SICStus stus, String message) {
	super(stus, message);
    }
}
