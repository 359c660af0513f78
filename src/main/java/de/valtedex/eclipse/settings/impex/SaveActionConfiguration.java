/*
 * Moves the save-action clean-up settings of the JDT UI file. Export keeps the sp_cleanup entries
 * and the save-participant switch, then adds a cleanup_profile entry. Import drops these and the
 * matching clean-up entries from the workspace and appends each backup line. It mirrors every
 * sp_cleanup entry as a cleanup entry and finally writes a clean-up profile property built from
 * them.
 */
package de.valtedex.eclipse.settings.impex;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SaveActionConfiguration extends Configuration {

	public SaveActionConfiguration(String relativeWorkspaceFile, String relativeBackupFile) {
		super(relativeWorkspaceFile, relativeBackupFile, null);
	}
	
	@Override
	public void exportBackupLine(String line, LinesWriter writer) throws IOException {
		if (Program.startsWithAny(line, 
				"sp_cleanup.", 
				"editor_save_participant_org.eclipse.jdt.ui.postsavelistener.cleanup"))
			writer.writeLine(line);
	}
	
	@Override
	public void finishExport(LinesWriter writer) {
		try {
			writer.writeLine("cleanup_profile=_" + Program.exportProfileName);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void copyWorkspaceLine(String line, LinesBuilder lines) {
		if (Program.startsWithNone(line, 
				"sp_cleanup.", 
				"editor_save_participant_org.eclipse.jdt.ui.postsavelistener.cleanup", 
				"cleanup.", 
				"cleanup_profile=", 
				"org.eclipse.jdt.ui.cleanupprofiles"))
			lines.appendLine(line);
	}
	
	/**
	 * Set from the backup's cleanup_profile entry; it stays null if the backup has none, and
	 * MessageFormat then prints 'null' as the name.
	 */
	private String importProfileName;
	private final List<String> cleanupLines = new ArrayList<>();

	@Override
	public void importBackupLine(String line, LinesBuilder lines) {
		// skip "cleanup_profile=_" to get the plain profile name
		if (Program.startsWithAny(line, "cleanup_profile="))
			importProfileName = line.substring(17);

		lines.appendLine(line);

		// save action entries are also added as clean-up entries without the "sp_" prefix
		if (Program.startsWithAny(line, "sp_cleanup.")) {
			// substring(3) strips 'sp_': 'sp_cleanup.format_source_code=true' also yields
			// 'cleanup.format_source_code=true'.
			lines.appendLine(line.substring(3));
			cleanupLines.add(line);
		}
	}

	private static final String profileHeader = 
			"org.eclipse.jdt.ui.cleanupprofiles=<?xml version\\=\"1.0\" encoding\\=\"UTF-8\" standalone\\=\"no\"?>\\r\\n" +
			"<profiles version\\=\"2\">\\r\\n" +
			"<profile kind\\=\"CleanUpProfile\" name\\=\"{0}\" version\\=\"2\">\\r\\n";

	/**
	 * Unlike the formatter profile, this writes the property even when no sp_cleanup lines were
	 * imported, with only the header and footer.
	 */
	@Override
	public void finishImport(LinesBuilder lines) {
		final StringBuilder sb = new StringBuilder();
		sb.append(MessageFormat.format(profileHeader, importProfileName));
		for (final String line : cleanupLines) {
			int pos = line.indexOf("=");
			// Starts at 3 to drop 'sp_', so the setting id is, for example,
			// 'cleanup.format_source_code'.
			String key = line.substring(3, pos);
			String value = line.substring(pos + 1);
			sb.append("<setting id\\=\"" + key + "\" value\\=\"" + value + "\"/>\\r\\n");
		}
		sb.append("</profile>\\r\\n</profiles>\\r\\n");
		
		lines.appendLine(sb.toString());
	}

}
