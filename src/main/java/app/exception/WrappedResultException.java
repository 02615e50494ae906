/*
 * Unchecked exception whose only state is a public, reassignable Result field.
 */
package app.exception;

public final class WrappedResultException extends RuntimeException {
    public Result result;
}
