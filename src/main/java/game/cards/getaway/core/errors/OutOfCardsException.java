package game.cards.getaway.core.errors;

/**
 * Checked exception that callers must catch or declare; being final, it cannot be subclassed
 * further.
 */
public final class OutOfCardsException extends Exception {
    /**
     * Constructor for the <code>OutOfCardsException</code> class, acts the same as, given the same arguments, its <code>Exception</code> superclass.
     * @param message The message to print
     */
    public OutOfCardsException(String message) {
        super(message);
    }
}
