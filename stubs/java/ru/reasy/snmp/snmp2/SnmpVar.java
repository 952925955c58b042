// Stand-in for the SNMP library that SnmpGeter was written against, which can't be had here:
// the value of one variable, held as SNMP4J's Variable.
package ru.reasy.snmp.snmp2;

import java.nio.charset.StandardCharsets;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

public class SnmpVar {
    private final Variable variable;

    public SnmpVar(Variable variable) {
        this.variable = variable;
    }

    /**
     * Numbers (INTEGER, TimeTicks, counters, gauges) as a Long, text as a String, anything else
     * in SNMP4J's string form.
     */
    public Object toValue() {
        if (variable instanceof OctetString) {
            return new String(toBytes(), StandardCharsets.UTF_8);
        }
        try {
            return variable.toLong();
        } catch (UnsupportedOperationException ex) {
            return variable.toString();
        }
    }

    /**
     * The raw octets of a string value; for other values the octets of their string form.
     */
    public byte[] toBytes() {
        if (variable instanceof OctetString) {
            return ((OctetString) variable).getValue();
        }
        return variable.toString().getBytes(StandardCharsets.UTF_8);
    }
}
