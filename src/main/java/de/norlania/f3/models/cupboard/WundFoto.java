/*
 * Holds one wound photo: its image bytes, the backend ids kid, daid and wfid, a reference time and
 * its formatted text, an employee name, a transfer Status, an optional url and a temporary flag.
 * Three paths create it. The public byte constructors create a new photo that starts as Löschbar,
 * with no url and no wfid. nachgeladen creates an already downloaded photo that is marked
 * Übertragen and not temporary. The PhotoUrl constructors mark the photo Übertragen and fetch the
 * bytes from the app core when none are given. LoadFotoTask reads the image through bilddaten, and
 * wundFotoURL maps the fields back into a PhotoUrl.
 */
package de.norlania.f3.models.cupboard;

import android.os.Parcel;
import android.os.Parcelable;

import de.norlania.f3.adapter.fotos.LoadFotoTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.ui.PhotoUrl;

import app.log.Logger;
import app.helpers.CinHelper;
import app.core.SessionService;
import app.util.Assertions;
import app.util.DateFormatter;
import app.util.ValueUtils;

import nl.qbusict.cupboard.annotation.Ignore;

import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Objects;

/**
 * Trackt Attribute zur Photographie des Kl.
 *
 */
public class WundFoto extends BaseFieldsIdTimestamp implements Parcelable, LoadFotoTask.ImageDataSource {

    /**
     * Size limit for the image, checked in the private constructor that the new-photo and PhotoUrl
     * paths pass through. nachgeladen does not run this check.
     */
    public final static int MAX_IMG_BYTES = 2095104;

    public static final long VAL_LOCAL_ID_INVALID = -1;

    /**
     * Each of these helpers returns the name of one field as a string, and that string must stay
     * equal to the field's name. fieldNameCupboardId returns _id, which is not a field of this
     * class.
     */
    @SuppressWarnings("unused")
    public static String fieldNameWfid() {
        return "m_wfid";
    }

    @SuppressWarnings("unused")
    public static String fieldNameIstBilddaten() {
        return "m_bilddaten";
    }

    @SuppressWarnings("unused")
    public static String fieldNameIstRefTime() {
        return "m_refTime";
    }

    @SuppressWarnings("unused")
    public static String fieldNameIstZeitFormatiert() {
        return "m_zeitFormatiert";
    }

    @SuppressWarnings("unused")
    public static String fieldNameIstMitarbeiterName() {
        return "m_mitarbeiterName";
    }

    @SuppressWarnings("unused")
    public static String fieldNameIstStatus() {
        return "m_status";
    }

    public static final String KEY_LOCAL_ID = "local_id";

    public static String fieldNameIstKid() {
        return "m_kid";
    }

    public static String fieldNameIstDaID() {
        return "m_daid";
    }

    public static String fieldNameTemporär() {
        return "m_temporaer";
    }

    public static String fieldNameCupboardId() {
        return "_id";
    }


    /**
     * Leaves every reference field null and refTime 0. m_temporaer starts true through its
     * initializer.
     */
    public WundFoto() {
    }

    /**
     * Derives the employee name from mitarbeiter through CinHelper, then builds a new photo with
     * status Löschbar and no url.
     */
    public WundFoto(BackendId kid, BackendId daid, long refTime, String zeitFormatiert, Mitarbeiter mitarbeiter, byte[] imgBytes) {
        this(kid, daid, refTime, zeitFormatiert, CinHelper.mitarbeiterName(mitarbeiter), null, imgBytes, Status.Löschbar);
        Assertions.assertNotNull(imgBytes, "bilddaten sind null");
    }


    public WundFoto(BackendId kid, BackendId daid, long refTime, String zeitFormatiert, String mitarbeiterName, byte[] imgBytes) {
        this(kid, daid, refTime, zeitFormatiert, mitarbeiterName, null, imgBytes, Status.Löschbar);
        Assertions.assertNotNull(imgBytes, "bilddaten sind null");
    }

