/*
 * Runs a card game inside one Android activity, switching between a level menu and a game board. A
 * start method sets the level's win key, difficulty, speed and background, then startGame deals
 * the deck, picks strategies and binds the board views. Each step runs playStep, then
 * game.playStep, then refreshTurn, which shows the latest throw and schedules refreshBoard after
 * stepDelay. refreshBoard redraws the pile, hand and opponent counts, records wins, and may post
 * the next automatic step, so turns chain through gameHandler. The static Game.log is read and
 * emptied by these refreshes, while Game.recentLog keeps the whole game for the log dialog.
 */
package game.cards.getaway;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import game.cards.getaway.errors.DeckSizeException;
import game.cards.getaway.core.Card;
import game.cards.getaway.core.Game;
import game.cards.getaway.core.Pile;
import game.cards.getaway.core.Player;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class MainActivity extends Activity {
	
	/**
	 * Created in onCreate on the UI thread, so the delayed refreshBoard and automatic playStep
	 * callbacks it runs execute on the thread that owns the views.
	 */
	Handler gameHandler;
	Handler auxHandler;
	
	/* Layout params - used for setting margins */
	LinearLayout.LayoutParams marginWide;
	LinearLayout.LayoutParams marginMedium;
	LinearLayout.LayoutParams marginNarrow;
	
	/* Options menu */
	private Menu optionsMenu;
	
	/* Represents the current game being played */
	Game game;
	
	/** Delay between 'next moves', in milli seconds **/
	int stepDelay = 1000;
	
	/* Text View showing whose turn it is */
	TextView turnNoteView = null;
	
	/* Text View used for displaying info messages */
	TextView infoText = null;
	
	/* Text View used for displaying hint messages */
	TextView hintText = null;
	
	/* Table row holding all of the players cards */
	LinearLayout cardsRow = null;
	
	/* Row used for holding all cards in the pile */
	LinearLayout pileRow = null;
	
	/* TextView for messages about status of game, the last throw */
	TextView statusText = null;
	
	/* Game area and menu */
	LinearLayout gameArea = null;
	ScrollView menuScroll = null;
	
	/* Button for automatically progressing the game */
	Button nextButton = null;
	
	/* Button used for sorting cards */
	ImageButton sortButton = null;
	
	/* Row of extra information to be presented to the player */
	LinearLayout extraRow = null;
	
	/* Text Views used for displaying how many cards are owned by each AI player */
	TextView opponent1Label = null;
	TextView opponent2Label = null;
	TextView opponent3Label = null;
	TextView opponent4Label = null;
	
	/* Image Views used for displaying card backs for each AI player */
	ImageView opponent1Image = null;
	ImageView opponent2Image = null;
	ImageView opponent3Image = null;
	ImageView opponent4Image = null;
	
	/* spinner for difficulty selection */
	Spinner difficultySpinner = null;
	
	/* Text view for difficulty label */
	TextView difficultyLabel = null;
	
	/* This keeps track of if the user is in the mainmenu or playing the game. */
	boolean inMenu = true; 
	
	/* Application Context */
	Context appContext = this;
	
	/* Difficulty and Speed */
	int difficulty = 1;
	/**
	 * Indexed by the difficulty spinner position and by the difficulty field (0 to 3), so its
	 * order has to match R.array.difficulties; speedNames does the same for R.array.speeds.
	 */
	String[] difficultyNames = new String[]{"Easy","Normal","Hard","Very Hard"};
	/**
	 * Ranges 0 to 3 and is turned into stepDelay by applySpeed; the initial 2 agrees with the
	 * initial 1000 ms delay.
	 */
	int speed = 2;
	String[] speedNames = new String[]{"Very Slow","Slow","Normal","Fast"};
	
	/* This stores the last pile in case of refreshes */
	Pile pendingPile = null;
	/**
	 * Set to players.get(0) by startGame; refreshTurn, refreshBoard and the card clicks compare
	 * currentPlayer against it to decide whether it is the user's turn.
	 */
	Player humanPlayer = null;

	/* String resource ID used as the preference key for wins of the current level */
	int levelStringId = Integer.MIN_VALUE;
	
	/* This is text that is part of dropdown lists */
	String selectPrompt = "Select card...";
	
	/* View passed on to the automatic play step */
	View pendingView;
	
	/* Set once the menu has been shown, stops further board refreshes */
	boolean menuShown = false;
	
	/**
	 * Stays -1 until onCreate computes it; every pixel size on the board (card width 26, buttons
	 * 16 by 26, card backs) is multiplied by it, so startGame must not run before onCreate.
	 */
	double dpScale = -1;

	/**
	 * Reads the count stored in this activity's private preferences under the text of the given
	 * string resource, returning 0 when that level has never been won.
	 */
	private int getWins(int levelStringId) {
		return getPreferences(MODE_PRIVATE).getInt(getString(levelStringId),0);
	}
	
	/**
	 * Resolves the card's drawable from its imageName at run time and appends it to the right end
	 * of the pile row; callers clear pileRow first when a full redraw is wanted.
	 */
	private void addCardToPile(Card card) {
		/* Putting above card in pile */
		int id = getResources().getIdentifier(card.imageName,"drawable",getPackageName());
		ImageView image = new ImageView(this);
		image.setImageResource(id);
		image.setMaxWidth((int)(26*dpScale));
		image.setAdjustViewBounds(true);
		this.pileRow.addView(image);
	}
	
	/**
	 * Static so the anonymous click listeners can call it with MainActivity.this as the context.
	 */
	public static void showToast(String message, Context c) { 
		Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Displays a modal dialog to end user with given 
	 * title / message
	 * @param title - title of modal dialog
	 * @param message - message to show in modal dialog
	 */
	private void showMessage(String title, String message) {
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	
	/**
	 * This will start a new game, using the number of opponents specified.
	 * It also sets up all buttons and other elements on page
	 * and randomly assigns cards to each player.  Then calls refreshTurn() 
	 * @param numberOfOpponents player count passed to the new game
	 */
	private void startGame(int numberOfOpponents) {
		
		// Clearing menuShown lets refreshTurn draw again, and dropping pendingPile and humanPlayer
		// keeps the previous game's pile and player from being used.
		menuShown = false;
		inMenu = false;
		pendingPile = null;
		humanPlayer = null;
		
		/* Hide Menu */
		menuScroll.setVisibility(View.GONE);
		/* Spinner visibility gone */
		difficultyLabel.setVisibility(View.GONE);
		difficultySpinner.setVisibility(View.GONE);
		
		/* Display new menu items */
		showGameMenuItems();
		
		/* Show game area */
		gameArea.setVisibility(View.VISIBLE);
		
		/* Start game with proper players */
		this.game = new Game( numberOfOpponents );
		
		/* Deal deck to all */
		try {
			// Dealing needs a full 52-card deck; otherwise the exception is caught below, its
			// stack trace printed, and the deal is skipped while the game carries on.
			if( game.deck.size() != 52){

				throw new DeckSizeException("Deck Size is not 52 - Please initialize (May have already been shuffled)");
			}   
			// Cards are dealt one at a time, each taken from a random deck position, starting at a
			// random player and moving round in order. With 52 cards and, say, 5 players, the
			// starting player and the one after it end with 11 cards and the other three with 10.
			Random rand = new Random();
			int pl =rand.nextInt(game.players.size());
			while(game.deck.size()!=0){
				Card draw= game.deck.get(rand.nextInt(game.deck.size()));  
				game.players.get(pl).hand.add(draw); 
				draw.owner = game.players.get(pl);
				game.deck.remove(draw);
				pl= (pl+1)%game.players.size();
			}
		}catch (DeckSizeException e) {
			e.printStackTrace();
		}
		
		/* Set up difficulty */
		Player.Strategy strategy = Player.Strategy.RANDOM;
		// Difficulty 0 to 3 picks the strategy; 2 and 3 also call swapRandomCards once and three
		// times respectively. Any other value keeps RANDOM with no swaps.
		switch(difficulty) {
			case(0):
				strategy = Player.Strategy.RANDOM;
				break;
			case(1):
				strategy = Player.Strategy.AVOID_DEALING;
				break;
			case(2):
				strategy = Player.Strategy.AVOID_DEALING;
				this.game.swapRandomCards();
				break;
			case(3):
				strategy = Player.Strategy.HIGHEST_FIRST;
				this.game.swapRandomCards();
				this.game.swapRandomCards();
				this.game.swapRandomCards();
				break;
		}
		
		/* Assign chosen strategy to computer players */
		for( Player p : this.game.players ) {
			// Only players whose computer flag is set receive the strategy; the same flag later makes
			// refreshBoard play their steps automatically and puts them in the opponent slots.
			if( p.computer ) {
				p.strategy = strategy;
			}
		}
		
		// advanceRound runs after the deal and the swaps, so it sees the final hands; player 0 is
		// then taken as the user's player.
		this.game.advanceRound();
		
		/* The first player is the one controlled by the user */
		this.humanPlayer = this.game.players.get(0);
		
		/* Presetting layout params */
		marginWide = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		// The margins are right-hand gaps in raw pixels (5, 2 and 1) and are not scaled by
		// dpScale.
		marginWide.setMargins(0, 0, 5, 0);
		marginMedium = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		marginMedium.setMargins(0, 0, 2, 0);
		marginNarrow = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		marginNarrow.setMargins(0, 0, 1, 0);
		
		/* Getting text view and table row from xml */
		turnNoteView = (TextView) this.findViewById(R.id.turnNote);
		// Views are looked up on every start; refreshTurn and refreshBoard rely on these fields
		// being non-null, so neither may run before startGame.
		cardsRow = (LinearLayout) this.findViewById(R.id.cards);
		pileRow = (LinearLayout) this.findViewById(R.id.pile);
		statusText = (TextView) this.findViewById(R.id.statusmsg);
		nextButton = (Button) this.findViewById(R.id.next);
		sortButton = (ImageButton) this.findViewById(R.id.sortCards);
		
		/* Setting up text views for opponents */
		opponent1Label = (TextView) this.findViewById(R.id.c1Cards);
		opponent2Label = (TextView) this.findViewById(R.id.c2Cards);
		opponent3Label = (TextView) this.findViewById(R.id.c3Cards);
		opponent4Label = (TextView) this.findViewById(R.id.c4Cards);
		
		/* Setting up images for opponents */
		opponent1Image = (ImageView) this.findViewById(R.id.c1CardsImg);
		opponent2Image = (ImageView) this.findViewById(R.id.c2CardsImg);
		opponent3Image = (ImageView) this.findViewById(R.id.c3CardsImg);
		opponent4Image = (ImageView) this.findViewById(R.id.c4CardsImg);
		
		/* Initialize status to be blank */
		statusText.setText("");
		
		/* Size images, resize if necessary */
		sortButton.setLayoutParams(new LinearLayout.LayoutParams((int)(16*dpScale),(int)(26*dpScale)));
		nextButton.setLayoutParams(new LinearLayout.LayoutParams((int)(16*dpScale),(int)(26*dpScale)));
		// Screens below the large size class only cap the height of the opponent card backs at 17
		// scaled units; large and bigger screens cap width at 11 and height at 13. Because dpScale
		// was already divided by 1.5 on the smaller screens, a raw scale of 10.0 gives 17 times
		// 6.67, about 113 px there.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)< Configuration.SCREENLAYOUT_SIZE_LARGE) {
			opponent1Image.setMaxHeight((int)(17*dpScale));
			opponent2Image.setMaxHeight((int)(17*dpScale));
			opponent3Image.setMaxHeight((int)(17*dpScale));
			opponent4Image.setMaxHeight((int)(17*dpScale));
		}else{
			opponent1Image.setMaxWidth((int)(11*dpScale));
			opponent2Image.setMaxWidth((int)(11*dpScale));
			opponent3Image.setMaxWidth((int)(11*dpScale));
			opponent4Image.setMaxWidth((int)(11*dpScale));
			opponent1Image.setMaxHeight((int)(13*dpScale));
			opponent2Image.setMaxHeight((int)(13*dpScale));
			opponent3Image.setMaxHeight((int)(13*dpScale));
			opponent4Image.setMaxHeight((int)(13*dpScale));
		}
			
		
		/* Show the first turn */
		this.refreshTurn();
	}
	
	/**
	 * Assign delay between steps based on the 'speed' member
	 */
	private void applySpeed() {
		// Speed 0 to 3 maps to 3000, 2000, 1000 and 500 ms between automatic steps; any other
		// value leaves stepDelay unchanged.
		switch(speed) {
			case(0):
				stepDelay = 3000;
				break;
			case(1):
				stepDelay = 2000;
				break;
			case(2):
				stepDelay = 1000;
				break;
			case(3):
				stepDelay = 500;
				break;
		}
	}
	
	/**
	 * Displays a modal window that lists all gameplay 
	 * since the last game was started.  
	 */
	private void showGamePlayLog() {
		// refreshBoard appends a separator line to Game.recentLog after each non-empty batch of
		// entries, so the dialog shows the steps grouped.
		this.showMessage("Entire GamePlay", Game.recentLog);
	}

	/**
	 * Display modal dialog confirming game restart, if yes
	 * is selected then game will be restarted
	 */
	private void confirmRestart() {
		/* Display confirmation dialog */
		if( !this.statusText.getText().toString().contains("CAUGHT") ) {
			// A status containing CAUGHT means the game has ended, so the menu is returned to
			// without asking.
			new AlertDialog.Builder(this)
			.setTitle("Restart Game")
			.setMessage("Progress will be lost, are you sure you wish to restart?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					returnToMenu();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override 
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
		}else{
			this.returnToMenu();
		}
	}
	
	/**
	 * Display modal dialog confirming finishing of game, if 
	 * yes is selected then game will be simulated using random 
	 * throws until game finishes, at which point game over 
	 * message will be displayed.
	 */
	private void confirmFinish() {
		new AlertDialog.Builder(this)
			.setTitle("Finish Game")
			.setMessage("Game will be simulated using random throws unitl complete.  Do you wish to continue?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Steps run back to back until game.playStep returns false, while holding the
					// game's monitor, and only the final state is drawn by a single refreshTurn
					// call.
					boolean play = true;
					synchronized( game ) {
						while( play ) {
							play = game.playStep();
						}
					}
					refreshTurn();
					showGamePlayLog();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override 
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
	}
	
	/**
	 * Hide all menu items who are associated with game being played. 
	 * (Like Restart Game, View Entire Gameplay, etc...) 
	 */
	private void hideGameMenuItems() {
		// optionsMenu is null until onCreateOptionsMenu runs, so early calls do nothing; that
		// method re-applies the in-game items itself.
		if( optionsMenu != null ) {
			optionsMenu.findItem(R.id.restart_game).setVisible(false);
			optionsMenu.findItem(R.id.finish_game).setVisible(false);
			optionsMenu.findItem(R.id.show_rules).setVisible(false);
			optionsMenu.findItem(R.id.show_gameplay).setVisible(false);
		}
	}
	
	/**
	 * Show all menu items presumed to be visible
	 * during a game play session
	 */
	private void showGameMenuItems() {
		if( optionsMenu != null ) {
			optionsMenu.findItem(R.id.restart_game).setVisible(true);
			optionsMenu.findItem(R.id.finish_game).setVisible(true);
			optionsMenu.findItem(R.id.show_rules).setVisible(true);
			optionsMenu.findItem(R.id.show_gameplay).setVisible(true);
		}
	}
	
	/**
	 * Shows the menu by unhiding appropriate elements
	 */
	public void returnToMenu() {
		/* Marks that the menu is shown */
		this.menuShown = true;
		/* Hide needed components */
		this.hideGameMenuItems();
		/* The game left behind takes no more steps */
		gameHandler.removeCallbacksAndMessages(null);
		
		// The level's background is cleared between two System.gc() requests, the same pattern the
		// start methods use when they set one.
		System.gc();
		/* Clearing background of game area */
		LinearLayout ly = (LinearLayout) this.findViewById(R.id.gameArea);
		ly.setBackgroundResource(0);
		System.gc();
		
		this.gameArea.setVisibility(View.GONE);
		this.menuScroll.setVisibility(View.VISIBLE);
		// inMenu makes onBackPressed use the default action again and makes onConfigurationChanged
		// leave the layout alone.
		inMenu = true;
	}
	
	/** 
	 * Updates the display to reflect changes to game
	 */
	public void refreshTurn() {
		
		// Once returnToMenu has set menuShown, calls from sorting return without touching the views;
		// startGame clears the flag again.
		if( !this.menuShown ) {
		
			String turnNote = this.game.currentPlayer.getName()+"'s turn.";
			
			this.turnNoteView.setText(turnNote);
			
			/* Build drop down list of playable cards */
			if( this.game.currentPlayer.equals(this.humanPlayer) ) {
				// Defining adapter of card labels
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
				
				// Adding choose card as first slot
				spinnerArrayAdapter.add(this.selectPrompt);
				
				// Adding cards to the spinner
				ArrayList<Card> matching = this.humanPlayer.cardsOfSuit(Game.pile.suit);
				if(matching.size()==0) {
					matching = this.humanPlayer.hand;
				}
			
				for(Card c : matching) {
					spinnerArrayAdapter.add(c.label());
				}
				
				
			}
			
			/* Check for result of recent throw, if possible */
			boolean throwFound = false;
			// Game.log holds the entries since refreshBoard last emptied it; it is only searched
			// once it has more than two lines.
			String[] logEntries = Game.log.toString().split("\n");
			if( logEntries.length > 2 ) {
				for( String entry: logEntries ) {
					if( entry.contains("throws") ) {
						// For an entry of the form "<name> throws <label>", the trimmed text after
						// the word is looked up as a card label. Only the first such entry is
						// used.
						String cardLabel = entry.split("throws")[1].trim();
						final Card rec = this.game.findCard(cardLabel);
						if( rec != null ) {
							/* Add card(s) to pile */
							if( this.pendingPile != null ) {
								// pendingPile is the pile reference playStep took before the step;
								// its cards are drawn first and the thrown card after them, so the
								// throw is visible until the delayed refreshBoard redraws the
								// pile.
								for( Card c : this.pendingPile.cards ) {
									this.addCardToPile(c);
								}
							}
							this.addCardToPile(rec);
							this.pileRow.invalidate();
							
							/* Add text to status */
							this.statusText.setText(entry);
							
							/* Refresh the board after the step delay */
							this.gameHandler.postDelayed(new Runnable() { public void run() { refreshBoard(); } }, this.stepDelay );
						}
						
						/* So we don't update board again */
						throwFound = true;
						// Because throwFound is set even when no card matched the label, an
						// unmatched entry leaves the board without a refresh on this call.
						break;
					}
				}
			}
			
			/* Finishing setting up turn note, refresh board */
			if( !throwFound ) {
				// With no throw to show, the board is redrawn at once rather than after stepDelay.
				this.refreshBoard();
			}
		}
	}
	
	/**
	 * Refreshes the pile, the player's hand, the status messages
	 * and the card counts of the opponents
	 */
	public void refreshBoard() {
		/* Hide buttons and play the next step automatically, unless the game is over */
		if( this.game.currentPlayer.computer && !this.statusText.getText().toString().contains("CAUGHT") ) {
			// While the current player has the computer flag and the game is not over, the next step
			// is posted after stepDelay with the view stored by playStep. That step calls
			// refreshTurn, which posts refreshBoard again, so such turns chain until the flag is
			// false. The visibility set here is overwritten further down.
			this.nextButton.setVisibility(View.INVISIBLE);
			this.sortButton.setVisibility(View.INVISIBLE);
			this.gameHandler.postDelayed( new Runnable() { public void run() { playStep(pendingView); }   }, stepDelay  );
		}else{
			this.nextButton.setVisibility(View.VISIBLE);
			this.sortButton.setVisibility(View.VISIBLE);
		}
			
		/* Clear out card(s) in pile */
		this.pileRow.removeAllViews();
		/* Put new pile card(s) in pile */
		for( Card c : Game.pile.cards ) {
			// The pile row is rebuilt from Game.pile alone, replacing the cards refreshTurn
			// appended.
			this.addCardToPile(c);
		}
		
		/* Displays cards for player */
		this.cardsRow.removeAllViews();
		String cstr = "";
		// Each card image gets its own listener that captures the card's label rather than its
		// position, and the card is looked up in the hand by that label when clicked.
		for(final Card c : this.humanPlayer.hand) {
			
			if(c.rank <11) {
				cstr+= c.rank+""+c.suit.toString().charAt(0)+" "; 
			}else{
				cstr+= c.rankName().charAt(0)+""+c.suit.toString().charAt(0)+" "; 
			}
			
			/* Getting image id for current card */
			int id = this.getResources().getIdentifier(c.imageName,"drawable",getPackageName());
			ImageView image = new ImageView(this);
			image.setImageResource(id);
			image.setMaxWidth((int)(26*dpScale));
			image.setAdjustViewBounds(true);
			/* Adding on click listener, for later */
			final String label = c.label();
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clicks count only on the user's turn; otherwise a toast points to Next Move.
					if( game.currentPlayer.equals(humanPlayer) ) {
						
						/* Find and store chosen card */
						Card chosenCard = null;
						for( Card c : humanPlayer.hand ) {
							if( c.label().equals(label) ) {
								chosenCard = c;
								break;
							}
						}
						
						/* Validate move against the pile */
						if( Game.pile.suit != null && humanPlayer.cardsOfSuit(Game.pile.suit).size() != 0 && !Game.pile.suit.equals(chosenCard.suit) ) {
							// If the pile has a suit and the hand holds any card of it, a card of
							// another suit is refused. With no matching cards, or a pile without a
							// suit, any card may be thrown.
							MainActivity.showToast("You must choose a '"+Game.pile.suit+"' to throw!", MainActivity.this);
							return;
						}
						
						// The choice is handed over through game.chosenCard and the Next button's
						// click is triggered from code; refreshBoard resets chosenCard to null
						// afterwards.
						game.chosenCard = chosenCard;
						
						/* Auto push next button */
						Button nextBtn = (Button) MainActivity.this.findViewById(R.id.next);
						nextBtn.performClick();
				
					}else{
						MainActivity.showToast("It is not your turn!  Please click 'Next Move'", MainActivity.this);
					}
				}
			});
			this.cardsRow.addView(image); 
		}	
		
		// Only the first log line naming GOT AWAY is handled. A line that also contains "Player"
		// counts as the user's win: the count under levelStringId, set by start1 to start5, goes
		// from, say, 2 to 3 and is committed before returning to the menu.
		if( Game.log.contains("GOT AWAY")) {
			for( String m : Game.log.split("\n") ) {
				if( m.contains("GOT AWAY") && m.contains("Player") ) {
					this.showMessage("Congratulations!", "You Got Away!");
					
					int wins = this.getWins(this.levelStringId);
					wins++;
		        	/* Record the win for this level */
					SharedPreferences.Editor edit = this.getPreferences(MODE_PRIVATE).edit();
					edit.putInt(this.getString(this.levelStringId), wins);
					edit.commit();
					
					this.returnToMenu();
					break;
				}else if(m.contains("GOT AWAY")){
					this.showMessage("Got Away!", m);
					break;
				}
			}
		}
		// CAUGHT lines are handled the same way but no win is recorded; when the line contains
		// "Player" the menu is shown.
		if( Game.log.contains("CAUGHT")) {
			for( String m : Game.log.split("\n") ) {
				if( m.contains("CAUGHT") && m.contains("Player") ) {
					this.showMessage("Sorry!", "You GOT CAUGHT!");
					this.returnToMenu();
					break;
				}else if(m.contains("CAUGHT")){
					this.showMessage("Got Caught!", m);
					break;
				}
			}
		}
		
		/* Setting text labels */
		if( !this.statusText.getText().toString().contains("CAUGHT") ) {
			
			// The status shows all of Game.log except the text after its last newline: "a\nb\n"
			// becomes "a\nb", while "a\nb" becomes "a". Game.log is then emptied so the next
			// refreshTurn only sees new entries.
			String allEntries = Game.log;
			
			/* Remove last log entry / line */
			if( allEntries.lastIndexOf("\n") != -1 ) {
				allEntries = allEntries.substring(0, allEntries.lastIndexOf("\n"));
			}
			
			/* Add log to overall status */
			this.statusText.setText( allEntries );
			
			/* RESET Log */
			Game.log = "";
			
			/* Separate non-empty entries in the recent log */
			if(!allEntries.trim().equals("")) {
				Game.recentLog+=" --- \n";
			}
		}else{
			// After a CAUGHT status the log is neither moved nor cleared, and every refresh
			// repeats this toast.
			this.showToast("Game Over. Please restart game!", MainActivity.this);
		}
		
		/* Reset any user interaction */
		this.game.chosenCard = null;
		
		/* Update button visibility */
		if(this.game.currentPlayer.equals(this.humanPlayer)) {
			// This final check decides the buttons: they are visible only on the user's turn.
			this.nextButton.setVisibility(View.VISIBLE);
			this.sortButton.setVisibility(View.VISIBLE);
		}else{
			this.nextButton.setVisibility(View.INVISIBLE);
			this.sortButton.setVisibility(View.INVISIBLE);
		}
		
		/* Update counts of remaining cards */
		/* First clearing all */
		this.opponent1Label.setText("");
		// All four opponent slots are emptied first; the loop below then fills the first empty
		// label and the first hidden image for each computer player, in player order. More than
		// four computer players leave the extras unshown.
		this.opponent2Label.setText("");
		this.opponent3Label.setText("");
		this.opponent4Label.setText("");
		
		this.opponent1Image.setVisibility(View.INVISIBLE);
		this.opponent2Image.setVisibility(View.INVISIBLE);
		this.opponent3Image.setVisibility(View.INVISIBLE);
		this.opponent4Image.setVisibility(View.INVISIBLE);
		
		final ImageView[] views = {this.opponent1Image,this.opponent2Image,this.opponent3Image,this.opponent4Image};
		final TextView[] labels = {this.opponent1Label,this.opponent2Label,this.opponent3Label,this.opponent4Label};
		
		/* Then populating */
		for( Player p : this.game.players ) {
			if( p.computer ) {
				for( int i = 0; i < labels.length; i++ ) {
					TextView label = labels[i];
					if( label.getText().equals("") ) {
						label.setText(p.getName()+" "+p.hand.size());
						break;
					}
				}
				
				for( int i = 0; i < views.length; i++ ) {
					ImageView image = views[i];
					if( image.getVisibility() == View.INVISIBLE ) {
						
						int size = p.hand.size();
						// Card-back image by hand size: more than 5 cards uses cback7, 4 or 5 uses
						// cback5, 2 or 3 uses cback3, and 0 or 1 uses cback2.
						if( size > 5 ) { 
							image.setImageDrawable(this.getResources().getDrawable(R.drawable.cback7));
						}else if( size > 3) {
							image.setImageDrawable(this.getResources().getDrawable(R.drawable.cback5));
						}else if( size > 1) {
							image.setImageDrawable(this.getResources().getDrawable(R.drawable.cback3));
						}else{
							image.setImageDrawable(this.getResources().getDrawable(R.drawable.cback2));
						}
						
						
						image.setVisibility(View.VISIBLE);
						break;
					}
				}
				
			}
		}
		// Resets the game area's scroll so the top of the board shows after each redraw.
		this.gameArea.scrollTo(0, 0);
	}
	
	/**
	 * Finish running game by playing out 
	 * the board completely with random throws
	 * @param view - finish button
	 */
	public void finishGame(View view) {
		this.confirmFinish();
	}
	
	
	
	/**
	 * Override on back pressed to let user know they are quiting
	 */
	@Override
	public void onBackPressed() {
		// During a game, back asks before returning to the menu; in the menu it performs the
		// default action.
		if(!inMenu) {
			/* Display confirmation dialog */
			new AlertDialog.Builder(this)
			.setTitle("Quit Game")
			.setMessage("Progress will be lost, are you sure you wish to return to the menu?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					returnToMenu();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override 
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// While a game runs, the in-game layout is re-applied and refreshTurn redraws it; the
		// status text is saved and restored because refreshTurn can overwrite it. Pending steps are
		// dropped first, so the chain refreshTurn starts again is the only one.
		if(!inMenu) {
			gameHandler.removeCallbacksAndMessages(null);
			/* Hide Menu */
			this.menuScroll.setVisibility(View.GONE);
			/* Spinner visibility gone */
			difficultyLabel.setVisibility(View.GONE);
			difficultySpinner.setVisibility(View.GONE);
			/* Display new menu items */
			showGameMenuItems();
			/* Show game area again */
			gameArea.setVisibility(View.VISIBLE);
			String curText = this.statusText.getText().toString();
			refreshTurn();
			this.statusText.setText(curText);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Set handler for Steps */
		gameHandler = new Handler();
		auxHandler = new Handler();
		
		setContentView(R.layout.activity_main);
		/* Get spinner for difficulty selection */
		Spinner s = (Spinner) findViewById(R.id.difficultySpinner); 
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.difficulties, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
		// The initial selection is found by the text "Normal" in the resource array. start1 to
		// start5 overwrite difficulty and speed themselves, so the spinner choices are replaced
		// once a level starts.
		s.setSelection(adapter.getPosition("Normal"));
		s.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(appContext, "Difficulty is " + difficultyNames[position], Toast.LENGTH_SHORT).show();
				// The position is stored as difficulty (0 to 3) and is read by startGame's switch.
				difficulty = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		/* Get spinner for speed */
		Spinner ss = (Spinner) findViewById(R.id.speedSpinner); 
		
		ArrayAdapter<CharSequence> sadapter = ArrayAdapter.createFromResource(this, R.array.speeds, android.R.layout.simple_spinner_item);
		sadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ss.setAdapter(sadapter);
		ss.setSelection(sadapter.getPosition("Normal"));
		ss.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(appContext, "Speed is " + speedNames[position], Toast.LENGTH_SHORT).show();
				speed = position;
				// Applied at once so stepDelay follows the spinner without waiting for a new game.
				applySpeed();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		/* Set spinners / labels */
		this.difficultySpinner = s;
		this.difficultyLabel = (TextView) this.findViewById(R.id.difficultyLabel);
		
		/* Preparing game area */
		this.gameArea = (LinearLayout) findViewById(R.id.gameArea);
		this.menuScroll = (ScrollView) findViewById(R.id.menu);
		// Runs before the options menu exists, so it has no effect here; gameArea stays hidden
		// until startGame.
		this.hideGameMenuItems();
		this.gameArea.setVisibility(View.GONE);
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// dpScale is the text-scaled density times the screen diagonal in inches. Example: 1080 by
		// 1920 px at 440 dpi is about 2.45 by 4.36 inches, a diagonal near 5.0, and with
		// scaledDensity 2.0 that gives about 10.0.
		double wi = width/dm.xdpi;
		double hi = height/dm.ydpi;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x+y);
		dpScale = dm.scaledDensity*screenInches;
		
		// Below the large size class the scale is divided by 1.5, so the example becomes about
		// 6.68 and a card image 26 times 6.68, about 173 px wide.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)< Configuration.SCREENLAYOUT_SIZE_LARGE) {
			dpScale/=1.5;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept so hideGameMenuItems and showGameMenuItems can change it later; if a
		// game is already running, its items are shown right away.
		this.optionsMenu = menu;
		getMenuInflater().inflate(R.menu.activity_main, menu);
		if(!inMenu) {
			this.showGameMenuItems();
		}
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.restart_game:
				this.confirmRestart();
				break;
			case R.id.finish_game:
				this.confirmFinish();
				break;
			case R.id.show_rules:
				showRules();
				break;
			case R.id.show_gameplay:
				showGamePlayLog();
				break;
			case R.id.about_us:
				// Lists each level's win count from preferences, using the same string-resource
				// keys that refreshBoard writes.
				String message = "\nWon Bronx: \t"+getWins(R.string.beatbronx);
				message += "\nWon Harlem: \t"+getWins(R.string.beatharlem);
				message += "\nWon Brooklyn: \t"+getWins(R.string.beatbrooklyn);
				message += "\nWon Queens: \t"+getWins(R.string.beatqueens);
				message += "\nWon Manhattan: \t"+getWins(R.string.beatmanhattan);
				message += "\n\n"+this.getString(R.string.aboutUs);
				this.showMessage("Statistics", message);
				break;
			default:
				break;
		}
		return true;
	}
	
	/** 
	 * Initiates / Traverses one play step.  Called 
	 * primarily from human interaction with next button 
	 * @param view - the button used to call this method
	 */
	public void playStep(View view) {
		// The pile reference is taken before game.playStep so refreshTurn can draw the cards that
		// were on it, and the view is kept for the automatic steps refreshBoard posts.
		this.nextButton.setVisibility(View.INVISIBLE);
		this.sortButton.setVisibility(View.INVISIBLE);
		this.pendingPile = Game.pile;
		this.pendingView = view;
		this.game.playStep();
		this.refreshTurn();
	}
	
	/**
	 * Method used when user clicks restart in game screen
	 * @param view - in our instance the restart button
	 */
	public void restartGame(View view) {
		this.confirmRestart();
	}
	
	/**
	 * Triggered when users presses the 'view entire' button.  
	 * This calls the showGamePlayLog() method to display a 
	 * 'text' representation of the entire game.
	 * @param view - the 'view entire' button
	 */
	public void showEntire(View view) {
		this.showGamePlayLog();
	}

	/**
	 * Shows rules of game being played
	 */
	public void showRules() {
		/* Display rules dialog */
		new AlertDialog.Builder(this)
		.setTitle("Game Rules")
		.setMessage(R.string.gamePlay)
		.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.show();
	}
	
	/**
	 * Method used when user clicks a rules button.  
	 * this then calls showRules() method.
	 * @param view - the clicked button
	 */
	public void showRules(View view) {
		this.showRules();
	}
	
	/**
	 * This method is triggered by a button in xml / menu.  It arranges 
	 * the players hand so that cards of the same suit are 
	 * grouped together 
	 * @param view - represents button that calls this method
	 */
	public void sortCards(View view) {
		
		/* Making new list to populate with sorted cards */
		ArrayList<Card> sorted = new ArrayList<Card>();
		
		/* Loop over suits */
		// Suits are walked in the enum's declaration order; for each, highestCardOfSuit is taken
		// and removed until no card of that suit remains, so the new hand is grouped by suit. This
		// relies on highestCardOfSuit returning a card that is in the hand.
		for( Card.Suit s : Card.Suit.values() ) {
			
			/* While finding cards of suit, they should be removed, and then added to sorted */
			while( this.humanPlayer.cardsOfSuit(s).size() != 0 ) {
				Card hc = this.humanPlayer.highestCardOfSuit(s);
				sorted.add(hc);
				this.humanPlayer.hand.remove(hc);
			}
		}
		
		/* Assign sorted cards to human player */
		this.humanPlayer.hand = sorted;
		
		// The status text is kept across refreshTurn, which may replace it with the latest throw.
		String curText = this.statusText.getText().toString();
		this.refreshTurn();
		this.statusText.setText(curText);
	}

	/**
	 * Level one stores wins under beatbronx and uses difficulty 1 (AVOID_DEALING, no swaps), speed
	 * 1 (2000 ms) and four opponents. The background is set before startGame so it shows with the
	 * board.
	 */
	public void start1(View view) {
		/* Choose level */
		this.levelStringId = R.string.beatbronx;
		this.difficulty = 1;
		this.speed = 1;
		this.applySpeed();
		System.gc();
		LinearLayout ly = (LinearLayout) this.findViewById(R.id.gameArea);
		ly.setBackgroundResource(R.drawable.bronxsplash);
		System.gc();
		this.startGame(4);
	}
	
	/**
	 * Level two uses difficulty 2, which adds one swapRandomCards call, speed 2 (1000 ms) and four
	 * opponents, with wins under beatharlem.
	 */
	public void start2(View view) {
		/* Choose level */
		int wins = this.getWins(R.string.beatbronx);
		this.levelStringId = R.string.beatharlem;
		this.difficulty = 2;
		this.speed = 2;
		this.applySpeed();
		System.gc();
		LinearLayout ly = (LinearLayout) this.findViewById(R.id.gameArea);
		ly.setBackgroundResource(R.drawable.harlemsplash);
		System.gc();
		this.startGame(4);
	}
	
	/**
	 * Same settings as level two but with five opponents; wins go under beatbrooklyn.
	 */
	public void start3(View view) {
		/* Choose level */
		int wins = this.getWins(R.string.beatharlem);
		this.levelStringId = R.string.beatbrooklyn;
		this.difficulty = 2;
		this.speed = 2;
		this.applySpeed();
		System.gc();
		LinearLayout ly = (LinearLayout) this.findViewById(R.id.gameArea);
		ly.setBackgroundResource(R.drawable.brooklynsplash);
		System.gc();
		this.startGame(5);
	}
	
	/**
	 * Difficulty 3 uses HIGHEST_FIRST with three swaps, and speed 3 gives 500 ms, with four
	 * opponents; wins go under beatqueens.
	 */
	public void start4(View view) {
		/* Choose level */
		int wins = this.getWins(R.string.beatbrooklyn);
		this.levelStringId = R.string.beatqueens;
		this.difficulty = 3;
		this.speed = 3;
		this.applySpeed();
		System.gc();
		LinearLayout ly = (LinearLayout) this.findViewById(R.id.gameArea);
		ly.setBackgroundResource(R.drawable.queenssplash);
		System.gc();
		this.startGame(4);
	}
	
	/**
	 * Same settings as level four but with five opponents; wins go under beatmanhattan.
	 */
	public void start5(View view) {
		/* Choose level */
		int wins = this.getWins(R.string.beatqueens);
		this.levelStringId = R.string.beatmanhattan;
		this.difficulty = 3;
		this.speed = 3;
		this.applySpeed();
		System.gc();
		LinearLayout ly = (LinearLayout) this.findViewById(R.id.gameArea);
		ly.setBackgroundResource(R.drawable.manhattansplash);
		System.gc();
		this.startGame(5);
	}
	
}
