package de.norlania.f3.io;

/**
 * Supplies XmlFragment with the syncack tag, the req attribute and false as the defaulted status.
 */
public final class SyncAckRequest extends XmlFragment {
	public SyncAckRequest(String source) {
		super(source);
	}

	@Override
	protected String tagName() {
		return "syncack";
	}

	@Override
	protected Boolean getDefaultedStatusOk() {
		return false;
	}

	@Override
	protected String attributeName() {
		return "req";
	}
}