    /**
     * The size assertion reads imgBytes.length before any field is set. m_wfid stays null here,
     * and only the PhotoUrl constructor fills it afterwards.
     */
    private WundFoto(BackendId kid, BackendId daid, long refTime, String zeitFormatiert, String mitarbeiterName, String url, byte[] imgBytes, Status status) {
        Assertions.assertLessThan(imgBytes.length, MAX_IMG_BYTES, "Das Foto hat " + imgBytes.length + " bytes. Höchstens " + MAX_IMG_BYTES + " bytes sind erlaubt (sqlite limit).");

        m_kid = kid;
        m_daid = daid;
        m_refTime = refTime;
        m_zeitFormatiert = zeitFormatiert;
        m_mitarbeiterName = mitarbeiterName;
        m_bilddaten = imgBytes;
        m_url = url;
        m_status = status;
    }

    // bereits heruntergeladenes Foto
    private WundFoto(BackendId wfid, byte[] imgBytes, BackendId kid, long timestampOfObject, String mitarbeiterName) {

        // daid becomes BackendId.getEMPTY(). The formatted time is computed now from
        // timestampOfObject, so it is an empty string when the core is not initialized.
        m_wfid = wfid;
        m_bilddaten = imgBytes;
        m_kid = kid;
        m_daid = BackendId.getEMPTY();
        m_refTime = timestampOfObject;
        m_zeitFormatiert = formatierteZeit(timestampOfObject);
        m_mitarbeiterName = mitarbeiterName;
        m_status = Status.Übertragen;

        m_url = null; // hat keine, da schon heruntergeladen
        m_temporaer = false;
    }

    /**
     * Formats refTime through DateFormatter, using the Mitternacht values isots and unixtime from
     * the message factory. Returns an empty string when the core is not initialized or when a
     * ParseException or IOException occurs. In that case the failure is logged as a warning and
     * not thrown.
     */
    public static String formatierteZeit(long refTime) {
        if (!NorlaniaApp.getInstance().isCoreInitialized()) {
            return "";
        }
        SessionService core = NorlaniaApp.getInstance().getCore();
        try {
            Mitternacht mn = core.getMessageFactory().getMitternacht();
            return DateFormatter.formatTime(mn.isots(), mn.unixtime(), refTime);
        } catch (ParseException | IOException e) {

            Logger.getLogger().warn(14, "Wundfoto.formatierteZeit", "Fehler bei der Datumsberechnung. " + e.getMessage());
        }
        return "";
    }

    @Override
    public byte[] bilddaten() {
        return m_bilddaten;
    }

    public final BackendId daid() {
        return m_daid;
    }

    public enum Status {
        Löschbar,
        Übertragbar,
        Übertragen
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares the image bytes by content and every stored value except the temporary flag and the
     * cached PhotoUrl. kid, daid, formatted time and employee name are dereferenced on this side,
     * so they must be non-null; wfid and url may be null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WundFoto wundFoto = (WundFoto) o;

        if (m_refTime != wundFoto.m_refTime) return false;
        if (!Arrays.equals(m_bilddaten, wundFoto.m_bilddaten)) return false;
        if (!m_kid.equals(wundFoto.m_kid)) return false;
        if (!m_daid.equals(wundFoto.m_daid)) return false;
        if (!Objects.equals(m_wfid, wundFoto.m_wfid)) return false;
        if (!m_zeitFormatiert.equals(wundFoto.m_zeitFormatiert)) return false;
        if (!m_mitarbeiterName.equals(wundFoto.m_mitarbeiterName)) return false;

        if (!ValueUtils.equalsNullSafe(m_url,wundFoto.m_url))
            return false;

        return m_status == wundFoto.m_status;
    }

    /**
     * Mixes the same fields as equals, with the byte array hashed by content. Status must be
     * non-null here as well.
     */
    @Override
    public int hashCode() {
        int result = Arrays.hashCode(m_bilddaten);
        result = 31 * result + m_kid.hashCode();
        result = 31 * result + m_daid.hashCode();
        result = 31 * result + (m_wfid == null ? 0 : m_wfid.hashCode());
        result = 31 * result + (int) (m_refTime ^ (m_refTime >>> 32));
        result = 31 * result + m_zeitFormatiert.hashCode();
        result = 31 * result + m_mitarbeiterName.hashCode();
        result = 31 * result + m_status.hashCode();
        result = 31 * result + (m_url != null ? m_url.hashCode() : 0);
        return result;
    }

    public final boolean istTemporär() {
        return m_temporaer;
    }

    public BackendId kid() {
        return m_kid;
    }

