package game.cards.getaway.core;

import game.cards.getaway.core.errors.CardNotFoundException;
import game.cards.getaway.core.errors.OutOfCardsException;
import game.cards.getaway.core.errors.SuitMismatchException;
import game.cards.getaway.core.errors.NoCardsOfSuitException;

import java.util.ArrayList;
import java.util.Random;

/**
 * Runs one card game. The pile, the logs and the last two ran-out suits are static, so they are
 * shared by every Game and by Player code that reads Game.pile directly.
 */
public final class Game
{
	public static Pile pile = new Pile();
	public static String log = "";
	public static String recentLog = "";
	
	public static Card.Suit lastSuit = null;
	public static Card.Suit secondLastSuit = null;
	
	public ArrayList<Card> deck;
	private ArrayList<Card> allCards;
	public Player currentPlayer = null;
	private Card startCard = null;
	
	String[] names = {"Andy","Aaron","Tina","Julie","Moe","Raj","Anu","Dave","Joe","Jacob","Shah","Salman","Susan","Carol","Eddie","Charles","George","Afiz","Iqbal","Hamza","Ali","Anam","Riza","Mark"};
	
	public Card chosenCard = null;
	
	int turnCount = 0;
	
	public ArrayList<Player> players = new ArrayList<>();
	
	public Game(int playerCount)
	{
		createPlayers(playerCount);
		initDeck();
		// Clears the pile and sets its suit to Spade so the first advanceRound can throw the start
		// card, a Spade, past the suit check in throwCard.
		pile = new Pile();
		pile.suit = Card.Suit.Spade;
		log = "";
		recentLog = "";
	}
	
	private void createPlayers(int count)
	{
		for (int c = 0; c < count; c++)
		{
			// Only the first player, the user, is created with computer false, and only that player
			// gets the name "0"; all others draw a name from the list.
			Player p = c == 0 ? new Player("" + c, false) : new Player(randomUnusedName(), true);
			players.add(p);
		}
	}
	
	public static void addLog(String s)
	{
		log += s + "\n";
		// Once "CAUGHT" has been logged, recentLog stops growing and keeps the game-over text.
		if (!recentLog.contains("CAUGHT"))
			recentLog += s + "\n";
	}
	
	private void initDeck()
	{
		deck = new ArrayList<>();  
		Card.Suit[] suits = Card.Suit.values();
		int i = 0;
		for (Card.Suit s : suits)
		{
			int n = 13;
			for (int r = 2; r <= 14; r++)
			{
				Card c = new Card(r, s);
				deck.add(c);
				// Codes count down within a suit: rank 2 of the first suit gets "c13" and rank 14
				// gets "c1"; in the second suit rank 2 gets "c26".
				c.imageName = "c" + (n + i * 13);
				n--;
				// The rank 14 Spade is the start card; its holder deals first.
				if (r == 14 && s.equals(Card.Suit.Spade))
					startCard = c;
			}
			i++;
		}
		// A shallow copy, so findCard still sees every card after cards leave the deck.
		allCards = (ArrayList<Card>) deck.clone();
	}
	
	private String randomUnusedName()
	{
		// Loops until an unused name is drawn, so it never returns once all 24 names are taken.
		// getTag is compared here, so players created with computer false count as "p".
		do
		{
			boolean nameTaken = false;
			Random random = new Random();
			int index = random.nextInt(names.length);
			String s = names[index];
			
			for(Player p : players)
			{
				if (p != null && p.getTag().equals(s))
				{
					nameTaken = true;
					break;
				}
			}
			
			if (!nameTaken)
				return s;
		}
		while (true);
	}

	public final Card findCard(String nameOfCard)
	{
		for (Card c : allCards)
			if (c.name().equals(nameOfCard))
				return c;

		return null;
	}
	
	public final void advanceRound()
	{
		// Remove players with no cards
		ArrayList<Player> playersGotAway = new ArrayList<>();
		for (Player p : players)
		{
			// A player with no cards may leave only if they neither hold the pile's highest card
			// of its suit nor deal an empty pile.
			if (p.hand.size() == 0)
			{
				if (pile.highestCardOfSuit() != null && pile.highestCardOfSuit().owner.equals(p))
					addLog(p.getDisplayName() + " still has the highest card in Pile and so cannot be removed!");
				else if (pile.cards.size() == 0 && pile.dealer.equals(p))
					addLog(p.getDisplayName() + " is the dealer for an empty pile and so cannot be removed !!!");
				else
				{
					playersGotAway.add(p);
					addLog(p.getDisplayName() + " GOT AWAY!");
					// When the dealer leaves, dealing passes to the owner of the pile's highest
					// card of the suit.
					if (pile.dealer.equals(p))
						pile.dealer = pile.highestCardOfSuit().owner;
				}
			}
		}
		
		// Removal is done after the loop so the players list is not changed while it is being
		// iterated.
		for (Player p : playersGotAway)
		{
			// A current player who gets away hands the turn on from the seat before theirs, so it
			// passes to the seat that followed them.
			if (p == currentPlayer)
				currentPlayer = players.get((players.indexOf(p) + players.size() - 1) % players.size());
			players.remove(p);
		}
		
		// A null currentPlayer means the opening turn has not happened yet.
		if (currentPlayer == null)
		{
			// The holder of the start card deals first
			for(Player p : players)
			{
				if (p.hand.contains(startCard))
				{
					currentPlayer = p;
					pile.dealer = p;
					try
					{
						p.throwCard(startCard, false);
						// Turn order wraps around: with 3 players, index 2 is followed by index 0.
						currentPlayer = players.get((players.indexOf(currentPlayer) + 1) % players.size());
					}
					catch(Exception e){}
					break;
				}
			}
		}
		else
		{
			if (!pile.isEmpty())
			{
				currentPlayer = players.get((players.indexOf(currentPlayer) + 1) % players.size());
				// Coming back round to the dealer means every player has followed suit; the
				// highest card's owner becomes dealer and starts the next pile.
				if (currentPlayer == pile.dealer)
				{
					// Dealer is current player after the last card of the pile
					Card highestCard = pile.highestCardOfSuit();
					pile.dealer = highestCard.owner;
					currentPlayer = highestCard.owner;
					pile.moveToDiscards();
					addLog("Pile Discarded.\n" + pile.dealer.getDisplayName() + " is now the dealer.");
				}
			}
		}
	}
	
