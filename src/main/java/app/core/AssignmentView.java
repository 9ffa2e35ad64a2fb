package app.core;

import de.norlania.f3.models.DienstauftragGesperrtInfo;

/**
 * Screen contract for one service order: loading, details, locked and closing states.
 */
public interface AssignmentView extends ActionListener {
    void showLoading();

    void hideLoading();

    void showDetails();

    void showLocked(DienstauftragGesperrtInfo info);

    void onClose();

    void onCancelled();

    @Override
    void finish();

    void onOpen();

    void onSaved();

    // Of the ActionListener members the order screens handle only some; the rest do nothing.
    @Override
    default void confirm() {}

    @Override
    default void load() {}

    @Override
    default void show(String info) {}

    @Override
    default void reset() {}
}
