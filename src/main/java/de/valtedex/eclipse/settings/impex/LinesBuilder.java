/*
 * Collects lines in memory and ends each with CRLF, so doImport can assemble a whole file before
 * rewriting it.
 */
package de.valtedex.eclipse.settings.impex;

class LinesBuilder {

    private final StringBuilder builder = new StringBuilder();

    public LinesBuilder() {
    }
    
    public void appendLine(String line) {
        builder.append(line + "\r\n");
    }
    
    @Override
    public String toString() {
        return builder.toString();
    }

}
