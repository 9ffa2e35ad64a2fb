package de.norlania.f3.io;

/**
 * Supplies Response with the syncack tag, the req attribute and false as the defaulted status.
 */
public final class SyncAckRequest extends Response {
	public SyncAckRequest(String source) {
		super(source);
	}

	@Override
	protected String tagName() {
		return "syncack";
	}

	@Override
	protected Boolean statusOk() {
		return false;
	}

	@Override
	protected String attributeName() {
		return "req";
	}
}
