package parsing;

/**
 * Thrown when a text can't be parsed; code tells what was expected.
 */
public final class ParseFailureException extends Exception {
    public final int code;

    /**
     * text becomes the exception message; code is kept separately for callers.
     */
    public ParseFailureException(String text, int code) {
        super(text);
        this.code = code;
    }
}
