/*
 * Drives the title sequence shown before play: a logo, then a menu, then help and about panels,
 * all drawn into the canvas's off-screen buffer. `screenState` works as a small state machine. 1
 * is initial, 2 is the logo, 3 is busy redrawing, 4 is the menu, 5 is help and 6 is about. The
 * canvas timer calls `update`, which times out the logo and pushes pending repaints. Key and
 * command handlers switch screens, release and load images, and start a slide with
 * `canvas.startScroll`. The slide's end is detected in `update`, which then restores the soft
 * commands. Digit keys can also build a numeric code that changes pet state directly.
 */
package ralnorio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuController
{
    /**
     * Height in pixels of the cloud strip, used to place it above the splash image.
     */
    private final int cloudHeight = 29;
    public static final int ITEM_PLAY = 1;
    public static final int ITEM_HELP = 2;
    public static final int ITEM_ABOUT = 3;
    public static final int ITEM_SOUND = 4;
    public static final int ITEM_EXTRA = 5;
    public static final int ITEM_EXTRA2 = 6;

    private MP2 app;
    private long logoStartTime;
    /**
     * Counts play, help, about and sound; `initLogo` drops it to 3 when there is no sound, which
     * hides the last item.
     */
    private int menuItemCount = 4;

    private int selectedItem = MenuController.ITEM_PLAY;
    private PetCanvas canvas;
    private int width;
    private int height;
    private Graphics graphics;
    public int screenState = 1;
    private boolean repaintPending = false;
    private boolean transitionActive = false;
    private int scrollDx = 0;
    private int scrollDy = 0;
    /**
     * Starts at 2048 so that no code matches until key 5 has reset it to 0 once.
     */
    private int keyCombo = 2048;
    private int originX;
    private int originY;
    private Image menuImage;
    private Image splashImage;
    private Image cloudsImage;
    private Image spareImage;
    private int panelHeight;
    private int logoY;
    private int helpScroll = 0;
    private boolean helpOverflow = false;
    private boolean scrollMode = false;

    public MenuController(MP2 app)
    {
        this.app = app;
    }

    public void initLogo()
    {
        // This must run before the first `drawMenu`, because the item count sets both the drawing
        // loop and the wraparound in `selectItem`.
        if (!app.startWithSound)
            menuItemCount -= 1;
        canvas = app.canvas;
        width = canvas.screenWidth;
        height = canvas.screenHeight;
        graphics = canvas.bufferGraphics;
        drawLogo();
        // Switching the canvas mode routes its keys, commands and timer ticks to this controller.
        canvas.mode = PetCanvas.MODE_MENU;
    }

    public void beginLogo()
    {
        screenState = 2;
    }

    private void drawLogo()
    {
        graphics.setClip(0, 0, width, height);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, width, height);

        try
        {
            // A missing logo image is ignored and leaves a black screen. `update` still moves on
            // to the menu after the logo delay.
            Image logoImage = Image.createImage("/logo.png");
            graphics.drawImage(logoImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            logoImage = null;
        }
        catch (Exception e)
        {
        }

        canvas.repaint();
        // `serviceRepaints` forces the logo onto the screen now, before the logo timer starts
        // below.
        canvas.serviceRepaints();

        logoStartTime = System.currentTimeMillis();
    }

    public void showMenu()
    {
        screenState = 3;
        loadMenuImages();
        drawMenu();
        // The soft commands are added only once the menu is drawn, so no command can arrive during
        // the logo.
        canvas.addCommand(canvas.exitCommand);
        canvas.addCommand(canvas.selectCommand);
        app.showScreen("splash", -1);
    }

    /**
     * Polls every 20 ms while another redraw holds state 3, giving up after 50 tries, which is
     * about one second. The caller then proceeds even if the state never changed.
     */
    private void waitTransition()
    {
        int timeout = 50;
        while (screenState == 3 && timeout > 0)
        {
            try
            {
                Thread.sleep(20);
                timeout -= 1;
            }
            catch (Exception e)
            {
            }
        }
    }

    public void handleCommand(Command command)
    {
        // Commands arriving from the platform can overlap a redraw started from a key or timer, so
        // this waits for state 3 to clear first.
        waitTransition();

        switch (command.getCommandType())
        {
            case Command.BACK:
            case Command.OK:
                // From help or about, the menu is redrawn into the buffer and slid back in the
                // reverse direction. For example, help used (0, 1), so the return slide is (0,
                // -1).
                if (screenState == 6 || screenState == 5)
                {
                    canvas.removeCommand(canvas.backCommand);
                    releaseBackground();
                    loadMenuImages();
                    drawMenu();
                    transitionActive = true;
                    canvas.startScroll(-scrollDx, -scrollDy);
                }
                else if (selectedItem == MenuController.ITEM_SOUND)
                {
                    app.soundOn = !app.soundOn;
                    // Redrawing the selected item swaps the sound entry's picture to match the new
                    // setting, and the setting is saved at once.
                    selectItem(selectedItem);
                    app.saveGame();
                    if (app.soundOn)
                        app.showScreen("splash", -1);
                    else
                        app.flushState();
                }
                else if (selectedItem == MenuController.ITEM_PLAY)
                {
                    app.flushState();
                    canvas.removeCommand(canvas.selectCommand);
                    canvas.removeCommand(canvas.exitCommand);
                    releaseMenuImages();
                    app.pet.show();
                }
                else
                {
                    // State 3 is held while the panel is built, so the timer's `update` does not
                    // repaint a half-drawn buffer.
                    screenState = 3;
                    canvas.removeCommand(canvas.selectCommand);
                    canvas.removeCommand(canvas.exitCommand);

                    if (selectedItem == MenuController.ITEM_HELP)
                    {
                        scrollDx = 0;
                        scrollDy = 1;
                        releaseMenuImages();
                        loadHelp();
                        showHelp();
                    }
                    else if (selectedItem == MenuController.ITEM_ABOUT)
                    {
                        scrollDx = 0;
                        scrollDy = -1;
                        releaseMenuImages();
                        loadAbout();
                        showAbout();
                    }

                    transitionActive = true;
                    canvas.startScroll(scrollDx, scrollDy);
                }
                break;

            case Command.EXIT:
                MP2.quit();
                break;
        }
    }

    public void handleKey(int keyCode, int keyAction)
    {
        if (screenState == 2)
        {
            showMenu();
            return;
        }

        if (transitionActive)
            return;

        // Digits 6-9 build a debug code that key 5 applies.
        switch (keyCode)
        {
            // Example: after a reset, one press of 7 (or eight presses of 6) leaves 8, and then
            // key 5 empties the first need. Any total that matches no branch just resets the code.
            case Canvas.KEY_NUM5:
                if (keyCombo == 1)
                {
                    app.pet.petDead = true;
                }
                else if (keyCombo == 8)
                {
                    app.pet.needs[0] = 0;
                }
                else if (keyCombo == 64)
                {
                    // Applied twice, this moves the start time back 40 days. A single 20-day step
                    // is 1,728,000,000 ms, which still fits in an int.
                    app.pet.startTime -= 20 * 24 * 60 * 60 * 1000;
                    app.pet.startTime -= 20 * 24 * 60 * 60 * 1000;
                }
                else if (keyCombo == 1024)
                {
                    // Moves the start time and every need timestamp back one day.
                    app.pet.startTime -= 24 * 60 * 60 * 1000;
                    for (int i = 0; i < 4; i++)
                        app.pet.needTimes[i] -= 24 * 60 * 60 * 1000;
                }
                keyCombo = 0;
                break;

            case Canvas.KEY_NUM6:
                ++keyCombo;
                break;

            case Canvas.KEY_NUM7:
                keyCombo += 8;
                break;

            case Canvas.KEY_NUM8:
                keyCombo += 64;
                break;

            case Canvas.KEY_NUM9:
                keyCombo += 1024;
                break;

            default:
                switch (keyAction)
                {
                    case Canvas.UP:
                    case Canvas.LEFT:
                        // Within help this scrolls up one line. The `selectItem` call below then
                        // has no effect, since it acts only in state 4.
                        if (scrollMode && helpScroll > 0)
                        {
                            --helpScroll;
                            showHelp();
                            update();
                        }
                        selectItem(selectedItem - 1);
                        break;

                    case Canvas.DOWN:
                    case Canvas.RIGHT:
                        // Scrolling down is allowed only while the last `drawText` reported text
                        // remaining below the visible lines.
                        if (scrollMode && helpOverflow)
                        {
                            ++helpScroll;
                            showHelp();
                            update();
                        }
                        else
                        {
                            selectItem(selectedItem + 1);
                        }
                        break;

                    case Canvas.FIRE:
                        // Both commands are of type OK, so the same branch of `handleCommand` runs
                        // either way. The current screen decides the action.
                        if (screenState == 4)
                            handleCommand(canvas.selectCommand);
                        else
                            handleCommand(canvas.backCommand);
                        break;
                }
                break;
        }
    }

    public void selectItem(int item)
    {
        if (screenState != 4)
            return;

        // Selection wraps at both ends. For example, with 3 items, moving down from item 3 asks
        // for 4 and lands on 1, and moving up from 1 asks for 0 and lands on 3.
        if (item < 1)
            item = menuItemCount;
        else if (item > menuItemCount)
            item = 1;

        selectedItem = item;
        drawMenu();
        update();
    }

    public int isSelected(int item)
    {
        if (item == selectedItem)
            return 1;
        return 0;
    }

    public void update()
    {
        if (transitionActive)
        {
            canvas.repaint();
            canvas.serviceRepaints();

            // A slide is over when the canvas offsets sum to zero. The timer skips `refresh` while
            // scrolling, so this check first runs once the slide has finished.
            if (canvas.offsetX + canvas.offsetY == 0)
            {
                transitionActive = false;
                // On reaching the menu, exit and select come back. On help or about, only back is
                // offered.
                if (screenState == 4)
                {
                    canvas.addCommand(canvas.exitCommand);
                    canvas.addCommand(canvas.selectCommand);
                }
                else
                {
                    canvas.addCommand(canvas.backCommand);
                }
            }
        }
        else
        {
            switch (screenState)
            {
                case 2:
                    // The logo stays up for four seconds unless a key press in `handleKey` has
                    // already moved on to the menu.
                    if (System.currentTimeMillis() - logoStartTime > 4 * 1000)
                        showMenu();
                    break;

                case 6:
                case 4:
                case 5:
                    // Drawing methods only set `repaintPending`. The actual repaint happens here
                    // on the next timer tick, on the timer's thread.
                    if (repaintPending)
                    {
                        repaintPending = false;
                        canvas.repaint();
                        canvas.serviceRepaints();
                    }
                    break;
            }
        }
    }

    private void drawPanel()
    {
        graphics.setColor(0xa4, 0xcf, 0xff);

        // The panel is centred and as wide as the splash image. Every later clip and position is
        // taken from its left and top edges.
        graphics.setClip((width - splashImage.getWidth()) / 2,
                        (height - panelHeight) / 2,
                        splashImage.getWidth(),
                        panelHeight);
        graphics.fillRect((width - splashImage.getWidth()) / 2,
                          (height - panelHeight) / 2,
                          splashImage.getWidth(),
                          panelHeight);

        if (cloudsImage != null)
        {
            // The clouds are drawn twice through separate clips: one copy right-aligned just above
            // the splash image, and one left-aligned strip shifted up by `cloudHeight`.
            graphics.setClip((width - splashImage.getWidth()) / 2 + splashImage.getWidth() - cloudsImage.getWidth(),
                            (height - panelHeight) / 2 + panelHeight - splashImage.getHeight() - cloudHeight / 2 - 3,
                            splashImage.getWidth(),
                            cloudHeight);
            graphics.drawImage(cloudsImage,
                              (width - splashImage.getWidth()) / 2 + splashImage.getWidth() - cloudsImage.getWidth(),
                              (height - panelHeight) / 2 + panelHeight - splashImage.getHeight() - cloudHeight / 2 - 3,
                              Graphics.TOP | Graphics.LEFT);

            graphics.setClip((width - splashImage.getWidth()) / 2,
                            (height - panelHeight) / 2 + panelHeight - splashImage.getHeight() + cloudHeight / 2 + 3,
                            splashImage.getWidth(),
                            28);
            graphics.drawImage(cloudsImage,
                              (width - splashImage.getWidth()) / 2,
                              (height - panelHeight) / 2 + panelHeight - splashImage.getHeight() + cloudHeight / 2 + 3 - cloudHeight,
                              Graphics.TOP | Graphics.LEFT);
        }

        graphics.setClip((width - splashImage.getWidth()) / 2,
                        (height - panelHeight) / 2 + panelHeight - splashImage.getHeight(),
                        splashImage.getWidth(),
                        splashImage.getHeight());
        // The splash image sits on the panel's bottom edge.
        graphics.drawImage(splashImage,
                          (width - splashImage.getWidth()) / 2,
                          (height - panelHeight) / 2 + panelHeight - splashImage.getHeight(),
                          Graphics.TOP | Graphics.LEFT);
    }

    private void loadMenuImages()
    {
        // The menu is laid out on a 128 × 128 area centred on the screen, and all item positions
        // are offsets from this origin.
        originX = (width - 128) / 2;
        originY = (height - 128) / 2;

        try
        {
            menuImage = Image.createImage("/menu.png");

            splashImage = Image.createImage("/splash.png");
            cloudsImage = Image.createImage("/clouds.png");

            // This tiles the screen around a splash-width, 220-pixel-high area only when the
            // screen is larger in some direction.
            canvas.drawTiles(splashImage.getWidth(), 10 * 22);

            logoY = (height - splashImage.getHeight()) / 2;

            // On screens shorter than 110 pixels, the logo and the menu both move up 12 pixels.
            if (height < 110)
            {
                logoY -= 12;
                originY -= 12;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void releaseMenuImages()
    {
        // Waiting first keeps a redraw in progress from drawing with images that are about to be
        // nulled.
        waitTransition();
        screenState = 3;
        menuImage = null;
        splashImage = null;
        cloudsImage = null;
        // The images are dropped and the collector is asked to run, so memory is freed before the
        // next screen's images load.
        System.gc();
    }

    private void drawMenu()
    {
        // State 3 lasts only while drawing. The state becomes 4 at the end, which `selectItem` and
        // `update` rely on.
        screenState = 3;

        graphics.setColor(0xa4, 0xcf, 0xff);
        graphics.setClip((width - splashImage.getWidth()) / 2,
                        (height - 10 * 22) / 2,
                         splashImage.getWidth(),
                        10 * 22);
        graphics.fillRect((width - splashImage.getWidth()) / 2,
                          (height - 10 * 22) / 2,
                          splashImage.getWidth(),
                         10 * 22);

        graphics.setClip((width - splashImage.getWidth()) / 2,
                         logoY,
                         splashImage.getWidth(),
                         splashImage.getHeight());
        graphics.drawImage(splashImage,
                          (width - splashImage.getWidth()) / 2,
                          logoY,
                          Graphics.TOP | Graphics.LEFT);

        graphics.setClip((width - splashImage.getWidth()) / 2 + splashImage.getWidth() - cloudsImage.getWidth(),
                         logoY - cloudHeight,
                         splashImage.getWidth(),
                         cloudHeight);
        graphics.drawImage(cloudsImage,
                          (width - splashImage.getWidth()) / 2 + splashImage.getWidth() - cloudsImage.getWidth(),
                          logoY - cloudHeight,
                          Graphics.TOP | Graphics.LEFT);

        for (int i = 0; i < menuItemCount; i++)
        {
            // Each item is a 45 × 17 cell cut from the menu sheet. A selected item shifts the
            // sheet 45 pixels left to show the highlighted column. The sound item, when sound is
            // off, shifts it 17 pixels up to show the next strip.
            graphics.setClip(originX + 72, originY + 56 + 17 * i, 45, 17);

            if (i == 3 && !app.soundOn)
                graphics.drawImage(menuImage, originX + 72 - 45 * isSelected(i + 1), originY + 56 - 17, Graphics.LEFT | Graphics.TOP);
            else
                graphics.drawImage(menuImage, originX + 72 - 45 * isSelected(i + 1), originY + 56, Graphics.LEFT | Graphics.TOP);
        }

        graphics.setClip(originX + 38, originY + 59, 29, 59);
        // The 29 × 59 preview picks column `(selectedItem - 1) × 29` from sheet rows starting at
        // 85. For example, item 2 shows sheet columns 29 to 57.
        graphics.drawImage(menuImage, originX + 38 - 29 * (selectedItem - 1), originY + 59 - 85, Graphics.LEFT | Graphics.TOP);

        repaintPending = true;
        screenState = 4;
    }

    private void loadHelp()
    {
        helpScroll = 0;
        scrollMode = true;
        helpOverflow = false;

        try
        {
            splashImage = Image.createImage("/background.png");
            cloudsImage = Image.createImage("/clouds.png");

            panelHeight = 10 * 22;
            // The text origin is 8 pixels inside the panel but never less than 2 pixels from the
            // screen edge, because the centring term is capped at -6.
            originY = 8 + Math.max(-6, (height - panelHeight) / 2);
            originX = 8 + Math.max(-6, (width - splashImage.getWidth()) / 2);

            canvas.drawTiles(splashImage.getWidth(), panelHeight);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void releaseBackground()
    {
        waitTransition();
        screenState = 3;
        scrollMode = false;

        splashImage = null;
        cloudsImage = null;

        // Dropping the font here makes the next `drawText` reload it.
        canvas.releaseFont();
        System.gc();
    }

    private void showHelp()
    {
        // Each `||` ends a line and then leaves an empty line between paragraphs, because
        // `drawText` treats every bar as a forced break.
        String body = "Take good care of your pet so it will live a long and happy life.||" +
                      "Monitor your pet's status daily and take action when status is low.||" +
                      "Use the left and right arrow keys to choose a pet or an action.||" +
                      "Your pet will die if health goes to zero, so monitor it closely.";

        screenState = 3;
        drawPanel();

        canvas.drawText("MobilePet Help", 0, originY, width, 2 * PetCanvas.LINE_HEIGHT, 0, 1);
        // The result decides whether the down key can scroll further. The body starts at
        // `helpScroll`, so earlier lines are skipped.
        helpOverflow = canvas.drawText(body,
                                      originX,
                                      originY + 2 * PetCanvas.LINE_HEIGHT + 3,
                                      width - 2 * originX,
                                      height - 2 * PetCanvas.LINE_HEIGHT - 2,
                                      helpScroll,
                                      0);

        repaintPending = true;
        screenState = 5;
    }

    private void loadAbout()
    {
        // The 128 × 128 layout is centred, but its origin is kept at least 2 pixels from the edges
        // on small screens.
        originX = Math.max(2, (width - 128) / 2);
        originY = Math.max(2, (height - 128) / 2);

        try
        {
            splashImage = Image.createImage("/background.png");
            cloudsImage = Image.createImage("/clouds.png");

            panelHeight = 10 * 22;
            canvas.drawTiles(splashImage.getWidth(), panelHeight);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void showAbout()
    {
        String body = "MobilePet II:  Monkey|" +
                      "Version 1.0";

        screenState = 3;
        drawPanel();

        canvas.drawText(body, originX, originY, width - 2 * originX, 4 * PetCanvas.LINE_HEIGHT, 0, 1);
        // The footer goes to the bottom of the 128 layout or two lines above the screen bottom,
        // whichever is higher. For example, with a height of 120 and `originY` 2, min(120, 98)
        // gives 98.
        int ypos = Math.min(originY + 128 - PetCanvas.LINE_HEIGHT, height - 2 - 2 * PetCanvas.LINE_HEIGHT);
        canvas.drawText("\u00a9 2004|Example Games Ltd.", originX, ypos, width - 2 * originX, 2 * PetCanvas.LINE_HEIGHT, 0, 1);

        repaintPending = true;
        screenState = 6;
    }
}
