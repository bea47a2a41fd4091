/*
 * Plays the pet screens: the chooser, the home's five actions and how each changes the four needs,
 * the fall of needs with time, and the death screens, checking game.pet, the saved record and the
 * pixels shown. open, back and meet step over the home. Its selection stays where it was left
 * after Back, and the actions run in the order doctor, eat, play, bath, status.
 */
package ralnorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ralnorio.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class PetScreenTest
{
    private static final long[] FULL = {100, 100, 100, 100};

    @After
    public void tearDown()
    {
        stop();
    }

    @Test
    public void theChooserSwitchesPetsAndSelectStartsOne() throws Exception
    {
        menu();
        press(Canvas.FIRE);
        waitSoft("Select");
        assertEquals(PetCanvas.MODE_GAME, game.canvas.mode);
        see("centerMonkey");
        press(Canvas.RIGHT);
        assertEquals(1, game.pet.gender);
        press(Canvas.LEFT);
        assertEquals(0, game.pet.gender);
        press(Canvas.RIGHT);

        soft("Select");
        waitSoft("Select");
        see("home");
        assertEquals(1, game.pet.gender);
        assertFalse(game.pet.petDead);
        assertEquals(0, game.pet.ageDays);
        assertArrayEquals(FULL, game.pet.needs);
        // The new pet is written to the record store as soon as it is chosen.
        assertArrayEquals(FULL, savedNeeds());
    }

    @Test
    public void homeWrapsOverTheFiveActionsAndStatusChangesNothing() throws Exception
    {
        menu();
        home(0);
        // LEFT from doctor, the first selection, wraps to status; after Back, one RIGHT wraps from
        // status to doctor.
        open(-1, "statusMonkey");
        assertArrayEquals(FULL, game.pet.needs);
        back();
        open(1, "doctor");
    }

    // Monkey: eating on a full stomach costs health; Eat, Play and Bathe stop at 100.
    @Test
    public void eachActionMeetsTheMonkeysNeedsAtTheCostOfOthers() throws Exception
    {
        menu();
        home(0);
        // The third argument is the need whose time gets stamped (doctor 0, eat 1, play 2, bath
        // 3); the rest are the four needs expected afterwards, e.g. eating when full leaves 90,
        // 100, 100, 80.
        meet(1, "eat", 1, 90, 100, 100, 80);
        meet(-1, "doctor", 0, 100, 90, 75, 80);
        meet(2, "playingMonkey1", 2, 100, 75, 100, 47);
        meet(1, "bath", 3, 100, 75, 100, 100);
    }

    @Test
    public void eachActionMeetsTheApesNeedsAtTheCostOfOthers() throws Exception
    {
        menu();
        home(1);
        meet(0, "doctor", 0, 100, 75, 90, 100);
        meet(1, "eat", 1, 100, 100, 90, 90);
        meet(1, "playingMonkey2", 2, 100, 75, 100, 80);
        meet(1, "bath", 3, 100, 75, 100, 100);
    }

    // Two days: food and play below zero cost health, bath not yet.
    @Test
    public void needsFallByTheHoursSinceTheyWereMetAndTheAgeRisesByTheDay() throws Exception
    {
        livingPet(0);
        // Two 595 codes share the middle 5, so the pet ages two days.
        dial("59595");
        press(Canvas.FIRE);
        waitSoft("Select");
        see("home");
        assertFalse(game.pet.petDead);
        assertEquals(2, game.pet.ageDays);
        assertArrayEquals(new long[] {16, -92, -44, 4}, game.pet.needs);
    }

    @Test
    public void healthAtZeroEndsInNeglectAndBackLeadsToTheChooser() throws Exception
    {
        livingPet(1);
        // Three 595 codes share their 5s, so three days pass and need 0 falls to -62.
        dial("5959595");
        press(Canvas.FIRE);
        waitSoft("Back");
        see("death");
        assertTrue(game.pet.petDead);
        assertEquals(-62, game.pet.needs[0]);

        soft("Back");
        waitSoft("Select");
        see("centerMonkey");
    }

    // At 40 days the chance of dying of old age is certain; the next start keeps the death.
    @Test
    public void oldAgeEndsInTheOldAgeDeath() throws Exception
    {
        livingPet(0);
        dial("585");
        press(Canvas.FIRE);
        waitSoft("Back");
        see("death");
        see("clouds");
        assertTrue(game.pet.petDead);
        assertEquals(40, game.pet.ageDays);
        // Need 0 is still 100, so this death comes from age and not from neglect.
        assertEquals(100, game.pet.needs[0]);

        // Quits the game, then restart loads the saved dead pet; Play from the menu now leads to
        // the chooser.
        MP2.quit();
        restart();
        assertTrue(game.pet.petDead);
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        waitSoft("Select");
        see("centerMonkey");
    }

    // Moves over the home's actions and opens one.
    private static void open(int moves, String image) throws Exception
    {
        // The sign of moves picks the direction, and its size the number of presses.
        for (int i = 0; i < Math.abs(moves); i++)
            press(moves > 0 ? Canvas.RIGHT : Canvas.LEFT);
        press(Canvas.FIRE);
        waitSoft("Back");
        see(image);
    }

    private static void back() throws Exception
    {
        soft("Back");
        waitSoft("Select");
        see("home");
    }

    // Opens the action that meets the need, checks the needs it leaves, saved, and goes back home.
    private static void meet(int moves, String image, int need, long... needs) throws Exception
    {
        // Taken before opening, so the action's need time must be stamped at or after it.
        long opened = System.currentTimeMillis();
        open(moves, image);
        assertArrayEquals(needs, game.pet.needs);
        assertArrayEquals(needs, savedNeeds());
        assertTrue(game.pet.needTimes[need] >= opened);
        back();
    }
}
