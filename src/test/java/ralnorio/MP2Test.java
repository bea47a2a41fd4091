/*
 * Drives MP2 through the Phone helpers on a headless emulator and checks its life cycle: the logo
 * (menu screenState 2) gives way to the menu (state 4) after time or at a key press, a chosen pet
 * survives a restart through the record store, and Exit stops the canvas timer and replaces the
 * running MIDlet. Each test starts its own phone, and tearDown quits only a game whose timer still
 * runs.
 */
package ralnorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ralnorio.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MP2Test
{
    @After
    public void tearDown()
    {
        stop();
    }

    @Test
    public void startShowsTheLogoThenTheMenuAfterFourSeconds() throws Exception
    {
        // Taken before start() so the 4000 ms checked below covers the whole logo.
        long begin = System.currentTimeMillis();
        start();
        assertEquals(PetCanvas.MODE_MENU, game.canvas.mode);
        assertEquals(2, game.menu.screenState);
        see("logo");

        // waitSoft polls for up to 20 seconds, so the Select key appearing marks the end of the
        // logo.
        waitSoft("Select");
        assertTrue(System.currentTimeMillis() - begin >= 4000);
        assertNotNull(shown("Exit"));
        assertEquals(4, game.menu.screenState);
        see("menu");
    }

    @Test
    public void aKeyOnTheLogoOpensTheMenuAtOnce()
    {
        start();
        press(Canvas.DOWN);
        assertEquals(4, game.menu.screenState);
        assertNotNull(shown("Select"));
    }

    @Test
    public void thePetSavedByOneStartIsLoadedByTheNext() throws Exception
    {
        menu();
        home(1);
        long startTime = game.pet.startTime;
        soft("Exit");

        restart();
        assertEquals(1, game.pet.gender);
        assertFalse(game.pet.petDead);
        assertEquals(startTime, game.pet.startTime);
        assertArrayEquals(new long[] {100, 100, 100, 100}, game.pet.needs);
        // The first press leaves the logo and the second picks Play, which leads to the saved
        // pet's home.
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        waitSoft("Select");
        see("home");
    }

    @Test
    public void exitFromTheMenuAndThePetScreensDestroysTheMidlet() throws Exception
    {
        MP2 first = menu();
        soft("Exit");
        assertNull(first.canvas.timer);
        assertNotSame(first, MIDletBridge.getCurrentMIDlet());

        MP2 second = restart();
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        soft("Exit");
        assertNull(second.canvas.timer);
        assertNotSame(second, MIDletBridge.getCurrentMIDlet());
    }
}
