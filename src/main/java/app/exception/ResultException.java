package app.exception;

/**
 * Describes an exception which utilizes the self-description done in a {@link Result}
 */
public final class ResultException extends Exception {
    public final Result result;

    public ResultException(Result result) {
        this(result, (byte) 0);
    }

    // the byte parameter only tells this constructor apart from the public one
    private ResultException(Result result, byte marker) {
        // A null result fails here when result.cause is read; the message and cause both come from
        // result.
        super(Result.describe(result), result.cause);

        this.result = result;
    }
}
