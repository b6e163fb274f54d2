package game.cards.getaway.errors;

/**
 * Checked exception, so callers must catch or declare it; final, so it cannot be subclassed.
 */
public final class DeckSizeException extends Exception {
    /**
     * Constructor for the <code>DeckSizeException</code> class, acts the same as, given the same arguments, its <code>Exception</code> superclass.
     * @param message The message to print
     */
    public DeckSizeException(String message) {
        super(message);
    }
}
