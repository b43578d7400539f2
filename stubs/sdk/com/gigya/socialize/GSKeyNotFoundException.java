// Stand-in for the Gigya SDK (com.gigya.socialize): thrown by the GSObject getters
// that have no default value when the key is missing.
package com.gigya.socialize;

public class GSKeyNotFoundException extends Exception {

    public GSKeyNotFoundException(String key) {
        super("GSObject has no value for key \"" + key + "\"");
    }
}
