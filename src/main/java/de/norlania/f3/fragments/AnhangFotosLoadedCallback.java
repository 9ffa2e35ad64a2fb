/*
 * Kotlin function object passed to an attachment's photo reload. When the reload reports the
 * loaded local data ids, it stores them on the attachment and marks that attachment's id as
 * selected in the owning fragment's adapter; invoke only forwards to onFotosLoaded and returns
 * Unit.
 */
package de.norlania.f3.fragments;

import de.norlania.chatlist.adapter.SisAnhangAdapter;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AnhangFotosLoadedCallback extends Lambda<Unit> implements Function1<Long[], Unit> {
    final StrukturierteInformationsSammlungAnhang anhang;
    final SisAnhaengeFragment fragment;

    AnhangFotosLoadedCallback(StrukturierteInformationsSammlungAnhang anhang, SisAnhaengeFragment fragment) {
        super(1);
        this.anhang = anhang;
        this.fragment = fragment;
    }

    @Override
    public Unit invoke(Long[] datenLokaleIds) {
        onFotosLoaded(datenLokaleIds);
        return Unit.INSTANCE;
    }

    public final void onFotosLoaded(Long[] datenLokaleIds) {
        this.anhang.setDatenLokaleIds(datenLokaleIds);
        // The adapter is read when the callback runs, so it reaches whichever adapter the fragment
        // holds at that moment; unboxing the id throws if the attachment has none.
        SisAnhangAdapter adapterOf = SisAnhaengeFragment.adapterOf(this.fragment);
        Long id = this.anhang.id();
        adapterOf.addSelectedId(id.longValue());
    }
}
