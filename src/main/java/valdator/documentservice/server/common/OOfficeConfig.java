/*
 * Reads the office settings for the converters from the MetaDb one entry at a time, with no
 * caching, so every getter call queries the MetaDb again. The array getters go through getValues
 * and never return null, and the single-value getters take the first value or null. Host and port
 * consult the System properties first and fall back to the MetaDb when the property is unset or
 * blank.
 */
package valdator.documentservice.server.common;

import valdator.agceptit.metadb.client.common.MetaDb;

/**
 * Settings of the office used by the converters, read from the MetaDb entries below
 * MAIN_MODULE_MANAGEMENT/documentservice/control/services/settings/ooffice. Host and port are
 * taken from the settings file (System properties valdator.documentservice.office.Host and
 * .Port) when it sets them.
 */
public class OOfficeConfig {

    /** The MetaDb bundle holding the office settings. */
    public static final String SETTINGS_KEY = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/settings/ooffice/";

    /**
     * Held for the object's lifetime; every getter reads through it.
     */
    private MetaDb metaDb = null;

    public OOfficeConfig(MetaDb metaDb) {
        this.metaDb = metaDb;
    }

    /** The values of the entry, an empty array when it is missing or unreadable. */
    private String[] getValues(String name) {
        // Read errors are printed to System.err and treated like a missing entry, so an
        // unreachable MetaDb shows up as empty commands or null values rather than as exceptions.
        try {
            String[] values = metaDb.getSimplePropertyValue(SETTINGS_KEY + name);
            if (values != null) {
                return values;
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return new String[0];
    }

    /** The first value of the entry, null when it is missing. */
    private String getValue(String name) {
        String[] values = getValues(name);
        // Any further values of a multi-valued entry are ignored.
        return values.length > 0 ? values[0] : null;
    }

    /** The host the office listens on. */
    public String getOfficeHost() {
        // A blank property counts as unset.
        String host = System.getProperty("valdator.documentservice.office.Host");
        if (host == null || host.trim().length() == 0) {
            host = getValue("OfficeHost");
        }
        return host;
    }

    /** The port the office listens on. */
    public int getOfficePort() {
        String port = System.getProperty("valdator.documentservice.office.Port");
        if (port == null || port.trim().length() == 0) {
            port = getValue("OfficePort");
        }
        // Trimmed before parsing, so " 8100 " gives 8100. When neither source sets it, port is
        // null and trim throws NullPointerException; text that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(port.trim());
    }

    /** The command that starts the office. */
    public String[] getOfficeProcess() {
        return getValues("OfficeProcess");
    }

    /** The command that stops the office. */
    public String[] getKillOfficeProcess() {
        return getValues("KillOfficeProcess");
    }

    /** The command that stops the office's crash reporter. */
    public String[] getKillCrashRepProcess() {
        return getValues("KillCrashRepProcess");
    }

    /** The files made executable at start (Unix). */
    public String[] getChmod() {
        return getValues("Chmod");
    }

    /** The directory of the office scripts. */
    public String getScriptsPath() {
        return getValue("ScriptsPath");
    }

    /** The output of the crash-reporter check when none runs. */
    public String getCrashRepMsg() {
        return getValue("CrashRepMsg");
    }

    /** The shell that runs commands. */
    public String getShellCommand() {
        return getValue("ShellCommand");
    }

    /** The parameter the shell takes before a command. */
    public String getShellParameter() {
        return getValue("ShellParameter");
    }

    /** Whether the office runs on Unix. */
    public boolean getIsUnix() {
        // Boolean.valueOf accepts "true" in any letter case; a missing entry or any other text
        // gives false.
        return Boolean.valueOf(getValue("IsUnix")).booleanValue();
    }

    /** The time in seconds a conversion may take. */
    public long getConverterTimeout() {
        // A value in seconds, so "120" is 120; a missing entry makes trim throw
        // NullPointerException.
        return Long.parseLong(getValue("ConverterTimeout").trim());
    }
}
