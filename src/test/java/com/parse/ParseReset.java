package com.parse;

/** Lets a test initialize Parse again with another configuration. */
public class ParseReset {
    /**
     * Called after each BackendJobsTest and before a test initializes Parse again.
     */
    public static void reset() {
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // ParseCommandCache under Robolectric; the resets below are what counts.
        }
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
