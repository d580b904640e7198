/*
 * A Runnable whose run method returns at once without doing anything.
 */
package app.auth;

public final class RefreshRunnable implements Runnable {
	@Override
	public final void run()
	{
	}
}
