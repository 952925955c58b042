// Stand-in for the SNMP library that SnmpGeter was written against, which can't be had here:
// the names learnt from MIB files and the OIDs they stand for.
package ru.reasy.snmp.mibs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.snmp4j.smi.OID;

import ru.reasy.snmp.snmp2.SnmpOID;

public class MibOperations {
    private static final Pattern DEFINITION = Pattern.compile(
            "([a-zA-Z][\\w-]*)\\s+(?:OBJECT-TYPE\\s.*?|OBJECT\\s+IDENTIFIER\\s*)::=\\s*\\{([^}]*)}", Pattern.DOTALL);
    private static final Pattern NUMBERED = Pattern.compile("(?:[a-zA-Z][\\w-]*\\()?(\\d+)\\)?");

    /** Each name with the words between the braces of its ::= { parent n }. */
    private final Map<String, String[]> definitions = new HashMap<>();
    private final Map<String, OID> oids = new HashMap<>(Map.of("iso", new OID("1")));

    /**
     * Learns every OBJECT-TYPE and OBJECT IDENTIFIER of the files named, separated by spaces.
     */
    public void loadMibModules(String files) throws IOException {
        for (String file : files.trim().split("\\s+")) {
            String text = Files.readString(Path.of(file), StandardCharsets.UTF_8).replaceAll("--[^\\n]*", "");
            Matcher m = DEFINITION.matcher(text);
            while (m.find()) {
                definitions.put(m.group(1), m.group(2).trim().split("\\s+"));
            }
        }
        definitions.keySet().forEach(this::resolve);
    }

    private OID resolve(String name) {
        OID known = oids.get(name);
        String[] parts = definitions.get(name);
        if (known != null || parts == null) {
            return known;
        }
        OID oid = new OID();
        for (String part : parts) {
            Matcher number = NUMBERED.matcher(part);
            if (number.matches()) {
                oid.append(Integer.parseInt(number.group(1)));
            } else {
                OID parent = resolve(part);
                if (parent == null) {
                    return null;
                }
                oid.append(parent);
            }
        }
        oids.put(name, oid);
        return oid;
    }

    /** The OID of a name learnt from the MIB files, or null for an unknown name. */
    public SnmpOID getSnmpOID(String name) {
        OID oid = oids.get(name);
        return oid == null ? null : new SnmpOID(oid);
    }

    /** The name whose OID is the longest one that starts oid, or null when none does. */
    public String getName(OID oid) {
        String best = null;
        for (Map.Entry<String, OID> e : oids.entrySet()) {
            if (oid.startsWith(e.getValue()) && (best == null || e.getValue().size() > oids.get(best).size())) {
                best = e.getKey();
            }
        }
        return best;
    }
}
