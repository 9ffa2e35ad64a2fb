/*
 * Base class for sync replies that turn themselves into one XML element through toXml. Subclasses
 * supply the tag name, the attribute that holds the request id, and whether status ok is added.
 */
package de.norlania.f3.io;

public abstract class Response {

	private final boolean enabled = true;

	public final String id;
	public final String errorMessage;

	/**
	 * @param id which is specified by the given request
	 */
	public Response(String id) {
		this.id = id;
		this.errorMessage = "";
	}

	protected abstract String tagName();

	protected abstract Boolean statusOk();

	protected abstract String attributeName();

	public final String toXml() {
		StringBuffer xml = new StringBuffer();

		if(enabled) {
			// Example: an AckResponse with id 7 yields an ack element with req="7" and
			// status="ok", self-closed.
			xml.append("<" + tagName() + " " + attributeName() + "=\"");
			xml.append(id);
			xml.append("\"");
			// The Boolean is unboxed here, so statusOk must not return null.
			if (statusOk()) {
				xml.append(" status=\"ok\"");
			}
			xml.append("/>");
		} else {
			xml.append("<msg>Failure while processing request. Request-ID=");
			xml.append(id);
			xml.append(". Error Message: ");
			xml.append(errorMessage);
			xml.append("</msg>");
		}

		return xml.toString();
	}

}
