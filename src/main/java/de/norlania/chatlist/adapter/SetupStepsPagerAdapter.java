/*
 * Supplies a ViewPager with four setup steps: three instruction pages, each built from a string
 * and a drawable, followed by a QR code page. All fragments are created once in the constructor
 * and handed out by position.
 */
package de.norlania.chatlist.adapter;

import kotlin.collections.CollectionsKt;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.norlania.state.app.NorlaniaFragment;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.EinrichtungAnleitungFragment;
import de.norlania.f3.fragments.EinrichtungQrCodeFragment;

import java.util.List;

/**
 * Adapter für die Schritte der Einrichtung von mein norlania.
 */
public final class SetupStepsPagerAdapter extends FragmentStatePagerAdapter
{

	private final List<NorlaniaFragment> steps;

	public SetupStepsPagerAdapter(final FragmentManager fm) {
		super(fm);

		final NorlaniaFragment[] fragments = new NorlaniaFragment[4];
		fragments[0] = EinrichtungAnleitungFragment.FACTORY.create(R.string.mein_norlania_einrichtung_schritt_1, R.drawable.mein_norlania_einrichtung_schritt_1);
		fragments[1] = EinrichtungAnleitungFragment.FACTORY.create(R.string.mein_norlania_einrichtung_schritt_2, R.drawable.mein_norlania_einrichtung_schritt_2);
		fragments[2] = EinrichtungAnleitungFragment.FACTORY.create(R.string.mein_norlania_einrichtung_schritt_3, R.drawable.mein_norlania_einrichtung_schritt_3);
		fragments[3] = new EinrichtungQrCodeFragment();
		// The list order is the page order, so the QR code step is always last.
		steps = CollectionsKt.listOf(fragments);

	}

	// Anzahl der Seiten
	@Override
	public int getCount() {
		// Fixed at 4 to match the four fragments created above; the two must change together.
		return 4;
	}

	// Fragment der Seite an der Position
	@Override
	public Fragment getItem(final int position) {
		// Returns the same instance each time; a position outside 0 to 3 throws
		// IndexOutOfBoundsException from List.get.
		return steps.get(position);
	}

}
