/*
 * Declares a single no-argument callback that implementers run when notified.
 */
package app.zalrebex.util;

public interface IBtnCallListener {

	public void transferMsg();
}
