package app.exception;

/**
 * An outcome that describes itself; a ResultException takes its message and cause from it.
 */
public class Result {
    public Throwable cause;

    public static String describe(Result result) {
        return String.valueOf(result.cause);
    }
}
