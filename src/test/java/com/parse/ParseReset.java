package com.parse;

/** Lets a test end with Parse as a new process has it: not set up, no local datastore. */
public final class ParseReset {
    private ParseReset() {
    }

    public static void reset() {
        Parse.destroy();
        Parse.disableLocalDatastore();
    }
}
