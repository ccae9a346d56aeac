/*
 * Stand-in for SICStus Prolog's Jasper interface, which can't be had here: this folder hands on
 * to SWI-Prolog through JPL (Debian's swi-prolog-java).
 */
package se.melnenex.jasper;

/**
 * A term of a solution, as bound to one of the goal's variables.
 */
public class SPTerm implements Term {
    private final SICStus sp;
    private final org.jpl7.Term term;

    SPTerm(SICStus sp, org.jpl7.Term term) {
        this.sp = sp;
        this.term = term;
    }

    public boolean isEmptyList() {
        return term.isListNil();
    }

    public boolean isInteger() {
        return term.isInteger();
    }

    public long getInteger() {
        return term.longValue();
    }

    /**
     * The elements of a proper list, in order.
     */
    public SPTerm[] toTermArray() throws ConversionFailedException {
        if (!term.isList()) {
            throw new ConversionFailedException(sp, "not a list: " + term);
        }
        org.jpl7.Term[] elements = term.listToTermArray();
        SPTerm[] result = new SPTerm[elements.length];
        for (int i = 0; i < elements.length; i++) {
            result[i] = new SPTerm(sp, elements[i]);
        }
        return result;
    }

    @Override
    public String toString() {
        return term.toString();
    }
}
