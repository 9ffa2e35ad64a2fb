/*
 * Abstract TaetigkeitInfoFragment base whose buildTitle returns
 * TaetigkeitHelper.bezeichnerAndereTaetigkeitOhneSubtyp for the given Taetigkeit's ttyp.
 */
package de.norlania.f3.fragments;

import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;

public abstract class TaetigkeitBezeichnerBase extends TaetigkeitInfoFragment {

    @Override
    public String buildTitle(Taetigkeit tätigkeit) {
        return TaetigkeitHelper.bezeichnerAndereTaetigkeitOhneSubtyp(tätigkeit.ttyp);
    }
}
