/*
 * Runs a virtual pet game screen. It keeps four need levels that drop with real elapsed time and
 * picks one scene to show: the pet chooser, the home menu, a care activity, the status view or one
 * of two death scenes. Each scene follows the same cycle. A load method fetches images and places
 * sprites, a draw method paints one frame into the canvas's off-screen Graphics, and a leave
 * method drops the images. onCommand and onKey chain leave, load and draw, then start a canvas
 * scroll. The repeatedly called tick finishes that scroll, adds the soft commands and then
 * animates. screenState stays STATE_BUSY while a draw runs, so waitWhileBusy can hold back
 * teardown until the frame is done.
 */
package ralnorio;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PetScreen {
	/**
	 * STATE_BUSY means a draw is in progress or a scene is being torn down; every other value
	 * records the scene whose draw finished last.
	 */
	public static final int STATE_BUSY = 1;
	public static final int STATE_HOME = 2;
	public static final int STATE_BATH = 3;
	public static final int STATE_DOCTOR = 4;
	public static final int STATE_PLAY = 5;
	public static final int STATE_EAT = 6;
	public static final int STATE_CHOOSE = 7;
	public static final int STATE_HEAVEN = 8;
	public static final int STATE_DEAD = 9;
	public static final int STATE_STATUS = 10;
	
	/**
	 * How a draw method advances animFrame; the exact meaning varies by scene, and drawPlay reuses
	 * ANIM_CYCLE and ANIM_RANDOM as counting-up and counting-down directions.
	 */
	public static final int ANIM_NONE = 0;
	public static final int ANIM_TOGGLE = 1;
	public static final int ANIM_CYCLE = 2;
	public static final int ANIM_RANDOM = 3;
	
	/**
	 * Milliseconds per hour (3,600,000); elapsed times are divided by it to get whole hours.
	 */
	private static final long HOUR_MS = 3600000L;
	// first row of the icon frame images
	private static final int FRAME_ROW = 5;
	
	private MP2 midlet;
	/**
	 * Home menu item, 1 to 5; selectMenuItem wraps it at both ends.
	 */
	private int menuSelection = 1; 
	/**
	 * 0 or 1, flipped with (gender + 1) % 2; picks between the two sprite sets and is also a
	 * column index into two-column sheets.
	 */
	public long gender;
	/**
	 * Whole days since startTime, clamped to 0..40 by updateStats.
	 */
	public long ageDays;
	/**
	 * True from 05:00 through 18:59 (set by updateDaylight); the death loaders force it.
	 */
	private boolean isDay;
	private PetCanvas canvas;
	private int screenWidth;
	private int screenHeight;
	private Graphics graphics;
	private int screenState = STATE_BUSY;
	/**
	 * Set by every draw method and cleared by tick once it has repainted, so ticks with nothing
	 * new cost no repaint.
	 */
	private boolean dirty;
	/**
	 * True from startScroll until tick sees the canvas stop scrolling; while set, keys are ignored
	 * and tick only repaints.
	 */
	private boolean transitioning;
	/**
	 * Scroll direction used to enter the current scene; leaving scrolls by the negated values so
	 * the motion reverses.
	 */
	private int menuDx;
	private int menuDy;
	private Image backgroundImage;
	private Image cloudsImage;
	private Image itemsImage;
	private Image iconsImage;
	private Image petImage;
	/**
	 * Height of the area painted by drawBackgroundWithClouds; every loader that uses it sets 128 +
	 * 77 + 15 = 220.
	 */
	private int backgroundHeight;
	/**
	 * Top-left of the 128×128 layout area centred on screen; some loaders shift or clamp it to fit
	 * small screens.
	 */
	private int originY;
	private int originX;	
	
	/**
	 * Wall-clock millis when the pet was chosen; ageDays is derived from it.
	 */
	public long startTime;
	/**
	 * Need levels, nominally 0..100, in the order of the first four menu icons; index 0 is
	 * restored by the doctor and the pet dies when it reaches zero. Decay and activity costs can
	 * push any of them below zero.
	 */
	public long[] needs = new long[4];
	/**
	 * Per need, the wall-clock time up to which decay has been counted; updateStats advances it by
	 * whole hours only, so a part hour carries over to the next check.
	 */
	public long[] needTimes = new long[4];
	/**
	 * Starts true, so show() opens the chooser unless saved state has cleared it.
	 */
	public boolean petDead = true;
	private boolean loaded = false;
	/**
	 * Size of one cell of the chooser sheet, which is laid out as 2 columns by 3 rows.
	 */
	private int frameWidth;
	private int frameHeight;
	/**
	 * advanceAnimation draws only when tickCounter passes frameDelay, i.e. once every frameDelay +
	 * 1 ticks.
	 */
	private int tickCounter;
	private int frameDelay;
	/**
	 * Cycles 0..3 on home; needs below 33 hide their icon while it is 2 or 3, so they blink at
	 * half duty.
	 */
	private int blinkCounter;
	/**
	 * Grave sprite position on the death scenes; it random-walks one pixel at a time.
	 */
	private int graveX;
	private int graveY;
	/**
	 * Pet sprite rectangle on screen; the sheet is drawn shifted so that sheet point (petOffsetX +
	 * animFrame * petW, petOffsetY) lands on (petX, petY).
	 */
	private int petX;
	private int petY;
	private int petOffsetX;
	private int petOffsetY;
	private int petW;
	private int petH;
	private int animMode;
	private int animFrame;
    /**
     * Position of a small bubble sprite and, for the play scene, its horizontal offset in the pet
     * sheet.
     */
    private int bubbleX;
    private int bubbleY;
    private int bubbleOffsetX;
    /**
     * On the night home screen jitterX is a bob offset and jitterY its step of +1 or -1; on the
     * bath screen both are pet offsets clamped by drawBath.
     */
    private int jitterX;
    private int jitterY;
    
	/**
	 * Caches the canvas, its size and its off-screen Graphics, so midlet.canvas must already exist
	 * when this is constructed.
	 */
	public PetScreen(MP2 midlet) {
		this.midlet = midlet;
		this.canvas = this.midlet.canvas;
		this.screenWidth = canvas.screenWidth;
		this.screenHeight = canvas.screenHeight;
		this.graphics = canvas.bufferGraphics;
	}

	/**
	 * Entry point for the screen. With a living pet it first runs updateStats, because time passed
	 * since the last visit may have killed it.
	 */
	public void show() {
		canvas.mode = PetCanvas.MODE_GAME;
		screenState = STATE_BUSY;
		midlet.menu = null;
		// Collects garbage before any images load, to free memory on small devices.
		System.gc();
		if (petDead) {
			loadChoose();			
			drawChoose(true);
		} else {
			updateStats();
			// A health value at or below zero marks death by neglect. rollDeathChance sets petDead
			// while health is still positive, so that case falls through to the old-age scene.
			if (petDead && needs[0] <= 0) {
				loadDeathNeglect();
				drawDeathNeglect();
			} else if (petDead) {
				loadDeathOldAge();
				drawDeathOldAge();
			} else {
				loadHome();
				drawHome();
			}
		}
		// Commands are not added here; tick adds them once this scroll has finished.
		transitioning = true;
		canvas.startScroll(-1, 0);
	}
	
	/**
	 * Polls every 20 ms, up to 50 times (about one second), for a draw to leave STATE_BUSY; after
	 * the limit it returns anyway.
	 */
	private void waitWhileBusy() {
		int waitCount = 50;
		while (screenState == STATE_BUSY && waitCount > 0) {			
			try {
				Thread.sleep(20);
				waitCount--;
			} catch (Exception e) {}
		}
	}

	/**
	 * BACK and OK share one path, and screenState decides what it means: on an activity, status or
	 * death scene it returns home or to the chooser; on home or the chooser it enters the selected
	 * item. onKey routes FIRE here too.
	 */
	public void onCommand(Command c) {
		waitWhileBusy();
		switch (c.getCommandType()) {
		case Command.BACK:
		case Command.OK:
			midlet.flushState();
			if (screenState == STATE_STATUS 
					|| screenState == STATE_BATH
					|| screenState == STATE_PLAY
					|| screenState == STATE_EAT
					|| screenState == STATE_DEAD
					|| screenState == STATE_HEAVEN
					|| screenState == STATE_DOCTOR) {
				// The back command is removed at once; tick adds the right commands after the
				// scroll.
				canvas.removeCommand(canvas.backCommand);
				if (screenState == STATE_STATUS) {
					leaveStatus();
				} else if (screenState == STATE_BATH) {
					leaveBath();
				} else if (screenState == STATE_DOCTOR) {
					leaveDoctor();
				} else if (screenState == STATE_PLAY) {
					leavePlay();
				} else if (screenState == STATE_EAT) {
					leaveEat();
				} else if (screenState == STATE_DEAD) {
					leaveDeath();
					// Death scenes are reached through show(), which does not set menuDx/menuDy,
					// so their exit sets the direction here.
					menuDx = 1;
					menuDy = 0;
				} else if (screenState == STATE_HEAVEN) {
					leaveDeath();
					menuDx = 1;
					menuDy = 0;
				}
				
				// Returning from a death scene goes to the chooser, since petDead is still set.
				if (petDead) {
					loadChoose();			
					drawChoose(true);
				} else {
					loadHome();
					drawHome();
				}
				transitioning = true;
				// Negated so the scroll reverses the direction used to enter the scene.
				canvas.startScroll(-menuDx, -menuDy);
			} else {
				canvas.removeCommand(canvas.selectCommand);
				canvas.removeCommand(canvas.exitCommand);
				if (screenState == STATE_CHOOSE) {
					// selectPet keeps the gender chosen on the chooser and must run before
					// leaveChoose drops the chooser images.
					selectPet();
					leaveChoose();	
					loadHome();
					drawHome();
					menuDx = -1;
					menuDy = 0;
				} else {
					// Each load method below also applies that activity's effect on needs and
					// saves before loading images.
					if (menuSelection == 1) { // Doctor
						leaveHome();
						loadDoctor();
						drawDoctor();
						menuDx = 1;
						menuDy = 0;
					} else if (menuSelection == 2) { // Eat
						leaveHome();
						loadEat();
						drawEat();
						menuDx = 0;
						menuDy = -1;
					} else if (menuSelection == 3) { // Play
						leaveHome();
						loadPlay();
						drawPlay();
						menuDx = 0;
						menuDy = 1;
					} else if (menuSelection == 4) { // Bathe
						leaveHome();
						loadBath();
						drawBath();
						menuDx = -1;
						menuDy = 0;
					} else if (menuSelection == 5) { // Status
						leaveHome();
						loadStatus();
						drawStatus();
						menuDx = 1;
						menuDy = 1;
					}
				}
				transitioning = true;
				canvas.startScroll(menuDx, menuDy);							
			}
			break;
		case Command.EXIT:			
			MP2.quit();
			break;
		default:
			break;
		}
	}

	/**
	 * Only two pets can be chosen, so every arrow toggles gender on the chooser; elsewhere up/left
	 * and down/right step the menu with wrap-around.
	 */
	public void onKey(int keyCode, int gameAction) {
		if (transitioning) {
			return;
		}
		
		switch (gameAction) {
		case Canvas.UP:
		case Canvas.LEFT:
			if (screenState == STATE_CHOOSE) {
				gender = (gender + 1) % 2;
				drawChoose(false);
			} else {
				selectMenuItem(menuSelection - 1);
			}
			break;
		case Canvas.DOWN:
		case Canvas.RIGHT:
			if (screenState == STATE_CHOOSE) {
				gender = (gender + 1) % 2;
				drawChoose(false);
			} else {
				selectMenuItem(menuSelection + 1);
			}
			break;
		case Canvas.FIRE:
			if (screenState == STATE_HOME || screenState == STATE_CHOOSE) {
				onCommand(canvas.selectCommand);
			} else {
				onCommand(canvas.backCommand);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hours 5 through 18 inclusive count as day, so 18:59 is day and 19:00 is night.
	 */
	private void updateDaylight() {
        Calendar calendar = Calendar.getInstance();
        int dayHours = calendar.get(Calendar.HOUR_OF_DAY);
        if (dayHours >= 5 && dayHours <= 18) {
        	isDay = true;
        } else {
        	isDay = false;
        }
        calendar = null;
	}
	
	/**
	 * Ignored outside home. Index 0 wraps to 5 and 6 wraps to 1. drawHome sets dirty, and the tick
	 * call that follows repaints at once instead of waiting for the next timer tick.
	 */
	public void selectMenuItem(int item) {
		if (screenState != STATE_HOME) {
			return;
		}
		
		if (item < 1) {
			item = 5;
		} else if (item > 5) {
			item = 1;
		}
		menuSelection = item;
		drawHome();
		tick();
	}

	/**
	 * Maps the current scene to a name passed to midlet.showScreen with -1; home reports day or
	 * night. STATE_BUSY produces no call.
	 */
	public void announceState() {
		String screenName = "";
		switch (screenState) {			
		case STATE_BATH:
			screenName = "bath";
			break;
		case STATE_CHOOSE:
			screenName = "choose";
			break;
		case STATE_DOCTOR:
			screenName = "doctor";
			break;
		case STATE_EAT:
			screenName = "eat";
			break;
		case STATE_HOME:
			if (isDay) {
				screenName = "day";
			} else {
				screenName = "night";
			}
			break;
		case STATE_DEAD:
			screenName = "dead";
			break;
		case STATE_HEAVEN:
			screenName = "heaven";
			break;
		case STATE_PLAY:
			screenName = "play";
			break;
		case STATE_STATUS:
			screenName = "status";
			break;
		default:			
			break;
		}
		if (screenName != "") {
			midlet.showScreen(screenName, -1);
		}
	}
	
	/**
	 * While transitioning, every tick forces a repaint so the scroll animates; when the canvas
	 * stops scrolling, the scene's commands are added and the scene is announced. Afterwards a
	 * tick advances animation and repaints only if a draw marked the buffer dirty. STATE_BUSY is
	 * not listed, so a tick during a draw does nothing.
	 */
	public void tick() {
		if (transitioning) {
			canvas.repaint();
			canvas.serviceRepaints();
			if (!canvas.scrolling) {
				transitioning = false;
				if (screenState == STATE_HOME || screenState == STATE_CHOOSE) {	
					canvas.addCommand(canvas.exitCommand);
					canvas.addCommand(canvas.selectCommand);
				} else {
					canvas.addCommand(canvas.backCommand);
				}
				announceState();
			}
		} else {
			switch (screenState) {
			case STATE_HOME:
			case STATE_CHOOSE:
			case STATE_DEAD:
			case STATE_HEAVEN:
			case STATE_BATH:
			case STATE_DOCTOR:
			case STATE_PLAY:
			case STATE_EAT:
			case STATE_STATUS:
			    advanceAnimation();
			    if (dirty) {
			    	dirty = false;
			    	canvas.repaint();
			    	canvas.serviceRepaints();
			    }
			default:
				break;
			}
		}
	}
	
	/**
	 * With frameDelay 1 the counter goes 1 (skip), then 2 (reset and draw), so a frame is drawn
	 * every second tick; frameDelay 0 draws every tick and 2 draws every third.
	 */
	private void advanceAnimation() {
		tickCounter++;
		
		if (tickCounter > frameDelay) {
			tickCounter = 0;
		} else {
			return;
		}
		
		switch (screenState) {
		case STATE_HOME:
			blinkCounter = (blinkCounter + 1) % 4;
			drawHome();			
			break;
		case STATE_STATUS:
			break;
		case STATE_CHOOSE:
			drawChoose(false);
			break;
		case STATE_DEAD:
			// Java's remainder keeps the sign, so nextInt() % 2 is -1, 0 or 1 and the grave drifts
			// at most one pixel per axis per step.
			graveX += MP2.random.nextInt() % 2;
			graveY += MP2.random.nextInt() % 2;
			drawDeathNeglect();
			break;
		case STATE_HEAVEN:
			graveX += MP2.random.nextInt() % 2;
			graveY += MP2.random.nextInt() % 2;
			drawDeathOldAge();
			break;
		case STATE_PLAY:
		    // An idle play scene (mode 0, frame 0, which only the older gender-0 pet uses) starts
		    // a short bubble sequence at one of two spots. Each check has roughly a one in ten
		    // chance. drawPlay then runs animFrame from 1 up to 7.
		    if (animMode == 0 && animFrame == 0) {
		    	if (Math.abs(MP2.random.nextInt()) % 10 == 1) {
		    	    petX = originX + 31;
		    	    petY = originY + 48;
		    	    petOffsetX = 80;
		    	    petOffsetY = 0;
		    	    petW = 20;
		    	    petH = 20;
		    	    animFrame = 1;
		    	    bubbleOffsetX = 80;
		    	    bubbleX = originX + 28;
		    	    bubbleY = originY + 57;
		    	} else	if (Math.abs(MP2.random.nextInt()) % 10 == 1) {
		    	    petX = originX + 89;
		    	    petY = originY + 53;
		    	    petOffsetX = 100;
		    	    petOffsetY = 0;
		    	    petW = 20;
		    	    petH = 20;
		    	    animFrame = 1;
		    	    bubbleOffsetX = 105;
		    	    bubbleX = originX + 89;
		    	    bubbleY = originY + 66;
		    	}
		    }
		    drawPlay();
		    break;
		case STATE_DOCTOR:
		    drawDoctor();
			break;
		case STATE_BATH:
			drawBath();
			break;
		case STATE_EAT:
			drawEat();
			break;
		default:			
			break;
		}
	}

	/**
	 * Starts a new life: all four needs at 100, all need timers and startTime at now, age 0, then
	 * saves.
	 */
	private void selectPet() {
		petDead = false;
		long currentTime = System.currentTimeMillis();
		startTime = currentTime;
		for (int index = 0; index < 4; index++) {
			needs[index] = 100;
			needTimes[index] = currentTime;
		}
		ageDays = 0;
		midlet.saveGame();
	}
	
	/**
	 * Charges the needs for whole hours elapsed since their timers. Per hour, hygiene drops by 2,
	 * food by 4 and play by 3; health drops by 1 per two hours. Once a need is below zero, health
	 * loses a further hours/2 (hygiene), hours (food) or hours/4 (play). Example: food at 100
	 * after 30 hours becomes 100 - 120 = -20, so health also drops by 30.
	 */
	private void updateStats() {
		// check overall health based on needs
		long oldAge = ageDays;		
		long currentTime = System.currentTimeMillis();
		long hoursAlive = (currentTime - startTime) / HOUR_MS;
		long bathHours = (currentTime - needTimes[3]) / HOUR_MS;
		long doctorHours = (currentTime - needTimes[0]) / HOUR_MS;
		long eatHours = (currentTime - needTimes[1]) / HOUR_MS;
		long playHours = (currentTime - needTimes[2]) / HOUR_MS;

		ageDays = hoursAlive / 24;
		// Clamps age to 0..40; a negative value arises when startTime is later than the current
		// clock.
		if (ageDays < 0) {
			ageDays = 0;
		} else if (ageDays > 40) {
			ageDays = 40;			
		}

		if (bathHours > 0) {
			needTimes[3] += bathHours * HOUR_MS;
			needs[3] -= bathHours * 2;
			if (needs[3] < 0) {
				needs[0] -= bathHours / 2;
			}
		}
		
		if (doctorHours > 0) {
			// Counts only full two-hour periods: after 5 hours there are 2 periods, the timer
			// moves 4 hours and the remaining hour carries over.
			int doctorPeriods = (int) doctorHours / 2;
			needTimes[0] += doctorPeriods * 2 * HOUR_MS;
			needs[0] -= doctorPeriods;
		}
		if (eatHours > 0) {
			needTimes[1] += eatHours * HOUR_MS;
			needs[1] -= eatHours * 4;
			if (needs[1] < 0) {
				needs[0] -= eatHours;
			}
		}
		if (playHours > 0) {
			needTimes[2] += playHours * HOUR_MS;
			needs[2] -= playHours * 3;
			if (needs[2] < 0) {
				needs[0] -= playHours / 4;
			}
		}

		// Health at or below zero kills the pet. Otherwise a change of day triggers the random
		// death roll and a save, so the game saves here only when the day count changed.
		if (needs[0] <= 0) {
			petDead = true;
		} else if (ageDays != oldAge) {
			rollDeathChance();
			midlet.saveGame();
		}
	}
	
	/**
	 * Chance in percent is 7 × (ageDays − 20), drawn against 0..99. Up to age 20 it never
	 * triggers, age 21 gives 7 %, and from age 35 (105) it always triggers. It runs once per
	 * changed day count, however many days passed.
	 */
	public void rollDeathChance() {
		// Past 20 days of age, roll for random death against current age
		if (7 * (ageDays - 20) > Math.abs(MP2.random.nextInt()) % 100) {
			petDead = true;
		}
	}
	
	/**
	 * Returns 1 for the selected menu slot, which moves that icon's frame one row down to the
	 * highlighted variant.
	 */
	private int isMenuSelected(int index) {
		int dy = 0;
		if (menuSelection == index) {
			dy = 1;
		}

		return dy;
	}
	
	/**
	 * Picks one of two poses for the pet's gender and age (over 10 days or not) with a coin flip:
	 * nextInt() % 2 is 0 for even values, about half the time. The default mode is ANIM_TOGGLE;
	 * some poses switch to ANIM_CYCLE. Positions are relative to the centred 128×128 area.
	 */
	private void placeHomeSpritesDay() {
		frameDelay = 1;
		animMode = ANIM_TOGGLE;
		if (gender == 0) {
			if (ageDays > 10) {
				if (MP2.random.nextInt() % 2 == 0) {
					animMode = ANIM_CYCLE;
					petX = (screenWidth - 128) / 2 + 45;
					petY = (screenHeight - 128) / 2 + 69;
					petOffsetX = 0;
					petOffsetY = 0;
					petW = 30;
					petH = 42;
				} else {
					petX = (screenWidth - 128) / 2 + 34;
					petY = (screenHeight - 128) / 2 + 62;
					petOffsetX = 60;
					petOffsetY = 0;
					petW = 31;
					petH = 33;
				}
			} else {
				if (MP2.random.nextInt() % 2 == 0) {
					animMode = ANIM_CYCLE;
					petX = (screenWidth - 128) / 2 + 44;
					petY = (screenHeight - 128) / 2 + 65;
					petOffsetX = 122;
					petOffsetY = 0;
					petW = 28;
					petH = 43;
				} else {
					petX = (screenWidth - 128) / 2 + 47;
					petY = (screenHeight - 128) / 2 + 76;
					petOffsetX = 178;
					petOffsetY = 0;
					petW = 32;
					petH = 41;
				}
			}
		} else {
			if (ageDays > 10) {
				if (MP2.random.nextInt() % 2 == 0) {
					petX = (screenWidth - 128) / 2 + 93;
					petY = (screenHeight - 128) / 2 + 64;
					petOffsetX = 136;
					petOffsetY = 0;
					petW = 31;
					petH = 39;
				} else {
					petX = (screenWidth - 128) / 2 + 20;
					petY = (screenHeight - 128) / 2 + 87;
					petOffsetX = 198;
					petOffsetY = 0;
					petW = 30;
					petH = 36;
				}
			} else {
				if (MP2.random.nextInt() % 2 == 0) {
					petX = (screenWidth - 128) / 2 + 44;
					petY = (screenHeight - 128) / 2 + 66;
					petOffsetX = 0;
					petOffsetY = 0;
					petW = 35;
					petH = 41;
				} else {
					petX = (screenWidth - 128) / 2 + 13;
					petY = (screenHeight - 128) / 2 + 51;
					petOffsetX = 70;
					petOffsetY = 0;
					petW = 33;
					petH = 43;
				}
			}
		}		
	}
	
	/**
	 * Night poses use a slower frameDelay of 2. The bubble is placed relative to each pose.
	 * jitterX starts at 0 with step +1, which starts the bob drawn by drawHome.
	 */
	private void placeHomeSpritesNight() {
		frameDelay = 2;
		jitterX = 0;
		jitterY = 1;		
		if (gender == 0) {
			if (ageDays < 10) {
				if (MP2.random.nextInt() % 2 == 0) {
                    petX = (screenWidth - 128) / 2 + 48;
                    petY = (screenHeight - 128) / 2 + 56;
					petOffsetX = 20;
					petOffsetY = 0;
					petW = 37;
					petH = 34;
					bubbleX = petX + 34;
					bubbleY = petY - 8;
				} else {
                    petX = (screenWidth - 128) / 2 + 97;
                    petY = (screenHeight - 128) / 2 + 70;
					petOffsetX = 38;
					petOffsetY = 34;
					petW = 32;
					petH = 40;
					bubbleX = petX + 18;
					bubbleY = petY - 12;
				}
			} else {
				if (MP2.random.nextInt() % 2 == 0) {
                    petX = (screenWidth - 128) / 2 + 58;
                    petY = (screenHeight - 128) / 2 + 15;
					petOffsetX = 0;
					petOffsetY = 0;
					petW = 20;
					petH = 47;
					bubbleX = petX + 23;
					bubbleY = petY + 30;
				} else {
                    petX = (screenWidth - 128) / 2 + 15;
                    petY = (screenHeight - 128) / 2 + 81;
					petOffsetX = 0;
					petOffsetY = 79;
					petW = 43;
					petH = 20;
					bubbleX = petX + 17;
					bubbleY = petY - 8;
				}
			}
		} else {
			if (ageDays > 10) {
				if (MP2.random.nextInt() % 2 == 0) {
                    petX = (screenWidth - 128) / 2 + 74;
                    petY = (screenHeight - 128) / 2 + 70;
					petOffsetX = 57;
					petOffsetY = 0;
					petW = 40;
					petH = 27;
					bubbleX = petX + 27;
					bubbleY = petY - 10;
				} else {
                    petX = (screenWidth - 128) / 2 + 33;
                    petY = (screenHeight - 128) / 2 + 88;
					petOffsetX = 70;
					petOffsetY = 34;
					petW = 30;
					petH = 34;
					bubbleX = petX + 26;
					bubbleY = petY - 7;
				}
			} else {
				if (MP2.random.nextInt() % 2 == 0) {
                    petX = (screenWidth - 128) / 2 + 45;
                    petY = (screenHeight - 128) / 2 + 53;
					petOffsetX = 0;
					petOffsetY = 47;
					petW = 38;
					petH = 32;
					bubbleX = petX + 34;
					bubbleY = petY - 10;
				} else {
                    petX = (screenWidth - 128) / 2 + 74;
                    petY = (screenHeight - 128) / 2 + 82;
					petOffsetX = 43;
					petOffsetY = 79;
					petW = 37;
					petH = 18;
					bubbleX = petX + 10;
					bubbleY = petY - 10;
				}
			}
		}		
	}
	
	/**
	 * Resets the animation timing, centres the layout and clamps originY at 0 so the menu row
	 * stays on short screens. At night both genders use the sleeping sheet. If an image fails to
	 * load, the error is printed and that field stays null.
	 */
	private void loadHome() {
		updateDaylight();
		tickCounter = 0;
		frameDelay = 1;
		blinkCounter = 0;
		originX = (screenWidth - 128) / 2;
		originY = Math.max((screenHeight - 128) / 2, 0);
		try {
			backgroundImage = Image.createImage("/home.png");
			iconsImage = Image.createImage("/icons.png");
			itemsImage = Image.createImage("/homeItems.png");
			if (isDay) {
				if (gender == 0) {
					petImage = Image.createImage("/homeMonkey.png"); 
				} else {
					petImage = Image.createImage("/homeApe.png"); 
				}
			} else {
				petImage = Image.createImage("/sleepingMonkey.png");				
			} 
			canvas.drawTiles(backgroundImage.getWidth(), backgroundImage.getHeight());		
		} catch (Exception e) {
			
			e.printStackTrace();
		}	
		// Reset here because the placement methods set animMode only for some poses and never set
		// animFrame.
		animFrame = 0;
		animMode = ANIM_NONE;
		if (isDay) {
			placeHomeSpritesDay();
		} else {
			placeHomeSpritesNight();
		}
	}
	
	/**
	 * Waits for any running draw to finish, then marks the scene busy so tick stops drawing before
	 * the images are dropped.
	 */
	private void leaveHome() {
		waitWhileBusy();
		screenState = STATE_BUSY;
		backgroundImage = null;
		iconsImage = null;
		itemsImage = null;
		petImage = null;
		System.gc();
	}
	
	/**
	 * Marks the scene busy for the whole paint so teardown waits. Each sprite is drawn by clipping
	 * to its screen rectangle and offsetting the whole sheet so the wanted region falls inside the
	 * clip.
	 */
	private void drawHome() {
		screenState = STATE_BUSY;
		drawBackground();
		
		final int slotWidth = 24;
		int iconX;
		int iconY;

		graphics.setClip((screenWidth - 128) / 2 + 22, (screenHeight - 128) / 2 + 98, 77, 24);
		// Drawing the sheet 23 px above a 24 px clip shows the items-sheet region that starts 23
		// px down.
		graphics.drawImage(itemsImage, (screenWidth - 128) / 2 + 22, (screenHeight - 128) / 2 + 98 - 23, Graphics.TOP | Graphics.LEFT);
		if (!isDay) {
			graphics.setClip((screenWidth - 128) / 2 - 4, (screenHeight - 128) / 2 + 81, 35, 23);
			graphics.drawImage(itemsImage, (screenWidth - 128) / 2 - 4, (screenHeight - 128) / 2 + 81, Graphics.TOP | Graphics.LEFT);

			graphics.setClip((screenWidth - 128) / 2 -4 + 35, (screenHeight - 128) / 2 + 58, 68, 23);
			graphics.drawImage(itemsImage, (screenWidth - 128) / 2 - 4, (screenHeight - 128) / 2 + 58, Graphics.TOP | Graphics.LEFT);

		    graphics.setClip((screenWidth - 128) / 2 - 4 + 35 + 68, (screenHeight - 128) / 2 + 35, 16, 23);
		    graphics.drawImage(itemsImage, (screenWidth - 128) / 2 - 4 + 35 + 68 - 77 , (screenHeight - 128) / 2 + 35 - 23, Graphics.TOP | Graphics.LEFT);
			
			graphics.setClip((screenWidth - 128) / 2 + 114, (screenHeight - 128) / 2 + 24, 11, 23);
			graphics.drawImage(itemsImage, (screenWidth - 128) / 2 + 114 - 77 - 16, (screenHeight - 128) / 2 + 24 - 23, Graphics.TOP | Graphics.LEFT);
			// The bubble is cut from the sleeping sheet at offset (80, 79), i.e. 37 + 43 and 47 +
			// 32. Its position uses jitterX both to the right and upward, so it bobs diagonally.
			graphics.setClip(bubbleX + jitterX, bubbleY - jitterX, 7, 8);
			graphics.drawImage(petImage, bubbleX + jitterX - 37 - 43 , bubbleY - jitterX - 47 - 32, Graphics.TOP | Graphics.LEFT);
			// Starting at 0 with step +1, jitterX runs 1, 2, 1, 0, 1 and so on; the step reverses
			// whenever it reaches 2 or 0.
			jitterX += jitterY;
			if (jitterX == 2 || jitterX == 0) {
				jitterY = -jitterY;
			}
		}
		graphics.setClip(petX, petY, petW, petH);
		// animFrame × petW moves the source frame along the sheet row, so frame 1 is the cell
		// directly right of frame 0.
		graphics.drawImage(petImage, petX - petOffsetX - animFrame * petW, petY - petOffsetY, Graphics.TOP | Graphics.LEFT);
		// ANIM_TOGGLE picks frame 0 or 1 at random. ANIM_CYCLE holds frame 1 for one draw, then
		// leaves frame 0 on a one in three chance (nextInt() % 3 == 0).
		if (animMode == ANIM_TOGGLE) {
			animFrame = Math.abs(MP2.random.nextInt()) % 2;
		} else if (animMode == ANIM_CYCLE) {
			if (animFrame == 1) {
				animFrame = 0;
			} else {
				if (MP2.random.nextInt() % 3 == 0) {
					animFrame = 1;
				}
			}
		}
		
		// Works out to originX + 24 − 20 + 4 = originX + 8, so the five 20 px icons at a 24 px
		// pitch span x 8..124 of the layout area.
		iconX = originX + slotWidth - 20 + (128 - slotWidth * 5) / 2;
		iconY = originY + 2;
		for (int index = 0; index < 5; index++) {
			boolean showIcon = true;
			// Only the four need icons blink; the fifth (status) icon is always drawn.
			if (index < 4 && blinkCounter > 1 && needs[index] < 33) {
				showIcon = false;
			}
			// select item state from icon array
			graphics.setClip(iconX, iconY, 20, 20);
			// Two layers per slot: a frame from row FRAME_ROW (or the next row when selected),
			// then the glyph from row index.
			graphics.drawImage(iconsImage, iconX, iconY - ((FRAME_ROW + isMenuSelected(1 + index)) * 20), Graphics.TOP | Graphics.LEFT);
			// icons of low needs blink
			if (showIcon) {
				graphics.drawImage(iconsImage, iconX, iconY - ((index) * 20), Graphics.TOP | Graphics.LEFT);
			}
			iconX += slotWidth;
		}
		dirty = true;
		screenState = STATE_HOME;
	}
	
	/**
	 * Fills the sky colour (light blue by day, black by night) behind the background image, both
	 * centred at the image's own size.
	 */
	private void drawBackground() {
    	if (isDay) {
        	graphics.setColor(0xA4, 0xCF, 0xFF);    			
    	} else {
        	graphics.setColor(0x00, 0x00, 0x00);    			    	    		
    	}
		graphics.setClip((screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - backgroundImage.getHeight()) / 2, backgroundImage.getWidth(), backgroundImage.getHeight());
    	graphics.fillRect((screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - backgroundImage.getHeight()) / 2, backgroundImage.getWidth(), backgroundImage.getHeight());
		graphics.drawImage(backgroundImage, (screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - backgroundImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Paints an area as wide as the background image and backgroundHeight tall, centred, with the
	 * background image aligned to its bottom. The top of the image is (screenHeight − 220) / 2 +
	 * 220 − imageHeight. When clouds are loaded, two strips are drawn: the sheet's top 29 rows
	 * right-aligned 17 px above that edge, and the next 28 rows left-aligned 17 px below it.
	 */
	private void drawBackgroundWithClouds() {
    	if (isDay) {
        	graphics.setColor(0xA4, 0xCF, 0xFF);    			
    	} else {
        	graphics.setColor(0x00, 0x00, 0x00);    			    	    		
    	}
		graphics.setClip((screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - backgroundHeight) / 2, backgroundImage.getWidth(), backgroundHeight);
    	graphics.fillRect((screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - backgroundHeight) / 2, backgroundImage.getWidth(), backgroundHeight);

		if (cloudsImage != null) {
			graphics.setClip((screenWidth - backgroundImage.getWidth()) / 2 + backgroundImage.getWidth() - cloudsImage.getWidth(), (screenHeight - backgroundHeight) / 2 + backgroundHeight - backgroundImage.getHeight() - 17, backgroundImage.getWidth(), 29);
			graphics.drawImage(cloudsImage, (screenWidth - backgroundImage.getWidth()) / 2 + backgroundImage.getWidth() - cloudsImage.getWidth(), (screenHeight - backgroundHeight) / 2 + backgroundHeight - backgroundImage.getHeight() - 17, Graphics.TOP | Graphics.LEFT);
			graphics.setClip((screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - backgroundHeight) / 2 + backgroundHeight - backgroundImage.getHeight() + 17, backgroundImage.getWidth(), 28);
			graphics.drawImage(cloudsImage, (screenWidth- backgroundImage.getWidth()) / 2, (screenHeight - backgroundHeight) / 2 + backgroundHeight - backgroundImage.getHeight() + 17 - 29, Graphics.TOP | Graphics.LEFT);
		}
		graphics.setClip((screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - backgroundHeight) / 2 + backgroundHeight - backgroundImage.getHeight(), backgroundImage.getWidth(), backgroundImage.getHeight());
		graphics.drawImage(backgroundImage, (screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - backgroundHeight) / 2 + backgroundHeight - backgroundImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * originX is at least 2. Below 128 px of height the layout starts at y −2 to save space.
	 */
	private void loadStatus() {
		updateDaylight();
		originX = Math.max((screenWidth - 128) / 2, 2);
		if (screenHeight < 128) {
			originY = -2;
		} else {
			originY = (screenHeight - 128) / 2;		
		}

		try {
			iconsImage = Image.createImage("/icons.png");
			backgroundImage = Image.createImage("/background.png");
			petImage = Image.createImage("/statusMonkey.png");
			if (isDay) {
				cloudsImage = Image.createImage("/clouds.png");
			}
			backgroundHeight = (128 + 77 + 15);
			canvas.drawTiles(backgroundImage.getWidth(), backgroundHeight);		
		} catch (Exception e) {			
			e.printStackTrace();
		}		
	}
	
	private void leaveStatus() {
		waitWhileBusy();
		screenState = STATE_BUSY;
		backgroundImage = null;
		cloudsImage = null;
		iconsImage = null;
		petImage = null;
		// drawStatus draws text through the canvas, and leaving releases the canvas font.
		canvas.releaseFont();
		System.gc();
	}
	
	/**
	 * The status sheet holds two pets side by side, and gender selects which half is shown. On
	 * screens under 112 px high the bars start at y 8 with a 20 px pitch, so the four rows end at
	 * y 88.
	 */
	private void drawStatus() {
		screenState = STATE_BUSY;
		drawBackgroundWithClouds();
		graphics.setClip((screenWidth - 128) / 2 + 68, (screenHeight - 128) / 2 + 99 - petImage.getHeight(), petImage.getWidth() / 2, petImage.getHeight());
		graphics.drawImage(petImage, (screenWidth - 128) / 2 + 68 - ((int) gender) * petImage.getWidth() / 2, (screenHeight - 128) / 2 + 99 - petImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		canvas.drawText("Status", 0, originY + 4, screenWidth, PetCanvas.LINE_HEIGHT, 0, 1);
		canvas.drawText("Age: " + ageDays, 0, Math.min(originY + 128, screenHeight) - 2 - PetCanvas.LINE_HEIGHT, screenWidth, PetCanvas.LINE_HEIGHT, 0, 1);
		int iconX = originX + 5;
		int iconY = originY + 19;
		int iconSpacing = 22;
		
		if (screenHeight < 112) {
			iconY = 8;
			iconSpacing = 20;
		}

		for (int index = 0; index < 4; index++) {
	        graphics.setClip(iconX, iconY, 20, 20);
	        graphics.drawImage(iconsImage, iconX, iconY - (FRAME_ROW * 20), Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(iconsImage, iconX, iconY - (index * 20), Graphics.TOP | Graphics.LEFT);
            // Each bar has a white outline 27×6, a grey 25×4 interior and a fill of needs/4 px.
            // Example: 100 fills all 25 px, 50 fills 12 px, and a negative need fills 0. The fill
            // is green at 33 or above and red below, the same threshold that makes home icons
            // blink.
            graphics.setClip(iconX + 27, iconY + 7, 27, 6);
            graphics.setColor(0xFF, 0xFF, 0xFF);
			graphics.drawLine(iconX + 28, iconY + 7, iconX + 52, iconY + 7);
			graphics.drawLine(iconX + 28, iconY + 12, iconX + 52, iconY + 12);
			graphics.drawLine(iconX + 27, iconY + 8, iconX + 27, iconY + 11);
			graphics.drawLine(iconX + 53, iconY + 8, iconX + 53, iconY + 11);
            graphics.setColor(0x80, 0x80, 0x80);
			graphics.fillRect(iconX + 28, iconY + 8, 25, 4);
			if (needs[index] >= 33) {
				graphics.setColor(0x00, 0xFF, 0x00);
			} else {
				graphics.setColor(0xFF, 0x10, 0x10);										
			}
			graphics.fillRect(iconX + 28, iconY + 8, Math.max(0, (int) needs[index]) / 4, 4);
			iconY += iconSpacing;
		}
		dirty = true;
		screenState = STATE_STATUS;
    }
	
	/**
	 * Bathing restores the hygiene need to the 100 cap, resets its timer and saves before the
	 * images load.
	 */
	private void loadBath() {
		updateDaylight();
		needTimes[3] = System.currentTimeMillis();
		needs[3] += 100;
		if (needs[3] > 100) {
			needs[3] = 100;
		}
		midlet.saveGame();
		try {
            itemsImage = Image.createImage("/bath.png");
            backgroundImage = Image.createImage("/background.png");
			if (isDay) {
				if (!midlet.started || gender == 0) {
					cloudsImage = Image.createImage("/clouds.png");					
				}
			}			    		
			if (gender == 0) {
	            petImage = Image.createImage("/bathingMonkey1.png");
			} else {
	            petImage = Image.createImage("/bathingMonkey2.png");				
			}
			backgroundHeight = (128 + 77 + 15);
            canvas.drawTiles(backgroundImage.getWidth(), backgroundHeight);		
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		originX = (screenWidth - 128) / 2;
		originY = (screenHeight - 128) / 2;		
		tickCounter = 0;
		frameDelay = 1;
		animFrame = 0; 
		jitterX = 0;
		jitterY = 0;
        // frameDelay 3 draws every fourth tick. Math.min keeps the 23 px sprite 2 px above the
        // screen bottom. Mode 4 is handled only by drawBath. ANIM_RANDOM there also draws an extra
        // sprite piece.
        if (gender == 0) {
        	if (ageDays > 10) {
        		frameDelay = 3;
        		animMode = ANIM_TOGGLE;   
        		petX = originX + 88;
        		petY = Math.min(originY + 106, screenHeight - 23 - 2);
        		petOffsetX = 81;
        		petOffsetY = 0;
        		petW = 27;
        		petH = 23;
        	} else {
        		frameDelay = 2;
        		animMode = 4;
        		petX = originX + 46;
        		petY = originY + 82;
        		petOffsetX = 0;
        		petOffsetY = 0;
        		petW = 27;
        		petH = 25;		        		
        	}
        } else {
        	if (ageDays > 10) {
        		animMode = ANIM_RANDOM;
        		petX = originX + 64;
        		petY = originY + 49;
        		petOffsetX = 106;
        		petOffsetY = 0;
        		petW = 45;
        		petH = 46;
        	} else {
        		animMode = ANIM_CYCLE;
        		animFrame = 1;
        		petX = originX + 53;
        		petY = originY + 68;
        		petOffsetX = 0;
        		petOffsetY = 0;
        		petW = 53;
        		petH = 43;
        	}
        }
	}
	
	private void leaveBath() {
		waitWhileBusy();
		screenState = STATE_BUSY;
		backgroundImage = null;
		cloudsImage = null;
		itemsImage = null;
		petImage = null;
		System.gc();
	}
	
	/**
	 * The bath sheet is drawn in two parts: its top 30 rows at the left edge, then the rest
	 * shifted 24 px right. The pet is drawn shifted back by the jitter offsets.
	 */
	private void drawBath() {
		screenState = STATE_BUSY;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0xA4, 0xCF, 0xFF);
		drawBackgroundWithClouds();
		graphics.setClip((screenWidth - 128) / 2 - 7, (screenHeight - 128) / 2 + 71, itemsImage.getWidth(), 30);
		graphics.drawImage(itemsImage, (screenWidth - 128) / 2 - 7, (screenHeight - 128) / 2 + 71, Graphics.TOP | Graphics.LEFT);
		graphics.setClip((screenWidth - 128) / 2 - 7 + 24, (screenHeight - 128) / 2 + 71 + 30, itemsImage.getWidth(), itemsImage.getHeight() - 30);
		graphics.drawImage(itemsImage, (screenWidth - 128) / 2 - 7 + 24, (screenHeight - 128) / 2 + 71, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(petX - jitterX, petY - jitterY, petW, petH);
		graphics.drawImage(petImage, petX - jitterX - petOffsetX - animFrame * petW, petY - jitterY - petOffsetY, Graphics.TOP | Graphics.LEFT);
		// ANIM_TOGGLE picks a random frame and random-walks the jitter by −1, 0 or 1 per axis,
		// clamped to ±5.
		if (animMode == ANIM_TOGGLE) {
			animFrame = Math.abs(MP2.random.nextInt()) % 2;
			jitterX += MP2.random.nextInt() % 2;
			jitterY += MP2.random.nextInt() % 2;			
			jitterX = Math.min(5, Math.max(jitterX, -5));
			jitterY = Math.min(5, Math.max(jitterY, -5));
	    } else if (animMode == ANIM_CYCLE) {
			if (animFrame == 0) {
				animFrame = 1;
			} else {
				if (MP2.random.nextInt() % 5 == 0) {
					animFrame = 0;
				}
			}
		} else if (animMode == ANIM_RANDOM) {
			animFrame = (animFrame + 1) % 2;
			graphics.setClip(petX + 35, petY + 29, 25, 22);
			graphics.drawImage(petImage, petX + 35 - 196, petY + 29, Graphics.TOP | Graphics.LEFT);
		} else if (animMode == 4) {
			if (animFrame == 0) {
				animFrame = 1;
			} else if (animFrame == 1) {
				if (MP2.random.nextInt() % 2 == 0) {
					animFrame += MP2.random.nextInt() % 2;
				}
				jitterX += MP2.random.nextInt() % 2;
				jitterY += MP2.random.nextInt() % 2;			
				jitterX = Math.min(8, Math.max(jitterX, -8));
				jitterY = Math.min(8, Math.max(jitterY, -8));
			} else {
				if (animFrame == 2) {
					if (MP2.random.nextInt() % 3 == 0) {
						animFrame = 1;
					}					
				}
			} 			
		}	    
		dirty = true;
		screenState = STATE_BATH;
    }
	
	/**
	 * The doctor restores health to 100 and resets its timer, at a cost: gender 0 loses 10 food
	 * and 25 play, gender 1 loses 25 food and 10 play, with no floor. The state is saved before
	 * the images load.
	 */
	private void loadDoctor() {
		updateDaylight();
		needTimes[0] = System.currentTimeMillis();
		needs[0] = 100;
		if (gender == 0) {
			needs[1] -= 10;
			needs[2] -= 25;
		} else {
			needs[1] -= 25;
			needs[2] -= 10;
		}
		midlet.saveGame();
		try {
            itemsImage = Image.createImage("/doctor.png");
            backgroundImage = Image.createImage("/background.png");
            if (isDay) {
            	cloudsImage = Image.createImage("/clouds.png");
            }
            backgroundHeight = (128 + 77 + 15);
			originX = (screenWidth - 128) / 2;
			originY = (screenHeight - 128) / 2;			   
		    canvas.drawTiles(backgroundImage.getWidth(), backgroundHeight);		
		} catch (Exception e) {			
			e.printStackTrace();
		}
		tickCounter = 0;
		frameDelay = 1;
        animMode = ANIM_NONE;		
        if (gender == 0) {
        	if (ageDays > 10) {
        		petX = originX + 45;
        		petY = originY + 74;
        		petOffsetX = 32;
        		petOffsetY = 0;
        		petW = 32;
        		petH = 42;
	        } else {
        		petX = originX + 65;
        		petY = originY + 58;
        		// drawDoctor multiplies animFrame by animMode as a horizontal shift, so here frame
        		// 1 moves the sprite 30 px right. ANIM_TOGGLE shifts by 1 px and ANIM_NONE not at
        		// all.
        		animMode = 30;
        		petOffsetX = 0;
        		petOffsetY = 0;
        		petW = 32;
        		petH = 28;
        	}
        } else {
        	if (ageDays > 10) {
        		petX = originX + 39;
        		petY = originY + 85;
        		animMode = ANIM_TOGGLE;
        		petOffsetX = 64;
        		petOffsetY = 0;
        		petW = 53;
        		petH = 19;
            } else {
        		petX =originX + 42;
        		petY =originY + 72;
        		petOffsetX = 64;
        		petOffsetY = 38;
        		petW = 33;
        		petH = 24;
        	}
        }
	}
	
	private void leaveDoctor() {
		waitWhileBusy();
		screenState = STATE_BUSY;
		backgroundImage = null;
		cloudsImage = null;
		itemsImage = null;
		System.gc();
	}
	
	/**
	 * Every sprite comes from the doctor sheet. animFrame picks both the horizontal shift and the
	 * sheet row (frame × petH below petOffsetY), and is re-rolled to 0 or 1 on each draw.
	 */
	private void drawDoctor() {
		screenState = STATE_BUSY;
		drawBackgroundWithClouds();
		graphics.setClip(originX + 29, originY + 96, 60, 27);
		graphics.drawImage(itemsImage, originX + 29 - 97, originY + 96 - 57, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(petX + animFrame * animMode, petY, petW, petH);
		graphics.drawImage(itemsImage, petX + animFrame * animMode - petOffsetX, petY - petOffsetY - animFrame * petH, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(originX + 72, originY + 36, 41, 57);
		graphics.drawImage(itemsImage, originX + 72 - 117, originY + 36, Graphics.TOP | Graphics.LEFT);
		animFrame = Math.abs(MP2.random.nextInt() % 2);
		dirty = true;
		screenState = STATE_DOCTOR;
    }
	/**
	 * Playing raises the play need and costs other needs. Gender 0: +50 play, −15 food, −33
	 * hygiene. Gender 1: +75 play, −25 food, −10 hygiene. Only play is capped at 100. The scene
	 * uses the home background.
	 */
	private void loadPlay() {
		updateDaylight();
		needTimes[2] = System.currentTimeMillis();
		if (gender == 0) {
			needs[2] += 50;
			needs[1] -= 15;
			needs[3] -= 33;
		} else {
			needs[2] += 75;
			needs[1] -= 25;
			needs[3] -= 10;
		}
		if (needs[2] > 100) {
			needs[2] = 100;
		}
		midlet.saveGame();
		try {
            backgroundImage = Image.createImage("/home.png");
			if (gender == 0) {
	            petImage = Image.createImage("/playingMonkey1.png"); 
			} else {
	            petImage = Image.createImage("/playingMonkey2.png"); 
			}
            canvas.drawTiles(backgroundImage.getWidth(), backgroundImage.getHeight());		
		} catch (Exception e) {			
			e.printStackTrace();
		}
		originX = (screenWidth - 128) / 2;
		originY = (screenHeight - 128) / 2;		
        tickCounter = 0;
        frameDelay = 1;
        animFrame = 0;
        if (gender == 0) {
        	if (ageDays > 10) {
        		// The older gender-0 pet gets no sprite (ANIM_NONE) and draws every tick;
        		// advanceAnimation starts its bubble sequences.
        		frameDelay = 0;
                animMode = ANIM_NONE;
        	} else {
        		frameDelay = 0;
        		animMode = ANIM_TOGGLE;
        		petX = originX + 60;
        		petY = Math.min(originY + 77, screenHeight - 39 - 2);
        		petOffsetX = 0;
        		petOffsetY = 0;
        		petW = 40;
        		petH = 39;
        	}
        } else {
        	if (ageDays > 10) {
        		frameDelay = 4;
                animMode = ANIM_TOGGLE;
        		petX = originX + 36;
        		petY = Math.min(originY + 85, screenHeight - 33 - 2);
        		petOffsetX = 74;
        		petOffsetY = 0;
        		petW = 48;
        		petH = 33;
        	} else {
    			animMode = ANIM_TOGGLE;
    			petX = originX + 29;
    			petY = Math.min(originY + 73, screenHeight - 39 - 2);
    			petOffsetX = 0;
    			petOffsetY = 0;
    			petW = 37;
    			petH = 39;
        	}
        }
	}
	
	private void leavePlay() {
        waitWhileBusy();
		screenState = STATE_BUSY;
		backgroundImage = null;
		petImage = null;
		System.gc();
	}
	
	/**
	 * With animMode above 0 the pet is drawn. ANIM_TOGGLE alternates frames 0 and 1. The other
	 * modes bounce between frames 0 and 2: ANIM_CYCLE counts up and turns into ANIM_RANDOM at 2,
	 * and ANIM_RANDOM counts down and turns back at 0.
	 */
	private void drawPlay() {
		screenState = STATE_BUSY;
		drawBackground();
		if (animMode > 0) {
		    graphics.setClip(petX, petY, petW, petH);
		    graphics.drawImage(petImage, petX - petOffsetX - animFrame * petW, petY - petOffsetY, Graphics.TOP | Graphics.LEFT);
		    if (animMode == ANIM_TOGGLE) {
		        animFrame = (animFrame + 1) % 2;
		    } else {
		        if (animMode == ANIM_CYCLE) {
		            animFrame++;
		        } else {
		            animFrame--;
		        }
		        if (animFrame == 0) {
		            animMode = ANIM_CYCLE;
		        } else {
		            if (animFrame == 2) {
		                animMode = ANIM_RANDOM;
		            }
		        }
	        }
		} else {
	    	// Bubble sequence: starting from frame 1, the bubble is drawn on six draws (entry
	    	// frames 1..6) and the pet on entry frames 2..5. When the frame passes 7 it returns to
	    	// 0, the idle state.
	    	if (animFrame > 0) {
		    	if (animFrame > 1 && animFrame < 6) {
		    	    graphics.setClip(petX, petY, petW, petH);
		    	    graphics.drawImage(petImage, petX - petOffsetX, petY - petOffsetY, Graphics.TOP | Graphics.LEFT);
	            } 
	            animFrame++;
	            if (animFrame > 7) {
		    	    animFrame = 0;
	            } else {
    	    	    graphics.setClip(bubbleX, bubbleY, 25, 16);
	    		    graphics.drawImage(petImage, bubbleX - bubbleOffsetX, bubbleY - 20, Graphics.TOP | Graphics.LEFT);
		    	}
	    	}
		}
		dirty = true;
		screenState = STATE_PLAY;
    }
	/**
	 * Feeding when food is already above 95 costs 10 health. Gender 0 gains 75 food and loses 20
	 * hygiene; gender 1 gains 50 food and loses 10 hygiene. Food is capped at 100.
	 */
	private void loadEat() {
		updateDaylight();
		needTimes[1] = System.currentTimeMillis();
		if (needs[1] > 95) {
			needs[0] -= 10;
		}
		if (gender == 0) {
			needs[1] += 75;
			needs[3] -= 20;
		} else {
			needs[1] += 50;
			needs[3] -= 10;
		}
		if (needs[1] > 100) {
			needs[1] = 100;
		}
		midlet.saveGame();
		try {
            itemsImage = Image.createImage("/eat.png");
            backgroundImage = Image.createImage("/background.png");
			if (isDay) {
				cloudsImage = Image.createImage("/clouds.png");
			}				    		
			backgroundHeight = (128 + 77 + 15);
            originX = (screenWidth - 128) / 2 + 7;
            // drawEat draws the sheet 75 px above originY. This limit keeps the bottom of the
            // sheet at or above the screen's bottom edge.
            originY = Math.min((screenHeight - 128) / 2 + 71, screenHeight - (itemsImage.getHeight() - 43 - 31 - 1));
			canvas.drawTiles(backgroundImage.getWidth(), backgroundHeight);		
		} catch (Exception e) {			
			e.printStackTrace();
		}		
        tickCounter = 0;
        frameDelay = 1;
        animFrame = 0;
		animMode = ANIM_NONE;
        if (gender == 0) {
        	if (ageDays > 10) {
        		petX = originX + 69;
        		petY = originY + 12;
        		petOffsetX = 56;
        		petOffsetY = 43;
        		petW = 27;
        		petH = 32;
	        } else {
        		petX = originX + 39;
        		petY = originY + 1;
        		petOffsetX = 0;
        		petOffsetY = 43;
        		petW = 28;
        		petH = 31;
        	}
        } else {
        	if (ageDays > 10) {
    			petX = originX + 15;
    			petY = originY - 12;
    			petOffsetX = 70;
    			petOffsetY = 0;
    			petW = 29;
    			petH = 34;
    			animMode = ANIM_TOGGLE;
            } else {
    			petX = originX + 14;
    			petY = originY + 6;
    			petOffsetX = 0;
    			petOffsetY = 0;
    			petW = 35;
    			petH = 43;
    			animMode = ANIM_CYCLE;
        		animFrame = 1;
        	}
        }
	}
	
	private void leaveEat() {
		waitWhileBusy();
		screenState = STATE_BUSY;
		backgroundImage = null;
		cloudsImage = null;
		itemsImage = null;
		petImage = null;
		System.gc();
	}
	
	/**
	 * ANIM_NONE picks a random frame. ANIM_TOGGLE alternates. The remaining mode leaves frame 0
	 * for 1 at once and re-rolls frame 1 at random.
	 */
	private void drawEat() {
		screenState = STATE_BUSY;
		drawBackgroundWithClouds();
	    graphics.setClip(originX, originY, 47, 21);
	    graphics.drawImage(itemsImage, originX, originY - 43 - 31 - 1, Graphics.TOP | Graphics.LEFT);
	    graphics.setClip(originX + 15, originY + 24, 82, 26);
	    graphics.drawImage(itemsImage, originX + 15 - 47, originY + 24 - 43 - 31 - 1, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(petX, petY, petW, petH);
	    graphics.drawImage(itemsImage, petX - petOffsetX - animFrame * petW, petY - petOffsetY, Graphics.TOP | Graphics.LEFT);
		if (animMode == ANIM_NONE) {
			animFrame = Math.abs(MP2.random.nextInt() % 2);
		} else if (animMode == ANIM_TOGGLE) {
			animFrame = (animFrame + 1) % 2;
	    } else {
	    	if (animFrame == 0) {
	    		animFrame = 1;
	    	} else {
	    		animFrame = Math.abs(MP2.random.nextInt() % 2);
	    	}
	    }
		dirty = true;
		screenState = STATE_EAT;
    }

	/**
	 * The chooser always starts with gender 0. The sheet's cell size is derived from its 2×3
	 * layout.
	 */
	private void loadChoose() {
		updateDaylight();
		gender = 0;
		tickCounter = 0;
		frameDelay = 1;
		originX = (screenWidth - 128) / 2 + 26;
		originY = (screenHeight - 128) / 2 + 46;
		try {
			petImage = Image.createImage("/centerMonkey.png"); 
			backgroundImage = Image.createImage("/background.png");
			if (isDay) {
				cloudsImage = Image.createImage("/clouds.png");
			}				    		
			backgroundHeight = (128 + 77 + 15);
			frameWidth = petImage.getWidth() / 2;
			frameHeight = petImage.getHeight() / 3;
			canvas.drawTiles(backgroundImage.getWidth(), backgroundHeight);		
		} catch (Exception e) {			
			e.printStackTrace();
		}		
	}
	
	private void leaveChoose() {
        waitWhileBusy();
		screenState = STATE_BUSY;
		backgroundImage = null;
		cloudsImage = null;
		petImage = null;
		canvas.releaseFont();
		System.gc();
	}

	/**
	 * A forced redraw repaints the whole screen: light green fill, sky and title. Otherwise only
	 * the two pet cells are redrawn, which is what toggling and animation use.
	 */
	private void drawChoose(boolean forceRedraw) {
		screenState = STATE_BUSY;
		if (forceRedraw) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0xC0, 0xFF, 0xC0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);			
			drawBackgroundWithClouds();
			int titleY = Math.max(2, (screenHeight - 128) / 2 + 2);
			canvas.drawText("Choose your pet", 0, titleY, screenWidth, PetCanvas.LINE_HEIGHT, 0, 1);
		}
		graphics.setClip(originX, originY, frameWidth, frameHeight);
		// Bottom-row cells go behind each pet. Their columns depend on gender: for gender 0 the
		// left cell shows column 1 and the right cell column 0, and for gender 1 it is the other
		// way round.
		graphics.drawImage(petImage, originX - ((int) ((gender + 1) % 2)) * frameWidth, originY - 2 * frameHeight, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(frameWidth + originX, originY, frameWidth, frameHeight);
		graphics.drawImage(petImage, frameWidth + originX - ((int) gender) * frameWidth, originY - 2 * frameHeight, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(originX, originY, 2 * frameWidth, frameHeight);
		// The top row holds both pets across the double-width clip and is drawn over the
		// bottom-row backdrops.
		graphics.drawImage(petImage, originX, originY, Graphics.TOP | Graphics.LEFT);
		// On roughly half the draws (negative nextInt()), the selected pet's cell shows the
		// middle-row pose instead.
		if (MP2.random.nextInt() < 0) {
			graphics.setClip(originX + ((int) gender) * frameWidth, originY, frameWidth, frameHeight);
			graphics.drawImage(petImage, originX, originY - frameHeight, Graphics.TOP | Graphics.LEFT);
		}
		dirty = true;
		screenState = STATE_CHOOSE;
	}

	/**
	 * Forces day so the sky is light and clouds load. frameDelay 2 makes the grave drift every
	 * third tick.
	 */
	private void loadDeathOldAge() {
		isDay = true;
		tickCounter = 0;
        frameDelay = 2;
		graveX = (screenWidth - 128) / 2 + 28;
		graveY = ((screenHeight - 128) / 2 + 46) - 37;
		try {
            itemsImage = Image.createImage("/death.png");
            backgroundImage = Image.createImage("/background.png");
			if (isDay) {
				cloudsImage = Image.createImage("/clouds.png");
			}				    		
			backgroundHeight = (128 + 77 + 15);
			canvas.drawTiles(backgroundImage.getWidth(), backgroundHeight);		
		} catch (Exception e) {			
			e.printStackTrace();
		}		
	}
	
	/**
	 * Besides the two fixed sheet pieces, the caption is kept two text lines above the screen
	 * bottom and the 63×37 grave (sheet rows from 57) is drawn at its drifting position.
	 */
	private void drawDeathOldAge() {
		screenState = STATE_BUSY;
		drawBackgroundWithClouds();
		graphics.setClip((screenWidth - 128) / 2 + 27, (screenHeight - 128) / 2 + 54, 60, 57);
		graphics.drawImage(itemsImage, (screenWidth - 128) / 2 + 27, (screenHeight - 128) / 2 + 54, Graphics.TOP | Graphics.LEFT);
		graphics.setClip((screenWidth - 128) / 2 + 41, (screenHeight - 128) / 2 + 49, 38, 57);
		graphics.drawImage(itemsImage, (screenWidth - 128) / 2 + 41 - 72, (screenHeight - 128) / 2 + 49 - 37, Graphics.TOP | Graphics.LEFT);
		canvas.drawText("...died happy of|old age...", 0, Math.min((screenHeight - 128) / 2 + 113, screenHeight - 2 * PetCanvas.LINE_HEIGHT - 2), screenWidth, 2 * PetCanvas.LINE_HEIGHT, 0, 1);
		graphics.setClip(graveX, graveY, 63, 37);
		graphics.drawImage(itemsImage, graveX, graveY - 57, Graphics.TOP | Graphics.LEFT);				
		dirty = true;
		screenState = STATE_HEAVEN;		
	}

	/**
	 * Forces night, so the sky is black and no clouds load. frameDelay 0 makes the grave drift
	 * every tick.
	 */
	private void loadDeathNeglect() {
		isDay = false;
		tickCounter = 0;
        frameDelay = 0;
		graveX = (screenWidth - 128) / 2 + 27 + 7;
		graveY = (screenHeight - 128) / 2 + 46 - 37;
		try {
            itemsImage = Image.createImage("/death.png");
            backgroundImage = Image.createImage("/background.png");
			if (isDay) {
				cloudsImage = Image.createImage("/clouds.png");
			}				    		
			backgroundHeight = (128 + 77 + 15);
			canvas.drawTiles(backgroundImage.getWidth(), backgroundHeight);		
		} catch (Exception e) {			
			e.printStackTrace();
		}		
	}
	
	/**
	 * Shared by both death scenes. It also releases the canvas font used for the caption.
	 */
	private void leaveDeath() {
        waitWhileBusy();
		screenState = STATE_BUSY;
		backgroundImage = null;
		cloudsImage = null;
		itemsImage = null;
		canvas.releaseFont();
		System.gc();
	}
	
	/**
	 * The caption is kept one text line above the screen bottom. The 49×37 grave comes from sheet
	 * x 60 and is drawn at its drifting position.
	 */
	private void drawDeathNeglect() {
		screenState = STATE_BUSY;
		drawBackgroundWithClouds();
		graphics.setClip((screenWidth - 128) / 2 + 27, (screenHeight - 128) / 2 + 54, 60, 57);
		graphics.drawImage(itemsImage, (screenWidth - 128) / 2 + 27, (screenHeight - 128) / 2 + 54, Graphics.TOP | Graphics.LEFT);
		canvas.drawText("Died of neglect!", 0, Math.min((screenHeight - 128) / 2 + 113, screenHeight - PetCanvas.LINE_HEIGHT - 2), screenWidth, PetCanvas.LINE_HEIGHT, 0, 1);
		graphics.setClip(graveX, graveY, 49, 37);
		graphics.drawImage(itemsImage, graveX - 60, graveY, Graphics.TOP | Graphics.LEFT);						
		dirty = true;
		screenState = STATE_DEAD;		
	}
}
