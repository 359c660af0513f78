/*
 * Runs the command-line entry point of Program end to end against a throwaway Eclipse workspace
 * and backup directory, checking results only through the files and console text it leaves behind.
 * The export test seeds core and UI preference files and checks how their lines are split into
 * per-configuration backup files. The import test seeds backup files and stale preferences, then
 * checks that managed lines are replaced and profile entries rebuilt. The last test captures
 * standard output to check that bad arguments and a bare directory are refused. The import test
 * also sets the static Program.backupDirectory directly before asking for configurations.
 */
package de.valtedex.eclipse.settings.impex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgramTest {

    /**
     * Relative location of the preference files inside a workspace; callers append a file name and
     * resolve it against the workspace root.
     */
    private static final String SETTINGS = ".metadata/.plugins/org.eclipse.core.runtime/.settings/";

    /**
     * JUnit supplies a fresh directory per test, so each test's ws and backup start absent.
     */
    @TempDir
    Path tmp;

    private static void write(Path file, String... lines) throws IOException {
        // Files.write does not create missing parents, hence this step; each given line is written
        // followed by a line separator.
        Files.createDirectories(file.getParent());
        Files.write(file, Arrays.asList(lines));
    }

    /**
     * Lines come back without terminators, and an empty file yields an empty list, which the
     * compiler-js check relies on.
     */
    private static List<String> read(Path file) throws IOException {
        return Files.readAllLines(file);
    }

    @Test
    void exportWritesEachConfigurationToItsOwnBackupFile() throws Exception {
        final Path ws = tmp.resolve("ws");
        final Path backup = tmp.resolve("backup");
        write(ws.resolve(SETTINGS + "org.eclipse.jdt.core.prefs"),
                "eclipse.preferences.version=1",
                "org.eclipse.jdt.core.compiler.source=1.8",
                "org.eclipse.jdt.core.formatter.lineSplit=120");
        write(ws.resolve(SETTINGS + "org.eclipse.jdt.ui.prefs"),
                "content_assist_autoactivation=true",
                "org.eclipse.jdt.ui.importorder=java;javax;",
                "sp_cleanup.format_source_code=true",
                "editor_save_participant_org.eclipse.jdt.ui.postsavelistener.cleanup=true",
                "formatter_profile=_Old");

        // Arguments are mode, workspace, backup directory and profile name.
        Program.main(new String[] { "export", ws.toString(), backup.toString(), "MyProfile" });

        // Unmanaged lines such as eclipse.preferences.version and content_assist_autoactivation
        // must appear in no backup file.
        assertEquals(Arrays.asList("org.eclipse.jdt.core.compiler.source=1.8"), read(backup.resolve("compiler.txt")));
        assertEquals(Arrays.asList("org.eclipse.jdt.core.formatter.lineSplit=120"), read(backup.resolve("formatting.txt")));
        assertEquals(Arrays.asList("org.eclipse.jdt.ui.importorder=java;javax;"), read(backup.resolve("import-order.txt")));
        // cleanup_profile=_MyProfile is expected although the workspace never held a
        // cleanup_profile line, so export adds it from the profile name.
        assertEquals(Arrays.asList("sp_cleanup.format_source_code=true",
                "editor_save_participant_org.eclipse.jdt.ui.postsavelistener.cleanup=true",
                "cleanup_profile=_MyProfile"), read(backup.resolve("save-actions.txt")));
        // The old value _Old is exported as _MyProfile, the given name with a leading underscore.
        assertEquals(Arrays.asList("formatter_profile=_MyProfile"), read(backup.resolve("formatting-profile.txt")));
        // No jsdt preference file was seeded, yet this backup file must exist; readAllLines would
        // throw if it were absent.
        assertEquals(Collections.emptyList(), read(backup.resolve("compiler-js.txt")));
    }

    @Test
    void importReplacesManagedLinesAndBuildsProfiles() throws Exception {
        final Path ws = tmp.resolve("ws");
        final Path backup = tmp.resolve("backup");
        Files.createDirectories(backup);
        // Must precede getConfigurations so each absoluteBackupFile points into this test's backup
        // directory; the field is static and outlives the test.
        Program.backupDirectory = backup.toFile();
        // Every configuration gets an existing, empty backup file before four of them are filled
        // below.
        for (final Configuration conf : Program.getConfigurations())
            conf.absoluteBackupFile.createNewFile();
        write(backup.resolve("compiler.txt"), "org.eclipse.jdt.core.compiler.source=11");
        write(backup.resolve("formatting.txt"), "org.eclipse.jdt.core.formatter.lineSplit=120");
        write(backup.resolve("formatting-profile.txt"), "formatter_profile=_MyProfile");
        write(backup.resolve("save-actions.txt"), "sp_cleanup.format_source_code=true", "cleanup_profile=_MyProfile");
        final Path core = ws.resolve(SETTINGS + "org.eclipse.jdt.core.prefs");
        final Path ui = ws.resolve(SETTINGS + "org.eclipse.jdt.ui.prefs");
        write(core, "eclipse.preferences.version=1",
                "org.eclipse.jdt.core.compiler.source=1.8",
                "org.eclipse.jdt.core.formatter.lineSplit=80");
        write(ui, "content_assist_autoactivation=true",
                "sp_cleanup.format_source_code=false",
                "cleanup.format_source_code=false",
                "formatter_profile=_Old",
                "org.eclipse.jdt.ui.formatterprofiles=old",
                "org.eclipse.jdt.ui.cleanupprofiles=old");

        // Import takes no profile name; the name comes from the backup contents.
        Program.main(new String[] { "import", ws.toString(), backup.toString() });

        final List<String> coreLines = read(core);
        assertTrue(coreLines.containsAll(Arrays.asList("eclipse.preferences.version=1",
                "org.eclipse.jdt.core.compiler.source=11", "org.eclipse.jdt.core.formatter.lineSplit=120")));
        // Old values must be removed, not merely shadowed by appended lines.
        assertFalse(coreLines.contains("org.eclipse.jdt.core.compiler.source=1.8"));
        assertFalse(coreLines.contains("org.eclipse.jdt.core.formatter.lineSplit=80"));

        final List<String> uiLines = read(ui);
        // cleanup.format_source_code=true is expected although the backup holds only the
        // sp_cleanup form of that key.
        assertTrue(uiLines.containsAll(Arrays.asList("content_assist_autoactivation=true",
                "sp_cleanup.format_source_code=true", "cleanup.format_source_code=true",
                "formatter_profile=_MyProfile")));
        for (final String old : Arrays.asList("sp_cleanup.format_source_code=false", "cleanup.format_source_code=false",
                "formatter_profile=_Old", "org.eclipse.jdt.ui.formatterprofiles=old", "org.eclipse.jdt.ui.cleanupprofiles=old"))
            assertFalse(uiLines.contains(old), old);
        // The "\\=" in the Java string is a backslash before '=', the escaped form expected inside
        // the stored profile value.
        assertProfile(uiLines, "org.eclipse.jdt.ui.formatterprofiles=",
                "<setting id\\=\"org.eclipse.jdt.core.formatter.lineSplit\" value\\=\"120\"/>");
        assertProfile(uiLines, "org.eclipse.jdt.ui.cleanupprofiles=",
                "<setting id\\=\"cleanup.format_source_code\" value\\=\"true\"/>");

        // The jsdt preference file was never seeded, so import itself creates it.
        assertTrue(Files.exists(ws.resolve(SETTINGS + "org.eclipse.wst.jsdt.core.prefs")));
    }

    private static void assertProfile(List<String> lines, String prefix, String setting) {
        // A missing line becomes "" so the assertions fail with a message instead of throwing
        // NoSuchElementException.
        final String profile = lines.stream().filter(l -> l.startsWith(prefix)).findFirst().orElse("");
        assertTrue(profile.contains("name\\=\"MyProfile\""), profile);
        assertTrue(profile.contains(setting), profile);
    }

    @Test
    void wrongArgumentsAndMissingWorkspaceAreRefused() throws Exception {
        final Path ws = tmp.resolve("ws");
        final Path backup = tmp.resolve("backup");
        Files.createDirectories(ws);
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush keeps the captured bytes current; the finally block restores the real stream
        // even when an assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            // Export without a profile name is expected to print usage only.
            Program.main(new String[] { "export", ws.toString(), backup.toString() });
            assertTrue(printed.toString().startsWith("Usage:"), printed.toString());

            // Clears the usage text so the next check sees only the import output.
            printed.reset();
            // The workspace directory exists but holds no .metadata tree.
            Program.main(new String[] { "import", ws.toString(), backup.toString() });
            assertTrue(printed.toString().contains("doesn't appear to contain an Eclipse workspace"), printed.toString());
        } finally {
            System.setOut(out);
        }
        // Neither refused run may have created the backup directory.
        assertFalse(Files.exists(backup));
        // A single argument must be rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Program.startsWithAny("x"));
    }
}
