/*
 * Serializable routing record for a conversation: work and assignment state, current and next
 * agent GUIDs, live addresses for agent and user, and an ordered list of RoutingAttrs. The list
 * starts null and add creates it lazily. setRoutingAttrs fills it through add, and
 * getRoutingAttres copies it out as an array.
 */
package com.normebex.mytime.mobile.model;

import java.util.LinkedList;
import java.util.List;

public class ConversationAcr implements java.io.Serializable {

	private static final long serialVersionUID = -1510384573812826054L;

	private String workState;
	private String assignmentState;
	private String agentGuidCurrent;
	private String agentGuidNext;
	private String agentLiveAddr;
	private String userLiveAddr;
	/**
	 * Null until the first add, and stays allocated afterward even when cleared.
	 */
	private List<RoutingAttrs> routingAttrs;

	public String getWorkState() {
		return this.workState;
	}

	public void setWorkState(String workState) {
		this.workState = workState;
	}

	public String getAssignmentState() {
		return this.assignmentState;
	}

	public void setAssignmentState(String assignmentState) {
		this.assignmentState = assignmentState;
	}

	public String getAgentGuidCurrent() {
		return this.agentGuidCurrent;
	}

	public void setAgentGuidCurrent(String agentGuidCurrent) {
		this.agentGuidCurrent = agentGuidCurrent;
	}

	public String getAgentGuidNext() {
		return this.agentGuidNext;
	}

	public void setAgentGuidNext(String agentGuidNext) {
		this.agentGuidNext = agentGuidNext;
	}

	public String getAgentLiveAddr() {
		return this.agentLiveAddr;
	}

	public void setAgentLiveAddr(String agentLiveAddr) {
		this.agentLiveAddr = agentLiveAddr;
	}

	public String getUserLiveAddr() {
		return this.userLiveAddr;
	}

	public void setUserLiveAddr(String userLiveAddr) {
		this.userLiveAddr = userLiveAddr;
	}

	/**
	 * Returns the live list, or null if nothing was ever added, unlike getRoutingAttres, which
	 * never returns null.
	 */
	public List<RoutingAttrs> getRoutingAttrs() {
		return this.routingAttrs;
	}

	public void add(RoutingAttrs attr) {
		if (this.routingAttrs == null) {
			this.routingAttrs = new LinkedList<>();
		}
		this.routingAttrs.add(attr);
	}

	public RoutingAttrs[] getRoutingAttres() {
		RoutingAttrs[] attrs;
		// A null list and an empty list both yield a zero-length array, e.g. after
		// setRoutingAttrs(null).
		if (this.routingAttrs != null && !this.routingAttrs.isEmpty()) {
			attrs = new RoutingAttrs[this.routingAttrs.size()];
			for (int idx = 0; idx < this.routingAttrs.size(); idx++) {
				attrs[idx] = this.routingAttrs.get(idx);
			}
		} else {
			attrs = new RoutingAttrs[0];
		}
		return attrs;
	}

	public void setRoutingAttrs(RoutingAttrs[] attrs) {

		// Clearing first makes the call a replacement rather than an append, so a null or empty
		// argument leaves an empty list instead of the old entries.
		if (this.routingAttrs != null) {
			this.routingAttrs.clear();
		}

		if ((attrs == null) || (attrs.length == 0)) {
			return;
		}

		for (final RoutingAttrs attr : attrs) {
			add(attr);
		}

	}
}
