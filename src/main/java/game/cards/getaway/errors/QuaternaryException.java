package game.cards.getaway.errors;

/**
 * Checked exception that callers must catch or declare; being final, it cannot be subclassed
 * further.
 */
public final class QuaternaryException extends Exception {
    /**
     * Constructor for the <code>QuaternaryException</code> class, acts the same as, given the same arguments, its <code>Exception</code> superclass.
     * @param message The message to print
     */
    public QuaternaryException(String message) {
        super(message);
    }
}