	public final void swapRandomCards()
	{
		Player humanPlayer = null;
		for (Player p : players)
		{
			if (!p.computer)
			{
				humanPlayer = p;
				break;
			}
		}
		Random random = new Random();
		for(Player pl : players)
		{
			if (pl.computer)
			{
				Card.Suit swapSuit = Card.Suit.values()[random.nextInt(Card.Suit.values().length)];
				Card computerCard = pl.highestCardOfSuit(swapSuit);
				Card humanCard = humanPlayer.lowestCardOfSuit(swapSuit);
				if (computerCard != null && humanCard != null)
				{
					pl.hand.remove(computerCard);
					humanPlayer.hand.add(computerCard);
					computerCard.owner = humanPlayer;
					humanPlayer.hand.remove(humanCard);
					pl.hand.add(humanCard);
					humanCard.owner = pl;
				}
			}
		}
	}
	
	/**
	 * Plays one turn and then advances. Returns false when one player is left or an unexpected
	 * exception ends the step.
	 */
	public final boolean playStep()
	{
		if (players.size() == 1)
		{
			addLog("GAME OVER!\n" + players.get(0).getDisplayName() + " is CAUGHT!");
			return false;
		}
		else
		{
			try
			{
				if (pile.suit == null)
				{
					Card card;
					// With the user as current player and chosenCard set, chooseCard is still
					// called so its exceptions steer the turn, but the preset card is the one
					// thrown.
					if (!currentPlayer.computer && chosenCard != null)
					{
						currentPlayer.chooseCard();
						card = chosenCard;
					}
					else
						card = currentPlayer.chooseCard();
					
					// The suit is set before throwing, so the first card always matches the pile
					// suit check.
					pile.suit = card.suit;
					currentPlayer.throwCard(card, false); // first card becomes pile suit
				}
				else
				{
					Card card;
					if (!currentPlayer.computer && chosenCard != null)
					{
						currentPlayer.chooseCardOfSuit(pile.suit);
						card = chosenCard;
					}
					else
						card = currentPlayer.chooseCardOfSuit(pile.suit);

					currentPlayer.throwCard(card, false);
				}
			} catch (CardNotFoundException ex) {
				ex.printStackTrace();
				return false;
			} catch (OutOfCardsException ex)
			{
				// player is out of cards: fetch a random card from the discarded cards
				Card c = pile.discards.size() == 0 ? null : pile.discards.get(new Random().nextInt(pile.discards.size()));
				pile.discards.remove(c);
				currentPlayer.hand.add(c);
				c.owner = currentPlayer;
				addLog(currentPlayer.getDisplayName() + " picked up from discarded pile card : " + c.name());
				try
				{
					if (pile.suit == null)
						pile.suit = c.suit;
					currentPlayer.throwCard(c, false);
				}
				catch (CardNotFoundException e)
				{
					e.printStackTrace();
					return false;
				}
				catch (SuitMismatchException e)
				{
					e.printStackTrace();
					return false;
				}
			} catch (SuitMismatchException ex) {
				ex.printStackTrace();
				return false;
			} catch (NoCardsOfSuitException ex)
			{
				try
				{
					Card  highestCard = pile.highestCardOfSuit();
					Card throwableCard = currentPlayer.chooseCard();
					// A preset chosenCard overrides the chosen card for the user, as in the normal
					// branches.
					throwableCard = !currentPlayer.computer && chosenCard != null ? chosenCard : throwableCard;
					currentPlayer.throwCard(throwableCard, true);
					addLog(currentPlayer.getDisplayName() + " does not have any " + pile.suit + "s and so throws " + throwableCard.name());
					// Records the suit that just ran out and shifts the earlier one back;
					// chooseCardOfSuit avoids both when leading.
					if (lastSuit != null)
						secondLastSuit = lastSuit;
					lastSuit = pile.suit;
					String s = "";
					int c = 0;
					while(c < pile.cards.size())
					{
						s += pile.cards.get(c).name();
						// Joins names as "A, B & C": a comma before each but the last two, and " &
						// " between those.
						if (c < pile.cards.size() - 2)
							s += ", ";
						else if (c == pile.cards.size() - 2)
							s += " & ";
						
						c++;
					}
					// The highest card's owner takes the whole pile and then deals next.
					pile.transferTo(highestCard.owner);
					addLog(highestCard.owner.getDisplayName() + " picks up cards: " + s);
					currentPlayer = highestCard.owner;
					pile.dealer = currentPlayer;
				}
				catch (Exception e)
				{
					System.err.println("Exception in Exception!!");
					e.printStackTrace();
					return false;
				}
			}
			// turnCount rises only when cards remain on the pile after the throw.
			if (!pile.isEmpty())
				turnCount++;

			advanceRound();
			return true;
		}
	}
}
