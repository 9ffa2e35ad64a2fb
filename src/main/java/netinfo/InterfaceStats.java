package netinfo;

/**
 * Received and sent data volumes of a network interface.
 * 
 * 
 */
public class InterfaceStats {

	/**
	 * Accessors are synchronized, so a thread reading the counters sees values written by the
	 * setters on another thread. The name is set only in the constructor. Counters take any long
	 * unchecked.
	 */
	private String interfaceName;

	private long rxBytes;

	private long txBytes;

	/**
	 * Constructs a new InterfaceStats instance.
	 * @param interf The name of the network interface.
	 */
	public InterfaceStats(String interf) {
		this.interfaceName = interf;
	}

	/**
	 * @return The number of bytes downloaded on this interface.
	 */
	public synchronized long getRxBytes() {
		return this.rxBytes;
	}

	/**
	 * @return The number of bytes uploaded on this interface.
	 */
	public synchronized long getTxBytes() {
		return this.txBytes;
	}

	/**
	 * @return The name of the network interface.
	 */
	public synchronized String getInterfaceName() {
		return this.interfaceName;
	}

	/**
	 * @param rxBytes
	 *            The number of bytes downloaded on this interface.
	 */
	public synchronized void setRxBytes(long rxBytes) {
		this.rxBytes = rxBytes;
	}

	/**
	 * @param txBytes
	 *            The number of bytes uploaded on this interface.
	 */
	public synchronized void setTxBytes(long txBytes) {
		this.txBytes = txBytes;
	}

}
