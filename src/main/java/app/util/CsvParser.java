/*
 * Loads a pipe-separated asset, opened through the app instance, into memory. readHeader consumes
 * the first line into a map from column name to field position, and readRows continues on the same
 * reader for the remaining lines. getValue looks up a column's position by name and indexes the
 * stored row with it. If the asset is missing, or openAsset returns null, the parser holds no
 * columns and no rows. With quoting on, a single quote toggles a quoted state in which a line
 * break does not end the line, and the quote characters themselves are dropped.
 */
package app.util;

import android.content.Context;

import app.log.Logger;
import de.norlania.state.app.NorlaniaApp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Liest eine durch '|' getrennte Datei ein: die erste Zeile liefert
 * die Spaltennamen, die weiteren Zeilen die Werte als Strings.
 */
public class CsvParser {
    /**
     * Holds one array per kept data line, and each array has its own number of fields. Rows are
     * not padded to the header width.
     */
    private final String[][] rows;
    /**
     * Maps a column name to its zero-based field position. For a duplicated name, the last
     * occurrence's position wins, because put overwrites.
     */
    private final Hashtable<String, Integer> columnIndex;
    /**
     * Set once from the constructor argument and read by both parsing passes.
     */
    private boolean quoted;

    /**
     * erzeugt einen CSV-Parser und<br>
     * legt die Inhalte in Speicher-Strukturen ab.
     *
     * @param folder Ordnername, in dem die Datei gesucht wird.
     * @param file   Datei-Name
     * @param offshl ob Werte in einfachen Anführungszeichen stehen können
     * @param ctx    Context zum Öffnen der Datei
     * @throws IOException
     */
    public CsvParser(String folder, String file, boolean offshl, Context ctx) throws IOException {
        Logger.getLogger().trace(4, "CsvDateiParser.(Konstruktor)", "<<called>>");

        this.quoted = offshl;

        InputStream is = null;
        try {
            is = NorlaniaApp.getInstance().openAsset(folder + "/" + file, ctx);
        } catch (FileNotFoundException e) {
            Logger.getLogger().info(4, "CsvDateiParser.(Konstruktor)", "FileNotFoundException: " + e.getMessage());
            // A missing file yields an empty parser: hasColumn is false for every name and
            // getRowCount is 0.
            this.columnIndex = new Hashtable<>();
            this.rows = new String[][]{};
            return;
        }
        Logger.getLogger().debug(4, "CsvDateiParser.(Konstruktor)", "Reading from " + folder + "/" + file);

        // A null stream is treated the same way as a missing file.
        if (is == null) {
            this.columnIndex = new Hashtable<>();
            this.rows = new String[][]{};
        } else {
            // Header and rows share this reader, so readHeader must run first. It consumes the
            // first line, and readRows starts where it stopped.
            InputStreamReader r = new InputStreamReader(is, "UTF-8");
            //column names
            this.columnIndex = this.readHeader(r);
            //table data
            this.rows = this.readRows(r);
        }
    }

    private Hashtable<String, Integer> readHeader(InputStreamReader r) throws IOException {
        // Carriage returns, and spaces at the start of a name, are dropped. Example: for the
        // header id|name, the pipe stores id at position 0, the newline ends the loop, and name,
        // still in the buffer, gets position 1 below.
        StringBuffer sb = new StringBuffer();
        boolean won = false;
        int inspos = -1;
        Hashtable<String, Integer> hIndex = new Hashtable<>();

        int in;
        while ((in = r.read()) != -1) {
            char c = (char) in;
            if (c == '\r' || (c == ' ' && sb.length() == 0)) {
                //nothing
            } else if (c == '|') {
                inspos++;
                hIndex.put(sb.toString(), inspos);
                sb = new StringBuffer();
            } else if (c == '\'' && this.quoted) {
                won = !won;
            } else if (c == '\n') {
                // Inside quotes, a line break does not end the header, but it advances the
                // position without storing a name, so later names shift by one.
                if (won && this.quoted) inspos++;
                else break;
            } else sb.append(c);
        }
        // The last name has no closing '|', so its position is assigned here. If the buffer is
        // empty, as after a line ending in '|', nothing is stored.
        inspos++;
        
        if (sb.length() != 0) {
            hIndex.put(sb.toString(), inspos);
        }
        return hIndex;
    }

    private String[][] readRows(InputStreamReader r) throws IOException {
        Logger.getLogger().trace(4, "CsvDateiParser.readRows", "<<called>>");

        // sb collects the current field and attr collects the fields of the current line.
        StringBuffer sb = new StringBuffer();
        Vector<String> attr = new Vector<>();
        Vector<String[]> rows = new Vector<>();
        int in;
        boolean won = false;
        while ((in = r.read()) != -1) {
            char c = (char) in;
            if (c == '\r' || (c == ' ' && sb.length() == 0)) {
                //just dust, nothing todo
            } else if (c == '|') {
                attr.addElement(sb.toString());
                sb = new StringBuffer();
            } else if (c == '\'' && this.quoted) {
                won = !won;
            } else if (c == '\n' && (!this.quoted || !won)) {
                attr.addElement(sb.toString());

                // Zeilen, in denen alle Spalten leer sind, werden übersprungen
                boolean columnEmptyRow = true;
                for (int spa = 0; spa < attr.size(); spa++) {
                    String sa = attr.elementAt(spa);
                    if (sa.length() > 0) columnEmptyRow = false;
                }
                // For an all-empty line, sb needs no reset, because the last field, which was just
                // added, was empty.
                if (!columnEmptyRow) {
                    String[] spalten = new String[attr.size()];
                    attr.copyInto(spalten);
                    rows.addElement(spalten);
                    sb = new StringBuffer();
                }
                attr.clear();
            } else {
                sb.append(c);
            }
        }

        // letzte Zeile ohne abschließenden Zeilenumbruch
        if (attr.size() > 0 || sb.length() > 0) {
            // Example: a file ending in a|b with no newline still yields the row [a, b]. Unlike
            // complete lines, this last row is kept even when all its fields are empty, so a
            // trailing lone '|' gives two empty fields.
            attr.addElement(sb.toString());
            String[] spalten = new String[attr.size()];
            attr.copyInto(spalten);
            rows.addElement(spalten);
        }

        String[][] res = new String[rows.size()][];
        rows.copyInto(res);
        return res;
    }

    public boolean hasColumn(String headerName) {
        return this.columnIndex.containsKey(headerName);
    }

    public int getRowCount() {
        return this.rows.length;
    }

    /**
     * An unknown column gives an empty string when muss is false and NoSuchElementException when
     * it is true. Only the upper row bound is checked. A negative rowNr, or a row shorter than the
     * column's position, raises ArrayIndexOutOfBoundsException instead.
     */
    public String getValue(int rowNr, String attributName, boolean muss){
        Logger.getLogger().trace(4, "CsvDateiParser.value", "<<called>>");

        if(!this.hasColumn(attributName)){
            if(muss) throw new NoSuchElementException("Column '"+attributName+"' does not exist!");
            else     return "";
        }

        Integer spalIndex = this.columnIndex.get(attributName);
        if(rowNr >= this.rows.length){
            throw new NoSuchElementException("Row '"+rowNr+"' does not exist!" +
                    " (only "+this.rows.length+" rows)");
        }

        return this.rows[rowNr][spalIndex.intValue()];
    }
}
