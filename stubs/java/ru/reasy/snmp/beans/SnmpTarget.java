// Stand-in for the SNMP library that SnmpGeter was written against, which can't be had here:
// one agent on UDP port 161 and a current OID, queried with SNMPv1/v2c GET and GETNEXT through
// SNMP4J.
package ru.reasy.snmp.beans;

import java.io.IOException;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import ru.reasy.snmp.mibs.MibOperations;
import ru.reasy.snmp.snmp2.SnmpOID;
import ru.reasy.snmp.snmp2.SnmpVar;

public class SnmpTarget {
    private final MibOperations mibOperations = new MibOperations();
    private String targetHost;
    private int snmpVersion;
    private String community;
    private int timeout;
    private OID current;

    public void setTargetHost(String targetHost) {
        this.targetHost = targetHost;
    }

    public void setSnmpVersion(int snmpVersion) {
        this.snmpVersion = snmpVersion;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    /** In seconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void loadMibs(String mibFiles) throws IOException {
        mibOperations.loadMibModules(mibFiles);
    }

    public MibOperations getMibOperations() {
        return mibOperations;
    }

    /** A MIB name with an optional instance after it ("prtAlertCode.1.5"), or a dotted OID. */
    public void setObjectID(String objectID) {
        int dot = objectID.indexOf('.');
        String name = dot < 0 ? objectID : objectID.substring(0, dot);
        SnmpOID base = mibOperations.getSnmpOID(name);
        if (base == null) {
            current = new OID(objectID);
        } else {
            current = new OID(base.toOID());
            if (dot >= 0) {
                current.append(objectID.substring(dot + 1));
            }
        }
    }

    /** The current OID as the longest MIB name that covers it and the instance after it. */
    public String getObjectID() {
        String name = mibOperations.getName(current);
        if (name == null) {
            return current.toDottedString();
        }
        OID base = mibOperations.getSnmpOID(name).toOID();
        return current.size() == base.size() ? name
                : name + "." + current.subOID(base.size());
    }

    public SnmpOID[] getSnmpOIDList() {
        return new SnmpOID[]{new SnmpOID(current)};
    }

    public static boolean isInSubTree(SnmpOID root, SnmpOID oid) {
        return oid.toOID().startsWith(root.toOID());
    }

    /** The current OID's value, or null on a time-out, an error or no such object. */
    public SnmpVar snmpGetVariable() throws IOException {
        VariableBinding vb = send(PDU.GET);
        return vb == null ? null : new SnmpVar(vb.getVariable());
    }

    /** The value that follows the current OID, which then moves to the OID returned. */
    public SnmpVar snmpGetNextVariable() throws IOException {
        VariableBinding vb = send(PDU.GETNEXT);
        if (vb == null) {
            return null;
        }
        current = vb.getOid();
        return new SnmpVar(vb.getVariable());
    }

    private VariableBinding send(int type) throws IOException {
        CommunityTarget<Address> target = new CommunityTarget<>(
                GenericAddress.parse("udp:" + targetHost + "/161"), new OctetString(community));
        target.setVersion(snmpVersion == 1 ? SnmpConstants.version1 : SnmpConstants.version2c);
        target.setTimeout(timeout * 1000L);
        PDU pdu = new PDU(type, List.of(new VariableBinding(current)));
        try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
            snmp.listen();
            ResponseEvent<Address> event = snmp.send(pdu, target);
            PDU response = event.getResponse();
            if (response == null || response.getErrorStatus() != PDU.noError || response.get(0).isException()) {
                return null;
            }
            return response.get(0);
        }
    }
}
