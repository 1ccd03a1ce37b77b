package com.evtator.smartpark_as.groupmanager;

/**
 * Groups the request callbacks: one for parsed data, one for failure and one for an invalid
 * session.
 */
public class DataResponse<T> {

    /**
     * Callback interface for delivering parsed responses.
     */
    public interface Listener<T> {
        /** Called when a response is received. */
        public void onResponse(T data);
    }

    public interface ErrorListener {
        public void onErrorResponse();
    }

    public interface SessionInvalidListener {
        public void onSessionInvalidResponse();
    }
}
