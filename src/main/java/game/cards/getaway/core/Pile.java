package game.cards.getaway.core;

import java.util.ArrayList;

/**
 * The cards played in the current pile, its suit, its dealer, and every card cleared from play.
 */
public final class Pile
{
	public ArrayList<Card> cards = new ArrayList<>();
	public Card.Suit suit = null;
	Player dealer = null;
	ArrayList<Card> discards = new ArrayList<>();
	
	public final void moveToDiscards()
	{
		for(Card c : cards)
			discards.add(c);

		// The list is replaced instead of cleared, so cards keeps no shared reference with
		// callers. The suit becomes null and the next card thrown sets it again.
		cards = new ArrayList<>();
		suit = null;
	}
	
	public final void transferTo(Player p)
	{
		for (Card c : cards)
		{
			p.hand.add(c);
			c.owner = p;
		}
		// The cards are in a hand now, not cleared from play, so none of them go to the discards.
		cards = new ArrayList<>();
		moveToDiscards();
	}
	
	public final boolean isEmpty()
	{
		return cards.size() == 0;
	}
	
	/**
	 * Returns the highest card that matches the pile suit, or null when none do. The suit must not
	 * be null.
	 */
	public final Card highestCardOfSuit()
	{
		Card maxCard = null;
		int maxRank = -1;
		for(Card c : cards)
		{
			maxCard = suit.equals(c.suit) && c.rank > maxRank ? c : maxCard;
			maxRank = maxCard != null && maxCard.rank > maxRank ? maxCard.rank : maxRank;
		}
		return maxCard;
	}
}
