package app.exception;

/**
 * Kept by a ResultException; no constructor there sets one.
 */
public final class Holder {
}
