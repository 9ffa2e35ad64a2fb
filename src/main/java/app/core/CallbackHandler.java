package app.core;

/**
 * ActionListener with start, stop and reset hooks.
 */
public interface CallbackHandler extends ActionListener
{
	void onStart();
	void onStop();
	void onReset();
	void onServerError();
	void onConnectionError();
	void onDeviceBlocked();

	// The master-data refresh reports through the hooks above; these ActionListener members do nothing.
	@Override
	default void confirm() {}
	@Override
	default void finish() {}
	@Override
	default void load() {}
	@Override
	default void show(String info) {}
	@Override
	default void reset() {}

}
