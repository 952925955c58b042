// Stand-in for the SNMP library that SnmpGeter was written against, which can't be had here:
// an object identifier, held as SNMP4J's OID.
package ru.reasy.snmp.snmp2;

import org.snmp4j.smi.OID;

public class SnmpOID {
    final OID oid;

    public SnmpOID(OID oid) {
        this.oid = oid;
    }

    public OID toOID() {
        return oid;
    }
}
