/*
 * Describes one settings file and which of its entries, chosen by prefix, move between the
 * workspace and a backup file. Program.doExport passes each workspace line to exportBackupLine,
 * then calls finishExport; doImport passes workspace lines to copyWorkspaceLine (or calls
 * loadDefaultFile if the file is missing), then backup lines to importBackupLine, then
 * finishImport.
 */
package de.valtedex.eclipse.settings.impex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

public class Configuration {
    
    private final Path relativeWorkspaceFile;
    public final File absoluteWorkspaceFile;
    public final File absoluteBackupFile;
    public final String[] prefixes;

    public Configuration(String relativeWorkspaceFile, String relativeBackupFile, String[] prefixes) {
        this.relativeWorkspaceFile = Paths.get(relativeWorkspaceFile);
        this.absoluteWorkspaceFile = new File(Program.workspaceDirectory, relativeWorkspaceFile);
        this.absoluteBackupFile = new File(Program.backupDirectory, relativeBackupFile);
        this.prefixes = prefixes;
    }

    public boolean affectsWorkspaceFile(Path candidate) {
        return candidate.endsWith(relativeWorkspaceFile);
    }

    public void exportBackupLine(String line, LinesWriter writer) throws IOException {
        if (Program.startsWithAny(line, prefixes))
            writer.writeLine(line);
    }

    public void finishExport(LinesWriter writer) {
    }

    /**
     * Drops the entries the backup supplies, so the import leaves no duplicates.
     */
    public void copyWorkspaceLine(String line, LinesBuilder lines) {
        if (Program.startsWithNone(line, prefixes))
            lines.appendLine(line);
    }

    public void importBackupLine(String line, LinesBuilder lines) {
        lines.appendLine(line);
    }

    public void finishImport(LinesBuilder lines) {
    }
    
    public void loadDefaultFile(LinesBuilder lines) {
        // Starts a missing file with a '#' comment line holding the current date.
        lines.appendLine('#' + new Date().toString());
    }
}
