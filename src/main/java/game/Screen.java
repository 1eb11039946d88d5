package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text drawn glyph by glyph from a font strip, and the wrapped message that the menu panels show.
 * A font strip holds one cell per character from '!' to '~', left to right, all cells the same
 * size; a space or any character outside the strip only advances the pen.
 */
public final class Screen {
    private static final char FIRST_GLYPH = '!';
    /**
     * One cell for each character '!' through '~' inclusive, 94 in all.
     */
    private static final int GLYPH_COUNT = '~' - FIRST_GLYPH + 1;

    private final int width;
    private final Vector lines = new Vector();

    public Screen(int width, int height) {
        this.width = width;
    }

    /** Draws text centred on x with its top at y. */
    public static void drawText(Graphics g, String text, int x, int y, Image font) {
        // Truncated: a strip 940 pixels wide gives 10-pixel cells.
        int cellWidth = font.getWidth() / GLYPH_COUNT;
        // Centred on the character count, spaces included: 5 characters of 10 pixels at x = 120
        // start at 95.
        int left = x - text.length() * cellWidth / 2;
        for (int i = 0; i < text.length(); i++) {
            // A space gives -1 and is skipped, but still takes its cell.
            int glyph = text.charAt(i) - FIRST_GLYPH;
            if (glyph >= 0 && glyph < GLYPH_COUNT) {
                g.drawRegion(font, glyph * cellWidth, 0, cellWidth, font.getHeight(), 0,
                        left + i * cellWidth, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** Keeps text wrapped at spaces into lines of at most lineChars characters. */
    public void showText(String text, int lineChars) {
        // Each call replaces the lines kept before.
        lines.removeAllElements();
        int start = 0;
        while (start < text.length()) {
            // Leading spaces are skipped so no line starts with one.
            if (text.charAt(start) == ' ') {
                start++;
                continue;
            }
            int end = Math.min(start + lineChars, text.length());
            if (end < text.length()) {
                // "ab cd ef" with lineChars 4 gives "ab", "cd", "ef". A word longer than lineChars
                // with no space before the limit is cut at the limit.
                int space = text.lastIndexOf(' ', end);
                if (space > start) {
                    end = space;
                }
            }
            lines.addElement(text.substring(start, end).trim());
            start = end;
        }
    }

    /** Draws the kept lines centred on the screen, the first with its top at y = top. */
    public void drawMenuPanel(Graphics g, int top, int spacing, Image font) {
        for (int i = 0; i < lines.size(); i++) {
            drawText(g, (String) lines.elementAt(i), width / 2, top + i * spacing, font);
        }
    }
}
