package game.cards.getaway.core;

/**
 * One playing card: its rank (2 to 14, 14 being the Ace), its suit, the player holding it, and
 * the drawable name Game gives it.
 */
public final class Card
{
	public enum Suit { Spade, Heart, Diamond, Club }
	
	public final int rank;
	public final Card.Suit suit;
	public Player owner = null;
	public String imageName = null;
	
	public Card(int rank, Card.Suit suit)
	{
		this.rank = rank;
		this.suit = suit;
	}
	
	public final String rankName()
	{
		switch (rank)
		{
			case 11: return "Jack";
			case 12: return "Queen";
			case 13: return "King";
			case 14: return "Ace";
			default: return "" + rank;
		}
	}
	
	/**
	 * The text written to the log after "throws", e.g. "Ace of Spades".
	 */
	public final String name()
	{
		return rankName() + " of " + suit + "s";
	}
	
	public final String label()
	{
		return name();
	}
}
