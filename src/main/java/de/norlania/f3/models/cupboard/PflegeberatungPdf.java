/*
 * Stores the backend id of a PDF next to the inherited record id, derives the PDF's file name from
 * it, and passes between Android components as a Parcelable. writeToParcel writes the inherited id
 * and then pdfId, and the Parcel constructor reads them back in that same order, so the two must
 * always change together.
 */
package de.norlania.f3.models.cupboard;

import android.os.Parcel;
import android.os.Parcelable;

import de.norlania.f3.models.BackendId;

public final class PflegeberatungPdf extends BaseFieldsIdTimestamp implements Parcelable {

    public static final String fieldNamePdfId = "pdfId";
    private BackendId pdfId;
    
    public static final String PDF_PREFIX = "pflegeberatung_pdf_";
    
    public static final class Companion {
        /**
         * Joins the prefix, the value of pdfId.get() and ".pdf", so if get() yields 42 the name is
         * "pflegeberatung_pdf_42.pdf". A null pdfId throws NullPointerException here.
         */
        public final String filename( BackendId pdfId)
        {
            return PflegeberatungPdf.PDF_PREFIX + pdfId.get() + ".pdf";
        }

        private Companion() {
        }

    }

    public static final Companion Companion = new Companion();

    public PflegeberatungPdf(Parcel p)
    {
        // Java evaluates arguments left to right, so the id is read before pdfId, which matches
        // the order in writeToParcel.
        this(asLong(p.readValue(Long.TYPE.getClassLoader())), (BackendId)p.readParcelable(BackendId.class.getClassLoader()));
    }

    public PflegeberatungPdf()
    {
        this(((BackendId) (null)));
    }

    // Liefert den gelesenen Wert nur, wenn er ein Long ist, sonst null
    private static Long asLong(Object value)
    {
        return value instanceof Long ? (Long) value : null;
    }

    public static final String filename(BackendId id)
    {
        return Companion.filename(id);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Unlike the static variant, this returns null when pdfId is unset instead of failing.
     */
    public final String filename()
    {
        String result;
        result = ((String) (null));
        BackendId id = pdfId;
        if(id != null)
            result = Companion.filename(id);
        return result;
    }

    public final BackendId getPdfId()
    {
        return pdfId;
    }

    public final void setPdfId(BackendId backendid)
    {
        pdfId = backendid;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeValue(id());
        parcel.writeParcelable(pdfId, flags);
    }
    
    /**
     * Called only by the Parcel constructor, and restores the inherited id through setId.
     */
    private PflegeberatungPdf(Long id, BackendId pdfId) {
        this.pdfId = pdfId;
        setId(id);
    }
    

    /**
     * Leaves the inherited id untouched; the no-arg constructor routes here with a null pdfId.
     */
    public PflegeberatungPdf(BackendId pdfId) {
        this.pdfId = pdfId;
    }

    public static final Parcelable.Creator<PflegeberatungPdf> CREATOR = new Parcelable.Creator<PflegeberatungPdf>() {
        @Override
        public PflegeberatungPdf createFromParcel(Parcel source) {
            return new PflegeberatungPdf(source);
        }

        @Override
        public PflegeberatungPdf[] newArray(int size) {
            return new PflegeberatungPdf[size];
        }
    };

    
}
