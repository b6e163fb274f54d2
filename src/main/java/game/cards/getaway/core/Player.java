/*
 * Player holds a hand of cards and plays them onto the shared static Game.pile. chooseCard refuses
 * an empty hand with OutOfCardsException, then delegates to chooseCardOfSuit with no suit.
 * chooseCardOfSuit first narrows the hand to valid cards, then picks one of them by the player's
 * strategy. throwCard is a separate step, so a chosen card stays in the hand until it is thrown.
 */
package game.cards.getaway.core;

import game.cards.getaway.core.errors.CardNotFoundException;
import game.cards.getaway.core.errors.OutOfCardsException;
import game.cards.getaway.core.errors.SuitMismatchException;
import game.cards.getaway.core.errors.NoCardsOfSuitException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public final class Player
{
	public static Player NULL_PLAYER = new Player("NULL", true);
	
	private String name;
	public Player.Strategy strategy = Player.Strategy.RANDOM;
	public  ArrayList<Card> hand = new ArrayList<>();
	public boolean computer;
	
	public Player(String playerName, boolean isComputer)
	{
		name = playerName;
		computer = isComputer;
	}
	
	public enum Strategy { LOWEST_FIRST, RANDOM, AVOID_DEALING, HIGHEST_FIRST }
	
	public final String getTag()
	{
		// Only computer players keep their own name; all others answer "p".
		return computer ? name : "p";
	}
	
	public final ArrayList<Card> cardsOfSuit(Card.Suit suit)
	{
		ArrayList<Card> cardsOfSuit;
		// A null suit returns the hand list itself rather than a new list, so changes to the
		// result change the hand.
		if (suit == null)
			cardsOfSuit = hand;
		else
		{
			cardsOfSuit = new ArrayList<>();
			for(Card c : hand)
			{
				if (c.suit.equals(suit))
					cardsOfSuit.add(c);
			}
		}
		return cardsOfSuit;
	}
	
	public final void throwCard(Card c, boolean ignoreSuit) throws CardNotFoundException, SuitMismatchException
	{
		// The suit is checked before removal, so a rejected card stays in the hand. While the pile
		// suit is null, every throw fails here unless ignoreSuit is true.
		if (ignoreSuit == false && !c.suit.equals(Game.pile.suit))
			throw new SuitMismatchException("The suite of the card is different than the suite of the pile or the pile was never initialized!");

		// remove returns false when the card is not in this hand.
		if (!hand.remove(c))
			throw new CardNotFoundException("The card was not found in the given source!");
		Game.pile.cards.add(c);
		
		Game.addLog(getDisplayName() + " throws " + c.name());
	}
	
	public final Card highestCardOfSuit(Card.Suit s)
	{
		Card maxCard = null;
		Card c;
		Iterator<Card> ci = cardsOfSuit(s).iterator();
		while(ci.hasNext())
		{
			c = ci.next();
			// Because equal ranks keep the earlier card, ties go to the first card found; the
			// result is null when the player holds no card of that suit.
			maxCard = maxCard != null && c.rank <= maxCard.rank ? maxCard : c;
		}
		return maxCard;
	}
	
	public final String getName()
	{
		return computer ? name : "Player";
	}
	
	public final Card lowestCardOfSuit(Card.Suit s)
	{
		Card minCard = null;
		Card c;
		Iterator<Card> ci = cardsOfSuit(s).iterator();
		while(ci.hasNext())
		{
			c = ci.next();
			// Ties keep the first card found here too, and the result is null when the player
			// holds no card of that suit.
			minCard = minCard != null && c.rank >= minCard.rank ? minCard : c;
		}
		return minCard;
	}
	
	public final String getDisplayName()
	{
		return computer ? name : "Player";
	}
	
	public final Card chooseCard() throws NoCardsOfSuitException, OutOfCardsException
	{
		if (hand.size() == 0)
			throw new OutOfCardsException("The player is out of cards!");
		
		return chooseCardOfSuit(null);
	}
	
	public final Card chooseCardOfSuit(Card.Suit suit) throws NoCardsOfSuitException
	{
		Card result;
		ArrayList<Card> targetCards;
		
		// --- Determine valid cards to throw ---
		if (suit == null)
		{
			targetCards = hand;
			// prefer cards not of the suits that recently ran out
			if (Game.lastSuit != null)
			{
				if (Game.secondLastSuit != null)
				{
					ArrayList<Card> nonRecentSuits = new ArrayList<>();
					for(Card c : hand)
						if (!c.suit.equals(Game.lastSuit) && !c.suit.equals(Game.secondLastSuit))
							nonRecentSuits.add(c);
					// If every card belongs to the recent suits, the whole hand is used instead.
					// For example, a hand holding only cards of lastSuit stays unfiltered.
					targetCards = nonRecentSuits.size() > 0 ? nonRecentSuits : targetCards;
				}
				else
				{
					ArrayList<Card> cardsOtherThanSuit = new ArrayList<>();
					for(Card c : targetCards)
					{
						if (!c.suit.equals(Game.lastSuit))
							cardsOtherThanSuit.add(c);
					}
					targetCards = cardsOtherThanSuit.size() > 0 ? cardsOtherThanSuit : targetCards;
				}
			}
		}
		else
		{
			targetCards = cardsOfSuit(suit);
		}
		
		// With a null suit this is only reached on an empty hand, which chooseCard already
		// rejects.
		if (targetCards.size() == 0)
			throw new NoCardsOfSuitException("Player '" + getTag() + "' is out of cards of suite '" + suit + "' !");
		
		// --- Apply strategy ---
		if (strategy.equals(Player.Strategy.HIGHEST_FIRST))
		{
			result = targetCards.get(0);
			for (Card card : targetCards)
				result = card.rank > result.rank ? card : result;
		}
		else if (strategy.equals(Player.Strategy.LOWEST_FIRST))
		{
			result = targetCards.get(0);
			for (Card card : targetCards)
				result = card.rank < result.rank ? card : result;
		}
		else if (strategy.equals(Player.Strategy.AVOID_DEALING))
		{
			result = targetCards.get(0);
			if (Game.pile == null || Game.pile.highestCardOfSuit() == null)
			{
				for (Card card : targetCards)
				{
					result = card.rank > result.rank ? card : result;
				}
			}
			else
			{
				for (Card card : targetCards)
				{
					// Picks the highest card ranked below the pile's top card. For a top rank of
					// 10 and cards 12, 4, 9: result starts at 12, becomes 4 because 12 is above
					// the top, then becomes 9. If every card outranks the top, the first card is
					// kept.
					result = card.rank < Game.pile.highestCardOfSuit().rank && (card.rank > result.rank || result.rank > Game.pile.highestCardOfSuit().rank) ? card : result;
				}
			}
		}
		else
			result = targetCards.get(new Random().nextInt(targetCards.size()));

		return result;
	}
}
