/*
 * Stand-in for SICStus Prolog's Jasper interface, which can't be had here: this folder hands on
 * to SWI-Prolog through JPL (Debian's swi-prolog-java).
 */
package se.melnenex.jasper;

import java.util.Map;

/**
 * An open query: each solution binds the goal's named variables in the caller's map.
 */
public class SPQuery {
    private final SICStus sp;
    private final org.jpl7.Query query;
    private final Map<String, SPTerm> varMap;

    SPQuery(SICStus sp, org.jpl7.Query query, Map<String, SPTerm> varMap) {
        this.sp = sp;
        this.query = query;
        this.varMap = varMap;
    }

    public boolean nextSolution() throws SPException {
        try {
            if (!query.hasMoreSolutions()) {
                return false;
            }
            for (Map.Entry<String, org.jpl7.Term> binding : query.nextSolution().entrySet()) {
                varMap.put(binding.getKey(), new SPTerm(sp, binding.getValue()));
            }
            return true;
        } catch (org.jpl7.JPLException e) {
            throw new SPException(sp, e.getMessage());
        }
    }

    public void close() {
        query.close();
    }
}
