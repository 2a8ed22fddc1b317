/*
 * Lists a workspace's members and hands them out through the IWorkSpaceMember interface. The error
 * key is null without a body.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.WorkSpaceMember;
import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a workspace.
 */
public class WorkSpaceMembersResponse extends Base_Response {

	public int errorCode;
	public Body body;

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getErrorKey() {
		return body != null ? body._errorDesc : null;
	}

	/**
	 * A new list each call; empty when the workspace has no members.
	 */
	public List<IWorkSpaceMember> getMembers() {
		// The copy is what allows the change of type: a List<WorkSpaceMember> is not a
		// List<IWorkSpaceMember> in Java, but new ArrayList<>(body.members) builds one with the
		// same elements. For example, 3 members give a fresh 3-element list whose edits leave the
		// body untouched.
		return body == null || body.members == null ? new ArrayList<>() : new ArrayList<>(body.members);
	}

	public static class Body extends Base_Response_Body {
		private List<WorkSpaceMember> members;
	}
}