    /**
     * Entry point for a photo that was already downloaded: status Übertragen, no url, an empty
     * daid and not temporary.
     */
    public static WundFoto nachgeladen(BackendId wfid, byte[] imgBytes, BackendId kid, long timestampOfObject, String mitarbeiterName) {
        return new WundFoto(wfid, imgBytes, kid, timestampOfObject, mitarbeiterName);
    }

    public final String mitarbeiterName() {
        return m_mitarbeiterName;
    }

    public final long refTime() {
        return m_refTime;
    }

    public final void setzeTemporär(boolean temporär) {
        m_temporaer = temporär;
    }

    public final Status status() {
        return m_status;
    }

    public final String url() {
        return m_url;
    }

    public BackendId wfid() {
        return m_wfid;
    }

    /**
     * The inherited id is written with writeValue so that a null id survives the round trip, and
     * the Parcel constructor must read in exactly this order. Status is written as its constant
     * name.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeValue(id());
        parcel.writeParcelable(m_wfid, flags);
        parcel.writeByteArray(m_bilddaten);
        parcel.writeParcelable(m_kid, flags);
        parcel.writeParcelable(m_daid, flags);
        parcel.writeLong(m_refTime);
        parcel.writeString(m_zeitFormatiert);
        parcel.writeString(m_mitarbeiterName);
        parcel.writeString(m_status.name());
        parcel.writeString(m_url);
        parcel.writeInt(m_temporaer ? 1 : 0);
    }

    protected WundFoto(Parcel in) {

        setId((Long) in.readValue(Long.class.getClassLoader()));
        m_wfid = in.readParcelable(BackendId.class.getClassLoader());
        m_bilddaten = in.createByteArray();
        m_kid = in.readParcelable(BackendId.class.getClassLoader());
        m_daid = in.readParcelable(BackendId.class.getClassLoader());
        m_refTime = in.readLong();
        m_zeitFormatiert = in.readString();
        m_mitarbeiterName = in.readString();

        // valueOf needs the exact name of an existing Status constant, so renaming a constant
        // changes which parcels can be read back.
        m_status = Status.valueOf(in.readString());
        m_url = in.readString();
        m_temporaer = in.readInt() == 1;
    }

    public static final Parcelable.Creator<WundFoto> CREATOR = new Parcelable.Creator<WundFoto>() {
        @Override
        public WundFoto createFromParcel(Parcel in) {
            return new WundFoto(in);
        }

        @Override
        public WundFoto[] newArray(int size) {
            return new WundFoto[size];
        }
    };

    private BackendId m_wfid;
    private byte[] m_bilddaten;
    private BackendId m_kid;
    private BackendId m_daid;
    private long m_refTime;
    private String m_zeitFormatiert;
    private String m_mitarbeiterName;
    private boolean m_temporaer = true;

    private Status m_status;
    private String m_url;

    @Ignore
    private PhotoUrl m_wundFotoUrl;

    /**
     * Fetches the bytes synchronously from the app core with holeWundfoto, using the photo's url,
     * and then delegates.
     */
    public WundFoto(PhotoUrl photoUrl){
        this(photoUrl, NorlaniaApp.getInstance().getCore().holeWundfoto(photoUrl.getUrl()));
    }

    /**
     * Maps PhotoUrl getters onto fields: getId to kid, getSecondId to daid, getTimestamp to
     * refTime, getName to the formatted time, getSubtitle to the employee name and getUrl to url,
     * then getThirdId to wfid after construction. wundFotoURL builds a PhotoUrl from the same
     * fields in reverse.
     */
    public WundFoto(PhotoUrl photoUrl, byte[] byteArray) {
        this(photoUrl.getId(), photoUrl.getSecondId(), photoUrl.getTimestamp(), photoUrl.getName(), photoUrl.getSubtitle(), photoUrl.getUrl(), byteArray,  Status.Übertragen);

        m_wfid = photoUrl.getThirdId();
        m_wundFotoUrl = photoUrl;
    }

    /**
     * Builds the PhotoUrl once from the current fields and caches it. A photo that was unparceled
     * or created any other way gets its PhotoUrl on the first call.
     */
    public final PhotoUrl wundFotoURL() {
        if (m_wundFotoUrl == null) {
            m_wundFotoUrl = new PhotoUrl(kid(), daid(), wfid(), refTime(), zeitFormatiert(), url(), mitarbeiterName());
        }
        return m_wundFotoUrl;
    }

    public final String zeitFormatiert() { return m_zeitFormatiert; }
}
