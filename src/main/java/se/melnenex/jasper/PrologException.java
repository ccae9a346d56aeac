/*
 * Requires a printable form and the Term behind the exception, whose retrieval may throw.
 */
package se.melnenex.jasper;

public interface PrologException {
    String toString();
    Term getTerm() throws Exception;
}
