/*
 * Configures an SNMP4J BaseAgent entirely in memory, with volatile storage and no config or boot
 * counter file. start runs BaseAgent's sequence: init, registering the public context, finishInit
 * and run. While starting, BaseAgent calls the overridden hooks, which fill the target,
 * notification, view-based access and community tables. These tables are tied together by the two
 * names public and notify. No USM users and no managed objects of its own are added.
 */
package com.welvevia.snmp.misc;

import java.io.IOException;

import org.snmp4j.agent.BaseAgent;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.agent.mo.snmp.RowStatus;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.mo.snmp.SnmpNotificationMIB;
import org.snmp4j.agent.mo.snmp.SnmpTargetMIB;
import org.snmp4j.agent.mo.snmp.StorageType;
import org.snmp4j.agent.mo.snmp.TransportDomains;
import org.snmp4j.agent.mo.snmp.VacmMIB;
import org.snmp4j.agent.security.MutableVACM;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.USM;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;

/**
 * The SNMP agent: sends each notification as an SNMPv2c trap, community public, to every manager
 * given as "ip/port" whose port is not 0. Nothing is saved or loaded: the managers are always the
 * ones given here.
 */
public class Agent4J extends BaseAgent {

	/**
	 * Used as the community, the security name, the group, the context and the target parameters
	 * name, so all of these must stay equal.
	 */
	public static final OctetString PUBLIC = new OctetString("public");
	/**
	 * Used as the notify entry name, its tag, each target's tag list and the view name. This links
	 * targets, notify entry and access rule.
	 */
	private static final OctetString NOTIFY = new OctetString("notify");

	String[] managers;


	public Agent4J(String... managers) {
		// The null boot counter and config files mean nothing is persisted, and the engine ID is
		// created afresh on each construction.
		super(null, null, new CommandProcessor(new OctetString(MPv3.createLocalEngineID())));
		this.managers = managers;
	}


	public void start() throws IOException {
		init();
		// The context must be added after init and before finishInit, to match the community row's
		// context name public.
		server.addContext(PUBLIC);
		finishInit();
		run();
	}


	/**
	 * Takes the agent down; once it is down, this does nothing.
	 */
	@Override
	public void stop() {
		// session is null when there is none to close, as before start, so super.stop is skipped
		// then.
		if (session != null)
			super.stop();
	}


	@Override
	protected void addNotificationTargets(SnmpTargetMIB targetMIB, SnmpNotificationMIB notificationMIB) {
		targetMIB.addDefaultTDomains();
		// One parameter set for every target: SNMPv2c with noAuthNoPriv under security name
		// public.
		targetMIB.addTargetParams(PUBLIC, MessageProcessingModel.MPv2c, SecurityModel.SECURITY_MODEL_SNMPv2c, PUBLIC, SecurityLevel.NOAUTH_NOPRIV, StorageType.volatile_);
		for (int i = 0; i < managers.length; i++) {
			UdpAddress manager = new UdpAddress(managers[i]);
			if (manager.getPort() != 0)
				targetMIB.addTargetAddress(new OctetString("manager" + i), TransportDomains.transportDomainUdpIpv4, new OctetString(manager.getValue()), 200, 1, NOTIFY, PUBLIC, StorageType.volatile_);
		}
		// Selects every target whose tag list holds notify, and sends to it as a trap, not an
		// inform.
		notificationMIB.addNotifyEntry(NOTIFY, NOTIFY, SnmpNotificationMIB.SnmpNotifyTypeEnum.trap, StorageType.volatile_);
	}


	@Override
	protected void addViews(VacmMIB vacm) {
		// Puts the v2c security name public in group public.
		vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv2c, PUBLIC, PUBLIC, StorageType.volatile_);
		// Exact match on an empty context prefix, with empty read and write views, so the group
		// may only send notifications through view notify.
		vacm.addAccess(PUBLIC, PUBLIC, SecurityModel.SECURITY_MODEL_ANY, SecurityLevel.NOAUTH_NOPRIV, MutableVACM.VACM_MATCH_EXACT, new OctetString(), new OctetString(), NOTIFY, StorageType.volatile_);
		// Includes the whole 1.3 subtree, so any notification OID under it may be sent.
		vacm.addViewTreeFamily(NOTIFY, new OID("1.3"), new OctetString(), VacmMIB.vacmViewIncluded, StorageType.volatile_);
	}


	@Override
	protected void addCommunities(SnmpCommunityMIB communityMIB) {
		// Columns in order: community name, security name, context engine ID, context name, empty
		// transport tag, storage type, row status.
		Variable[] row = { PUBLIC, PUBLIC, getAgent().getContextEngineID(), PUBLIC, new OctetString(), new Integer32(StorageType.volatile_), new Integer32(RowStatus.active) };
		communityMIB.getSnmpCommunityEntry().addRow(communityMIB.getSnmpCommunityEntry().createRow(PUBLIC.toSubIndex(true), row));
	}


	/**
	 * No boot counter file is kept: SNMPv3 engine boots stay 0.
	 */
	@Override
	protected int updateEngineBoots() {
		return 0;
	}


	@Override
	protected int getEngineBoots() {
		// Matches updateEngineBoots.
		return 0;
	}


	/**
	 * No SNMPv3 users, so only the v2c community gives access.
	 */
	@Override
	protected void addUsmUser(USM usm) {
	}


	/**
	 * No objects of this agent's own are registered.
	 */
	@Override
	protected void registerManagedObjects() {
	}


	@Override
	protected void unregisterManagedObjects() {
	}


}
