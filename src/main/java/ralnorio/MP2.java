/*
 * Runs the application's lifecycle and persists its settings and pet state. On the first start it
 * builds the canvas, the menu controller and the pet screen in that order, loads saved data into
 * them, shows the canvas and starts the logo. The menu and the pet share this object through its
 * public fields; `soundOn` is toggled by the menu and saved here. `loadGame` and `saveGame` read
 * and write one fixed binary layout in a record store, so the two must change together.
 */
package ralnorio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class MP2 extends MIDlet {
    private static final String recordStoreName = "MP2";
    public static final int saveVersion = 1;
    public static final Random random = new Random();

    private static MP2 instance;

    public PetCanvas canvas = null;
    public MenuController menu;
    public PetScreen pet;
    public boolean soundOn;
    public int pendingCount;
    public boolean started = false;
    public boolean startWithSound = false;

    public MP2()
    {
        instance = this;
        // Seeding from the current time gives a different random sequence on each launch.
        random.setSeed(new Date().getTime());
    }

    protected void startApp() throws MIDletStateChangeException
    {
        // The platform can call `startApp` again after a pause, so the null check keeps setup to a
        // single run.
        if (canvas == null)
        {
            soundOn = startWithSound;
            canvas = new PetCanvas(this);
            // `initLogo` reads the canvas size and buffer graphics, so the canvas must exist
            // before it runs.
            menu = new MenuController(this);
            menu.initLogo();
            pet = new PetScreen(this);
            // This runs after `pet` is created because it writes straight into pet fields. A saved
            // setting can also replace the `soundOn` value just taken from `startWithSound`.
            loadGame();
            Display.getDisplay(this).setCurrent(canvas);
            showScreen("logo", 0);
            menu.beginLogo();
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        flushState();
        // Nulling the timer after cancelling it makes a tick that is already running see null and
        // skip its refresh.
        canvas.timer.cancel();
        canvas.timer = null;
    }

    public static void quit()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void showScreen(String screen, int skin)
    {
        if (!soundOn)
            return;
    }

    public void flushState()
    {
    }

    public void loadGame()
    {
        // A saved record is 94 bytes (int 4 + boolean 1 + long 8 + boolean 1 + long 8 + long 8 +
        // four pairs of longs 64), so 512 bytes holds it with room to spare.
        byte[] record = new byte[512];
        ByteArrayInputStream bais = new ByteArrayInputStream(record);
        DataInputStream input = new DataInputStream(bais);

        try
        {
            RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            while (enumeration.hasNextElement())
            {
                store.getRecord(enumeration.nextRecordId(), record, 0);

                // `reset` rewinds to the start of the shared buffer, so each record is parsed from
                // byte 0. If several records exist, the last matching one wins.
                input.reset();
                int version = input.readInt();

                // A record with any other version is skipped, so the fields keep their constructed
                // values.
                if (version == saveVersion)
                {
                    soundOn = input.readBoolean();
                    pet.gender = input.readLong();
                    pet.petDead = input.readBoolean();
                    pet.ageDays = input.readLong();
                    pet.startTime = input.readLong();
                    for (int f = 0; f < 4; f++)
                    {
                        pet.needs[f] = input.readLong();
                        pet.needTimes[f] = input.readLong();
                    }
                }
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void saveGame()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(baos);
        // The store always holds a single record, so it is recreated on every save.
        try
        {
            // The store normally exists, but on the first save the delete throws because there is
            // nothing to delete. That failure is ignored.
            RecordStore.deleteRecordStore(recordStoreName);
        }
        catch (Exception e)
        {
        }
        try
        {
            RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
            // The write order must match the read order in `loadGame` field for field, and the
            // version is written first.
            output.writeInt(saveVersion);
            output.writeBoolean(soundOn);
            output.writeLong(pet.gender);
            output.writeBoolean(pet.petDead);
            output.writeLong(pet.ageDays);
            output.writeLong(pet.startTime);
            for (int f = 0; f < 4; f++)
            {
                output.writeLong(pet.needs[f]);
                output.writeLong(pet.needTimes[f]);
            }

            output.flush();

            byte[] record = baos.toByteArray();
            store.addRecord(record, 0, record.length);

            store.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
