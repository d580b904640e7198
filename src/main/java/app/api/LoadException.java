/*
 * Checked exception type that carries no message and no cause.
 */
package app.api;

public final class LoadException extends Exception { public LoadException() { super(); } }
