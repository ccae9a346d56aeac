/*
 * Stand-in for SICStus Prolog's Jasper interface, which can't be had here: this folder hands on
 * to SWI-Prolog through JPL (Debian's swi-prolog-java).
 */
package se.melnenex.jasper;

/**
 * A Prolog term as PrologException names it.
 */
public interface Term {
}
