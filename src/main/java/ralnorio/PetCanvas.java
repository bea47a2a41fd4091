/*
 * A full-screen canvas that owns an off-screen image; all drawing goes into it, and `paint` copies
 * it to the display at the current slide offset. A 200 ms timer, along with the key and command
 * callbacks, is routed by `mode` to the menu controller or the pet screen. `startScroll` runs a
 * second, faster timer that moves the offset back to zero, and the main timer pauses while
 * `scrolling` is set. `drawText` renders word-wrapped text from a bitmap font sheet into the same
 * buffer.
 */
package ralnorio;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PetCanvas extends Canvas implements CommandListener
{
    public static final int MODE_MENU = 1;
    public static final int MODE_GAME = 2;
    private final static int GLYPH_WIDTH = 7;
    public static final int LINE_HEIGHT = 10;
    /**
     * Glyph order in the font sheet: a character's position in this string picks its cell, with 13
     * cells per row.
     */
    private final static String FONT_CHARSET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-0123456789.,!@#$%&=():;[]+-*/<>\\?'\"\"\u00a9";
    private final static int GLYPHS_PER_ROW = 13;
    public static final int MODE_NONE = 0;
    public static final int MODE_SPLASH = 1;
    public static final int MODE_RESERVED = 2;

    public final Command selectCommand = new Command("Select", Command.OK, 1);
    public final Command exitCommand = new Command("Exit", Command.EXIT, 1);
    public final Command backCommand = new Command("Back", Command.OK, 1);

    public Image buffer;
    public Graphics bufferGraphics;
    private MP2 app;
    public int screenWidth = getWidth();
    public int screenHeight = getHeight();
    public int offsetX = 0;
    public int offsetY = 0;
    int stepX;
    int stepY;
    public Timer timer;
    Timer scrollTimer;
    public int mode = MODE_NONE;
    private Image fontImage = null;
    private Command lastCommand = null;
    private Command altCommand = null;
    private boolean ready = true;
    private int frame;
    public boolean scrolling = false;

    public PetCanvas(MP2 app)
    {
        this.app = app;
        // The buffer matches the canvas size taken when the fields were initialised, and it is not
        // resized later.
        buffer = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = buffer.getGraphics();
        setCommandListener(this);

        timer = new Timer();
        TimerTask task = new TimerTask()
        {
            private final PetCanvas canvas = PetCanvas.this;
            public void run()
            {
                // Checking the timer field lets `destroyApp` stop ticks that are already running.
                // Skipping ticks while scrolling keeps menu updates from acting mid-slide.
                if (canvas.timer != null && !canvas.scrolling)
                    canvas.refresh();
            }
        };
        // Starts after 1 ms and repeats every 200 ms. `refresh` is therefore called from the timer
        // thread, not from the event thread.
        timer.schedule(task, 1, 200);
    }

    public void commandAction(Command command, Displayable display)
    {
        // In `MODE_NONE` the command is dropped; the same applies to key presses below.
        switch (mode)
        {
            case MODE_MENU:
                app.menu.handleCommand(command);
                break;

            case MODE_GAME:
                app.pet.onCommand(command);
                break;
        }
    }

    public void keyPressed(int keyCode)
    {
        switch (mode)
        {
            case MODE_MENU:
                app.menu.handleKey(keyCode, getGameAction(keyCode));
                break;

            case MODE_GAME:
                app.pet.onKey(keyCode, getGameAction(keyCode));
                break;
        }
    }

    public void refresh()
    {
        if (mode == MODE_MENU)
            app.menu.update();
        else if (mode == MODE_GAME)
            app.pet.tick();
    }

    protected void paint(Graphics graphics)
    {
        // The buffer is drawn shifted by the offset. The clip covers only the part of the screen
        // the shifted buffer reaches when the offsets are positive.
        graphics.setClip(offsetX, offsetY, screenWidth - offsetX, screenHeight - offsetY);
        graphics.drawImage(buffer, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
    }

    public void startScroll(int dx, int dy)
    {
        scrolling = true;
        stepX = 0;
        stepY = 0;

        // Each active axis moves a tenth of the screen per step and starts ten steps away, so it
        // lands exactly on zero. For example, with a height of 208 and dy = 1, stepY is 20 and
        // offsetY starts at -200, which takes ten 50 ms ticks.
        if (dx != 0)
            stepX = screenWidth / 10;
        if (dy != 0)
            stepY = screenHeight / 10;

        offsetX = stepX * 10;
        offsetY = stepY * 10;

        // The sign of the delta picks the side the buffer enters from: a positive delta starts at
        // a negative offset and steps upward, and a negative one starts positive and steps down.
        if (dx > 0)
            offsetX = -offsetX;
        else
            stepX = -stepX;
        if (dy > 0)
            offsetY = -offsetY;
        else
            stepY = -stepY;
        scrollTimer = new Timer();
        TimerTask task = new TimerTask()
        {
            private final PetCanvas canvas = PetCanvas.this;
            public void run()
            {
                canvas.offsetX += canvas.stepX;
                canvas.offsetY += canvas.stepY;
                // Ending on the sum relies on one axis staying at zero, as every shown call passes
                // one zero delta.
                if (canvas.offsetX + canvas.offsetY == 0)
                {
                    canvas.scrollTimer.cancel();
                    canvas.scrollTimer = null;
                    canvas.repaint();
                    canvas.serviceRepaints();
                    // `scrolling` is cleared only after the final repaint, so the main timer
                    // resumes with the offset already at zero.
                    canvas.scrolling = false;
                }
                else
                    canvas.repaint();
            }
        };
        scrollTimer.schedule(task, 1, 50);
    }

    public void drawTiles(int requiredWidth, int requiredHeight)
    {
        // Tiling is skipped when the screen fits inside the required area, because the panel then
        // covers everything.
        if (screenWidth > requiredWidth || screenHeight > requiredHeight)
        {
            try
            {
                Image tile = Image.createImage("/tile.png");
                int tileWidth = tile.getWidth();
                int tileHeight = tile.getHeight();
                bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
                // Tiles start at the top-left corner, and the last row and column may be cut off
                // by the clip.
                for (int x = 0; x < screenWidth; x += tileWidth)
                {
                    for (int y = 0; y < screenHeight; y += tileHeight)
                    {
                        bufferGraphics.drawImage(tile, x, y, Graphics.LEFT | Graphics.TOP);
                    }
                }
                tile = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void loadFont()
    {
        try
        {
            fontImage = Image.createImage("/font.png");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void releaseFont()
    {
        fontImage = null;
    }

    // Draws word-wrapped bitmap text ('|' forces a line break); align is 0 left, 1 centre,
    // otherwise right. Returns true when text remains below the visible lines.
    public boolean drawText(String text,
                   int beginX, int beginY, int width, int height,
                   int beginLine,
                   int align)
    {
        boolean overflow = false;

        // The font is loaded lazily and kept until `releaseFont`. If loading fails, nothing is
        // drawn and the method returns false.
        if (fontImage == null)
            loadFont();

        if (fontImage != null)
        {
            // The height is clamped so that no line is laid out below the screen bottom.
            if (beginY + height > screenHeight)
                height = screenHeight - beginY;

            // Widths are in whole glyphs. For example, a width of 112 allows 16 characters, and a
            // height of 40 allows 4 lines.
            int maxLineLength = width / GLYPH_WIDTH;
            int maxLines = height / LINE_HEIGHT;
            int length = text.length();
            int line = 0;
            int x;
            int y;
            int index;
            int character;
            int glyphIndex;
            int glyphRow;
            int glyphOffset;

            // Lines before `beginLine` are laid out but not drawn, so scrolling by one line
            // re-wraps from the start. The loop stops after `beginLine` plus the visible lines.
            while (length > 0 && line < maxLines + beginLine)
            {
                int lineLength;
                int breakPoint = text.indexOf('|');
                // A bar within the line width ends the line and is consumed with it. Because the
                // rest is trimmed, a second bar right after the first becomes a one-character line
                // that trims to empty, giving a blank line.
                if (breakPoint != -1 && breakPoint < maxLineLength)
                    lineLength = breakPoint + 1;
                else if (length <= maxLineLength)
                    lineLength = length;
                else if (text.charAt(maxLineLength) == ' ')
                    lineLength = maxLineLength;
                else
                {
                    // Otherwise the line breaks at the last space within the width. A single word
                    // longer than the width is cut at exactly the width.
                    index = text.substring(0, maxLineLength).lastIndexOf(' ');
                    if (index != -1)
                        lineLength = index;
                    else
                        lineLength = maxLineLength;
                }

                String raw = text.substring(0, lineLength).replace('|', ' ');

                text = text.substring(lineLength).trim();
                length = text.length();

                String lineText = raw.trim();
                int charCount = lineText.length();
                y = beginY + (line - beginLine) * LINE_HEIGHT;

                if (align == 0)
                {
                    x = beginX;
                }
                else if (align == 1)
                {
                    x = beginX + (width - charCount * GLYPH_WIDTH) / 2;
                }
                else
                {
                    x = beginX + width - charCount * GLYPH_WIDTH;
                }

                if (line >= beginLine)
                {
                    for (index = 0; index < charCount; index++)
                    {
                        character = lineText.charAt(index);
                        // Characters missing from the charset, such as the space, advance the
                        // cursor without drawing anything.
                        glyphIndex = FONT_CHARSET.indexOf(character);

                        if (glyphIndex != -1)
                        {
                            glyphRow = glyphIndex / GLYPHS_PER_ROW;
                            // Example: 'c' is at index 28, which gives row 2 and an x offset of
                            // 14, so the sheet is drawn 14 pixels left and 20 pixels up. The 7 ×
                            // 10 clip then exposes that one cell.
                            glyphOffset = (glyphIndex - glyphRow * GLYPHS_PER_ROW) * GLYPH_WIDTH;

                            bufferGraphics.setClip(x, y, GLYPH_WIDTH, LINE_HEIGHT);
                            bufferGraphics.drawImage(fontImage,
                                                    x - glyphOffset,
                                                    y - glyphRow * LINE_HEIGHT,
                                                    Graphics.LEFT | Graphics.TOP);

                        }
                        x += GLYPH_WIDTH;
                    }
                }

                line++;
            }

            if (length > 0)
            {
                overflow = true;
                // The more-below marker is the font sheet's bottom-right 7 × 5 corner, placed at
                // the right edge just above the last visible line's bottom.
                int ypos = beginY + maxLines * LINE_HEIGHT - 5 + 2;
                bufferGraphics.setClip(beginX + width - GLYPH_WIDTH, ypos, GLYPH_WIDTH, 5);
                bufferGraphics.drawImage(fontImage,
                                        beginX + width - fontImage.getWidth(),
                                        ypos - fontImage.getHeight() + 5,
                                        Graphics.LEFT | Graphics.TOP);
            }

            if (beginLine > 0)
            {
                int ypos = beginY - 2;
                bufferGraphics.setClip(beginX + width - GLYPH_WIDTH, ypos, GLYPH_WIDTH, 5);
                // The more-above marker comes from the 7 × 5 block directly above that corner. It
                // is drawn 2 pixels above `beginY`.
                bufferGraphics.drawImage(fontImage,
                                        beginX + width - fontImage.getWidth(),
                                        ypos - fontImage.getHeight() + LINE_HEIGHT,
                                        Graphics.LEFT | Graphics.TOP);
            }
        }

        return overflow;
    }
}
