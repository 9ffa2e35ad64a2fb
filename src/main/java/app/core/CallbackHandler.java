package app.core;

/**
 * ActionListener with start, stop and reset hooks.
 */
public interface CallbackHandler extends ActionListener
{
	void onStart();
	void onStop();
	void onReset();

}
