package app.util;

/**
 * Base64-Kodierung.
 */
public class Base642
{
    private static char[] alphabet;
    private static byte[] decodeTable;

    /**
     * Initialisiert Alphabet und Dekodiertabelle.
     */
    static {
        alphabet = new char[64];

        int i=0; 
        for (char c = 'A'; c <= 'Z'; c++) alphabet[i++] = c; 
        for (char c = 'a'; c <= 'z'; c++) alphabet[i++] = c; 
        for (char c = '0'; c <= '9'; c++) alphabet[i++] = c; 
        alphabet[i++] = '+'; 
        alphabet[i++] = '/'; 

        // Indexed by character code 0 to 127. Each alphabet character maps to its 6-bit value, and
        // every other entry is -1.
        decodeTable = new byte[128];
        for (int a=0; a<decodeTable.length; a++) { decodeTable[a] = -1; }
        for (int j=0; j<64; j++) decodeTable[alphabet[j]] = (byte) j; 
    }

    /**
     * Kodiert das übergebene byte-Array und liefert es
     * kodiert wieder zurück.
     * 
     * @param ba byte-Array, das kodiert werden soll
     * @return Base64-kodiertes Array
     */
    public static char[] encode(byte[] ba) {
        return encodeWithLength(ba, ba.length);
    }

    /**
     * Kodiert das übergebene byte-Array und liefert es
     * kodiert wieder zurück bis nbrBytes erreicht ist.
     * 
     * @param ba byte-Array, das kodiert werden soll
     * @param nbrBytes Anzahl an Bytes, die Base64 kodiert werden sollen
     * @return Base64-kodiertes Array
     */
    public static char[] encodeWithLength(byte[] ba, int nbrBytes) {
        // nbrBytes must not exceed ba.length. Every started group of 3 bytes yields 4 characters,
        // and max counts the characters that carry data; the rest become '='. For 4 bytes: 2
        // groups, 8 characters, max 6, so two '='. For 5 bytes max is 7, giving one '='; for 3
        // bytes max is 4, giving none.
        int nbrGroups = (nbrBytes + 2) / 3;
        int size = 4 * nbrGroups;
        int max = (nbrBytes * 4 + 2) / 3;
        char[] res = new char[size];
        int cursDest = 0;
        int cursSource = 0;
        int b0 = -1;
        int b1 = -1;
        int b2 = -1;
        int c0 = -1;
        int c1 = -1;
        int c2 = -1;
        int c3 = -1;

        while (cursSource < nbrBytes) {
            b0 = ba[cursSource ++] & 255;
            // Missing bytes in the last group count as 0, and the characters built from them are
            // replaced by '=' through max.
            b1 = cursSource < nbrBytes ? ba[cursSource ++] & 255 : 0;
            b2 = cursSource < nbrBytes ? ba[cursSource ++] & 255 : 0;
            c0 = b0 >>> 2;
            c1 = (b0 & 3) << 4 | b1 >>> 4;
            c2 = (b1 & 15) << 2 | b2 >>> 6;
            c3 = b2 & 63;
            res[(cursDest ++)] = alphabet[c0];
            res[(cursDest ++)] = alphabet[c1];
            res[cursDest] = (cursDest < max ? alphabet[c2] : '=');
            cursDest ++;
            res[cursDest] = (cursDest < max ? alphabet[c3] : '=');
            cursDest ++;
        }
        return res;
    }

    /**
     * Kodiert einen String und liefert ihn
     * kodiert wieder zurück.
     * 
     * @param s String, das kodiert werden soll
     * @return Base64-kodierter String
     */
    public static String encodeString(String s){
        // Uses the platform default charset, so the result for non-ASCII text depends on the
        // device.
        byte[] temp = s.getBytes();
        return new String(encode(temp));
    }
}
