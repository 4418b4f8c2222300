/*
 * Status values compared against the invite response's status field.
 */
package com.app.anbox.invitation;

public class InvitationConfig {
	public static final int STATE_DONE = 0,STATE_INVITED = -10001,STATE_NULL = -10002,STATE_NOT_EXIST = -10003 ;
    public static final int STATE_OWN = -10004 ;
	
}
