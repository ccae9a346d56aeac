package se.melnenex.jasper;

/**
 * NativeCodeException is thrown whenever native (C) code makes a call to a
 * SICStus (or libjasper) routine which fails unexpectedly.
 */      
class NativeCodeException extends SPException {
    private static final long serialVersionUID = 1L;

    NativeCodeException(SICStus stus) {
	super(stus, null);
    }
}
