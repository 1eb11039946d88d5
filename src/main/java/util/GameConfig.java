/*
 * Holds per-device settings and audio for the game: key codes, screen size, fonts, menu text and
 * MIDI players. setDevice must run first, since it fills the static deviceModel that
 * detectScreenType and buildMenu compare against, sets the screen size before the Screen is built,
 * and loads both font images. Music is read from MIDI resources into byte arrays and wrapped in
 * players. loadMusic creates the whole set and releaseMusic drops it, while buildMenu and
 * toggleSound choose between them by soundMode. Track playback goes through currentPlayer, so only
 * one track plays at a time.
 */
package util;

import game.Screen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameConfig {
    public int fireKey;
    public int fireKeyAlt;
    public int upKey;
    public int upKeyAlt;
    public int downKey;
    public int downKeyAlt;
    public int leftKey;
    public int leftKeyAlt;
    public int rightKey;
    public int rightKeyAlt;
    public int starKey;
    public int starKeyAlt;
    public int poundKey;
    public int poundKeyAlt;
    /**
     * configureKeys sets these three the same way for every model, unlike the direction and fire
     * keys.
     */
    public int cancelKey;
    public int buildKey;
    public int startKey;
    /**
     * Set by detectScreenType. An unknown model leaves the previous value, which is 0 before the
     * first match.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static String deviceModel;
    public static String gameId;
    public static final Random random = new Random();
    public static int tileSize = 20;
    public static Screen screen;
    public static Image whiteFont;
    public static Image blackFont;
    /**
     * 1 means sound is playing and 2 means it is off. With any other value, buildMenu leaves the
     * sound label blank and toggleSound does nothing.
     */
    public int soundMode;
    Player bgmPlayer;
    byte[] bgmData;
    Player track1Player;
    Player track2Player;
    Player track3Player;
    byte[] track1Data;
    byte[] track2Data;
    byte[] track3Data;
    public int panelTop;
    public int labelInset;
    public int lineSpacing;
    public String[] menuItems;
    public int labelRise;
    /**
     * The track player picked last by a playTrack method. setCurrentPlayer stops it before
     * replacing it.
     */
    Player currentPlayer;
    static Image loadedImage;

    /**
     * Order matters here. detectScreenType reads the static deviceModel, so that field must be set
     * first, and the Screen needs the width and height detectScreenType has just set.
     */
    public final void setDevice(String model) {
        deviceModel = model;
        this.configureKeys(model);
        GameConfig.detectScreenType();
        screen = new Screen(screenWidth, screenHeight);
        GameConfig.blackFont = GameConfig.loadImage("/t/bNT");
        whiteFont = GameConfig.loadImage("/t/wNT");
    }

    /**
     * Maps model strings to four screen sizes and returns code 1 to 4. For an unknown model it
     * returns 0 and leaves the size fields untouched, and setDevice ignores the return value.
     */
    public static int detectScreenType() {
        if (deviceModel.equals("N240_320") || deviceModel.equals("M3") || deviceModel.equals("S3")) {
            screenWidth = 240;
            screenHeight = 320;
            return 1;
        }
        if (deviceModel.equals("N60") || deviceModel.equals("M2") || deviceModel.equals("S4")) {
            screenWidth = 176;
            screenHeight = 208;
            return 2;
        }
        if (deviceModel.equals("N40_128_160")) {
            screenWidth = 128;
            screenHeight = 160;
            return 3;
        }
        if (deviceModel.equals("N40") || deviceModel.equals("S1") || deviceModel.equals("S2") || deviceModel.equals("SE1")) {
            screenWidth = 128;
            screenHeight = 128;
            return 4;
        }
        return 0;
    }

    /**
     * The two model groups share the primary key codes but differ in their alternate codes. A
     * model in neither group keeps whatever direction, fire, star and pound values it had before.
     */
    private void configureKeys(String model) {
        if (model.equals("N60") || model.equals("N40") || model.equals("S1") || model.equals("S2") || model.equals("S3") || model.equals("S4") || model.equals("SE1") || model.equals("N240_320") || model.equals("N40_128_160")) {
            this.fireKey = 53;
            this.fireKeyAlt = -5;
            this.upKey = 50;
            this.upKeyAlt = -1;
            this.downKey = 56;
            this.downKeyAlt = -2;
            this.leftKey = 52;
            this.leftKeyAlt = -3;
            this.rightKey = 54;
            this.rightKeyAlt = -4;
            this.starKey = 42;
            this.starKeyAlt = -6;
            this.poundKey = 35;
            this.poundKeyAlt = -7;
        } else if (model.equals("M2") || model.equals("M3")) {
            this.fireKey = 53;
            this.fireKeyAlt = -20;
            this.upKey = 50;
            this.upKeyAlt = -1;
            this.downKey = 56;
            this.downKeyAlt = -6;
            this.leftKey = 52;
            this.leftKeyAlt = -2;
            this.rightKey = 54;
            this.rightKeyAlt = -5;
            this.starKey = 42;
            this.starKeyAlt = -21;
            this.poundKey = 35;
            this.poundKeyAlt = -22;
        }
        this.cancelKey = 48;
        this.buildKey = 49;
        this.startKey = 55;
    }

    /**
     * Menu 0 is chosen by model, and a model in no list leaves menuItems null. Any n other than 0
     * or 99 also leaves it null.
     */
    public final void buildMenu(int n) {
        if (this.menuItems != null) {
            this.menuItems = null;
        }
        switch (n) {
            case 0: {
                // These models get a seven-item list whose index 2 holds the sound label.
                // Background music is stopped and all music is reloaded before soundMode decides
                // whether to play it or release it.
                if (deviceModel.equals("N60") || deviceModel.equals("M2") || deviceModel.equals("S4") || deviceModel.equals("N240_320") || deviceModel.equals("M3") || deviceModel.equals("S3") || deviceModel.equals("N40_128_160")) {
                    this.menuItems = new String[]{"Start Game", "Instructions", "", "Top Score", "Global Scorecard", "About Pinegate", "Exit"};
                    this.stopBackground();
                    System.out.println("11111");
                    this.loadMusic();
                    switch (this.soundMode) {
                        case 1: {
                            this.menuItems[2] = "Sound off";
                            this.resumeBackground();
                            break;
                        }
                        case 2: {
                            this.menuItems[2] = "Sound on";
                            this.pauseBackground();
                            // With sound off, the players just loaded are closed again, so no
                            // music data is kept.
                            this.releaseMusic();
                            break;
                        }
                    }
                    break;
                }
                // This list has no sound entry, so index 2 is "Top Score", and toggleSound would
                // overwrite that label.
                if (!deviceModel.equals("N40") && !deviceModel.equals("S1") && !deviceModel.equals("S2") && !deviceModel.equals("SE1")) break;
                this.menuItems = new String[]{"Start Game", "Instructions", "Top Score", "Global Scorecard", "About Pinegate", "Exit"};
                break;
            }
            // Four-item menu with Continue, New Game, Main Menu and Exit.
            case 99: {
                this.menuItems = new String[]{"Continue", "New Game", "Main Menu", "Exit"};
            }
        }
    }

    /**
     * Flips soundMode between 1 and 2 and rewrites menuItems[2] to match. Turning sound on reloads
     * every MIDI resource, because turning it off released them all.
     */
    public final void toggleSound() {
        switch (this.soundMode) {
            case 1: {
                this.menuItems[2] = "Sound on";
                this.soundMode = 2;
                this.pauseBackground();
                this.releaseMusic();
                break;
            }
            case 2: {
                this.menuItems[2] = "Sound off";
                // Must come before resumeBackground, since the background player is null after a
                // release.
                this.loadMusic();
                this.soundMode = 1;
                this.resumeBackground();
            }
        }
    }

    public final void setLayout(int top, int inset, int spacing) {
        this.panelTop = top;
        this.labelInset = inset;
        this.lineSpacing = spacing;
    }

    /**
     * Wraps MIDI bytes in a player. Any exception, including one from null data, is printed and
     * returns null.
     */
    private static Player createPlayer(byte[] midiBytes) {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(midiBytes);
            return Manager.createPlayer(in, "audio/midi");
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
    }

    /**
     * Copies a resource byte by byte into an array. Any exception, such as from a missing path, is
     * swallowed and gives null.
     */
    private byte[] readResource(String path) {
        byte[] data = null;
        try {
            DataInputStream inputStream = new DataInputStream(this.getClass().getResourceAsStream(path));
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int value;
            while ((value = inputStream.read()) > -1) {
                outputStream.write(value);
            }
            data = outputStream.toByteArray();
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
        }
        return data;
    }

    public final void loadMusic() {
        // The players of an earlier load are closed before new ones are made.
        this.releaseMusic();
        this.bgmData = this.readResource("/s/bg.mid");
        // The background player is prepared straight after its data is read. The three track
        // players are only created, not prefetched.
        this.prepareBackground();
        this.track1Data = this.readResource("/s/t1.mid");
        this.track2Data = this.readResource("/s/t2.mid");
        this.track3Data = this.readResource("/s/t3.mid");
        this.track1Player = GameConfig.createPlayer(this.track1Data);
        this.track2Player = GameConfig.createPlayer(this.track2Data);
        this.track3Player = GameConfig.createPlayer(this.track3Data);
    }

    /**
     * Closes each non-null player, then nulls every player and data field, including
     * currentPlayer. After this, every play call finds nothing to start until loadMusic runs
     * again.
     */
    private void releaseMusic() {
        Player[] players = {this.bgmPlayer, this.track1Player, this.track2Player, this.track3Player};
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].close();
            }
        }
        this.bgmData = null;
        this.bgmPlayer = null;
        this.track1Data = null;
        this.track2Data = null;
        this.track3Data = null;
        this.track1Player = null;
        this.track2Player = null;
        this.track3Player = null;
        this.currentPlayer = null;
    }

    public final void prepareBackground() {
        try {
            // A failed createPlayer leaves the player null, and the game goes on without music.
            this.bgmPlayer = null;
            this.bgmPlayer = GameConfig.createPlayer(this.bgmData);
            // Prefetch readies the player for a quick start, and a loop count of -1 repeats the
            // music without end.
            this.bgmPlayer.prefetch();
            this.bgmPlayer.realize();
            this.bgmPlayer.setLoopCount(-1);
        } catch (Exception exception) {
            return;
        }
    }

    public final void resumeBackground() {
        try {
            if (this.bgmPlayer != null) {
                this.bgmPlayer.start();
            }
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Stops the player without closing it, so resumeBackground can start it again. stopBackground,
     * by contrast, closes it and drops it.
     */
    private void pauseBackground() {
        try {
            if (this.bgmPlayer != null) {
                this.bgmPlayer.stop();
            }
        } catch (Exception exception) {
            return;
        }
    }

    public final void stopBackground() {
        try {
            if (this.bgmPlayer != null) {
                this.bgmPlayer.stop();
                this.bgmPlayer.close();
                this.bgmPlayer = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Stops the previous track before switching, so two tracks never overlap. If that stop fails,
     * the error is printed and the switch still happens.
     */
    private void setCurrentPlayer(Player player) {
        if (this.currentPlayer != null) {
            try {
                this.currentPlayer.stop();
            } catch (MediaException exception) {
                exception.printStackTrace();
            }
            this.currentPlayer = null;
        }
        this.currentPlayer = player;
    }

    private void startCurrent() {
        try {
            if (this.currentPlayer != null) {
                this.currentPlayer.start();
            }
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * If the track player is null, for example after releaseMusic, nothing plays.
     */
    public final void playTrack1() {
        this.setCurrentPlayer(this.track1Player);
        this.startCurrent();
    }

    public final void playTrack2() {
        this.setCurrentPlayer(this.track2Player);
        this.startCurrent();
    }

    public final void playTrack3() {
        this.setCurrentPlayer(this.track3Player);
        this.startCurrent();
    }

    /**
     * Appends ".png" to the path before loading. On failure it returns whatever the static
     * loadedImage last held, or null if no load has succeeded.
     */
    public static Image loadImage(String path) {
        try {
            loadedImage = Image.createImage(new StringBuffer().append(path).append(".png").toString());
        } catch (Exception exception) {
        }
        return loadedImage;
    }

    /**
     * Sets the static id that Scorecard puts in its request URL.
     */
    public final void setGameId(String id) {
        gameId = id;
    }
}
