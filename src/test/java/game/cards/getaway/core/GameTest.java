/*
 * JUnit tests that drive the rules of Game, Player and Pile directly, without the Android screen.
 * Game.pile, Game.lastSuit, Game.secondLastSuit and Game.recentLog are static and shared between
 * tests, so clearSuits resets the suits before each test and every new Game resets the pile. The
 * helpers give and pile take named cards out of the game's own deck with findCard to set up exact
 * hands and piles; a test then makes one playStep or advanceRound and checks hands, owners, the
 * dealer, whose turn it is and the log lines.
 */
package game.cards.getaway.core;

import static org.junit.Assert.*;

import game.cards.getaway.core.errors.CardNotFoundException;
import game.cards.getaway.core.errors.NoCardsOfSuitException;
import game.cards.getaway.core.errors.OutOfCardsException;
import game.cards.getaway.core.errors.SuitMismatchException;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class GameTest
{
	@Before
	public void clearSuits()
	{
		// Without this, the suits left over from one test would change which card a leading
		// computer picks in the next; strategiesChooseTheirCard depends on lastSuit.
		Game.lastSuit = null;
		Game.secondLastSuit = null;
	}
	
	/** Moves the named cards from the deck into the player's hand. */
	private static void give(Game g, Player p, String... names)
	{
		for (String n : names)
		{
			Card c = g.findCard(n);
			// Taking the card out of the deck keeps each card in exactly one place, and setting
			// its owner lets the pile tell who threw it.
			g.deck.remove(c);
			p.hand.add(c);
			c.owner = p;
		}
	}
	
	/** Puts the named cards on the pile as thrown by their owners, the first owner dealing. */
	private static void pile(Game g, Card.Suit suit, Player dealer, String... names)
	{
		// This sets no owners, so each test assigns the owners of pile cards itself.
		Game.pile.suit = suit;
		Game.pile.dealer = dealer;
		for (String n : names)
			Game.pile.cards.add(g.findCard(n));
	}
	
	@Test
	public void startCardOpensAndTurnsFollowSuitRoundTheTableUntilThePileIsDiscarded()
	{
		Game g = new Game(3);
		Player a = g.players.get(0), b = g.players.get(1), c = g.players.get(2);
		give(g, a, "4 of Spades", "9 of Hearts");
		give(g, b, "Ace of Spades", "2 of Hearts");
		give(g, c, "7 of Spades", "King of Hearts");
		
		// The holder of the Ace of Spades opens with it and deals, so the turn passes to the next
		// seat, c.
		g.advanceRound();
		assertEquals(Arrays.asList(g.findCard("Ace of Spades")), Game.pile.cards);
		assertSame(b, Game.pile.dealer);
		assertSame(c, g.currentPlayer);
		
		// c follows with the 7 and a with the 4; once every player has followed suit the pile is
		// discarded, and b, owner of the Ace, deals again.
		assertTrue(g.playStep());
		assertSame(a, g.currentPlayer);
		assertTrue(g.playStep());
		// Back at the dealer: the highest card's owner deals the next pile
		assertSame(b, g.currentPlayer);
		assertSame(b, Game.pile.dealer);
		assertTrue(Game.pile.isEmpty());
		assertNull(Game.pile.suit);
		assertEquals(3, Game.pile.discards.size());
		assertEquals(Arrays.asList(g.findCard("9 of Hearts")), a.hand);
		assertTrue(Game.recentLog.contains("Player throws 4 of Spades\nPile Discarded."));
	}
	
	@Test
	public void playerWithoutTheSuitThrowsAnyCardAndHighestOwnerPicksUpThePile()
	{
		Game g = new Game(3);
		Player a = g.players.get(0), b = g.players.get(1), c = g.players.get(2);
		give(g, a, "2 of Spades", "3 of Spades");
		give(g, b, "8 of Clubs");
		give(g, c, "Queen of Clubs");
		// The pile is Hearts, with the 5 from b and the 9 from c, and a holds no Heart.
		pile(g, Card.Suit.Heart, b, "5 of Hearts", "9 of Hearts");
		g.findCard("5 of Hearts").owner = b;
		g.findCard("9 of Hearts").owner = c;
		g.currentPlayer = a;
		
		// a throws a Spade, so c, owner of the highest Heart, picks up the whole pile: its Queen
		// plus the 5, the 9 and a's card makes 4, and c deals next.
		assertTrue(g.playStep());
		assertEquals(1, a.hand.size());
		assertEquals(4, c.hand.size());
		for (Card card : c.hand)
			assertSame(c, card.owner);
		assertSame(c, g.currentPlayer);
		assertSame(c, Game.pile.dealer);
		assertTrue(Game.pile.isEmpty());
		assertTrue(Game.pile.discards.isEmpty());
		assertEquals(Card.Suit.Heart, Game.lastSuit);
		assertTrue(Game.recentLog.contains("Player does not have any Hearts and so throws"));
		assertTrue(Game.recentLog.contains(c.getDisplayName() + " picks up cards: 5 of Hearts, 9 of Hearts & "));
	}
	
	@Test
	public void computerWithoutTheSuitThrowsItsOwnCardWhileTheUsersChoiceIsStillSet()
	{
		Game g = new Game(2);
		Player user = g.players.get(0), computer = g.players.get(1);
		give(g, user, "2 of Spades");
		give(g, computer, "8 of Clubs", "9 of Clubs");
		pile(g, Card.Suit.Heart, user, "5 of Hearts");
		g.findCard("5 of Hearts").owner = user;
		// The user's chosen card is still set while the computer is on turn; the computer must
		// throw from its own hand, so its hand falls to one card and the user, owner of the 5 of
		// Hearts, collects 1 + 2 = 3.
		g.chosenCard = g.findCard("2 of Spades");
		g.currentPlayer = computer;
		
		assertTrue(g.playStep());
		assertEquals(1, computer.hand.size());
		assertEquals(3, user.hand.size());
		assertSame(user, Game.pile.dealer);
	}
	
	@Test
	public void playerOutOfCardsDrawsFromTheDiscardsAndStaysWhileHoldingTheHighestCard()
	{
		Game g = new Game(2);
		Player a = g.players.get(0), b = g.players.get(1);
		give(g, b, "2 of Clubs");
		Card drawn = g.findCard("7 of Diamonds");
		// a holds no cards, the pile is empty with no suit, and one card waits in the discards.
		Game.pile.suit = null;
		Game.pile.dealer = a;
		Game.pile.discards.add(drawn);
		g.currentPlayer = a;
		
		// a draws the 7 of Diamonds and plays it; as the owner of the pile's highest card it stays
		// in the game and the turn moves on to b.
		assertTrue(g.playStep());
		assertEquals(Arrays.asList(drawn), Game.pile.cards);
		assertSame(a, drawn.owner);
		assertTrue(Game.pile.discards.isEmpty());
		assertEquals(2, g.players.size());
		assertSame(b, g.currentPlayer);
		assertTrue(Game.recentLog.contains("Player picked up from discarded pile card : 7 of Diamonds"));
		assertTrue(Game.recentLog.contains("Player still has the highest card in Pile and so cannot be removed!"));
	}
	
	@Test
	public void playerThrowingTheLastCardGetsAwayAndTheNextSeatPlaysOn()
	{
		Game g = new Game(4);
		Player a = g.players.get(0), b = g.players.get(1), c = g.players.get(2), d = g.players.get(3);
		give(g, a, "King of Diamonds");
		give(g, b, "2 of Clubs");
		give(g, c, "9 of Clubs");
		give(g, d, "3 of Clubs");
		pile(g, Card.Suit.Club, a, "5 of Clubs");
		g.findCard("5 of Clubs").owner = a;
		g.currentPlayer = b;
		
		// b throws its only card and leaves the table; the turn goes to c, the next seat after b.
		assertTrue(g.playStep());
		assertEquals(Arrays.asList(a, c, d), g.players);
		assertSame(c, g.currentPlayer);
		assertTrue(Game.recentLog.contains(b.getDisplayName() + " GOT AWAY!"));
	}
	
	@Test
	public void lastPlayerLeftIsCaught()
	{
		Game g = new Game(2);
		// With one player left, playStep returns false and the log ends with that player's
		// capture.
		g.players.remove(1);
		assertFalse(g.playStep());
		assertTrue(Game.recentLog.endsWith("GAME OVER!\nPlayer is CAUGHT!\n"));
	}
	
	@Test
	public void newGameStartsWithAnEmptySpadePile()
	{
		Game first = new Game(2);
		Game.pile.cards.add(first.findCard("2 of Hearts"));
		Game.pile.discards.add(first.findCard("3 of Hearts"));
		new Game(2);
		assertTrue(Game.pile.isEmpty());
		assertTrue(Game.pile.discards.isEmpty());
		assertEquals(Card.Suit.Spade, Game.pile.suit);
	}
	
	@Test
	public void throwingChecksTheSuitAndTheHand() throws Exception
	{
		Game g = new Game(2);
		Player a = g.players.get(0);
		give(g, a, "2 of Hearts");
		try
		{
			// On the Spade pile of a new game, throwing a Heart with false is refused; with true,
			// a card that is not in the hand is refused, and the pile stays empty after both.
			a.throwCard(g.findCard("2 of Hearts"), false);
			fail("a Heart on a Spade pile");
		}
		catch (SuitMismatchException e) {}
		try
		{
			a.throwCard(g.findCard("3 of Hearts"), true);
			fail("a card not in the hand");
		}
		catch (CardNotFoundException e) {}
		assertTrue(Game.pile.isEmpty());
	}
	
	@Test
	public void strategiesChooseTheirCard() throws Exception
	{
		Player p = new Player("Tina", true);
		Card king = new Card(13, Card.Suit.Heart), five = new Card(5, Card.Suit.Heart), seven = new Card(7, Card.Suit.Heart);
		Card two = new Card(2, Card.Suit.Spade);
		p.hand.addAll(Arrays.asList(king, five, seven, two));
		// Replaces the shared pile, so this test does not need a Game.
		Game.pile = new Pile();
		Game.pile.suit = Card.Suit.Heart;
		
		p.strategy = Player.Strategy.AVOID_DEALING;
		// AVOID_DEALING: on an empty pile it throws the King; under the 10 it throws the 7, the
		// highest Heart below 10; with a 4 as the pile's highest card, no held Heart is lower, so
		// it throws the King.
		assertSame(king, p.chooseCardOfSuit(Card.Suit.Heart));
		Game.pile.cards.add(new Card(10, Card.Suit.Heart));
		assertSame(seven, p.chooseCardOfSuit(Card.Suit.Heart));
		Game.pile.cards.add(new Card(3, Card.Suit.Heart));
		Game.pile.cards.set(0, new Card(4, Card.Suit.Heart));
		assertSame(king, p.chooseCardOfSuit(Card.Suit.Heart));
		
		p.strategy = Player.Strategy.HIGHEST_FIRST;
		// HIGHEST_FIRST gives the King, LOWEST_FIRST gives the 5 out of 5, 7 and King.
		assertSame(king, p.chooseCardOfSuit(Card.Suit.Heart));
		p.strategy = Player.Strategy.LOWEST_FIRST;
		assertSame(five, p.chooseCardOfSuit(Card.Suit.Heart));
		
		// Leading avoids the suits that ran out last
		Game.lastSuit = Card.Suit.Heart;
		// With Hearts as the last suit, leading picks the only non-Heart card, the 2 of Spades.
		assertSame(two, p.chooseCard());
		
		try
		{
			p.chooseCardOfSuit(Card.Suit.Club);
			fail("no Clubs in hand");
		}
		catch (NoCardsOfSuitException e) {}
		p.hand.clear();
		try
		{
			p.chooseCard();
			fail("empty hand");
		}
		catch (OutOfCardsException e) {}
	}
	
	@Test
	public void swapGivesTheUserAComputersHighestCardForTheUsersLowest()
	{
		Game g = new Game(2);
		Player user = g.players.get(0), computer = g.players.get(1);
		// The user holds only 2s and 3s, and the computer holds one Ace of each suit.
		give(g, user, "2 of Spades", "2 of Hearts", "2 of Diamonds", "2 of Clubs", "3 of Spades", "3 of Hearts", "3 of Diamonds", "3 of Clubs");
		give(g, computer, "Ace of Spades", "Ace of Hearts", "Ace of Diamonds", "Ace of Clubs");
		
		g.swapRandomCards();
		Card ace = null;
		for (Card c : user.hand)
			if (c.rank == 14)
				ace = c;
		assertNotNull(ace);
		assertSame(user, ace.owner);
		assertEquals(8, user.hand.size());
		// The computer's remaining Aces are all of other suits, so its lowest card in the Ace's
		// suit must be the 2 it received, now owned by the computer.
		Card two = computer.lowestCardOfSuit(ace.suit);
		assertEquals(2, two.rank);
		assertSame(computer, two.owner);
	}
}
