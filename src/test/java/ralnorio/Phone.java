package ralnorio;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

// Starts MobilePet II as MicroEmulator's headless start does and plays it as a person would:
// keys, the soft keys' commands and what the screen shows.
public class Phone
{
    private static final long DEADLINE_MS = 20000;

    public static MP2 game;

    // A new phone with an empty memory record store, on the logo.
    public static MP2 start()
    {
        Headless.main(new String[] {"--usesystemclassloader", "ralnorio.MP2"});
        game = (MP2) MIDletBridge.getCurrentMIDlet();
        return game;
    }

    // MP2 started again on the same phone, so with the record store that the last start left.
    public static MP2 restart()
    {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        game = (MP2) MIDletBridge.getCurrentMIDlet();
        return game;
    }

    // A new phone, past the logo, on the main menu.
    public static MP2 menu() throws InterruptedException
    {
        start();
        press(Canvas.FIRE);
        waitSoft("Select");
        return game;
    }

    // From the main menu with no living pet: the chooser, then the pet's home.
    public static void home(int gender) throws InterruptedException
    {
        press(Canvas.FIRE);
        waitSoft("Select");
        if (gender == 1)
            press(Canvas.RIGHT);
        soft("Select");
        waitSoft("Select");
    }

    // A pet chosen and saved by one start, loaded by the next, which stands on the main menu.
    public static MP2 livingPet(int gender) throws InterruptedException
    {
        menu();
        home(gender);
        soft("Exit");
        restart();
        press(Canvas.FIRE);
        waitSoft("Select");
        return game;
    }

    public static void stop()
    {
        if (game != null && game.canvas.timer != null)
            MP2.quit();
    }

    public static void press(int gameAction)
    {
        game.canvas.keyPressed(game.canvas.getKeyCode(gameAction));
    }

    // The phone's number keys: their key codes are the digits' characters.
    public static void dial(String digits)
    {
        for (int i = 0; i < digits.length(); i++)
            game.canvas.keyPressed(digits.charAt(i));
    }

    public static Command shown(String label)
    {
        for (Object button : DeviceFactory.getDevice().getSoftButtons())
        {
            Command command = ((SoftButton) button).getCommand();
            if (command != null && command.getLabel().equals(label))
                return command;
        }
        return null;
    }

    // The commands come onto the soft keys once a screen has scrolled into place.
    public static Command waitSoft(String label) throws InterruptedException
    {
        until("the soft key " + label, () -> shown(label) != null);
        return shown(label);
    }

    public static void soft(String label) throws InterruptedException
    {
        game.canvas.commandAction(waitSoft(label), game.canvas);
    }

    public static int[] screen()
    {
        Image buffer = game.canvas.buffer;
        int[] pixels = new int[buffer.getWidth() * buffer.getHeight()];
        buffer.getRGB(pixels, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), buffer.getHeight());
        return pixels;
    }

    // Each placeholder image is one colour of its own, so a screen is told by the colours it draws.
    public static void see(String image) throws Exception
    {
        int[] colour = new int[1];
        Image.createImage("/" + image + ".png").getRGB(colour, 0, 1, 0, 0, 1, 1);
        until(image + ".png on the screen", () ->
        {
            for (int pixel : screen())
                if (pixel == colour[0])
                    return true;
            return false;
        });
    }

    // The needs as the record store holds them.
    public static long[] savedNeeds() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("MP2", false);
        byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        store.closeRecordStore();
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));
        input.skipBytes(4 + 1 + 8 + 1 + 8 + 8);
        long[] needs = new long[4];
        for (int f = 0; f < 4; f++)
        {
            needs[f] = input.readLong();
            input.readLong();
        }
        return needs;
    }

    public static void until(String what, BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + DEADLINE_MS;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
