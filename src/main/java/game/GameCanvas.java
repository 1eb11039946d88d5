/*
 * Runs the game's screens on one MIDP canvas, picking what `paint` draws and what `keyPressed`
 * does from the integer `state`. A timer calls `repaint` every 80 ms, so `paint` also advances the
 * animation counters and the gameplay itself. The usual path is intro (-1), title image (0),
 * `Scene` menus (1), gameplay (3), game-over panel (11), then the submit prompt, which leads to
 * the country selector (10) or to a local save. Another path goes from the scorecard notice to
 * "Please wait" (12), where a background thread loads a `Scorecard`, and then to the scorecard
 * itself (-4). The fields `tick`, `score`, `backgroundImg` and the view's `messageImage` and
 * `subtitleImage` are shared across states and reset at each transition.
 */
package game;

import norsarix.GameController;
import norsarix.GameScreen;
import util.GameConfig;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
	public GameMIDlet midlet;
	GameConfig gameConfig;

	/**
	 * Values used here: -4 scorecard, -3 black screen, -1 intro, 0 title image, 1 scene menus, 3
	 * gameplay, 8 background only, 10 country selector, 11 game-over panel, 12 please wait.
	 */
	int state;// the GameCanvas' state index

	Image backgroundImg;

	GameController gameCtrl;
	GameScreen gameView;// the GameScreen object
	/**
	 * Holds the game score, but `Scene` also reuses it as the page shown in a two-page message (0
	 * or 1) and as the choice in scene mode 30.
	 */
	int score;

	/**
	 * Each state uses it differently: the intro counts to 106, "Please wait" cycles from 0 to 20,
	 * state -3 holds at 20, and the start and game-over sequence counts to 50.
	 */
	int tick;// frame counter used by the animated screens

	Gameplay gameplay;
	Scene scene;

	Scorecard loader;// the Scorecard object
	Form form;
	CountrySelector countrySelector;

	boolean paused;
	TimerTask timeKeeper;
	/**
	 * Ensures only one loading thread starts per visit to state 12; it is cleared when the
	 * scorecard is left.
	 */
	boolean loadStarted;

	// GameCanvas' constructor
	public GameCanvas(GameMIDlet midlet, GameConfig config) {

		this.midlet = midlet;
		gameConfig = config;
		// Must come after `gameConfig` is set, because `initialize` hands it to the controller as
		// its key map.
		initialize();
	}

	// prepare for a new game...

	final void resetGame() {
		tick = 0;// reset the counter

		// set the state to gameplay
		state = 3;

		paused = false;
		score = 0;

		// The anonymous `Gameplay` is built once; its initializer starts the controller and loads
		// the view. Later resets only restart the controller. `unloadGame` nulls `gameplay`, so a
		// reset after an unload rebuilds it and reloads the view.
		if (gameplay == null) {
			gameplay = new Gameplay() {
				{
					start();
					gameView.load();
				}

				final void start() {
					gameCtrl.start();
				}

				final void paint(Graphics g) {
					gameView.paint(g);
				}

				final void update() {
					// the running stage is updated, otherwise the start and game-over sequence runs
					if (gameCtrl.stage > 0)
						gameCtrl.update();
					else {
						// Counts frames only while the controller stage is not positive. At tick 5
						// it swaps in a new message image and sets stage -2, which keeps this
						// branch running. At tick 50 (about 4 s at 80 ms per frame) it switches to
						// the game-over panel.
						tick++;
						if (tick < 50) {
							if (tick == 5) {

								System.out.println("go.png");

								gameView.messageImage = null;

								gameView.messageImage = GameConfig
										.loadImage("/go");

								gameCtrl.stage = -2;
							}
						} else {
							state = 11;

							// unload memory
							gameView.release();

							if (backgroundImg == null) {
								backgroundImg = GameConfig.loadImage("/mbg");
							}

							// set the image GAME OVER as the title
							gameView.messageImage = null;
							gameView.messageImage = GameConfig
									.loadImage("/go_lose");

							gameView.subtitleImage = null;
							// set the subtitle image as the YOURSCORE
							gameView.subtitleImage = GameConfig.loadImage("/t_s");
							gameView.loadBsDigits();

							score = gameCtrl.score;
						}
					}
				}

				final void onKey(int key) {
					gameCtrl.keyPressed(key);

				}

				final void clearCursorDirection() {
					gameCtrl.keyReleased();
				}
			};
		} else {
			gameplay.start();
		}

		// Dropped during play; menus reload it lazily, in `setScene`, on fire at the title and in
		// the game-over branch.
		backgroundImg = null;
	}

	// sets up the controller, the view and the repaint timer
	private void initialize() {
		// The controller and the view hold references to each other, so both must exist before
		// either is used.
		gameCtrl = new GameController();
		gameCtrl.keyMap = gameConfig;

		gameView = new GameScreen(gameCtrl);
		gameCtrl.setView(gameView);
		// State -1 is the loading intro; the splash image is kept in messageImage until the intro
		// finishes.
		state = -1;

		gameView.messageImage = GameConfig.loadImage("/l_s60");

		timeKeeper = new TimerTask() {
			public final void run() {
				repaint();
			}
		};

		Timer timer = new Timer();
		// The first repaint comes after 1 ms and then one every 80 ms, about 12.5 frames per
		// second.
		timer.schedule(timeKeeper, 1, 80);
	}

	// release unused resources

	private void releaseResources() {
		// Drops the references so the garbage collector can reclaim them; `System.gc` is only a
		// request.
		form = null;
		countrySelector = null;
		gameplay = null;
		System.gc();
	}

	// paint the GameCanvas depending on the state index
	public final void paint(Graphics g) {
		switch (state) {
		case -4:

			drawBackground(g);

			loader.paint(g);

			return;

		// Fire here either returns to the title (scene mode -99) or starts a new game.
		case -3:
			g.setColor(0x000000);
			g.fillRect(0, 0, gameConfig.screenWidth, gameConfig.screenHeight);

			// the counter stops at 20
			tick++;
			// Incremented to 21 and then stepped back, so the counter stays at 20.
			if (tick == 21)
				tick--;
			return;

		case -1:

			drawIntro(g);

			return;

		case 0:

			g.drawImage(gameView.messageImage, 0, 0, 20);
			return;

		case 1:

			scene.paint(g);
			return;

		case 3:

			// While paused, the game is neither drawn nor advanced, so game time stops.
			if (!paused) {
				gameplay.paint(g);
				gameplay.update();
				return;
			}

			g.setColor(0);
			// A box 100 px wide, centred; on a 240 px wide screen it starts at x 70.
			g.fillRect((gameConfig.screenWidth - 100) / 2,
					gameConfig.screenHeight / 2 - 20, 100, 20);

			Screen.drawText(g, "- PAUSE -", gameConfig.screenWidth / 2,
					gameConfig.screenHeight / 2 - 15, gameConfig.blackFont);
			return;

		case 8:

			drawBackground(g);
			return;

		case 10:

			drawBackground(g);
			countrySelector.paintCountries(g);

			return;

		case 11:

			g.setColor(0x000000);
			g.fillRect(0, 0, gameConfig.screenWidth, gameConfig.screenHeight);

			drawBackground(g);

			drawNextLevelPanel(g);

			return;

		case 12:

			drawBackground(g);

			drawPleaseWait(g);

			break;

		} // switch
	}

	/**
	 * `tick` cycles from 0 to 20, giving `tick / 4` dots spaced 5 px apart, so up to 5 dots appear
	 * (tick 20 gives 5).
	 */
	private void drawPleaseWait(Graphics g) {

		Screen.drawText(g, "Please wait", gameConfig.screenWidth / 2,
				gameConfig.screenHeight / 2, gameConfig.whiteFont);

		tick++;
		if (tick > 20)
			tick = 0;

		for (int i = 0; i < (tick / 4); i++)
			Screen.drawText(g, ".", gameConfig.screenWidth / 2 - 10 + i * 5,
					gameConfig.screenHeight / 2 + 10, gameConfig.whiteFont);

		// `tick` returns to 1 every 21 frames, so `loadStarted` stops a second thread from
		// starting. Loading runs off the timer thread so the dots keep animating.
		if (tick == 1 && !loadStarted) {
			Thread t = new Thread() {
				public final void run() {
					loader = new Scorecard(midlet, gameConfig, 45);
					loader.loadScores();

					System.out.println("run ... ");
				}
			};
			t.start();

			loadStarted = true;
		}

		// show the scorecard once the scores are fetched
		if (loader != null && loader.fetched) {
			state = -4;
			tick = 0;
		}
	}

	private void drawNextLevelPanel(Graphics g) {

		// Anchor 3 centres the image on its point, so its middle sits half its height above the
		// screen centre. On a 320 px screen with a 40 px image it spans y 120 to 160, ending at
		// the middle. Anchor 17 places the subtitle's top-centre 10 px below the middle.
		g.drawImage(gameView.messageImage, gameConfig.screenWidth / 2,
				gameConfig.screenHeight / 2
						- gameView.messageImage.getHeight() / 2, 3);

		g.drawImage(gameView.subtitleImage, gameConfig.screenWidth / 2,
				gameConfig.screenHeight / 2 + 10, 17);

		gameView.paintNumber(g, gameView.digitImages, gameConfig.screenWidth / 2,
				gameConfig.screenHeight / 2 + gameView.subtitleImage.getHeight()
						+ gameView.digitImages[0].getHeight() + 15, gameCtrl.score,
				11, 1);

	}

	/**
	 * White screen with the splash image centred and a 100 px loading bar whose red fill is `tick
	 * - 5` px wide, full at tick 105.
	 */
	private void drawIntro(Graphics g) {

		g.setColor(16777215);
		g.fillRect(0, 0, gameConfig.screenWidth, gameConfig.screenHeight);

		g.drawImage(gameView.messageImage, gameConfig.screenWidth / 2,
				gameConfig.screenHeight / 2, 3);

		// loading bar...
		tick++;

		if (tick < 105) {
			g.setColor(0, 0, 0);
			g.fillRect((gameConfig.screenWidth - 100) / 2, gameConfig.screenHeight
					- 20, 100, 6);
		}

		// The two adjustments vary the bar's pace. Traced as stored values, `tick` steps by 1 up
		// to 10, then goes 12, 14, 15, then by 1 to 59, then 61, 63 and so on to 91 at 2 per
		// frame, then by 1 to 106.
		if (tick <= 105 && tick >= 5) {
			if (tick > 10 && tick <= 90)
				tick++;

			if (tick > 15 && tick <= 60)
				tick--;

			g.setColor(0xff0000);
			g.fillRect((gameConfig.screenWidth - 100) / 2, gameConfig.screenHeight
					- 20, tick - 5, 6);
		}

		// At 106 the intro ends: the title image replaces the splash and the background music is
		// loaded, prepared and resumed.
		switch (tick) {
		case 106:
			state = 0;
			tick = 0;

			// dispose the existing graphics...

			gameView.messageImage = null;
			gameView.messageImage = GameConfig.loadImage("/it");

			gameConfig.loadMusic();
			gameConfig.soundMode = 1;
			gameConfig.stopBackground();
			gameConfig.prepareBackground();
			gameConfig.resumeBackground();
			break;
		}

	}

	// unload all the resources allocated for the game
	// meant to free space for smooth transition to Menu

	final void unloadGame() {
		// Stops the controller, drops the form, selector and gameplay, then releases the view's
		// images.
		gameCtrl.destroy();
		releaseResources();
		gameView.release();
		System.out.println("game gc...");
	}

	public final void keyPressed(int keyCode) {
		switch (state) {
		case -10:
			if (keyCode == gameConfig.fireKey || keyCode == gameConfig.fireKeyAlt) {
				state = 1;
				gameView.messageImage = null;
				return;
			}
			break;

		// Fire returns to the title menu and clears `loader` and `loadStarted`, so the next visit
		// to state 12 fetches again. Other keys go to the scorecard.
		case -4: // scorecard
			if (keyCode == gameConfig.fireKey || keyCode == gameConfig.fireKeyAlt) {
				state = 1;
				scene.setScene(0);
				loader = null;
				loadStarted = false;
				return;
			} else
				loader.handleKey(keyCode);
			return;

		case -3:
			if (keyCode == gameConfig.fireKey || keyCode == gameConfig.fireKeyAlt) {
				if (scene.mode == -99) {
					scene.setScene(0);
					return;
				}
				resetGame();
				return;
			}
			break;

		case 0: // title image
			if (keyCode == gameConfig.fireKey || keyCode == gameConfig.fireKeyAlt) {
				gameView.messageImage = null;

				// Constructing `Scene(0)` already sets state 1 through `setScene`.
				scene = new Scene(0);

				backgroundImg = GameConfig.loadImage("/mbg");

				state = 1;
				return;
			}
			break;

		case 1:
			scene.handleKey(keyCode);
			return;

		case 3:
			if (keyCode == gameConfig.starKey || keyCode == gameConfig.starKeyAlt) {
				// The star keys pause and resume in place; the pound keys pause and open the pause
				// menu.
				paused = !paused;
			} else if (keyCode == gameConfig.poundKey || keyCode == gameConfig.poundKeyAlt) {

				// `paused` stays true while the pause menu is open; pause menu option 0 clears it.
				paused = !paused;

				// open the pause menu
				if (scene == null) {
					scene = new Scene(99);
				} else {
					scene.setScene(99);
				}

				state = 1;

			} else {
				gameplay.onKey(keyCode);
			}
			return;

		case 8:
			return;

		case 10:
			countrySelector.handleKey(keyCode);
			return;

		case 11:
			// `setScene(7)` switches to state 1 and the submit prompt; the panel images are
			// released because nothing else draws them.
			if (keyCode == gameConfig.fireKey || keyCode == gameConfig.fireKeyAlt) {
				score = gameCtrl.score;

				System.out.println("GameCanvas levelScore = " + score);

				scene.setScene(7);// offer to submit the score

				gameView.messageImage = null;
				gameView.subtitleImage = null;
			}
			break;

		} // switch

	}

	// the menu and message screens
	final class Scene {
		int selectedIndex;// pointer to the current selection

		int mode;

		Scene(int type) {
			setScene(type);
		}

		final void setScene(int type) {
			// Must precede `showMessage`, which only sets text while `state` is 1.
			state = 1;
			mode = type;

			switch (mode) {
			case 0: // prepare Title screen
				if (form != null)
					form = null;
				if (countrySelector != null)
					countrySelector = null;

				// Fills `menuItems`, which `paintOptions` draws and the up/down wrap in
				// `handleMenuKey` counts.
				gameConfig.buildMenu(mode);
				gameConfig.setLayout(50, 25, 15);
				break;

			case 1:
				// `showMessage` also resets `score` to page 0 here.
				showMessage(mode, 0, 25);
				gameConfig.setLayout(51, 50, 12);
				break;

			case 2:
				showMessage(mode, 0, 25);
				gameConfig.setLayout(50, 50, 12);
				break;

			case 4: // global scorecard notice
				showMessage(mode, 0, 20);
				gameConfig.setLayout(50, 30, 15);

				// labelRise is the y offset from the screen bottom for the Back/Continue labels
				// drawn in paint.
				gameConfig.labelRise = 23;
				break;

			case 5: // about page
				showMessage(mode, 0, 22);
				gameConfig.setLayout(43, 50, 10);
				break;

			case 7: // submit your score...
				showMessage(mode, 0, 20);
				gameConfig.setLayout(42, 30, 12);
				gameConfig.labelRise = 15;
				break;

			case 10: // story introduction
				gameConfig.setLayout(42, 25, 9);
				showMessage(mode, 0, 20);
				break;

			case 21: // instructions
				gameConfig.setLayout(44, 25, 9);
				showMessage(mode, 0, 20);
				break;

			// No text; `score` 1 preselects the first choice, and up/down toggle it between 1 and
			// 2.
			case 30:
				score = 1;
				break;

			case 99: // pause menu
				gameConfig.buildMenu(mode);
				gameConfig.setLayout(50, 25, 15);
				break;

			case 211:
				gameConfig.setLayout(50, 25, 13);
				showMessage(mode, 0, 25);
				break;

			case 212:
				gameConfig.setLayout(50, 25, 13);
				showMessage(mode, 0, 25);
				break;

			}

			// Each new scene starts with its first item selected.
			selectedIndex = 0;

			if (backgroundImg == null)
				backgroundImg = GameConfig.loadImage("/mbg");

		}

		/**
		 * Modes without a case here (such as 211, 212 or -20) show only the background.
		 */
		final void paint(Graphics g) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, gameConfig.screenWidth, gameConfig.screenHeight);

			drawBackground(g);

			switch (mode) {
			case 0: // main menu options
			case 99:// options available while in gameplay
				paintOptions(g, gameConfig.menuItems,
						gameConfig.panelTop, gameConfig.lineSpacing);
				return;

			case 1:
			case 2:
			case 6:
			case 7: // submit score prompt
			case 10: // story introduction
			case 21:// instructions
			case 30:
				paintPrompt(g);
				break;

			case 3: // top scores table

				paintTopScores(g);
				return;

			case 4: // global scorecard notice
			case 5: // about page

				// Draws the text panel prepared by `showMessage`; mode 4 also labels its two keys
				// at `labelRise` above the bottom.
				GameConfig.screen.drawMenuPanel(g, gameConfig.panelTop,
						gameConfig.lineSpacing, gameConfig.whiteFont);

				if (mode == 4) {
					Screen.drawText(g,
							"Back(#)",
							gameConfig.screenWidth
									- gameConfig.labelInset,
							gameConfig.screenHeight
									- gameConfig.labelRise,
							gameConfig.whiteFont);

					Screen
							.drawText(
									g,
									"Continue(*)",
									gameConfig.labelInset + 10,
									gameConfig.screenHeight
											- gameConfig.labelRise,
									gameConfig.whiteFont);
					return;
				}
				break;

			} // switch

		}

		/**
		 * Rows and five separator lines are laid out per screen type. For type 1 the lines sit at
		 * y 135, 152, 169 and so on, and rank 1 is drawn 5 px lower at 140. `midlet.topScores`
		 * must hold at least five entries.
		 */
		private void paintTopScores(Graphics g) {
			int headingX = 0;
			int headingY = 0;
			int rowX = 0;
			int rowY = 0;
			if (GameConfig.detectScreenType() == 1) {// 240X320
				headingX = 75;
				headingY = 100;
				rowX = 80;
				rowY = 135;

				g.setColor(0xffffff);
				for (int i = 0; i < 5; i++)
					g.fillRect(45, rowY + 17 * i, 150, 1);

			} else if (GameConfig.detectScreenType() == 2) {// 176X220
				headingX = 50;
				headingY = 70;
				rowX = 55;
				rowY = 105;
				g.setColor(0xffffff);
				for (int i = 0; i < 5; i++)
					g.fillRect(12, rowY + 17 * i, 154, 1);

			} else if (GameConfig.detectScreenType() == 3
					|| GameConfig.detectScreenType() == 4) { // 128X128
				// 128X160
				headingX = 25;
				// Screen type 4 moves the whole table up 40 px.
				headingY = 52 - (GameConfig.detectScreenType() == 3 ? 0
						: 40);
				rowX = 25;
				rowY = 77 - (GameConfig.detectScreenType() == 3 ? 0
						: 40);
				g.setColor(0xffffff);
				for (int i = 0; i < 5; i++)
					g.fillRect(8, rowY + 16 * i, 108, 1);
			}

			Screen.drawText(g, "Top Score",
					gameConfig.screenWidth >> 1, headingY,
					gameConfig.whiteFont);

			Screen.drawText(g, "Top 5", headingX, headingY
					+ (GameConfig.detectScreenType() <= 2 ? 20 : 15),
					gameConfig.whiteFont);
			Screen.drawText(g, "Score", headingX + 80, headingY
					+ (GameConfig.detectScreenType() <= 2 ? 20 : 15),
					gameConfig.whiteFont);

			g.setColor(0xffffff);
			for (int i = 0; i < 5; i++) {

				Screen.drawText(g, (i + 1) + "", rowX, rowY + 5
						+ (GameConfig.detectScreenType() <= 2 ? 17
								: 16) * i, gameConfig.whiteFont);

				Screen.drawText(g, midlet.topScores[i] + "", rowX + 75,
						rowY + 5 + (GameConfig.detectScreenType() <= 2 ? 17
								: 16) * i, gameConfig.whiteFont);
			}

		}

		/**
		 * `anchorX` is used as the y of the first item and `anchorSpacing` as the vertical step.
		 * With 50 and 15, item 2 is at y 80; the selected item uses the black font.
		 */
		private void paintOptions(Graphics g, String[] anchors,
				int anchorX, int anchorSpacing) {

			for (int i = 0; i < anchors.length; i++)
				if (i == selectedIndex)

					Screen.drawText(g, anchors[i],
							gameConfig.screenWidth >> 1, anchorX
									+ i * anchorSpacing,
							gameConfig.blackFont);
				else
					Screen.drawText(g, anchors[i],
							gameConfig.screenWidth >> 1, anchorX
									+ i * anchorSpacing,
							gameConfig.whiteFont);
		}

		private void paintPrompt(Graphics g) {
			switch (mode) {

			case 1:
			case 2:

				GameConfig.screen.drawMenuPanel(g, gameConfig.panelTop,
						gameConfig.lineSpacing, gameConfig.whiteFont);

				// The page marker for two-page messages: page 0 draws one symbol and page 1 the
				// other.
				paintSymbol(g, score, gameConfig.screenWidth >> 1,
						190, gameConfig.whiteFont);
				return;

			case 5:
				GameConfig.screen.drawMenuPanel(g, 70, 12, gameConfig.whiteFont);
				return;

			case 7: // submit score prompt
				GameConfig.screen.drawMenuPanel(g, gameConfig.panelTop,
						gameConfig.lineSpacing, gameConfig.whiteFont);

				Screen.drawText(g, "No(#)", gameConfig.screenWidth
						- gameConfig.labelInset, gameConfig.screenHeight
						- gameConfig.labelRise,
						gameConfig.whiteFont);
				Screen
						.drawText(g, "Yes(*)", gameConfig.labelInset,
								gameConfig.screenHeight
										- gameConfig.labelRise,
								gameConfig.whiteFont);
				return;

			default:

				GameConfig.screen.drawMenuPanel(g, gameConfig.panelTop,
						gameConfig.lineSpacing, gameConfig.whiteFont);

				// Among the default modes, only the story and the instructions get a page marker,
				// 8 px above the bottom.
				if (mode != 10 && mode != 21)
					return;

				paintSymbol(g, score, gameConfig.screenWidth >> 1,
						gameConfig.screenHeight - 8,
						gameConfig.whiteFont);

				return;

			} // switch
		}

		private void paintSymbol(Graphics g, int element,
				int anchorX, int anchorY, Image font) {
			// Only elements 0 and 1 draw anything.
			switch (element) {
			case 0:
				Screen.drawText(g, "}", anchorX,
						anchorY, font);
				break;

			case 1:
				Screen.drawText(g, "{", anchorX,
						anchorY, font);

				break;

			default:
				return;
			} // switch
		}

		// ----------------------------------------------------------------------------------------
		// Key Listeners For All Menu Screens
		// ----------------------------------------------------------------------------------------

		final void handleKey(int keyCode) {
			switch (mode) {

			case -200:
				if ((keyCode == gameConfig.fireKey)
						|| (keyCode == gameConfig.fireKeyAlt)) {
					setScene(-20);
					return;
				}
				break;

			case 7: // submit score prompt
				// Runs on any key in this mode and nulls `form` and `countrySelector`, so both are
				// created again below.
				unloadGame();

				if (keyCode == gameConfig.starKey
						|| keyCode == gameConfig.starKeyAlt) {
					// submit globally: choose the country first
					if (countrySelector == null)
						countrySelector = new CountrySelector(GameCanvas.this);
					if (form == null)
						form = new Form(midlet);
					score = gameCtrl.score;
					// The global path: the country selector (state 10) stores the chosen country
					// on the midlet and then shows the form.
					form.setup(true, score);
					state = 10;
					return;
				} else if (keyCode == gameConfig.poundKey
						|| keyCode == gameConfig.poundKeyAlt) {
					if (form == null)
						form = new Form(midlet);
					score = gameCtrl.score;
					form.setup(false, score);
					// The local path saves the score and returns to the title; `setScene` already
					// sets state 1.
					form.storeScore();
					setScene(0);
					state = 1;
					return;
				}
				break;

			case 1:
			case 2:
				if ((keyCode == gameConfig.fireKey)
						|| (keyCode == gameConfig.fireKeyAlt)) {
					setScene(mode == 1 ? 10 : 0);
					return;
				} else if ((keyCode == gameConfig.downKey)
						|| (keyCode == gameConfig.downKeyAlt)) {
					// Down on page 0 shows page 1 and up on page 1 shows page 0; `showMessage`
					// records the new page in `score`.
					if (score == 0) {
						showMessage(mode, 1,
								(mode == 1 ? 26 : 25));
						return;
					}
				} else if ((keyCode == gameConfig.upKey)
						|| (keyCode == gameConfig.upKeyAlt)) {
					if (score == 1) {
						showMessage(mode, 0, 25);
						return;
					}
				}
				break;

			case 10: // story introduction
				if (keyCode == gameConfig.fireKey
						|| keyCode == gameConfig.fireKeyAlt) {

					resetGame();

					// Modes 10 and 21 handle up and down here, so the menu wrap that reads
					// `menuItems` is never reached from them.
					gameConfig.menuItems = null; // trigger gc...
					return;
				}

				else if ((keyCode == gameConfig.upKey)
						|| (keyCode == gameConfig.upKeyAlt)) {
					if (score == 1) {
						showMessage(mode, 0, 20);
						return;
					}
				} else if ((keyCode == gameConfig.downKey)
						|| (keyCode == gameConfig.downKeyAlt)) {
					if (score == 0) {
						showMessage(mode, 1, 20);
						return;
					}
				}
				break;

			case 21: // instructions
				if (keyCode == gameConfig.fireKey
						|| keyCode == gameConfig.fireKeyAlt) {
					setScene(0);
					return;
				}

				else if ((keyCode == gameConfig.upKey)
						|| (keyCode == gameConfig.upKeyAlt)) {
					if (score == 1) {
						showMessage(mode, 0, 20);
						return;
					}
				} else if ((keyCode == gameConfig.downKey)
						|| (keyCode == gameConfig.downKeyAlt)) {
					if (score == 0) {
						showMessage(mode, 1, 20);
						return;
					}
				}
				break;

			case 6:

				setScene(66);
				state = 6;
				return;

			case 3: // top scores table
			case 5: // about page
				if (keyCode == gameConfig.fireKey
						|| keyCode == gameConfig.fireKeyAlt) {
					setScene(0);
					return;
				}
				break;

			case 4: // global scorecard notice

				if (keyCode == gameConfig.poundKey
						|| keyCode == gameConfig.poundKeyAlt) {
					setScene(0);// back to the menu
					return;
				} else if (keyCode == gameConfig.starKey
						|| keyCode == gameConfig.starKeyAlt) {
					// State 12 shows "Please wait" and starts the background score load.
					state = 12;
					return;
				}
				break;

			default:
				handleMenuKey(keyCode);
				break;

			} // switch
		}

		/**
		 * Fire acts on `selectedIndex` or `score` by mode. Up and down wrap through the menu: with
		 * 7 items, down from 6 gives 0 and up from 0 gives 6.
		 */
		private void handleMenuKey(int keyCode) {
			if (keyCode == gameConfig.fireKey
					|| keyCode == gameConfig.fireKeyAlt) {
				switch (mode) {

				case -30:
					return;

				case -20:

					switch (selectedIndex) {

					case 0:

						setScene(0);
						return;

					default:

						tick = 0;

						score = 1;

						// Switches to -200 without `setScene`, so only fire leaves it, through
						// `setScene(-20)` in `handleKey`.
						mode = -200;

						return;
					}

				case 0: // main title screen

					switch (selectedIndex) {

					case 0:
						setScene(10);
						// Page 0 of the story; the title music is stopped before play.
						score = 0;

						gameConfig.stopBackground();

						break;

					case 1:
						setScene(21);
						break;

					case 2:
						gameConfig.toggleSound();
						break;

					case 3:

						setScene(3);
						break;

					case 4:
						setScene(4);
						break;

					case 5:
						setScene(5);
						break;

					// exit option
					case 6:

						gameConfig.stopBackground();

						midlet.quit();
						return;

					default:
						return;
					} // switch selectedIndex

					break;

				case 30:
					state = 3;
					score = 0;
					return;

				case 99: // the pause menu

					switch (selectedIndex) {

					case 0: // return to gameplay
						state = 3;
						paused = false;
						return;

					case 1: // reset game

						// `unloadGame` nulls `gameplay`, so `resetGame` builds it anew and reloads
						// the view.
						unloadGame();

						resetGame();

						return;

					case 2: // back to main menu
						unloadGame();

						scene.setScene(0); // goto MainTitle Page
						state = 1;
						return;

					case 3: // exit the game...
						midlet.quit();
						break;
					} // switch

					break;

				case 211:
				case 212:
					setScene(21);
					return;
				} // switch

			} else if (keyCode == gameConfig.downKey
					|| keyCode == gameConfig.downKeyAlt) {
				switch (mode) {
				case 0: // main menu
				case 99: // pause menu
				case 10:
				case 21:

					selectedIndex = (selectedIndex + 1)
							% gameConfig.menuItems.length;

					break;

				case 30:
					score = 2;
					break;

				}
			} else if (keyCode == gameConfig.upKey
					|| keyCode == gameConfig.upKeyAlt) {
				switch (mode) {
				case 0: // main menu
				case 99: // pause menu
				case 10:
				case 21:

					if (--selectedIndex < 0)
						selectedIndex += gameConfig.menuItems.length;
					break;

				case 30:
					score = 1;
					break;
				} // switch
			}
		}
	}

	/**
	 * Text is shown only while state is 1; in every case score ends up holding the page index,
	 * except for types 4, 5 and 7, where the break jumps past that last assignment.
	 */
	final void showMessage(int type, int page, int lineChars) {
		// After the inner switch breaks, the outer break leads to the final assignment, so types
		// 4, 5 and 7 also store `page` in `score`. Type 7 ignores `lineChars` and always uses 20.
		// Type 10 with a page other than 0 or 1 shows no new text. When `state` is not 1, only
		// `score` changes.
		switch (state) {

		case 1:
			switch (type) {

			case 5:
				GameConfig.screen.showText(
						"Did you know that Blowfin is a fatal delicacy? Now experience the same heart pounding but  yet deliciously prepared menu of games  @www.blowfingames.example. What r u waiting  for? Get Hooked!",
						lineChars);
				break;
			case 4:
				GameConfig.screen.showText(
						"Retrieval of Global Scorecard depends on carrier network and handset compatibility",
						lineChars);
				break;

			case 7:
				GameConfig.screen
						.showText(
								"Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)",
								20);
				break;

			case 10:
				if (page == 0) {
					GameConfig.screen
							.showText(
									"A decade after the machines won the war against humanity, a battle broke out amongst themselves for control of the matrix. Central to the battle was the 'Energy Source', the power that gave the",
									lineChars);
					break;
				} else if (page == 1) {
					GameConfig.screen
							.showText(
									" machine armies its strength. Wave after wave of metal warriors were unleashed to destroy the 'Energy Source' and only an intelligent machine, with a strategy, had the power to stop them.",
									lineChars);
					break;
				} else {
					score = page;
					return;
				}

			case 21:
				if (page == 0) {
					GameConfig.screen
							.showText(
									"Place the tower at strategic locations to avert the invasion."
											+ "Press key 1 to place the towers."
											+ "You can also upgrade and move the towers during the game.",
									lineChars);

				} else if (page == 1) {

					GameConfig.screen
							.showText(
									"Select the tower and press key 5 to Upgrade, Sell or Move the tower."
											+ "To let the battle commence, press key 7."
											+ "Press 0 to activate the Help menu.",
									lineChars);
				}

				System.out.println("instricoution...");

				score = page;
				return;
			default:
				score = page;
				return;
			}
			break;
		}

		score = page;
	}

	// handle release keys related to the Gameplay...
	public final void keyReleased(int keyCode) {
		switch (state) {
		case 3:
			// Only gameplay reacts to releases, by clearing the controller's cursor direction.
			gameplay.clearCursorDirection();
			break;
		} // switch
	}

	// draw the menu background
	public final void drawBackground(Graphics g) {
		g.setColor(0x000000);
		// A black strip covering the bottom 50 px, with 2 px more below the screen edge; the image
		// drawn next covers it wherever they overlap.
		g.fillRect(0, gameConfig.screenHeight - 50, gameConfig.screenWidth, 52);
		g.drawImage(backgroundImg, 0, 0, 20);
	}

	public final void showForm() {
		// Hands the display to the form, so this canvas stops being the current screen.
		midlet.display.setCurrent(form);
	}

}
