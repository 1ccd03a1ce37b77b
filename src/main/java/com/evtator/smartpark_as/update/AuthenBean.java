/*
 * Response envelope whose obj carries a user record, next to code and msg.
 */
package com.evtator.smartpark_as.update;

public class AuthenBean extends BaseBean {
    public AuthenobjBean obj;
}
