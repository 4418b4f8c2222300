/*
 * Plain holder for a device identifier, its invitation code and the invited-friend count, filled
 * by login from stored values or from a server reply.
 */
package com.app.anbox.invitation;

public class InvitationModel {
	private String uuid;
	private String invitationId;
	private int invitationCount = 0;
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getInvitationId() {
		return invitationId;
	}
	public void setInvitationId(String invitationId) {
		this.invitationId = invitationId;
	}
	public int getInvitationCount() {
		return invitationCount;
	}
	public void setInvitationCount(int invitationCount) {
		this.invitationCount = invitationCount;
	}
}
