/*
 * Wraps a Writer and ends each line with CRLF; close closes the wrapped Writer, which flushes what
 * was written.
 */
package de.valtedex.eclipse.settings.impex;

import java.io.IOException;
import java.io.Writer;

class LinesWriter {

    private final Writer writer;

    public LinesWriter(Writer writer) {
        this.writer = writer;
    }

    public void writeLine(String line) throws IOException {
        writer.write(line + "\r\n");
    }
    
    public void close() throws IOException {
        writer.close();
    }
}
