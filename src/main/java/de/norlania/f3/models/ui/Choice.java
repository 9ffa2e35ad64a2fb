/*
 * Holds a user's pick among a number, cancel and done.
 */
package de.norlania.f3.models.ui;

public class Choice {

	public static enum ChoiceKind {
		NUMBER,
		CANCEL,
		DONE
	}

	protected ChoiceKind type;
	protected int number;

	public Choice(ChoiceKind type) {
		this.type = type;
		// -1 marks that no number came with this choice, as for CANCEL or DONE.
		this.number = -1;
	}

	public Choice(ChoiceKind type, int number) {
		this.type = type;
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	public ChoiceKind getType() {
		return type;
	}
}
