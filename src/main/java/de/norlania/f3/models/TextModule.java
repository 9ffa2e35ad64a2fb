/*
 * Leistung of type "textbaustein" with an id, a short name and a position, parceled in the order
 * id, kurzbezeichner, pos and restored by CREATOR in the same order.
 */
package de.norlania.f3.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TextModule extends Leistung {
	public static final Parcelable.Creator<TextModule> CREATOR = new Parcelable.Creator<TextModule>() {
		@Override public TextModule createFromParcel(final Parcel in) {
			final String id = in.readString();
			final String kurzbezeichner = in.readString();
			// pos is read last because writeToParcel writes it after both strings.
			final int pos = in.readInt();

			return new TextModule(id, kurzbezeichner, pos);
		}


		@Override public TextModule[] newArray(final int size) {
			return new TextModule[size];
		}
	};


	public TextModule(final String id, final String kurzbezeichner, 
	                  final int pos) {
		super(id, "textbaustein", kurzbezeichner, pos); //$NON-NLS-1$
	}


	@SuppressWarnings("HardCodedStringLiteral") @Override public String toString() {
		// Prints id, kbz and pos, e.g. [Textbaustein id=7, kbz=Gruß, pos=2].
		return "[Textbaustein id=" + id + ", kbz=" + 
				kurzbezeichner + ", pos=" + pos + "]";
	}


	@Override public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(id);
		out.writeString(kurzbezeichner);
		out.writeInt(pos);
	}
}
