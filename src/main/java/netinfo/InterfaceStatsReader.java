/*
 * Collects per-interface received and sent byte totals from the kernel's /proc/self/net/dev table.
 * The whole file is read into memory first and then parsed line by line against LINE_PATTERN. Only
 * lines matching the pattern become InterfaceStats entries. Any open or read failure is logged,
 * and whatever lines were gathered are still parsed.
 */
package netinfo;

import android.os.Build;

import app.log.Logger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads stats for network interfaces via /proc.
 *
 */
public class InterfaceStatsReader {

    /**
     * Matches one interface row: a name up to the first colon, then exactly 17
     * whitespace-separated numbers. The column header rows lack those 17 numbers and are skipped.
     * For example, "  eth0: 1234 ..." yields group 1 "  eth0", and group 2 holds the first number.
     */
    private static final Pattern LINE_PATTERN = Pattern.compile(

    	//  Name  Bytes  Packets  Errs  Drop Fifo Frame Compressed Multicast and ByteS Packets Errs Drop Fifo Colls Carrier Compressed
		//          1       2       3     4    5      6       7        8         9          10    11   12   13    14    15      16
    	"^(.*?):\\s*" + //   #1
    	"([0-9]+)\\s+" + //  #2
    	"([0-9]+)\\s+" + //  #3
    	"([0-9]+)\\s+" + //  #4
    	"([0-9]+)\\s+" + //  #5
    	"([0-9]+)\\s+" + //  #6
    	"([0-9]+)\\s+" + //  #7
    	"([0-9]+)\\s+" + //  #8
    	"([0-9]+)\\s+" + //  #9
    	"([0-9]+)\\s+" + //  #10
    	"([0-9]+)\\s+" + //  #11
    	"([0-9]+)\\s+" + //  #12
    	"([0-9]+)\\s+" + //  #13
    	"([0-9]+)\\s+" + //  #14
    	"([0-9]+)\\s+" + //  #15
    	"([0-9]+)\\s+" + //  #16
    	"([0-9]+)$");
	
    /**
     * Reads current data volume for all interfaces on this device.
     */
	public static InterfaceStats[] readInterfaceStats() {
		// Lines are buffered here so that the file is closed before any parsing starts.
		ArrayList<String> lines = new ArrayList<String>();
		Vector<InterfaceStats> list = new Vector<InterfaceStats>();

		// From API level 29 on no interfaces are read.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return new InterfaceStats[0];

		// Set to null when opening fails, so the read block is skipped and an empty array is
		// returned.
		FileReader fileReader;
		try {
			fileReader = new FileReader("/proc/self/net/dev");
		} catch (FileNotFoundException e) {
			Logger.getLogger().warn(4, "AndroidDataVolumeReader.getAllInterfaceStats", 
					"Could not open file '/proc/self/net/dev' for reading. " + e.getMessage());
			fileReader = null;
		}
		if (fileReader != null) {
			try {
				// The nested finally blocks close both readers whether reading finishes or throws.
				try {
					final BufferedReader stream = new BufferedReader(fileReader, 500);
					try {
						String line;
						while ((line = stream.readLine()) != null) {
							lines.add(line);
						}
					} finally {
						stream.close();
					}
				} finally {
					fileReader.close();
				}
			} catch (IOException e) {
				Logger.getLogger().warn(4, "AndroidDataVolumeReader.getAllInterfaceStats",
				        "Could not read from file '/proc/self/net/dev'. " + e.getMessage());
			}
		}
		for (int i = 0; i < lines.size(); i++) {
			final String line = lines.get(i);
			final Matcher m = LINE_PATTERN.matcher(line);
			if (m.matches()) {
				final String name = m.group(1).trim();
				final long rxBytes = Long.parseLong(m.group(2));
				// Group 10 is the ninth number, the first transmit column in the header comment
				// above. Group 2 is the receive byte count.
				final long txBytes = Long.parseLong(m.group(10));
				InterfaceStats stats = new InterfaceStats(name);
				stats.setRxBytes(rxBytes);
				stats.setTxBytes(txBytes);
				list.add(stats);
			}
		}
		// Produces a plain array sized to the matched rows, which is empty when nothing matched.
		InterfaceStats[] ret = new InterfaceStats[list.size()];
		list.copyInto(ret);
		return ret;
	}

}
