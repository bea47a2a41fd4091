/*
 * Checks the main menu's wrapping selection, the scrolling help text and the number-key debug
 * codes, each from a fresh phone set up by the Phone helpers. Menu screenState 4 is the menu, 5 is
 * help and 6 is about.
 */
package ralnorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ralnorio.Phone.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class MenuControllerTest
{
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    @After
    public void tearDown()
    {
        stop();
    }

    // Play, Help and About: the Sound item stays hidden.
    @Test
    public void upWrapsToAboutWhichReturnsByBackAndDownWrapsToPlay() throws Exception
    {
        menu();
        // UP from Play, the first item, wraps to About.
        press(Canvas.UP);
        press(Canvas.FIRE);
        waitSoft("Back");
        assertEquals(6, game.menu.screenState);
        see("background");

        soft("Back");
        waitSoft("Select");
        assertEquals(4, game.menu.screenState);
        see("menu");
        // The selection is still About after Back, so DOWN wraps to Play.
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(PetCanvas.MODE_GAME, game.canvas.mode);
    }

    @Test
    public void helpScrollsDownWhileTextRemainsAndBackUpThenFireReturns() throws Exception
    {
        menu();
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        waitSoft("Back");
        assertEquals(5, game.menu.screenState);

        int[] top = screen();
        int lines = 0;
        int[] before;
        // Presses DOWN until a press leaves the screen unchanged, capped at 100 presses; lines
        // also counts that last idle press.
        do
        {
            before = screen();
            press(Canvas.DOWN);
            lines++;
        }
        while (!Arrays.equals(before, screen()) && lines < 100);
        assertTrue(lines > 2);
        assertFalse(Arrays.equals(top, before));

        // So lines - 1 UP presses undo the moves: with three scroll steps the loop pressed four
        // times, and this loop presses three.
        for (int i = 1; i < lines; i++)
            press(Canvas.UP);
        assertArrayEquals(top, screen());

        press(Canvas.FIRE);
        waitSoft("Select");
        assertEquals(4, game.menu.screenState);
    }

    // Key 5, then a digit from 6 to 9, then 5 again.
    @Test
    public void debugCodesKillZeroHealthAndAgeThePet() throws Exception
    {
        livingPet(0);
        long startTime = game.pet.startTime;
        long needTime = game.pet.needTimes[2];

        // Without the leading 5 the digits do nothing, and need 0 stays 100.
        dial("75");
        assertEquals(100, game.pet.needs[0]);
        dial("575");
        assertEquals(0, game.pet.needs[0]);
        dial("565");
        assertTrue(game.pet.petDead);
        dial("585");
        assertEquals(startTime - 40 * DAY_MS, game.pet.startTime);
        // 595 takes one more day off both startTime and needTimes[2], on top of the 40 days from
        // 585.
        dial("595");
        assertEquals(startTime - 41 * DAY_MS, game.pet.startTime);
        assertEquals(needTime - DAY_MS, game.pet.needTimes[2]);
    }
}
