/*
 * Handles the formatter profile property of a UI settings file. Export copies no workspace lines
 * and writes only a formatter_profile entry named after the export profile. Import drops the
 * workspace's profile entries, appends the backup lines, and then builds one profile property from
 * the formatter lines that a FormatterConfiguration collected into the shared list.
 */
package de.valtedex.eclipse.settings.impex;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Objects;

public class FormatterProfileConfiguration extends Configuration {
    private final ArrayList<String> formatterLines;
    private final String prefix;
    private String importProfileName;

    public FormatterProfileConfiguration(String relativeWorkspaceFile, String relativeBackupFile, ArrayList<String> formatterLines, String prefix) {
        super(relativeWorkspaceFile, relativeBackupFile, null);
        this.formatterLines = Objects.requireNonNull(formatterLines);
        this.prefix = Objects.requireNonNull(prefix);
    }

    @Override
    public void exportBackupLine(String line, LinesWriter writer) throws IOException {
    }

    @Override
    public void finishExport(LinesWriter writer) {
        try {
            writer.writeLine("formatter_profile=_" + Program.exportProfileName);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void copyWorkspaceLine(String line, LinesBuilder lines) {
        // Removes both the selected-profile entry and the stored profiles property, since the
        // import writes new ones.
        if (Program.startsWithNone(line, "formatter_profile=", prefix))
            lines.appendLine(line);
    }

    @Override
    public void importBackupLine(String line, LinesBuilder lines) {
        // skip "formatter_profile=_" to get the plain profile name
        if (Program.startsWithAny(line, "formatter_profile="))
            importProfileName = line.substring(19);
        lines.appendLine(line);
        
    }

    /**
     * Doubled backslashes leave literal \= and \r\n in the output, so the XML stays on one
     * property line with escaped '=' signs.
     */
    private static final String profileHeader = "<?xml version\\=\"1.0\" encoding\\=\"UTF-8\" standalone\\=\"no\"?>\\r\\n"
            + "<profiles version\\=\"11\">\\r\\n"
            + "<profile kind\\=\"CodeFormatterProfile\" name\\=\"{0}\" version\\=\"11\">\\r\\n";

    @Override
    public void finishImport(LinesBuilder lines) {
        // When no formatter lines were collected, no profile property is written.
        if (formatterLines == null || formatterLines.size() == 0)
            return;

        final StringBuilder sb = new StringBuilder();
        sb.append(prefix + MessageFormat.format(profileHeader, importProfileName));
        for (final String line : formatterLines) {
            // Splits at the first '=': 'org.eclipse.jdt.core.formatter.tabulation.char=space'
            // gives key 'org.eclipse.jdt.core.formatter.tabulation.char' and value 'space'.
            final int pos = line.indexOf("=");
            final String key = line.substring(0, pos);
            final String value = line.substring(pos + 1);
            sb.append("<setting id\\=\"" + key + "\" value\\=\"" + value + "\"/>\\r\\n");
        }
        sb.append("</profile>\\r\\n</profiles>\\r\\n");

        lines.appendLine(sb.toString());
    }

}
