package de.valtedex.eclipse.settings.impex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple import / export of some settings files of Eclipse.
 * 
 * For usage, see: {@link #main(String[])}.
 */
public class Program {
    
    /**
     *  The backup directory to import from or export to.
     */
    public static File backupDirectory;

    /**
     * The workspace directory to import into or export from.
     */
    public static File workspaceDirectory;

    /**
     * The name of the exported profile.
     */
    public static String exportProfileName;

    /**
     * Imports / exports settings from / to an Eclipse workspace.
     */
    public static void main(String[] args) throws Exception {
        // Import takes exactly three arguments and export four; anything else prints the usage.
        final ImpexMode mode;
        if (args == null)
            mode = null;
        else if (args.length == 3 && "import".equals(args[0]))
            mode = ImpexMode.IMPORT;
        else if (args.length == 4 && "export".equals(args[0]))
            mode = ImpexMode.EXPORT;
        else
            mode = null;

        if (mode == null) {
            System.out.println("Usage:");
            System.out.println("import <WorkspaceDirectory> <BackupDirectory>");
            System.out.println("export <WorkspaceDirectory> <BackupDirectory> <ProfileName>");
            System.out.println();
            return;
        }

        workspaceDirectory = new File(args[1]);
        // Checked before the backup directory is created, so a wrong path leaves nothing behind.
        if (!isEclipseWorkspaceDirectory(workspaceDirectory))
            return;
        
        backupDirectory = new File(args[2]);
        if (!backupDirectory.exists()) {
            // The mkdirs result is ignored; a failure surfaces later as an IOException when backup
            // files are opened.
            backupDirectory.mkdirs();
        }

        // Must follow setting both directories, because the Configuration constructor resolves its
        // files against them.
        final List<Configuration> settings = getConfigurations();

        if (mode == ImpexMode.EXPORT) {
            // Set before any export, because finishExport implementations read it.
            exportProfileName = args[3];
            for (final Configuration conf : settings) {
                doExport(conf);
            }
            System.out.println("Export successful.");
        }

        if (mode == ImpexMode.IMPORT) {
            for (final Configuration conf : settings) {
                doImport(conf);
            }
            System.out.println("Import successful.");
        }
    }

    enum ImpexMode {
        IMPORT, EXPORT;
    }

    /**
     * Order matters. Several entries share a workspace file, and each import rewrites it, so later
     * entries read earlier results. Each formatter configuration must precede its profile
     * configuration.
     */
    static List<Configuration> getConfigurations() {
        final List<Configuration> settings = new ArrayList<Configuration>();
        
        settings.add(new Configuration(
                   ".metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.jdt.core.prefs",
                    "compiler.txt",
                    new String[] { "org.eclipse.jdt.core.compiler." }));
        
        settings.add(new Configuration(
                ".metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.wst.jsdt.core.prefs",
                 "compiler-js.txt",
                 new String[] { "org.eclipse.wst.jsdt.core.compiler." }));         
        
		settings.add(new Configuration(
                ".metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.core.resources.prefs",
                "encoding.txt",
                new String[] { "encoding=" }));

		settings.add(new Configuration(
                ".metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.core.runtime.prefs",
                "line-breaks.txt",
                new String[] { "line.separator=" }));

		settings.add(new Configuration(
                ".metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.jdt.ui.prefs",
                "import-order.txt", 
                new String[] { "org.eclipse.jdt.ui.importorder=", "org.eclipse.jdt.ui.ignorelowercasenames=", "org.eclipse.jdt.ui.ondemandthreshold", "org.eclipse.jdt.ui.staticondemandthreshold" }));

		settings.add(new SaveActionConfiguration(
                ".metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.jdt.ui.prefs",
                "save-actions.txt"));

		{
			// A separate list per pair keeps Java and JavaScript formatter settings apart.
			ArrayList<String> formatterLines = new ArrayList<String>();
			
			settings.add(new FormatterConfiguration(
				   ".metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.jdt.core.prefs",
                "formatting.txt",
                formatterLines, "org.eclipse.jdt.core.formatter."));

			settings.add(new FormatterProfileConfiguration(
					".metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.jdt.ui.prefs",
					"formatting-profile.txt",
					formatterLines, "org.eclipse.jdt.ui.formatterprofiles="));
		}
		
		{
			// A second, separate list, so the JavaScript profile holds only JavaScript formatter
			// lines.
			ArrayList<String> formatterLines = new ArrayList<String>();
			
			settings.add(new FormatterConfiguration(
					".metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.wst.jsdt.core.prefs", 
					"formatting-js.txt", 
					formatterLines, "org.eclipse.wst.jsdt.core.formatter."));
			settings.add(new FormatterProfileConfiguration(
					".metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.wst.jsdt.ui.prefs",
					"formatting-profile-js.txt",
					formatterLines, "org.eclipse.wst.jsdt.ui.formatterprofiles="));
		}
		
		settings.add(new Configuration(
                ".metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.wst.xml.core.prefs",
                "xml.txt",
                new String[] { "formatComment" }));
		
		return settings;
	}

    protected static void doExport(Configuration conf) throws IOException {
    	// The old backup is removed so no stale content survives.
    	if (conf.absoluteBackupFile.exists())
    		conf.absoluteBackupFile.delete();
    	
    	if (!conf.absoluteWorkspaceFile.exists()) {
			// An empty backup keeps a later import from failing on a missing file. finishExport is
			// skipped here, so no profile name line is written.
			conf.absoluteBackupFile.createNewFile(); //just create an empty file
			return; //nothing to export
		}
    	
        // FileReader and FileWriter use the platform default charset.
        final BufferedReader reader = new BufferedReader(new FileReader(conf.absoluteWorkspaceFile));
        final LinesWriter writer = new LinesWriter(new FileWriter(conf.absoluteBackupFile));

        String line;
        while ((line = reader.readLine()) != null)
            conf.exportBackupLine(line, writer);
        
        // Runs after all lines, so a profile name line always comes last.
        conf.finishExport(writer);
        
        reader.close();
        writer.close();
    }

    /**
     * Imports relevant settings from their backup into the workspace.
     */
    protected static void doImport(Configuration conf) throws IOException {
        // The merged result is built fully in memory, because opening the FileWriter below
        // truncates the same workspace file.
        final LinesBuilder lines = new LinesBuilder();

        // copy content of Eclipse workspace settings file, but ignore
        // relevant entries
        if (conf.absoluteWorkspaceFile.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(conf.absoluteWorkspaceFile))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    conf.copyWorkspaceLine(line, lines);
                }
            }
        } else
            conf.loadDefaultFile(lines);

        // The backup must exist, or FileNotFoundException is thrown.
        final BufferedReader reader = new BufferedReader(new FileReader(conf.absoluteBackupFile));

        // add relevant entries from the backup file to the Eclipse workspace
        // settings
        String line;
        while ((line = reader.readLine()) != null) {
            conf.importBackupLine(line, lines);
        }

        // Runs after all backup lines, because the profile name may come from any of them.
        conf.finishImport(lines);
        
        reader.close();

        // write the merged settings to the workspace settings file
        final LinesWriter writer = new LinesWriter(new FileWriter(conf.absoluteWorkspaceFile));
        // Re-splitting the text only breaks at real line ends. Profile XML uses escaped \r\n text,
        // so it stays on one line.
        final BufferedReader resultReader = new BufferedReader(new StringReader(lines.toString()));
        while ((line = resultReader.readLine()) != null) {
            writer.writeLine(line);
        }
        writer.close();
    }

    /**
     * Checks if a string starts with one of the given prefixes.
     * 
     * @param test
     *            The string to test.
     * @param prefixes
     *            The list of prefixes to check.
     * @return Whether the string starts with one of the prefixes.
     */
    protected static boolean startsWithAny(String test, String... prefixes) {
        // An empty prefix would match every line, so empty and null prefixes are rejected.
        if (prefixes.length == 0)
            throw new IllegalArgumentException();

        for (String prefix : prefixes) {
            if (prefix == null || prefix.length() == 0)
                throw new IllegalArgumentException();
            if (test.startsWith(prefix))
                return true;
        }
        return false;
    }

    /**
     * Checks if a string doesn't start with one of the given prefixes.
     * 
     * @param test
     *            The string to test.
     * @param prefixes
     *            The list of prefixes to check.
     * @return Whether the string doesn't start with one of the prefixes.
     */
    protected static boolean startsWithNone(String test, String... prefixes) {
        return !startsWithAny(test, prefixes);
    }

    /**
     * Checks if the given directory seems to be a user workspace of Eclipse.
     * 
     * @param workspaceDir
     *            The directory that is to be checked.
     * @return Whether the given directory contains a ".metadata" sub-directory.
     */
    protected static boolean isEclipseWorkspaceDirectory(File workspaceDir) {
        final File metaDataDir = new File(workspaceDir, ".metadata");
        // Only existence is checked; a plain file named ".metadata" also passes.
        if (metaDataDir.exists()) {
            return true;
        }
        System.out.printf(
                "The folder '%s' doesn't appear to contain an Eclipse workspace.%n",
                workspaceDir);
        return false;
    }
}
