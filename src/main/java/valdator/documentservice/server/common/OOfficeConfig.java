package valdator.documentservice.server.common;

import valdator.agceptit.metadb.client.common.MetaDb;

/**
 * Settings of the office used by the converters, read from the MetaDb.
 */
public class OOfficeConfig {

    private MetaDb metaDb = null;

    public OOfficeConfig(MetaDb metaDb) {
        this.metaDb = metaDb;
    }

    /** The host the office listens on. */
    public String getOfficeHost() {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** The port the office listens on. */
    public int getOfficePort() {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** The command that starts the office. */
    public String[] getOfficeProcess() {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** The command that stops the office. */
    public String[] getKillOfficeProcess() {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** The command that stops the office's crash reporter. */
    public String[] getKillCrashRepProcess() {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** The files made executable at start (Unix). */
    public String[] getChmod() {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** The directory of the office scripts. */
    public String getScriptsPath() {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** The output of the crash-reporter check when none runs. */
    public String getCrashRepMsg() {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** The shell that runs commands. */
    public String getShellCommand() {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** The parameter the shell takes before a command. */
    public String getShellParameter() {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** Whether the office runs on Unix. */
    public boolean getIsUnix() {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** The time in seconds a conversion may take. */
    public long getConverterTimeout() {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
