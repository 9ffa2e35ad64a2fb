/*
 * Acknowledges one processed request by its id, giving Response the tag "eintragack", the
 * attribute "req" and a status that is always true.
 */
package de.norlania.f3.io;

public class AckRequest extends Response {

	public AckRequest(String requestId) {
		super(requestId);
	}

	@Override
	protected final String tagName() {
		return "eintragack";
	}

	@Override
	protected final String attributeName() {
		return "req";
	}

	@Override
	protected Boolean statusOk() {
		return true;
	}
}
