/*
 * Shows a PDF supplied by a subclass one page at a time as a zoomable bitmap with previous and
 * next buttons. On attach the subclass gets a PdfSaveCallback; the callback writes the bytes to a
 * temp file in the cache directory, opens a PdfRenderer on it through the static accessors and
 * shows page 0. The renderer, its file descriptor and the open page are shared fields; onDestroy
 * closes them and deletes the temp directory. The hosting activity has navigation turned off from
 * onCreate until onDestroy, and onAction gives the action bar a dark style with the subclass
 * title.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder;

import app.android.ViewUtilsKt;
import app.log.Logger;
import app.core.Exporter;
import app.helpers.ActionBarStyler;
import app.helpers.ZoomPanHelper;
import app.resources.ViewIds;

import kotlin.io.FilesKt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public abstract class BildseitePdfFragment extends BaseUnbindingScreen {

  /**
   * Temp files are named from this prefix and the suffix below and are placed in the directory
   * below, which onDestroy deletes as a whole.
   */
  private final String kachelPrefix = "kachel_pdf_";
  private final String pdfEndung = ".pdf";
  private final String tempVerzeichnisName = "tempPdfs";
  private final int layoutId = R.layout.fragment_bildseite_pdf;
  private PdfRenderer renderer;
  private ParcelFileDescriptor dateiDeskriptor;
  private LadeDatenAnimationViewgroupHolder ladeHolder;
  /**
   * A PdfRenderer allows only one open page, so the current page is kept here to be closed before
   * the next one opens.
   */
  private PdfRenderer.Page aktuelleSeite;

  public abstract void fordertPdfAn(Exporter pdfSaveCallback);

  protected int getLayoutId() {
    return layoutId;
  }

  public BildseitePdfFragment() {
    super( AppTask.BILDSEITE );
  }

  /**
   * These static accessors let PdfSaveCallback reach private members of the fragment.
   */
  public static final String getTempVerzeichnisName( BildseitePdfFragment fragment ) {
    return fragment.tempVerzeichnisName;
  }

  public static final PdfRenderer oeffneRenderer( BildseitePdfFragment fragment, File pdf ) throws IOException {
    return fragment.erstelleRenderer( pdf );
  }

  public static final void setRenderer( BildseitePdfFragment fragment, PdfRenderer renderer ) {
    fragment.renderer = renderer;
  }

  public static final void zeigeSeite( BildseitePdfFragment fragment, int seitenIndex ) {
    fragment.zeigeSeiteMitIndex( seitenIndex );
  }

  public static final boolean schreibeDatei( BildseitePdfFragment fragment, ByteArrayOutputStream stream, File datei ) {
    return fragment.schreibeInDatei( stream, datei );
  }

  public static final LadeDatenAnimationViewgroupHolder getLadeHolder( BildseitePdfFragment fragment ) {
    return fragment.ladeHolder;
  }

  public static final String getKachelPrefix( BildseitePdfFragment fragment ) {
    return fragment.kachelPrefix;
  }

  public static final String getPdfEndung( BildseitePdfFragment fragment ) {
    return fragment.pdfEndung;
  }

  @Override
  public String getScreenName() {
    return "BildseitePdfFragment";
  }

  @Override
  public void onAttach( Context context ) {
    super.onAttach( context );
    try {
      // fordertPdfAn may throw an IOException without declaring it; this keeps the catch below legal
      if ( false ) {
        throw ( IOException ) null;
      }
      // An IOException from the subclass finishes the activity instead of leaving an empty viewer.
      fordertPdfAn( new PdfSaveCallback(context, this) );
    }
    catch ( IOException e ) {
      Logger.getLogger().verbose( 7, "BildseitePdfFragment.onAttach", e.getMessage() );
      Activity a = getActivity();
      if ( a != null ) {
        a.finish();
      }
    }
  }

  /**
   * The long side is fitted to 1920 and the short side to 1080 in either orientation; e.g. a
   * 612x792 page gives min(1920/792, 1080/612) ≈ 1.765, which makes a bitmap of about 1080x1397.
   */
  private float berechneSkalierung( int seitenBreite, int seitenHoehe ) {
    final float zielBreite = 1920;
    final float zielHoehe = 1080;

    float breite = Math.max( seitenBreite, seitenHoehe );
    float hoehe = Math.min( seitenBreite, seitenHoehe );
    float skalierungAufBreite = zielBreite / breite;
    float skalierungAufHoehe = zielHoehe / hoehe;

    return Math.min( skalierungAufBreite, skalierungAufHoehe );
  }

  private void zeigeSeiteMitIndex( int seitenIndex ) {
    int anzahlSeiten = renderer == null ? 0 : renderer.getPageCount();
    // An index at or beyond the page count, including any index while no renderer is set, returns
    // without touching the current page.
    if ( anzahlSeiten <= seitenIndex )
    {
      return;
    }

    // Closed first because the renderer refuses to open a second page.
    if ( aktuelleSeite != null ) {
      aktuelleSeite.close();
    }
    aktuelleSeite = renderer == null ? null : renderer.openPage( seitenIndex );

    if ( aktuelleSeite != null ) {
      float faktor = berechneSkalierung( aktuelleSeite.getWidth(), aktuelleSeite.getHeight() );
      int echteBreite = (int) ( aktuelleSeite.getWidth() * faktor );
      int echteHoehe = (int) ( aktuelleSeite.getHeight() * faktor );

      Bitmap bildSeite = Bitmap.createBitmap( echteBreite, echteHoehe, Bitmap.Config.ARGB_8888 );
      // Null clip and transform scale the page to fill the whole bitmap.
      aktuelleSeite.render( bildSeite, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY );
      View v = getView();
      ImageView b = ( v == null ? null : ( ImageView ) v.findViewById( ViewIds.pdfImage ) );
      b.setImageBitmap( bildSeite );
      View view = getView();
      // A new helper is created on the same ImageView for every page shown.
      ZoomPanHelper zoomPanHelper = new ZoomPanHelper( view == null ? null : ( ImageView ) view.findViewById( ViewIds.pdfImage ) );
      zoomPanHelper.attachPreDrawListener();
      zoomPanHelper.setContentBitmap(bildSeite);

      // After a page renders, the loading animation is marked successful and hidden, and the
      // buttons become visible.
      if (ladeHolder != null) {
        ladeHolder.setState( LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS );
      }
      View rootview = ladeHolder == null ? null : ladeHolder.getRootView();
      if ( rootview != null ) {
        ViewUtilsKt.setVisible(rootview, false);
      }
      View rootView = getView();
      View buttonContainer = rootView == null ? null : rootView.findViewById(ViewIds.buttonContainer);

      ViewUtilsKt.setVisible(buttonContainer, true);
    }

    // Runs even when no page was opened, in which case it changes nothing.
    aktualisiereNavigation();
  }

  private void aktualisiereNavigation() {
    if ( renderer != null && aktuelleSeite != null )
    {
      int aktuelleSeitenNummer = aktuelleSeite.getIndex();
      int anzahlSeiten = renderer.getPageCount();
      View rootView = getView();
      Button vorherigeButton = ( rootView == null ? null : rootView.findViewById( ViewIds.previousButton ) );
      // E.g. index 2 of 3 pages: previous is enabled, next is disabled because 3 < 3 is false, and
      // the title is formatted with 3 and 3.
      vorherigeButton.setEnabled( aktuelleSeitenNummer != 0 );
      View rootView1 = getView();
      Button nächsteButton = ( rootView1 == null ? null : rootView1.findViewById( ViewIds.nextButton ) );
      nächsteButton.setEnabled( aktuelleSeitenNummer + 1 < anzahlSeiten );

      Activity a = getActivity();
      if ( a != null ) {
        a.setTitle( getString( R.string.app_name, aktuelleSeitenNummer + 1, anzahlSeiten ) );
      }
    }
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState ) {
    return inflater.inflate( getLayoutId(), container, false );
  }

  @Override
  public void onViewCreated( View view, Bundle savedInstanceState ) {
    super.onViewCreated( view, savedInstanceState );
    // Until this runs, getLadeHolder returns null and PdfSaveCallback skips its loading state
    // updates.
    ladeHolder = new LadeDatenAnimationViewgroupHolder( getView() == null ? null : getView().findViewById( ViewIds.ladeDatenAnimation ) );

    View rootView = getView();
    Button vorherigeButton = ( rootView == null ? null : rootView.findViewById( ViewIds.previousButton ) );
    // The buttons only step the index; range limits come from zeigeSeiteMitIndex and from the
    // button states set in aktualisiereNavigation.
    vorherigeButton.setOnClickListener( v -> {
      if ( aktuelleSeite != null ) {
        zeigeSeiteMitIndex( aktuelleSeite.getIndex() - 1 );
      }
    } );

    View rootView1 = getView();
    Button nächsteButton = ( rootView1 == null ? null : rootView1.findViewById( ViewIds.nextButton ) );
    nächsteButton.setOnClickListener(v -> {
      if ( aktuelleSeite != null ) {
        zeigeSeiteMitIndex( aktuelleSeite.getIndex() + 1 );
      }
    });
  }

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    BaseActivity a = getNorlaniaActivity();
    if ( a != null ) {
      a.setNavigationAllowed( false );
    }
  }

  /**
   * Closes the page, then the renderer, then the descriptor, which is the reverse of the order
   * they were opened in.
   */
  private void schliesseResourcen() throws IOException {
    // Schließe alles, was geöffnet werden konnte
    if ( aktuelleSeite != null) { aktuelleSeite.close(); }
    if ( renderer != null ) { renderer.close(); }
    if ( dateiDeskriptor != null ) { dateiDeskriptor.close(); }
  }

  private PdfRenderer erstelleRenderer(File pdf) throws IOException {
    /*
     * Attempt to open the provided PDF file in an Android PdfRenderer object
     * If something goes wrong the PdfRenderer constructor should throw an
     * exception
     */
    dateiDeskriptor = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
    return new PdfRenderer(
        Objects.requireNonNull
            (dateiDeskriptor)
    );
  }

  /**
   * Returns false when copying fails; a failure to open the file is thrown unchecked; both streams
   * are closed in every case, and errors from closing are only logged.
   */
  private boolean schreibeInDatei(ByteArrayOutputStream stream, File datei) {
    FileOutputStream os;
    try {
      os = new FileOutputStream(datei);
    } catch (IOException e) {
      // Callers cannot declare it, so it is passed on unchecked
      throw sneakyThrow(e);
    }

    try {
      stream.writeTo(os);
    } catch (IOException e) {
      Logger.getLogger().verbose( 7, "BildseitePdfFragment.copyOutputStreamToFile", e.getMessage());
      return false;
    } finally {
      try {
        stream.close();
        os.close();
      } catch (IOException e) {
        Logger.getLogger().verbose( 7, "BildseitePdfFragment.copyOutputStreamToFile", e.getMessage());
      }
    }
    return true;
  }

  private void loescheTempVerzeichnis() {
    Context context = getContext();
    if ( context != null )
    {
      File tempVerzeichnis = new File(context.getCacheDir(), tempVerzeichnisName);
      if( tempVerzeichnis.exists() ) {
        // Removes every temp PDF that the callbacks wrote.
        FilesKt.deleteRecursively(tempVerzeichnis);
      }
    }
  }

  @Override
  public void onDestroy() {
    BaseActivity a = getNorlaniaActivity();
    if ( a != null ) {
      a.setNavigationAllowed( true );
    }
    // An IOException while closing skips the directory deletion and is only logged.
    try {
      schliesseResourcen();
      loescheTempVerzeichnis();
    } catch (IOException ex) {
      Logger.getLogger().verbose( 7, "BildseitePdfFragment.onDestroy", ex.getMessage());
    }
    super.onDestroy();
  }

  public abstract String getTitel();

  @Override
  public void onAction() {
    BaseActivity a = getNorlaniaActivity();
    if ( a == null ) {
      return;
    }

    ActionBar actionBar = a.getDefaultActionBar(true);

    // The default text and image are hidden so that the title set through ActionBarStyler is the
    // one shown.
    a.findViewById( ViewIds.actionbarText ).setVisibility( View.GONE );
    a.findViewById( ViewIds.actionbarImage ).setVisibility( View.GONE );
    View separator = a.findViewById( R.id.actionbar_hseparator );
    separator.setBackgroundColor( ContextCompat.getColor( a, R.color.white_1 ) );

    ActionBarStyler.setTitle( actionBar, getTitel());
    ActionBarStyler.setSubtitle( actionBar, (String)null);

    actionBar.setHomeButtonEnabled(true);
    Context context = getContext();

    if ( context != null ) {
      actionBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.black_1));
    }

    actionBar.setHomeAsUpIndicator(R.drawable.ic_up_indicator_simple_white);
    ActionBarStyler.setTitleColor( actionBar, R.color.white_1 );
  }

  @Override
  public boolean isActionable() {
    return false;
  }

  /**
   * The cast to T is erased, so the checked exception is thrown unchanged without a throws clause;
   * the RuntimeException return type lets callers write throw.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
    throw (T) thrown;
  }

}
