/*
 * Fetches the global high-score list over HTTP and draws it as a five-row table the player can
 * scroll. loadScores runs the download and stores the split response in scores, which paint and
 * handleKey then read together with scrollIndex. Until loadScores has run, scores is null and
 * paint shows only the retrieval message. The request carries the game id from GameConfig and the
 * player's name and email, each percent-encoded by encodeParam.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import util.GameConfig;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scorecard {
  public GameMIDlet midlet;
  public GameConfig settings;
  public String[] scores;
  int offsetY;
  /**
   * Index of the first entry shown. handleKey keeps it in 0..5, so the five rows reach at most
   * entry 9.
   */
  int scrollIndex;
  public boolean fetched;

  public Scorecard(GameMIDlet midlet, GameConfig settings, int i) {
    this.midlet = midlet;
    this.settings = settings;
    offsetY = i;
    scrollIndex = 0;
    fetched = false;
  }

  public final void loadScores() {
    scores = downloadScores();
  }

  public final void paint(Graphics graphics) {
    if (scores != null) {
      // The white frame is 100 by 82 and the black box sits inside it, inset by 2. Headers are
      // drawn at top+7, and rows start at top+20, 12 pixels apart.
      int top = offsetY + 15;
      graphics.setColor(0xFFFFFF);
      graphics.fillRect(14, top, 100, 82);
      graphics.setColor(0x000000);
      graphics.fillRect(16, top + 2, 96, 78);
      graphics.setColor(0xFFFFFF);
      // A null entry leaves its row blank, but the divider at top+16+12*row is still drawn. For
      // example, the row 0 divider is at top+16.
      for (int row = 0; row < 5; row++) {
        if (scores[scrollIndex + row] != null) {
          Screen.drawText(graphics, scores[scrollIndex + row], 64, top + 20 + 12 * row, GameConfig.whiteFont);
        }
        graphics.drawLine(18, top + 16 + 12 * row, 109, top + 16 + 12 * row);
      }
      Screen.drawText(graphics, "Name", 51, top + 7, GameConfig.whiteFont);
      Screen.drawText(graphics, "Score", 89, top + 7, GameConfig.whiteFont);
      Screen.drawText(graphics, "No", 26, top + 7, GameConfig.whiteFont);
      Screen.drawText(graphics, "Global Scorecard", 64, offsetY + 5, GameConfig.blackFont);
    } else {
      // Reached when scores is null, meaning the download failed.
      Screen.drawText(graphics, "Couldn't retrieve", GameConfig.screenWidth >> 1, offsetY + 40, GameConfig.whiteFont);
      Screen.drawText(graphics, "data from the server.", GameConfig.screenWidth >> 1, offsetY + 45, GameConfig.whiteFont);
    }
  }

  public final void handleKey(int key) {
    // Down stops at scrollIndex 5 and up stops at 0. A key pressed at either limit falls through
    // and changes nothing.
    if (key == settings.downKey || key == settings.downKeyAlt) {
      if (scrollIndex < 5) {
        scrollIndex++;
        return;
      }
    } else if (key == settings.upKey || key == settings.upKeyAlt) {
      if (scrollIndex > 0) {
        scrollIndex--;
        return;
      }
    } else if (key == settings.fireKey || key == settings.fireKeyAlt) {
      // Back to the main menu
      midlet.canvas.gameConfig.buildMenu(0);
      midlet.display.setCurrent(midlet.canvas);
    }
  }

  private String[] downloadScores() {
    HttpConnection conn = null;
    InputStream in = null;
    String response = "";
    int index = 0;
    // Holds at most 2000 entries. The loop bound below drops any text past that.
    String[] lines = new String[2000];
    try {
      String url = "http://www.pinegate.example/backend/globalhighscore1.asp?game=" + GameConfig.gameId +
                   "&name=" + encodeParam(midlet.playerName) +
                   "&email=" + encodeParam(midlet.playerEmail);
      System.out.println(url);
      conn = (HttpConnection) Connector.open(url);
      int byteVal;
      in = conn.openInputStream();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      while ((byteVal = in.read()) != -1) {
        bytes.write(byteVal);
      }
      // The response is UTF-8 text, as the names are sent.
      response = new String(bytes.toByteArray(), "UTF-8");
      System.out.println(response);

      // Entries are separated by "~~"
      for (int i = 0; i < response.length() && index < lines.length; i++) {
        // Two tildes in a row end the current entry, while a lone tilde is kept as text.
        // Characters are appended one at a time, so an entry with no text stays null. For example,
        // "1 Ann 90~~2 Bo 80" gives "1 Ann 90" and "2 Bo 80".
        if (response.charAt(i) == '~' && i + 1 < response.length() && response.charAt(i + 1) == '~') {
          i++; // skip next tilde
          index++;
        } else {
          lines[index] = (lines[index] == null ? "" : lines[index]) + response.charAt(i);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure while connecting, reading or decoding discards the entries already parsed.
      lines = null;
    } finally {
      try {
        if (in != null) {
          in.close();
        }
        conn.close();
        System.gc();
        fetched = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // A failed download returns null, which paint shows as the retrieval error.
    return lines;
  }

  /**
   * Encodes the value as UTF-8 bytes. Letters, digits, '-', '_', '.' and '~' pass through, and
   * every other byte becomes %XX with uppercase hex, so "Al B" becomes "Al%20B".
   */
  static String encodeParam(String value) {
    String text = String.valueOf(value);
    byte[] bytes;
    try {
      bytes = text.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      bytes = text.getBytes();
    }
    String hex = "0123456789ABCDEF";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      // Masking turns a signed byte into 0..255 so that c >> 4 and c & 0xF index the hex digits.
      // For example, byte -61 becomes 195 and gives %C3.
      int c = bytes[i] & 0xFF;
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
          || c == '-' || c == '_' || c == '.' || c == '~') {
        sb.append((char) c);
      } else {
        sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0xF));
      }
    }
    return sb.toString();
  }
}
