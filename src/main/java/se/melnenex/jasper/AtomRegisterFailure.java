package se.melnenex.jasper;

public class AtomRegisterFailure extends SPException {
    private static final long serialVersionUID = 1L;

    /**
     * Package-private constructor: only code in se.melnenex.jasper creates it.
     */
    AtomRegisterFailure(SICStus stus, String message) {
	super(stus, message);
    }
    
}
