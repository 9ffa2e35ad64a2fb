/*
 * Acknowledges one request: Response.toXml renders an ack element with the request id in req and
 * status ok.
 */
package de.norlania.f3.io;

public class AckResponse extends Response {

	public AckResponse(String id) {
		super(id);
	}

	@Override
	protected final String tagName() {
		return "ack";
	}

  @Override
  protected Boolean statusOk() {
    return Boolean.TRUE;
  }

  @Override
	protected final String attributeName() {
		return "req";
	}

}
