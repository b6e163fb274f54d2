/*
 * Robolectric tests that drive MainActivity through its level menu, game board, dialogs, option
 * menu, back button and rotation, checking views, toasts, stored win counts and the static Game
 * state. Each test gets a freshly built activity from open(), and the helpers advance the paused
 * main looper by multiples of activity.stepDelay so that scheduled computer moves actually run.
 * Game.recentLog is read as one growing string, so most checks record its length first and search
 * only the text added after that point. Dialogs are located through Robolectric's shadows by their
 * title or as the latest one shown.
 */
package game.cards.getaway;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import game.cards.getaway.core.Card;
import game.cards.getaway.core.Game;
import game.cards.getaway.core.Player;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	
	/**
	 * The controller is kept so configurationChange can be applied later; activity is the instance
	 * it built.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;
	
	@Before
	public void open() {
		// setup() takes the activity through create, start and resume, so the level menu is
		// already laid out before any test runs.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}
	
	private void idle(long ms) {
		// Moves the main looper's clock forward by ms and runs every posted task that falls due,
		// so idle(0) runs only what is already due, such as click or selection listeners.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
	
	private void click(int id) {
		activity.findViewById(id).performClick();
	}
	
	private boolean usersTurn() {
		return activity.game.currentPlayer == activity.humanPlayer;
	}
	
	/** Lets the computer players move until it is the user's turn and the board is redrawn. */
	private void untilUsersTurn() {
		// Bounded to 100 steps so that a game which never returns to the user fails at the
		// assertion instead of looping forever; each step lets one stepDelay pass.
		for( int i = 0; i < 100 && !usersTurn(); i++ ) {
			idle(activity.stepDelay);
		}
		// One more delay after the turn arrives runs the work still posted at that moment, so the
		// views match the user's turn.
		idle(activity.stepDelay);
		assertTrue(usersTurn());
	}
	
	private void rotate() {
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		// Toggles between the two orientations; any orientation other than landscape becomes
		// landscape.
		config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		// rotatingKeepsTheBoardAndStatus uses assertSame to check that this change keeps the same
		// activity instance.
		controller.configurationChange(config);
	}
	
	private String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
	
	private void answerYes(String title) {
		AlertDialog dialog = null;
		// Keeps the last shown AlertDialog with the given title; if none matches, dialog stays
		// null and the click below throws, which fails the test.
		for( Dialog d : ShadowDialog.getShownDialogs() ) {
			if( d instanceof AlertDialog && title.equals(shadowOf((AlertDialog) d).getTitle().toString()) ) {
				dialog = (AlertDialog) d;
			}
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the handlers that the button click posted before the caller checks the result.
		idle(0);
	}
	
	private String status() {
		return ((TextView) activity.findViewById(R.id.statusmsg)).getText().toString();
	}
	
	private boolean inMenu() {
		// Both conditions are required, so a screen where the menu and the game area are both
		// visible counts as neither in the menu nor in the game.
		return activity.findViewById(R.id.menu).getVisibility() == View.VISIBLE
			&& activity.findViewById(R.id.gameArea).getVisibility() == View.GONE;
	}
	
	@Test
	public void opensOnTheLevelMenuWithNormalChosen() {
		assertTrue(inMenu());
		assertEquals("Normal", ((Spinner) activity.findViewById(R.id.difficultySpinner)).getSelectedItem());
		assertEquals("Normal", ((Spinner) activity.findViewById(R.id.speedSpinner)).getSelectedItem());
	}
	
	@Test
	public void pickingADifficultySetsIt() {
		((Spinner) activity.findViewById(R.id.difficultySpinner)).setSelection(3);
		// The spinner's selection listener only fires once the looper runs.
		idle(0);
		assertEquals("Difficulty is Very Hard", ShadowToast.getTextOfLatestToast());
		// Spinner position 3 maps to difficulty value 3, announced as "Very Hard".
		assertEquals(3, activity.difficulty);
	}
	
	@Test
	public void pickingASpeedSetsTheStepDelay() {
		((Spinner) activity.findViewById(R.id.speedSpinner)).setSelection(3);
		idle(0);
		assertEquals("Speed is Fast", ShadowToast.getTextOfLatestToast());
		// Speed position 3 ("Fast") sets a step delay of 500 ms.
		assertEquals(500, activity.stepDelay);
	}
	
	@Test
	public void startingALevelDealsAndDrawsTheBoard() {
		click(R.id.level3);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gameArea).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.menu).getVisibility());
		// Level 3 seats five players.
		assertEquals(5, activity.game.players.size());
		// Summing the pile and every hand to 52 shows that the whole pack has been dealt out
		// between the pile and the players.
		int cards = Game.pile.cards.size();
		for( Player p : activity.game.players ) {
			cards += p.hand.size();
			if( p.computer ) {
				assertEquals(Player.Strategy.AVOID_DEALING, p.strategy);
			}
		}
		assertEquals(52, cards);
		// The game opens with the Ace of Spades already at the bottom of the pile.
		assertEquals(activity.game.findCard("Ace of Spades"), Game.pile.cards.get(0));
		assertTrue(((TextView) activity.findViewById(R.id.turnNote)).getText().toString().endsWith("'s turn."));
		assertEquals(activity.humanPlayer.hand.size(), ((LinearLayout) activity.findViewById(R.id.cards)).getChildCount());
		// Each computer's label must read as some text, a space, then a card count, e.g. "Tina
		// 10".
		assertTrue(((TextView) activity.findViewById(R.id.c4Cards)).getText().toString().matches(".+ \\d+"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.c4CardsImg).getVisibility());
	}
	
	@Test
	public void tappingACardPlaysItOnTheUsersTurnOnly() {
		click(R.id.level1);
		untilUsersTurn();
		Player user = activity.humanPlayer;
		LinearLayout hand = (LinearLayout) activity.findViewById(R.id.cards);
		
		// A card off the pile's suit is refused while the hand holds that suit
		Card.Suit held = user.hand.get(0).suit;
		Card.Suit pileSuit = Game.pile.suit;
		// Temporarily sets the pile's suit to the first card's suit, so tapping any card of
		// another suit must be refused; if the whole hand shares that suit, the loop finds nothing
		// and the check is skipped.
		Game.pile.suit = held;
		for( int i = 0; i < user.hand.size(); i++ ) {
			if( user.hand.get(i).suit != held ) {
				hand.getChildAt(i).performClick();
				assertEquals("You must choose a '" + held + "' to throw!", ShadowToast.getTextOfLatestToast());
				break;
			}
		}
		// Restores the real suit so the legal play below follows the actual game.
		Game.pile.suit = pileSuit;
		
		int pick = 0;
		// Picks the first card of the pile's suit when the user holds one; otherwise, or on a pile
		// with no suit, pick stays 0. Example: pile Heart, hand [4 of Spades, 9 of Hearts] gives
		// pick 1.
		while( pileSuit != null && !user.cardsOfSuit(pileSuit).isEmpty() && user.hand.get(pick).suit != pileSuit ) {
			pick++;
		}
		Card card = user.hand.get(pick);
		hand.getChildAt(pick).performClick();
		assertFalse(user.hand.contains(card));
		// The user appears in the log under the name "Player".
		assertTrue(Game.recentLog.contains("Player throws " + card.name()));
		
		// Hands the turn to a computer directly, so a tap must now be refused.
		activity.game.currentPlayer = activity.game.players.get(1);
		hand.getChildAt(0).performClick();
		assertEquals("It is not your turn!  Please click 'Next Move'", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void nextMovePlaysAndComputersFollowByThemselves() {
		click(R.id.level1);
		untilUsersTurn();
		int logged = Game.recentLog.length();
		click(R.id.next);
		// Next Move makes the user's throw when pressed on the user's turn.
		assertTrue(Game.recentLog.substring(logged).contains("Player throws "));
		// The user deals again after taking the pile with the highest card
		for( int i = 0; i < 20 && usersTurn(); i++ ) {
			click(R.id.next);
		}
		logged = Game.recentLog.length();
		untilUsersTurn();
		// Text logged after the user's turn ended contains computer throws only, which shows the
		// computers moved without any click.
		String computerTurns = Game.recentLog.substring(logged);
		assertTrue(computerTurns.contains(" throws "));
		assertFalse(computerTurns.contains("Player throws"));
	}
	
	@Test
	public void sortingGroupsTheHandBySuitHighestFirst() {
		click(R.id.level1);
		click(R.id.sortCards);
		ArrayList<Card> hand = activity.humanPlayer.hand;
		for( int i = 1; i < hand.size(); i++ ) {
			Card a = hand.get(i - 1), b = hand.get(i);
			// Spade, Heart, Diamond, Club order by ordinal, and within a suit rank falls, e.g. Ace
			// of Spades, 3 of Spades, King of Hearts.
			assertTrue(a.suit.ordinal() < b.suit.ordinal() || a.suit == b.suit && a.rank > b.rank);
		}
	}
	
	@Test
	public void finishingPlaysToTheEndAndShowsTheResult() {
		click(R.id.level1);
		click(R.id.finishButton);
		answerYes("Finish Game");
		// Finishing plays on until only the caught player is left.
		assertEquals(1, activity.game.players.size());
		assertEquals("Entire GamePlay", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The result message appears only after one more step delay has passed.
		idle(activity.stepDelay);
		assertTrue(latestMessage().contains("CAUGHT"));
	}
	
	@Test
	public void restartingAsksWhileTheGameRunsAndNotOnceSomeoneIsCaught() {
		click(R.id.level1);
		click(R.id.restartButton);
		// Restarting a running game waits for the user to answer the dialog.
		assertFalse(inMenu());
		answerYes("Restart Game");
		assertTrue(inMenu());
		
		click(R.id.level2);
		((TextView) activity.findViewById(R.id.statusmsg)).setText("Player is CAUGHT!");
		shadowOf(activity).clickMenuItem(R.id.restart_game);
		assertTrue(inMenu());
	}
	
	@Test
	public void rulesShowTheGamePlay() {
		click(R.id.level1);
		click(R.id.rulesButton);
		assertEquals(activity.getString(R.string.gamePlay), latestMessage());
	}
	
	@Test
	public void viewEntireShowsTheRecentLog() {
		click(R.id.level1);
		click(R.id.viewEntireButton);
		assertTrue(Game.recentLog.contains("throws Ace of Spades"));
		assertEquals(Game.recentLog, latestMessage());
	}
	
	@Test
	public void statisticsShowTheWinsPerLevel() {
		// Stores two wins under the Queens key; levels with nothing stored must show 0.
		activity.getPreferences(MainActivity.MODE_PRIVATE).edit().putInt(activity.getString(R.string.beatqueens), 2).commit();
		shadowOf(activity).clickMenuItem(R.id.about_us);
		String shown = latestMessage();
		assertTrue(shown.contains("\nWon Queens: \t2\n"));
		assertTrue(shown.contains("Won Bronx: \t0"));
		assertTrue(shown.endsWith(activity.getString(R.string.aboutUs)));
	}
	
	@Test
	public void userGettingAwayCountsAWinAndReturnsToTheMenu() {
		click(R.id.level2);
		// A log line reporting the user's escape is enough for refreshBoard to end the game.
		Game.addLog("Player GOT AWAY!");
		activity.refreshBoard();
		assertEquals("You Got Away!", latestMessage());
		// A level 2 win is counted under the beatharlem key, rising from 0 to 1.
		assertEquals(1, activity.getPreferences(MainActivity.MODE_PRIVATE).getInt(activity.getString(R.string.beatharlem), 0));
		assertTrue(inMenu());
	}
	
	@Test
	public void otherGameEndsShowTheirOwnDialogs() {
		click(R.id.level1);
		String name = activity.game.players.get(1).getName();
		Game.addLog(name + " GOT AWAY!");
		activity.refreshBoard();
		assertEquals(name + " GOT AWAY!", latestMessage());
		// Another player's escape or capture leaves the user in the game; only the user's capture
		// returns to the menu.
		assertFalse(inMenu());
		
		Game.addLog("GAME OVER!\n" + name + " is CAUGHT!");
		activity.refreshBoard();
		assertEquals(name + " is CAUGHT!", latestMessage());
		assertFalse(inMenu());
		
		Game.addLog("GAME OVER!\nPlayer is CAUGHT!");
		activity.refreshBoard();
		assertEquals("You GOT CAUGHT!", latestMessage());
		assertTrue(inMenu());
		// Being caught records no win for Bronx.
		assertEquals(0, activity.getPreferences(MainActivity.MODE_PRIVATE).getInt(activity.getString(R.string.beatbronx), 0));
	}
	
	@Test
	public void backAsksDuringAGameAndLeavesFromTheMenu() {
		click(R.id.level1);
		untilUsersTurn();
		click(R.id.next);
		// Back during a game asks for confirmation and stays in the game until the user answers.
		activity.onBackPressed();
		assertFalse(inMenu());
		answerYes("Quit Game");
		assertTrue(inMenu());
		// The game left behind plays on no further
		String played = Game.recentLog;
		// Ten step delays with no log change show that no move of the abandoned game is still
		// scheduled.
		idle(10 * activity.stepDelay);
		assertEquals(played, Game.recentLog);
		activity.onBackPressed();
		// Back pressed from the menu closes the activity.
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void rotatingKeepsTheBoardAndStatus() {
		click(R.id.level1);
		// One step gives the status line time to show something before the rotation.
		idle(activity.stepDelay);
		String shown = status();
		rotate();
		assertSame(activity, controller.get());
		assertFalse(inMenu());
		assertEquals(shown, status());
		// After one more step the hand view has been rebuilt with one view per card.
		idle(activity.stepDelay);
		assertEquals(activity.humanPlayer.hand.size(), ((LinearLayout) activity.findViewById(R.id.cards)).getChildCount());
	}
	
	@Test
	public void finishGameIsInTheMenuOfEveryGame() {
		RoboMenu menu = new RoboMenu(activity);
		// The options menu is built before any game, so the same item is checked after returning
		// to the menu and after starting again.
		activity.onCreateOptionsMenu(menu);
		click(R.id.level1);
		activity.returnToMenu();
		assertFalse(menu.findItem(R.id.finish_game).isVisible());
		click(R.id.level1);
		assertTrue(menu.findItem(R.id.finish_game).isVisible());
	}
	
	/** Leaves the game alone for twenty steps: the computers move, and the user's turn waits for a tap. */
	private void assertNobodyPlaysForTheUser(int from) {
		// Waits forty step delays; the user's turn must still be pending and the log must show no
		// throw by the user in that time.
		idle(40 * activity.stepDelay);
		assertTrue(usersTurn());
		assertFalse(Game.recentLog.substring(from).contains("Player throws"));
	}
	
	@Test
	public void rotatingDuringComputerTurnsLeavesTheUsersTurnToTheUser() {
		click(R.id.level1);
		for( int i = 0; i < 5; i++ ) {
			untilUsersTurn();
			click(R.id.next);
			int from = Game.recentLog.length();
			// Two rotations restore the starting orientation while the computers are mid-move,
			// then the user's turn must still wait for a tap.
			rotate();
			rotate();
			assertNobodyPlaysForTheUser(from);
		}
	}
	
	@Test
	public void restartingDuringComputerTurnsLeavesTheUsersTurnToTheUser() {
		click(R.id.level1);
		for( int i = 0; i < 5; i++ ) {
			untilUsersTurn();
			click(R.id.next);
			// Restarts twice in a row while the computers are moving, then starts level 1 again
			// and measures the log from the new game.
			click(R.id.restartButton);
			answerYes("Restart Game");
			click(R.id.level1);
			click(R.id.restartButton);
			answerYes("Restart Game");
			click(R.id.level1);
			assertNobodyPlaysForTheUser(Game.recentLog.length());
		}
	}
}
