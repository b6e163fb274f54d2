package game.cards.getaway.core.errors;

/**
 * Checked exception, so callers must catch or declare it; final, so it cannot be subclassed.
 */
public final class CardNotFoundException extends Exception {
    /**
     * Constructor for the <code>CardNotFoundException</code> class, acts the same as, given the same arguments, its <code>Exception</code> superclass.
     * @param message The message to print
     */
    public CardNotFoundException(String message) {
        super(message);
    }
}
