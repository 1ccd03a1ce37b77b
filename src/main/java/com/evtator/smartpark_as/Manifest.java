/*
 * Holds the names of four custom permissions under the app's package, grouped in a nested
 * permission class so code can refer to them as Manifest.permission constants.
 */
package com.evtator.smartpark_as;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.evtator.smartpark_as.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.evtator.smartpark_as.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.evtator.smartpark_as.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.evtator.smartpark_as.permission.PUSH_WRITE_PROVIDER";
    }
}
