/*
 * Holds version data as two nested beans with the same two fields, the latest version string and
 * its description, one for release and one for debug. The beans only store what their setters are
 * given, and nothing here parses or compares versions.
 */
package com.evtator.smartpark_as.webViewWrapper;

public class Version {

    /**
     * Null until setRelease_Version is called, and the getter returns the stored reference as it
     * is.
     */
    private ReleaseVersionBean Release_Version;
    private DebugVersionBean Debug_Version;

    public ReleaseVersionBean getRelease_Version() {
        return Release_Version;
    }

    public void setRelease_Version(ReleaseVersionBean Release_Version) {
        this.Release_Version = Release_Version;
    }

    public DebugVersionBean getDebug_Version() {
        return Debug_Version;
    }

    public void setDebug_Version(DebugVersionBean Debug_Version) {
        this.Debug_Version = Debug_Version;
    }

    /**
     * Release half of Version; both fields are null until their setters run.
     */
    public static class ReleaseVersionBean {

        private String Last_Version;
        private String Last_Version_Info;

        public String getLast_Version() {
            return Last_Version;
        }

        public void setLast_Version(String Last_Version) {
            this.Last_Version = Last_Version;
        }

        public String getLast_Version_Info() {
            return Last_Version_Info;
        }

        public void setLast_Version_Info(String Last_Version_Info) {
            this.Last_Version_Info = Last_Version_Info;
        }
    }

    /**
     * Debug half of Version, shaped exactly like ReleaseVersionBean but a separate type.
     */
    public static class DebugVersionBean {

        private String Last_Version;
        private String Last_Version_Info;

        public String getLast_Version() {
            return Last_Version;
        }

        public void setLast_Version(String Last_Version) {
            this.Last_Version = Last_Version;
        }

        public String getLast_Version_Info() {
            return Last_Version_Info;
        }

        public void setLast_Version_Info(String Last_Version_Info) {
            this.Last_Version_Info = Last_Version_Info;
        }
    }
}
