/*
 * Moves the lines under one formatter prefix between a workspace file and its backup. On import it
 * also records each backup line in a list shared with a FormatterProfileConfiguration, which
 * builds the profile from that list.
 */
package de.valtedex.eclipse.settings.impex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FormatterConfiguration extends Configuration {

    private final List<String> formatterLines;
    private final String prefix;

    public FormatterConfiguration(String relativeWorkspaceFile, String relativeBackupFile, ArrayList<String> formatterLines, String prefix) {
        super(relativeWorkspaceFile, relativeBackupFile, null);
        this.formatterLines = Objects.requireNonNull(formatterLines);
        this.prefix = Objects.requireNonNull(prefix);
    }

    @Override
    public void exportBackupLine(String line, LinesWriter writer) throws IOException {
        if (Program.startsWithAny(line, prefix))
            writer.writeLine(line);
    }
    @Override
    public void finishExport(LinesWriter writer) {
    }

    @Override
    public void copyWorkspaceLine(String line, LinesBuilder lines) {
        if (Program.startsWithNone(line, prefix))
            lines.appendLine(line);
    }

    @Override
    public void importBackupLine(String line, LinesBuilder lines) {
        lines.appendLine(line);
        // getConfigurations adds this configuration before its profile partner, so the list is
        // full before that partner's finishImport reads it.
        formatterLines.add(line);
    }

    @Override
    public void finishImport(LinesBuilder lines) {
    }
}
