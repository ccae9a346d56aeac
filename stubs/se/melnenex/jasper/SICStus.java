/*
 * Stand-in for SICStus Prolog's Jasper interface, which can't be had here: this folder hands on
 * to SWI-Prolog through JPL (Debian's swi-prolog-java).
 */
package se.melnenex.jasper;

import java.util.Map;

/**
 * The process's Prolog engine. A goal is Prolog text ending in a period.
 */
public class SICStus {
    private static SICStus initialized;

    public SICStus() throws SPException {
        try {
            org.jpl7.JPL.init();
        } catch (org.jpl7.JPLException e) {
            throw new SPException(this, e.getMessage());
        }
        initialized = this;
    }

    /**
     * The engine made earlier in this process, or null.
     */
    public static SICStus getInitializedSICStus() {
        return initialized;
    }

    /**
     * Consults the Prolog file.
     */
    public void load(String file) throws SPException {
        queryCutFail("consult('" + file + "').", null);
    }

    /**
     * Runs the goal once and says whether it succeeded. The map is not filled.
     */
    public boolean queryCutFail(String goal, Map<String, SPTerm> varMap) throws SPException {
        org.jpl7.Query query = query(goal);
        try {
            return query.hasSolution();
        } catch (org.jpl7.JPLException e) {
            throw new SPException(this, e.getMessage());
        } finally {
            query.close();
        }
    }

    public SPQuery openQuery(String goal, Map<String, SPTerm> varMap) throws SPException {
        return new SPQuery(this, query(goal), varMap);
    }

    private org.jpl7.Query query(String goal) throws SPException {
        String text = goal.trim();
        if (!text.endsWith(".")) {
            throw new SPException(this, "goal does not end in a period: " + goal);
        }
        try {
            return new org.jpl7.Query(text.substring(0, text.length() - 1));
        } catch (org.jpl7.JPLException e) {
            throw new SPException(this, e.getMessage());
        }
    }
}
