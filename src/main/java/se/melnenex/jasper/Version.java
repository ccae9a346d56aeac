package se.melnenex.jasper;

/**
  Version holds the SICStus version string, available through
  {@link #getSICStusVersion}().
*/
class Version {
    /**
     * Not final, so package code may reassign it; the getter returns the current value.
     */
    static String SICStusVersion = "4.5.1";
    static String getSICStusVersion() { 
	return SICStusVersion; 
    }
}
