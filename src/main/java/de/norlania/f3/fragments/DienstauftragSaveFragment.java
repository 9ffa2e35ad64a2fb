package de.norlania.f3.fragments;

import android.app.Activity;

import de.norlania.f3.models.Dienstauftrag;

public final class DienstauftragSaveFragment extends MyJobEditFragment {
    // Runs once the job has been saved: hands it to the presenter and closes the screen.
    private static final void finishAfterSave(DienstauftragSaveFragment dienstauftragSaveFragment, Dienstauftrag dienstauftrag) {
        dienstauftragSaveFragment.getPresenter().assignOrder(dienstauftrag);
        Activity norlaniaActivity = dienstauftragSaveFragment.getNorlaniaActivity();
        if (norlaniaActivity != null) {
            norlaniaActivity.finish();
        }
    }

    @Override
    protected void saveDienstauftrag(Dienstauftrag dienstauftrag) {
        // The screen stays open until the presenter calls back after saving; only then is the job
        // assigned and the activity finished.
        getPresenter().startAssignment(dienstauftrag, () -> finishAfterSave(this, dienstauftrag));
    }
}
