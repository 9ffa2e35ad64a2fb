/*
 * Models a stored wound-care PDF record that inherits an id from BaseFieldsIdTimestamp and holds a
 * nullable backend reference to the PDF. It can be passed through an Android Parcel, where
 * writeToParcel writes the id and then pdfId, and the Parcel constructor reads them back in that
 * same order. File names are built from pdfId by the Companion, and the instance filename() yields
 * null while pdfId is unset.
 */
package de.norlania.f3.models.cupboard;

import android.os.Parcel;
import android.os.Parcelable;

import de.norlania.f3.models.BackendId;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WundversorgungPdf extends BaseFieldsIdTimestamp implements Parcelable {
    public static final Companion Companion = new Companion(null);
    public static final String PDF_PREFIX = "wundversorgung_pdf_";
    public static final String fieldNamePdfId = "pdfId";
    /**
     * Nullable backend id of the PDF; when it is null, filename() returns null instead of building
     * a name.
     */
    private BackendId pdfId;
    public static final Parcelable.Creator<WundversorgungPdf> CREATOR = new Parcelable.Creator<WundversorgungPdf>() {
        @Override // android.os.Parcelable.Creator
        public WundversorgungPdf createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new WundversorgungPdf(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public WundversorgungPdf[] newArray(int size) {
            return new WundversorgungPdf[size];
        }
    };

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public WundversorgungPdf(Parcel parcel) {
        // The id must be read before the BackendId because writeToParcel writes them in that
        // order; reordering either side would misread the parcel.
        this(WundversorgungPdf.readId(parcel), (BackendId) parcel.readParcelable(BackendId.class.getClassLoader()));
        Intrinsics.checkNotNullParameter(parcel, "parcel");
    }

    public WundversorgungPdf() {
        // Passes mask 1 to the default-argument constructor, so pdfId starts as null.
        this(null, 1, null);
    }

    public WundversorgungPdf(BackendId backendId) {
        this.pdfId = backendId;
    }

    public WundversorgungPdf(BackendId backendId, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // When bit 1 of i is set, the given backendId is ignored and null is used instead; for
        // example, i = 1 always yields null.
        this((i & 1) != 0 ? null : backendId);
    }

    private WundversorgungPdf(Long l, BackendId backendId) {
        this(backendId);
        // The id is set after delegation because the delegated constructor only assigns pdfId.
        setId(l);
    }

    // Reads the id written by writeToParcel; anything that is not a Long counts as no id.
    private static Long readId(Parcel parcel) {
        Object readValue = parcel.readValue(Long.TYPE.getClassLoader());
        if (!(readValue instanceof Long)) {
            return null;
        }
        return (Long) readValue;
    }

    public static final String filename(BackendId backendId) {
        return Companion.filename(backendId);
    }

    public final String filename() {
        BackendId backendId = this.pdfId;
        if (backendId == null) {
            return null;
        }
        return Companion.filename(backendId);
    }

    public final BackendId getPdfId() {
        return this.pdfId;
    }

    public final void setPdfId(BackendId backendId) {
        this.pdfId = backendId;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // writeValue is used so that a missing id can still be written; readId then turns it back
        // into null.
        parcel.writeValue(id());
        parcel.writeParcelable(this.pdfId, flags);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final String filename(BackendId backendId) {
            Intrinsics.checkNotNullParameter(backendId, "pdfId");
            // For example, if get() yields 42 the name is "wundversorgung_pdf_42.pdf".
            return PDF_PREFIX + backendId.get() + ".pdf";
        }
    }
}
