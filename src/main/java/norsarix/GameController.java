/*
 * Runs a tower-defense game. start() resets the counters and begins a staged setup, which update()
 * advances one step per frame while state is 2: terrain and path come from text resources, a wave
 * of units is spawned and a depth-sorted draw list is filled. In play, update() lets towers
 * acquire units in range and ticks every object on its own wall-clock frame delay. It then sorts
 * the draw list and checks for a cleared wave or a fallen base. keyPressed() drives a mode machine
 * for building, placing, moving, upgrading and selling towers, charging and refunding gold.
 * setView must come before start(), which calls into the view at once.
 */
package norsarix;

import gameobject.GameObject;
import gameobject.Unit;
import gameobject.Upgrade;

import util.GameConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class GameController {

    /**
     * Rises only through addGold, so it is the running total of kill rewards and level bonuses and
     * is never reduced by spending; start() zeroes it.
     */
    public int score;/*player's score*/
    public int level;/*player's level*/
    /**
     * Values used here: 1 normal, 5 after a wave is cleared, 6 from the start key until the first
     * unit leaves its delay, 7 after init until checkEndState's 20-tick countdown, and -1 after
     * the base falls. The start key is ignored while it is 7.
     */
    public int stage;/*the game stage*/
    /**
     * update() treats 1 as play with units moving, 3 as play with units frozen while towers, base
     * and cursor still tick, and 2 as init. checkEndState sets 20 when a wave is won, where the
     * fire key goes on, and -3 when lost. Init ends by setting 4, which update() has no case for.
     */
    public int state;/*the game state*/
    /**
     * Only values 1, 4, 6, 8 and 10 do work in runInitSequence; the other values are idle frames
     * between loads.
     */
    public int step;/*the game init step*/

    public int gold;/*the gold can spend in game*/

    /**
     * Sizes the map array read by loadMap and bounds the cursor in moveCursor to 0..15.
     */
    int gridRows = 16;/*row count for the background tiles*/
    int gridCols = 16;/*col count for the background tiles*/
    /**
     * Set once in initTileSize from the floor tile image; used for the isometric projection, unit
     * step counts and cursor offsets.
     */
    int halfTileW;/*half of tile's width*/
    int halfTileH;/*half of tile's height*/

    /**
     * Drives keyPressed: 1 free cursor, 2 placing a just-bought tower, 3 build menu, 4 choosing a
     * move destination, 5 upgrade menu, 8 entered by cancel from 1, and 10 the menu of the tower
     * under the cursor.
     */
    int mode;/*the game mode*/
    /**
     * Its range depends on mode: 0..2 in build menu 3 and tower menu 10, 0..3 in upgrade menu 5,
     * 0..1 in mode 7.
     */
    int subMode;/*the selected entry inside the current mode's menu*/

    GameObject cursor;/*the cursor*/
    GameObject base;/*the player's base*/
    /**
     * Tower target slots store unit ids, and those ids are looked up here by index, so each id is
     * taken as the unit's position in this array; -1 marks an empty slot.
     */
    Unit[] enemies;/*the enemies of the current wave*/
    /**
     * Set to the array length when init ends and lowered by killUnit; reaching zero with the base
     * alive counts as a cleared wave.
     */
    int enemyCount;/*enemy count*/
    /**
     * Holds Upgrade objects; selectedTower is an index into it, and towerCount is kept in step by
     * placeTower and removeTowerAt.
     */
    Vector towers;/*all tower elements*/

    /**
     * Screen position of the first path node, computed in spawnWave.
     */
    int spawnX;/*enemy birth position X*/
    int spawnY;/*enemy birth position Y*/
    /**
     * Each row is {kind, id, depth}, kind 2 for a unit and 1 for a tower. Rows 0..enemies.length-1
     * belong to units and the rows after them to towers, so units plus towers must stay within the
     * 100 rows.
     */
    int[][] drawList;/*the draw list for sort*/
    /**
     * Shared by both end-of-wave countdowns and the stage 7 countdown in checkEndState; reset by
     * nextLevel and at the end of init.
     */
    int timer;/*the game timer*/
    /*the three types towers build count*/
    int tower0Count;
    /**
     * Each count prices the next purchase of its type in keyPressed and grows with each purchase;
     * sellTower lowers it again, never below zero.
     */
    int tower1Count;
    int tower2Count;

    /**
     * Each row is {x, y, variant}. randomizeClouds starts x at zero or below (a random screen
     * width times -10), y within 30..screenHeight-31 and variant within 0..4.
     */
    int[][] clouds;/*the cloud for the game background*/

    /**
     * Scratch reference overwritten by updateAttack, updateTower and sellTower; it carries nothing
     * between calls.
     */
    Unit target;/*the attack target for the tower*/
    GameScreen view;/*the view for the game*/
    public GameConfig keyMap;

    /**
     * Written by setCursor with the grid position of the tower whose status is being changed.
     */
    int cursorX;
    int cursorY;
    /**
     * Gold charged by commitTower when a tower move is confirmed; mode 4 checks it before
     * confirming.
     */
    int upgradeCost;

    /**
     * Recomputed every play frame by updateOnTower and read by the fire key in mode 1.
     */
    boolean onTower;
    /**
     * Becomes 1 after a failed purchase or upgrade; entering the build, tower or upgrade menus
     * clears it.
     */
    int buyBlocked;/*set when there is not enough gold to buy*/
    /**
     * Grows in placeTower and shrinks in removeTowerAt; guards compare selectedTower against it
     * before indexing towers.
     */
    int towerCount;/*built towers count*/
    int selectedTower;/*select tower id*/
    /**
     * One row per path tile, {row, column, direction}. Units take gridY from column 0 and gridX
     * from column 1, and direction 1..4 picks the step in stepEntity.
     */
    int[][] path;/*the Unit move path*/
    /**
     * Indexed [row][column] and holds tile values 1..5; tiles of value 2 set the path length.
     */
    int[][] map;/*the game map*/

    /**start the game core*/
    public final void start() {
        score = 0; /*reset score*/
        level = 1;/*reset player's level*/
        stage = 1;/*reset game's stage*/
        step = 0; /*reset the init step*/
        // Images must be loaded before initTileSize, which measures floorTile1.
        view.loadImages();/*sync the view*/
        initTileSize();/*init the tile's size for the game*/
    }

    /**
     * init the tile's size from the floor tile image, then init the game
     */
    private void initTileSize() {
        // State 2 makes update() keep calling beginInit each frame until step 10 switches to play.
        state = 2;/*set init state*/

        // The width rounds up after adding 2: a 30-pixel tile gives (30+2)/2 = 16 and a 31-pixel
        // one 33/2 = 16. The height is only halved, so 15 gives 7.
        halfTileW = (view.floorTile1.getWidth() + 2) / 2;
        halfTileH = view.floorTile1.getHeight() / 2;
        /*call the inner method*/
        initGame();
    }

    /** release some resource method */
    public final void destroy() {

        // Drops the references so the arrays can be collected; start() rebuilds them over its init
        // steps.
        drawList = null;
        enemies = null;
        towers = null;
        path = null;
        map = null;
        base = null;
        cursor = null;
        clouds = null;
        System.out.println("destroy all...");
    }

    /*init the game methods*/
    private void initGame() {

        // The fresh tower list is in place before the first init step runs inside beginInit.
        resetTowers();
        // Runs init step 1 at once (draw list, cursor, clouds); update() runs the remaining steps
        // while state stays 2.
        beginInit();
        base = new GameObject();
        initBaseStats(base);

        resetSelection();
        // Starting gold and the purchase counts are set only here, so they carry over when
        // nextLevel reruns the init sequence.
        gold = 2500;/*set init gold*/
        tower2Count = 0;
        tower1Count = 0;
        tower0Count = 0;
        view.loadIntroScreen();/*sync the view*/
    }

    /**
     * Applied to the cursor: places it at grid (11, 11) with a 150 ms repeat delay and type -200,
     * which routes stepEntity to moveCursor.
     */
    private void configureBase(GameObject obj) {
        /*set the status*/
        obj.frameDelay = 150;
        obj.gridX = 11;
        obj.gridY = 11;

        /*reset the cursor init position*/
        GameObject cursor = this.cursor;
        // The offset steps net to offsetX 0 and offsetY -16 * halfTileH; with halfTileH 8 that is
        // -128.
        this.cursor.offsetY = 0;
        cursor.offsetX = 0;
        this.cursor.offsetX += 8 * halfTileW;
        this.cursor.offsetY -= 8 * halfTileH;
        this.cursor.offsetX -= 8 * halfTileW;
        this.cursor.offsetY -= 8 * halfTileH;
        // Index 0 means no direction key is held, so moveCursor leaves the cursor still.
        obj.index = 0;
        obj.type = -200;
    }

    /** reset the selected tower and the tower count*/
    private void resetSelection() {
        selectedTower = 0;
        towerCount = 0;
    }

    private void beginInit() {
        // Called once per frame during init, and each call advances one init step.
        view.viewType = 0;/*set the view type*/
        runInitSequence();/*call the init sequence methods*/
    }

    private void resetTowers() {
        if (towers != null) {
            towers = null;
        }
        towers = new Vector();/*reset the sprite list*/
    }

    private static void initBaseStats(GameObject obj) {
        // Type 100 sends the base through the base branch of stepEntity; 500 HP takes 25 hits of
        // 20 from damageBase.
        obj.frameDelay = 300;
        obj.frameCount = 4;
        obj.frame = 0;
        obj.status = 1;
        obj.type = 100;
        obj.hp = 500;
    }

    /**
     * the game init runs one step per call, the step counter controls the init sequence
     */
    private void runInitSequence() {
        // Incremented before the switch, so the first call runs step 1. Unlisted steps return
        // without work, which spreads the loads over ten frames.
        step++;

        switch (step) {
            case 1:
                setupLevel();
                return;

            case 4:
                // Map id is 1..5. Loading the map also loads the path, which spawnWave reads at
                // step 6, so this order matters.
                loadMap(random(5) + 1);/* load the game's terrain */
                return;

            case 6:
                // Lane 0..3 becomes the direction code passed to setupEnemy.
                int spawnLane = random(4);/* randomly choose the enemies' direction */
                spawnWave(spawnLane);/* create enemies*/
                view.loadEnemyFrames(level, spawnLane);/*sync the view*/
                return;

            case 8:
                // Needs the units created at step 6.
                drawEnemies();/*add enemies in the list*/
                return;

            case 10:
                /* ... init is over,switch to the playing state ... */
                view.clearMemory();
                view.loadPanelDigits();
                mode = 1;
                // Resetting step lets nextLevel rerun the same sequence from step 1.
                step = 0; /*reset the step*/
                enemyCount = enemies.length;
                view.loadTitleImage(0);
                // Stage 7 blocks the start key until checkEndState's countdown returns it to 1.
                stage = 7;/* enter the stage */

                timer = 0;
                System.out.println("\ninit over...game start...");
                System.gc();
                state = 4;/*reset the state*/
                view.animTimer = 0;
                view.offsetX = -30;
                view.offsetY = 0;
                view.animPhase = 0;
                return;
        }
    }

    private void drawEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            // A unit's depth is spawnY plus its vertical offset, the same formula update() uses
            // each play frame.
            setDrawEntry(i, spawnY + (enemies[i]).offsetY, 2, i);
        }
    }

    private void setupLevel() {
        // The arrays are allocated once and reused on later levels, so only their contents are
        // reset.
        if (drawList == null) {
            drawList = new int[100][3];
        } else {
            clearDrawList();
        }
        if (this.cursor == null) {
            this.cursor = new GameObject();
        }
        configureBase(this.cursor);

        if (clouds == null) {
            clouds = new int[15][3];
        }
        randomizeClouds(clouds);
    }

    private void clearDrawList() {
        for (int i = 0; i < drawList.length; i++) {
            drawList[i][2] = drawList[i][1] = drawList[i][0] = 0;
        }
    }

    private void randomizeClouds(int[][] cloudList) {
        // screenHeight must exceed 60, because random needs a positive bound.
        for (int i = 0; i < cloudList.length; i++) {
            cloudList[i][0] = (-random(GameConfig.screenWidth)) * 10;
            cloudList[i][1] = 30 + random(GameConfig.screenHeight - 60);
            cloudList[i][2] = random(5);
        }
    }

    /**
     * Restarts one cloud at x 0 with a new y and variant in the same ranges as randomizeClouds.
     */
    final void resetCloud(int[][] cloudList, int index) {
        cloudList[index][0] = 0;
        cloudList[index][1] = 30 + random(GameConfig.screenHeight - 60);
        cloudList[index][2] = random(5);
    }

    private void setDrawEntry(int index, int depth, int kind, int id) {
        // Fills one row in the {kind, id, depth} layout; sortDrawList compares column 2.
        drawList[index][0] = kind;
        drawList[index][1] = id;
        drawList[index][2] = depth;
    }

    private void spawnWave(int lane) {
        enemies = null;
        // enemyCount is rebuilt one per unit below and feeds the spawn delay in setupEnemy.
        int i = enemyCount = 0;
        // Unit count per level: levels 1..4 give 10, 15, 20 and 25, and multiples of 10 give 1 or
        // 2. Otherwise multiples of 6 give 30 (checked first, so 24 gives 30), multiples of 8 give
        // 40 and the rest 20.
        if (level <= 4) {/* the 1-4 level enemy count*/
            i = 10 + (level - 1) * 5;
        } else if (level % 10 == 0) { /* the boss level,set the enemy for 1-2*/
            i = 1 + random(2);
            System.out.println("big boss");
        } else {
            i = (level % 6 == 0) ? 30 : ((level % 8 == 0) ? 40 : 20);
        }
        System.out.print("enmey=" + i);/* print the enemy count for this level*/
        // Isometric projection of path node 0: with row 0, column 3 and halfTileW 16, x =
        // screenWidth/2 + 48, and y = (0+3) * halfTileH + 15.
        spawnX = GameConfig.screenWidth / 2 + (path[0][1] - path[0][0]) * halfTileW;/* init the spawn X*/
        spawnY = (path[0][0] + path[0][1]) * halfTileH + 15;/* init the spawn Y, 15 pixel lower*/
        this.enemies = new Unit[i];

        /*init the monster by index*/
        for (int j = 0; j < this.enemies.length; j++) {
            this.enemies[j] = new Unit();
            this.enemyCount++;
            // On levels such as 6, 8, 12 and 16, even-indexed units use the next lane and kind 1
            // while odd ones keep the chosen lane and kind 2, so the wave arrives along two lanes.
            if (level >= 5 && (level % 6 == 0 || level % 8 == 0) && j % 2 == 0) {
                setupEnemy(this.enemies[j], (lane + 1) % 4, 1, j);
            } else {
                setupEnemy(this.enemies[j], lane, 2, j);
            }
        }
    }

    private void setupEnemy(Unit unit, int direction, int kind, int index) {
        // Boss levels multiply HP by 10: level 10 gives 30 * 10 * 10 * 10 = 30000 HP and a 500
        // reward, while level 3 gives 900 HP and a 15 reward.
        if (level >= 10 && level % 10 == 0) {
            unit.hp = 30 * level * 10 * 10;
            unit.reward = 500;
        } else {
            unit.hp = 30 * level * 10;
            unit.reward = level * 5;
        }
        // Frame count follows direction: 0 has 2 frames, 1 and 3 have 8, and 2 has 9.
        if (direction == 0) {
            unit.frameCount = 2;
        } else if (direction == 1 || direction == 3) {
            unit.frameCount = 8;
        } else if (direction == 2) {
            unit.frameCount = 9;
        }
        unit.init(direction, kind, index);
        // enemyCount already includes this unit, so unit 0 gets -15 and unit 1 gets -30.
        // stepEntity adds 1 per step while the unit waits in status -1 and releases it at 0, so
        // each later unit waits 15 steps longer.
        unit.delay = (-enemyCount) * 15;/*stagger the spawn delay by the enemy count*/
    }

    static int random(int bound) {
        // Clearing the sign bit keeps the result in 0..bound-1; bound must be positive or the
        // modulo throws.
        return (GameConfig.random.nextInt() & 0x7FFFFFFF) % bound;/*get positive numbers*/

    }

    public final void update() {

        // State 1 runs units, towers, sorting, base and cursor. State 3 skips only the unit loop,
        // so units stand still while the rest ticks.
        switch (state) {
            case 1:
            case 3:
                if (state == 1) {
                    for (int i = 0; i < enemies.length; i++) {
                        if ((enemies[i]).hp > 0) {
                            // Only living units that are moving or being hit (status 1..4) are
                            // offered to towers, and only when a tower exists.
                            if ((towerCount > 0) && (((enemies[i]).status == 1) || ((enemies[i]).status == 2) || ((enemies[i]).status == 3) || ((enemies[i]).status == 4))) {
                                assignTarget(enemies[i]);
                            }
                        } else if ((enemies[i]).status == -300) {
                            // A unit already removed by killUnit is skipped entirely, and its draw
                            // row keeps its last values.
                            continue;
                        } else if ((enemies[i]).status != -200) {
                            // A unit that just lost its HP starts its 3-frame death animation
                            // once; status -200 keeps the animation from restarting.
                            initExp(enemies[i], -200, 0);
                        }
                        updateEntity(enemies[i]);
                        setDrawEntry(i, spawnY + (enemies[i]).offsetY, 2, i);
                    }
                }

                if (towerCount > 0) {
                    for (int i = 0; i < towers.size(); i++) {
                        Upgrade tower;
                        // Fallen towers (status -2) stop animating but are still drawn and passed
                        // to updateTower.
                        if (((tower = (Upgrade) towers.elementAt(i)).status) != -2) {
                            updateEntity(tower);
                        }
                        // Tower rows follow the unit rows. Depth example: gridX 3, gridY 4,
                        // halfTileH 8 and offsetY 0 give 56 + 16 = 72.
                        setDrawEntry(enemies.length + i, tower.offsetY + (tower.gridX + tower.gridY) * halfTileH + 2 * halfTileH, 1, i);
                        updateTower(tower);
                    }
                }
                // Sorting after every row is written lets the view draw back to front.
                sortDrawList();/*sort the draw list by depth*/
                updateEntity(base);
                updateEntity(cursor);
                updateOnTower();/*whether the cursor is on a tower*/
                checkEndState();/*check the game state */
                return;

            /*the game init loop*/
            case 2:
                // One init step runs per frame.
                beginInit();// call the runInitSequence method
                break;
        }
    }

    /*advance to the next level*/
    private void nextLevel() {
        // The level rises before the bonus, so going from level 1 to 2 pays 400 gold and 400
        // score.
        level++;
        // State 2 reruns the init sequence (step was left at 0), while towers, gold and purchase
        // counts carry over.
        state = 2;
        addGold(level * 200);
        timer = 0;/*reset the timer*/

        view.messageImage = null;/*reset the messageImage*/
        view.loadIntroScreen();
        stage = 1;
    }

    private void updateOnTower() {//whether the cursor is on a tower
        // hasTowerAtCursor also moves selectedTower to the tower under the cursor outside mode 2.
        onTower = (hasTowerAtCursor()) ? true : false;
    }

    private void updateAttack(Upgrade tower) {
        // Type 10 attacks one unit: targetState is -1 when idle or holds the locked unit id, and
        // attackTick counts frames from the lock. Tick 1 plays the sound and tick 4 applies the
        // damage.
        if (tower.targetState != -1) {
            target = enemies[tower.targets[(0)]];
            switch (tower.attackTick) {
                case 1:
                    if (keyMap.soundMode == 1) {
                        keyMap.playTrack1();
                    }
                    tower.grid[1][0] = tower.grid[0][0];
                    tower.grid[1][1] = tower.grid[0][1];
                    break;
                case 4:
                    if (target.hp > 0) {
                        // An out-of-range unit is released to status 1 with no damage; in range,
                        // power 10 at level 2 takes 20 HP.
                        if (!inRange(target, tower)) {
                            target.status = 1;
                        } else {
                            target.hp -= tower.power * tower.level;
                            target.status = 2;
                        }
                    }
                    // Setting attackTick to -1 lets the increment below leave it at 0, and the
                    // freed lock is open to assignTarget again.
                    tower.targetState = -1;
                    tower.attackTick = -1;
            }
            tower.attackTick += 1;
        }
    }

    /*judgment attack range*/
    private static boolean inRange(Unit unit, Upgrade tower) {
        // A square of radius level around the tower tile: tile (5, 5) at level 2 covers columns
        // and rows 3..7, a 5 by 5 area.
        return (unit.gridX >= tower.tileX - tower.level) && (unit.gridX <= tower.tileX + tower.level) && (unit.gridY >= tower.tileY - tower.level) && (unit.gridY <= tower.tileY + tower.level);
    }

    private void updateTower(Upgrade tower) {
        boolean flag1;
        // Type 10 hits one unit per cycle, type 11 hits up to level units every frame, and type 12
        // pulses damage and slow on all its slots.
        switch (tower.type) {
            case 10:
                updateAttack(tower);
                return;
            case 11:
                // Each filled type 11 slot deals power every frame. targetState counts filled
                // slots, so it drops whenever a departed or dead unit's slot is cleared.
                flag1 = false;
                for (int index = 0; index < tower.level; index++) {
                    if (tower.targets[index] != -1) {
                        flag1 = true;
                        target = enemies[tower.targets[index]];
                        if (target.hp > 0) {
                            if (!inRange(target, tower)) {
                                target.status = 1;
                                tower.targetState--;
                                tower.targets[index] = -1;
                            } else {
                                target.hp -= tower.power;
                                target.status = 2;
                            }
                        } else if (tower.targets[index] != -1) {
                            tower.targets[index] = -1;
                            tower.targetState--;
                        }
                    }
                }
                // With sound on and a target present, the track plays every fourth frame as delay
                // cycles 0..3.
                if ((keyMap.soundMode == 1) && (flag1)) {
                    if (tower.delay < 3) {
                        tower.delay += 1;
                    } else {
                        keyMap.playTrack2();
                        tower.delay = 0;
                    }
                }
                return;
            case 12:
                // Type 12 uses targetState as the pulse tick. With targetState 5 the pulse fires
                // at tick 5, and the tick is reset once it reaches 15, so counting restarts from
                // 1: one pulse every 15 frames.
                if (tower.attackTick == tower.targetState) {
                    if (keyMap.soundMode == 1) {
                        keyMap.playTrack3();
                    }
                    for (int i = 0; i < tower.targets.length; i++) {
                        if (tower.targets[i] != -1) {
                            target = enemies[tower.targets[i]];
                            if (target.hp > 0) {
                                // A unit's first pulse deals power * level and slows it by adding
                                // 400 ms to its frame delay; later pulses on a unit still slowed
                                // only set status 4.
                                if (target.slowed == 0) {
                                    target.hp -= tower.power * tower.level;
                                    target.frameDelay += 400;
                                    target.slowed = 1;
                                } else {
                                    target.status = 4;
                                }
                            } else if (tower.targets[i] != -1) {
                                tower.targets[i] = -1;
                            }
                        }
                    }
                } else if (tower.attackTick >= tower.targetState + 10) {
                    tower.attackTick = 0;
                }
                tower.attackTick += 1;
                // Every frame, slots whose unit left range or died are cleared. A slowed unit
                // leaving range gets its 400 ms back, and the slowed flag makes sure each slow is
                // undone once.
                for (int i = 0; i < tower.targets.length; i++) {
                    if (tower.targets[i] != -1) {
                        target = enemies[tower.targets[i]];
                        if (target.hp > 0) {
                            if (!inRange(target, tower)) {
                                tower.targets[i] = -1;
                                if (target.slowed == 1) {
                                    target.frameDelay -= 400;
                                    target.slowed = 0;
                                }
                                target.status = 1;
                            }
                        } else if (tower.targets[i] != -1) {
                            tower.targets[i] = -1;
                        }
                    }
                }
                return;
        }
    }

    /**
     * Used for unit deaths (kind 0, 3 frames) and tower destruction (kind 1, 5 frames) at 60 ms
     * per frame; the status passed in picks the branch stepEntity follows.
     */
    private static void initExp(GameObject obj, int status, int kind) {
        obj.status = status;
        obj.frame = 0;
        switch (kind) {
            case 0:
                obj.frameCount = 3;
                break;
            case 1:
                obj.frameCount = 5;
                break;
        }
        obj.frameDelay = 60;
        System.out.println("init exp...");
    }

    private void sortDrawList() {/*bubble sort the list by depth */
        // Only rows in use are sorted: units plus current towers, in ascending depth. Only
        // strictly greater pairs swap, so equal depths keep their order, and all three columns
        // move together.
        int i = enemies.length + towers.size();
        for (int j = 0; j < i; j++) {
            for (int k = 0; k < i - j - 1; k++) {
                if ((drawList[k])[2] > (drawList[k + 1])[2]) {
                    int m = (drawList[k + 1])[0];
                    (drawList[k + 1])[0] = (drawList[k])[0];
                    (drawList[k])[0] = m;
                    m = (drawList[k + 1])[1];
                    (drawList[k + 1])[1] = (drawList[k])[1];
                    (drawList[k])[1] = m;
                    m = (drawList[k + 1])[2];
                    (drawList[k + 1])[2] = (drawList[k])[2];
                    (drawList[k])[2] = m;
                }
            }
        }
    }

    private void checkEndState() {
        // Wave won: timer counts frames, tick 2 shows the levelup message, and once timer passes
        // 30, state 20 waits for the fire key, which calls nextLevel.
        if ((enemyCount <= 0) && (base.hp > 0)) {
            if (timer > 30) {
                state = 20;
                timer = 0;
                view.loadEndScreen(1);
            } else {
                timer += 1;
                /*the next level info*/
                if (timer == 2) {
                    view.messageImage = null;
                    view.messageImage = GameConfig.loadImage("/levelup");
                    stage = 5;
                    System.out.println("levelup...");
                }
            }
        } else if (base.hp <= 0) {
            // Lost: after the same wait, state -3 and stage -1 end play, while the base plays its
            // death animation.
            if (timer > 30) {
                state = -3;
                stage = -1;
                timer = 0;
            } else {
                timer += 1;
            }
        }
        // Runs alongside the checks above and shares timer: 20 frames after init, stage 7 returns
        // to 1 and the second title image loads.
        if ((state == 3) && (stage == 7)) {
            timer++;
            if (timer == 20) {
                stage = 1;
                timer = 0;
                view.loadTitleImage(1);
            }
        }
    }

    private void updateEntity(GameObject obj) {
        // Paces each object by wall-clock time: with frameDelay 150 an object steps at most about
        // 6 times a second, however fast update() runs. lastUpdate is taken after the step.
        if (System.currentTimeMillis() - obj.lastUpdate >= obj.frameDelay) {
            stepEntity(obj);
            obj.lastUpdate = System.currentTimeMillis();
        }
    }

    /*move the entity, animate it and handle its death*/
    private void stepEntity(GameObject obj) {
        // Types 0..3 are units, 10..12 towers, -200 the cursor and 100 the base.
        switch (obj.type) {
            case 0:
            case 1:
            case 2:
            case 3:
                if ((obj.status == 1) || (obj.status == 2) || (obj.status == 3) || (obj.status == 4)) {
                    if (obj.frame < obj.frameCount - 1) {
                        obj.frame += 1;
                    } else {
                        obj.frame = 0;
                        // A slow lasts until the walk animation wraps; then the 400 ms is removed
                        // and the unit returns to status 1.
                        if (((Unit) obj).slowed == 1) {
                            obj.frameDelay -= 400;
                            obj.status = 1;
                            ((Unit) obj).slowed = 0;
                        }
                    }
                    // Each step moves 2 pixels across and 1 up or down. subStep counts to plus or
                    // minus halfTileH, so with halfTileH 8 a unit needs 8 steps (16 pixels across)
                    // per path node.
                    switch (path[obj.index][2]) { //move by the path direction, go to the next path node after half a tile
                        case 1:
                            obj.offsetX += 2;
                            obj.offsetY += -1;
                            obj.subStep += 1;
                            if (obj.subStep >= halfTileH) {
                                advancePath(obj);
                            }
                            break;
                        case 2:
                            obj.offsetX += -2;
                            obj.offsetY += 1;
                            obj.subStep += -1;
                            if (obj.subStep <= -halfTileH) {
                                advancePath(obj);
                            }
                            break;
                        case 3:
                            obj.offsetX += -2;
                            obj.offsetY += -1;
                            obj.subStep += -1;
                            if (obj.subStep <= -halfTileH) {
                                advancePath(obj);
                            }
                            break;
                        case 4:
                            obj.offsetX += 2;
                            obj.offsetY += 1;
                            obj.subStep += 1;
                            if (obj.subStep >= halfTileH) {
                                advancePath(obj);
                            }
                            break;
                    }
                } else if (obj.status == -1) {
                    // Waiting units count their negative delay up to 0, then get a speed-based
                    // frame delay and appear on path node 0.
                    obj.delay += 1;
                    if (obj.delay == 0) {
                        // Example: speed 3 on level 7 gives 3 * 45 - 14 = 121 ms, and on boss
                        // level 20 it gives 3 * 40 + 180 - 40 = 260 ms. The boss check comes
                        // first, so level 30 uses the boss formula.
                        if ((level >= 10) && (level % 10 == 0)) {
                            obj.frameDelay = (((Unit) obj).speed * 40 + 180);
                        } else if (level % 15 == 0) {
                            obj.frameDelay = (((Unit) obj).speed * 15);
                        } else {
                            obj.frameDelay = (((Unit) obj).speed * 45);
                        }
                        obj.frameDelay -= 2 * level;
                        (obj).status = 1;
                        (obj).gridX = path[0][1];
                        (obj).gridY = path[0][0];
                        // The first unit to enter ends stage 6, which the start key set.
                        if (stage == 6) {
                            stage = 1;
                            view.releaseTitle();
                        }
                    }
                } else if (obj.status == -200) {
                    if (obj.frame < obj.frameCount - 1) {
                        obj.frame += 1;
                    } else {
                        // hp -999 marks a unit that reached the path's end; it has already hurt
                        // the base and earns no reward.
                        if (obj.hp != -999) {
                            addGold(((Unit) obj).reward);/*add gold*/
                        }
                        killUnit(obj);  /*kill enemy*/
                    }
                }
                break;
            case 12:
            case 10:
            case 11:
                Upgrade tower = (Upgrade) obj;
                // A destroyed tower plays its 5-frame explosion, is then marked -2 and removed;
                // removeTowerAt skips selling it because assignTarget already did.
                if (tower.status == 4) {
                    if (tower.frame < tower.frameCount - 1) {
                        tower.frame += 1;
                    } else {
                        tower.status = -2;
                        removeTowerAt(towers.indexOf(tower));
                    }
                    break;
                }
                tower.frame = (tower.frame < tower.frameCount - 1 ? tower.frame + 1 : 0);

                // A moving tower walks one tile at a time, x first and then y. tileX/tileY, used
                // for range and contact, change per tile, while gridX/gridY keep the old place
                // until arrival.
                if (tower.status == 2) {
                    if (tower.tileX < tower.destX) {
                        tower.offsetX += 2;
                        tower.offsetY += 1;
                        tower.subStep += 1;
                        if (tower.subStep >= halfTileH) {
                            tower.subStep = 0;
                            tower.tileX = (tower.tileX + 1);
                        }
                    } else if (tower.tileX > tower.destX) {
                        tower.offsetX += -2;
                        tower.offsetY += -1;
                        tower.subStep += -1;
                        if (tower.subStep <= -halfTileH) {
                            tower.subStep = 0;
                            tower.tileX = (tower.tileX - 1);
                        }
                    } else if (tower.tileY > tower.destY) {
                        tower.offsetX += 2;
                        tower.offsetY += -1;
                        tower.subStep += 1;
                        if (tower.subStep >= halfTileH) {
                            tower.subStep = 0;
                            tower.tileY = (tower.tileY - 1);
                            System.out.println("up one...");
                        }
                    } else if (tower.tileY < tower.destY) {
                        tower.offsetX += -2;
                        tower.offsetY += 1;
                        tower.subStep += -1;
                        if (tower.subStep <= -halfTileH) {
                            tower.subStep = 0;
                            tower.tileY += 1;
                        }
                    } else {
                        // On arrival the offsets return to zero and the grid position takes the
                        // destination.
                        tower.status = 1;
                        tower.offsetX = 0;
                        tower.offsetY = 0;
                        tower.gridX = tower.destX;
                        tower.gridY = tower.destY;
                    }
                }
                break;
            case -200:
                // The cursor moves one tile per 150 ms frame delay while a direction key is held.
                moveCursor();
                return;
            case 100:
                // The base animation loops; if a loop ends in status -100, the base becomes -300
                // and stops.
                if (obj.frame < obj.frameCount - 1) {
                    obj.frame += 1;
                } else if (obj.status == -100) {
                    obj.status = -300;
                    return;
                } else {
                    obj.frame = 0;
                }

                if (obj.hp > 0) {
                    // Lower HP speeds the animation: 400 and up gives 300 ms, 300..399 gives 200,
                    // 150..299 gives 100, and below that 60.
                    if (obj.hp >= 400) {
                        obj.frameDelay = 300;
                    } else if (obj.hp >= 300) {
                        obj.frameDelay = 200;
                    } else if (obj.hp >= 150) {
                        obj.frameDelay = 100;
                    } else {
                        obj.frameDelay = 60;
                    }
                    // A hit (status 3 from damageBase) lasts about 21 base steps, counted in
                    // subStep, before status 1 returns.
                    if (obj.status == 3) {
                        if (obj.subStep > 20) {
                            obj.status = 1;
                            return;
                        }
                        obj.subStep += 1;
                        return;
                    }
                }
        }
    }

    private void assignTarget(Unit unit) {
        int i = 0;
        // Offers one unit to each active tower (status not -1, -2 or 4). The unit ends in status 1
        // when no tower takes it, 2 when taken by type 10 or 11, and 3 when taken by type 12; the
        // last in-range tower to write its status decides.
        for (int j = 0; j < towers.size(); j++) {
            Upgrade tower;
            if (((tower = (Upgrade) towers.elementAt(j)).status != -1) && (tower.status != -2) && (tower.status != 4)) {
                i = 1;
                // A unit standing on a tower's tile destroys it: the explosion starts, and
                // sellTower frees the tower's targets and lowers its type's price count.
                if ((tower.status != 4) && (tower.tileX == unit.gridX) && (tower.tileY == unit.gridY)) {
                    /*an enemy on the tower's tile destroys it*/
                    initExp(tower, 4, 1);
                    unit.status = (i = 1);
                    sellTower(tower);
                } else if ((unit.gridX >= tower.tileX - tower.level) && (unit.gridX <= tower.tileX + tower.level) && (unit.gridY >= tower.tileY - tower.level) && (unit.gridY <= tower.tileY + tower.level)) {
                    int k;
                    switch (tower.type) {
                        case 10:
                            // Type 10 takes the unit only when idle, or keeps it when already
                            // locked on it.
                            if (tower.targetState == -1) {
                                tower.targets[0] = unit.id;
                                i = 2;
                                tower.targetState = unit.id;
                            } else if (tower.targetState == unit.id) {
                                i = 2;
                            }
                            break;
                        case 11:
                            // Type 11 fills a free slot among its first level slots, holding at
                            // most level units, and skips a unit it already holds.
                            if (tower.targetState < tower.level) {
                                k = 0;
                                for (int m = 0; m < tower.level; m++) {
                                    if (tower.targets[m] == unit.id) {
                                        k = 5;
                                    }
                                }
                                if (k != 5) {
                                    for (int m = 0; m < tower.level; m++) {
                                        if (tower.targets[m] == -1) {
                                            tower.targets[m] = unit.id;
                                            tower.targetState = tower.targetState + 1;
                                            i = 2;
                                            break;
                                        }
                                    }
                                } else {
                                    /*already targeted by this tower*/
                                    continue;
                                }
                            }
                            break;
                        case 12:
                            // Type 12 has no level limit: any free slot in targets can take the
                            // unit.
                            k = 0;
                            for (int m = 0; m < tower.targets.length; m++) {
                                if (tower.targets[m] == unit.id) {
                                    k = 5;
                                }
                            }
                            if (k != 5) {
                                for (int m = 0; m < tower.targets.length; m++) {
                                    if (tower.targets[m] == -1) {
                                        tower.targets[m] = unit.id;
                                        i = 3;
                                        break;
                                    }
                                }
                            } else {
                                /*already targeted by this tower*/
                                continue;
                            }
                    }
                    unit.status = i;
                }
            }
        }
    }

    private void addGold(int amount) {
        // Gold and score grow together, so spending does not lower score.
        gold += amount;
        score += amount;
    }

    private void killUnit(GameObject obj) {
        // Status -300 makes update() skip the unit from now on.
        obj.hp = -100;/*Unit HP*/
        enemyCount--;
        obj.status = -300;/*Unit state*/
    }

    /*move to next coord*/
    private void advancePath(GameObject obj) {
        // Last node reached: hp -999 marks the unit for a reward-free death on the next update,
        // and the base takes damage.
        if (obj.index == path.length - 1) {
            obj.hp = -999;
            damageBase();
        } else {
            obj.index += 1;
            obj.subStep = 0;
            // gridX comes from column 1 and gridY from column 0 of the path row.
            obj.gridX = path[obj.index][1];
            obj.gridY = path[obj.index][0];
        }
    }

    private void damageBase() {
        base.hp -= 20;/* always hit 20 HP*/
        // Status 3 and a zeroed subStep start the base's hit display in stepEntity.
        base.status = 3;/*mark the base as hit*/
        base.subStep = 0;
        if (base.hp <= 0) {/* HP lower 0,base death */
            resetBase();
        }
    }

    private void resetBase() {
        // HP -100 and status -100 start a 5-frame death animation at 80 ms; stepEntity then sets
        // -300, and checkEndState reports the loss.
        base.hp = -100;
        base.status = -100;
        base.frame = 0;
        base.frameCount = 5;
        base.frameDelay = 80;
    }

    public final void setView(GameScreen screen) {
        view = screen;
    }

    private void setCursor(int x, int y) {
        cursorX = x;
        cursorY = y;
    }

    public final void keyPressed(int key) {
        // Direction keys change the menu choice in menu modes. In other modes they set
        // cursor.index, which moveCursor reads until keyReleased sets it back to 0.
        if ((key == keyMap.upKey) || (key == keyMap.upKeyAlt)) {
            if (mode == 7) {
                // Mode 7 clamps to 0..1, and mode 5 wraps within 0..3.
                subMode = (subMode - 1 <= 0 ? 0 : subMode - 1);
            } else if (mode == 5) {
                subMode = (subMode - 1 < 0 ? 3 : subMode - 1);
            } else {
                cursor.index = 1;
            }
        } else if ((key == keyMap.downKey) || (key == keyMap.downKeyAlt)) {
            if (mode == 7) {
                subMode = (subMode + 1 >= 2 ? 1 : subMode + 1);
            } else if (mode == 5) {
                subMode = (subMode + 1 >= 4 ? 0 : subMode + 1);
            } else {
                cursor.index = 2;
            }
            System.out.println("towerType=" + subMode);
        } else if ((key == keyMap.leftKey) || (key == keyMap.leftKeyAlt)) {
            if (mode == 3) {
                // Mode 3 clamps to 0..2, and mode 10 wraps within 0..2.
                subMode = (subMode - 1 <= 0 ? 0 : subMode - 1);
            } else if (mode == 10) {
                subMode = (subMode - 1 < 0 ? 2 : subMode - 1);
            } else {
                cursor.index = 3;/*move left*/
            }
        } else if ((key == keyMap.rightKey) || (key == keyMap.rightKeyAlt)) {
            if (mode == 3) {
                subMode = (subMode + 1 >= 2 ? 2 : subMode + 1);
            } else if (mode == 10) {
                subMode = (subMode + 1 >= 3 ? 0 : subMode + 1);
            } else {
                cursor.index = 4;
            }
        } else if ((key == keyMap.fireKey) || (key == keyMap.fireKeyAlt)) {
            // After a won wave the fire key only moves on to the next level.
            if (state == 20) {//next level
                view.releaseEndScreen();
                nextLevel();
                return;
            }
            switch (mode) {
                case 1: /** open the menu of the tower under the cursor*/
                    // Opening the tower menu sets the tower's status to 3 and records its grid
                    // position through setCursor.
                    if (onTower) {
                        mode = 10;
                        setTowerState(3);
                        subMode = 0;
                        if (buyBlocked == 1) {
                            buyBlocked = 0;
                        }
                    }
                    break;
                case 2: /** place the new tower*/
                    // A bought tower is set down only on a tile with no tower.
                    if (!hasTowerAtCursor()) {
                        commitTower(selectedTower);
                    }
                    break;
                case 3:
                    int i = -1;
                    switch (subMode) {
                        case 0:
                            // Prices grow with each purchase of a type: type 0 costs 800, then
                            // 1300, then 1800; type 1 costs 1500, then 2300; type 2 costs 2000,
                            // then 3000. The count rises at purchase, before the tower is placed.
                            if (gold < 800 + 500 * tower0Count) {
                                break;
                            }
                            i = 800 + 500 * tower0Count;
                            tower0Count += 1;
                            break;
                        case 1:
                            if (gold < 1500 + 800 * tower1Count) {
                                break;
                            }
                            i = 1500 + 800 * tower1Count;
                            tower1Count += 1;
                            break;
                        case 2:
                            if (gold < 2000 + 1000 * tower2Count) {
                                break;
                            }
                            i = 2000 + 1000 * tower2Count;
                            tower2Count += 1;
                    }

                    // i stays -1 when gold falls short, which sets buyBlocked. Otherwise the tower
                    // is added, selected and paid for, and mode 2 waits for placement.
                    if (i > 0) {
                        Upgrade tower = new Upgrade();
                        placeTower(tower, subMode, i);
                        towers.addElement(tower);
                        selectedTower = tower.index;
                        gold -= i;
                        mode = 2;
                    } else {
                        buyBlocked = 1;
                    }
                    break;
                case 4:
                    // A move needs a free tile and enough gold for upgradeCost.
                    if ((!hasTowerAtCursor()) && (gold >= upgradeCost)) {
                        commitTower(selectedTower);
                    }
                    break;
                case 5:
                    upgradeTower(subMode);
                    break;
                case 10:
                    switch (subMode) {
                        case 0:
                            mode = 5;
                            if (buyBlocked == 1) {
                                buyBlocked = 0;
                            }
                            break;
                        case 1:
                            mode = 4;
                            break;
                        case 2:
                            // Selling refunds view.loadingDots gold; the tower is then marked -1
                            // and removed, which also releases its targets through sellTower.
                            gold += view.loadingDots;
                            setTowerState(-1);
                            removeTowerAt(selectedTower);
                            mode = 1;
                    }
                    subMode = 0;
            }
        } else if (key == keyMap.buildKey) {
            // The build key opens the build menu from mode 1 or 8. In mode 2 it cancels the
            // purchase, refunding baseCost and removing the tower.
            if ((mode == 1) || (mode == 8)) {
                mode = 3;
                subMode = 0;
                if (buyBlocked == 1) {
                    buyBlocked = 0;
                }
            } else if (mode == 2) {
                mode = 1;
                gold += ((Upgrade) towers.elementAt(selectedTower)).baseCost;
                removeTowerAt(selectedTower);
            }
        } else if (key == keyMap.cancelKey) {
            // Cancel from mode 1 enters mode 8. From mode 2 it refunds and removes the unplaced
            // tower, and every mode other than 1 returns to 1.
            if (mode == 1) {
                mode = 8;
            } else {
                if (mode == 2) {
                    gold += ((Upgrade) towers.elementAt(selectedTower)).baseCost;
                    removeTowerAt(selectedTower);
                    System.out.println("not use");
                }
                mode = 1;
            }
        } else if ((key == keyMap.startKey) && ((stage != 7) && (state == 3))) {
            // Start launches the wave: state 1 lets units move, and stage 6 lasts until the first
            // unit enters.
            state = 1;
            stage = 6;
        }
    }

    private void upgradeTower(int nextTypeId) {
        if (selectedTower < towerCount) {
            Upgrade tower = (Upgrade) towers.elementAt(selectedTower);
            int i;
            //获取发展费用
            if ((i = tower.purchaseUpgrade(gold, nextTypeId)) != -1) {
                gold -= i;
            } else {
                buyBlocked = 1;
            }
        }
    }

    /**
     * Removal shifts later towers down in the list. The selection moves down with them; their
     * stored index fields are not renumbered here.
     */
    private void removeTowerAt(int index) {
        if (index < towers.size()) {
            // A destroyed tower (status -2) was already sold when it fell.
            if (((Upgrade) towers.elementAt(index)).status != -2) {
                sellTower((Upgrade) towers.elementAt(index));
            }
            towers.removeElementAt(index);
            // towerCount drops with the list size so the index guards stay in step.
            towerCount--;
            onTower = false;
            if (index < selectedTower) {
                selectedTower--;
            }
        }
    }

    private void sellTower(Upgrade tower) {
        // Releases every unit the tower holds back to status 1 and lowers the type's price count
        // by one, not below zero. It refunds no gold; callers add the refund themselves.
        switch (tower.type) {
            case 10:
                if (tower.targetState != -1) {
                    // Type 10 frees its single lock.
                    enemies[tower.targets[0]].status = 1;
                    tower.targetState = -1;
                    tower.attackTick = -1;
                }
                if (tower0Count - 1 <= 0) {
                    tower0Count = 0;
                    return;
                }
                tower0Count -= 1;
                break;
            case 11:
                // Type 11 clears its first level slots and lowers its targetState count for each.
                for (int i = 0; i < tower.level; i++) {
                    if (tower.targets[i] != -1) {
                        target = enemies[tower.targets[i]];
                        target.status = 1;
                        tower.targetState = tower.targetState - 1;
                        tower.targets[i] = -1;
                    }
                }
                if (tower1Count - 1 <= 0) {
                    tower1Count = 0;
                    return;
                }
                tower1Count -= 1;
                break;
            case 12:
                // Type 12 also gives slowed units their 400 ms back.
                for (int i = 0; i < tower.targets.length; i++) {
                    if (tower.targets[i] != -1) {
                        target = enemies[tower.targets[i]];
                        if (target.slowed == 1) {
                            target.frameDelay -= 400;
                            target.slowed = 0;
                        }
                        target.status = 1;
                        tower.targets[i] = -1;
                    }
                }
                tower2Count = (tower2Count - 1 <= 0 ? 0 : tower2Count - 1);
        }
    }

    private void setTowerState(int status) {
        // Checks for an empty list or a stale selection before indexing.
        if ((towers.size() > 0) && (selectedTower < towerCount)) {
            Upgrade tower = (Upgrade) towers.elementAt(selectedTower);
            tower.status = status;
            setCursor(tower.gridX, tower.gridY);
        }
    }

    private void placeTower(Upgrade tower, int towerType, int cost) {
        tower.configure(towerType, cost);
        // The new tower's index matches its position in towers, since it is added right after this
        // call.
        tower.index = (towerCount++);
    }

    private boolean hasTowerAtCursor() {
        GameObject obj = null;
        for (int i = 0; i < towers.size(); i++) {
            obj = (GameObject) towers.elementAt(i);

            // Matches by grid position. Outside mode 2 the matching tower becomes the selection,
            // while in mode 2 the tower being placed stays selected.
            if (((obj.status != 2) || (obj.status != 4)) && (obj.gridX == cursor.gridX) && (obj.gridY == cursor.gridY)) { //如果当前有其他塔存在
                if (mode != 2) {
                    selectedTower = i;
                }
                return true;
            }
        }
        return false;
    }

    private void commitTower(int index) {
        if (index < towerCount) {
            Upgrade tower = (Upgrade) towers.elementAt(index);
            // Placement sets both grid and tile to the cursor. A move sets only the destination
            // and charges upgradeCost, and stepEntity then walks the tower there in status 2.
            if (mode == 2) {//place
                tower.gridX = cursor.gridX;
                tower.gridY = cursor.gridY;
                tower.tileX = cursor.gridX;
                tower.tileY = cursor.gridY;
            } else if (mode == 4) {//move
                tower.destX = cursor.gridX;
                tower.destY = cursor.gridY;
                gold -= upgradeCost;
            }
            ((GameObject) towers.elementAt(index)).status = (mode == 2 ? 1 : 2);
            mode = 1;
        }
    }

    private void moveCursor() {
        switch (cursor.index) {
            // Each grid step shifts the cursor offsets by one half tile on each axis, with signs
            // following the isometric axes; the grid bounds keep it within 0..15.
            case 1:
                if (cursor.gridY > 0) {
                    cursor.gridY -= 1;
                    cursor.offsetX -= halfTileW;
                    cursor.offsetY += halfTileH;
                }
                break;
            case 2:
                if (cursor.gridY < gridRows - 1) {
                    cursor.gridY += 1;
                    cursor.offsetX += halfTileW;
                    cursor.offsetY -= halfTileH;
                }
                break;
            case 3:
                if (cursor.gridX > 0) {
                    cursor.gridX -= 1;
                    cursor.offsetX += halfTileW;
                    cursor.offsetY += halfTileH;
                }
                break;
            case 4:
                if (cursor.gridX < gridCols - 1) {
                    cursor.gridX += 1;
                    cursor.offsetX -= halfTileW;
                    cursor.offsetY -= halfTileH;
                }
                break;
        }
    }

    public final void keyReleased() {
        // Stops cursor movement.
        cursor.index = 0;
    }

    private void loadPath(int rows, int mapId) {
        // rows comes from loadMap's count of value-2 tiles, one path row per tile.
        path = null;
        path = new int[rows][3];
        InputStream input = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            String str = "/map/l" + mapId + ".txt";
            input = getClass().getResourceAsStream(str);
            int i;
            while ((i = input.read()) != -1) {
                buffer.write(i);
            }
            input.close();

            byte[] bytes = buffer.toByteArray();//get bytestream

            int j = 0;
            int k = 0;

            for (i = 0; i < bytes.length; i++) {
                // Separators are skipped. a-f read as 10..15 and digits as 0..9, so "3,0,4" fills
                // one row with row 3, column 0 and direction 4; carriage returns fall outside
                // 0..26 and are dropped.
                if (((char) bytes[i] != ',') && ((char) bytes[i] != '\n')) {
                    /*hex digits a-f are read as 10-15*/
                    int m = (char) bytes[i] >= 'a' && (char) bytes[i] <= 'f' ? (char) bytes[i] - 'a' + 10 : (char) bytes[i] - 48;
                    if ((m >= 0) && (m <= 26)) {
                        path[k][j] = m;
                        j++;
                        // Every third value starts the next row.
                        if (j % 3 == 0) {
                            k++;
                            j = 0;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A read failure, or more values than rows, is printed and leaves path partly filled.
            e.printStackTrace();
        }
    }

    private void loadMap(int mapId) {
        int i = 0;
        map = null;
        map = new int[gridRows][gridCols];
        InputStream input = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            // The map file is read whole into memory before parsing.
            String str = "/map/m" + mapId + ".txt";
            input = getClass().getResourceAsStream(str);
            int j;
            while ((j = input.read()) != -1) {
                buffer.write(j);
            }
            input.close();

            byte[] bytes = buffer.toByteArray();
            int k = 0;
            int m = 0;

            for (j = 0; j < bytes.length; j++) {
                if (((char) bytes[j] == ',') || ((char) bytes[j] == '\n'))  //加载数据，忽略逗号
                {
                    continue;
                }
                int n = (char) bytes[j] - 48;//转化为地图数据（二维数组）
                // Only digits 1..5 count, so 0, spaces and carriage returns are dropped; values
                // fill rows of 16 in order.
                if ((n >= 1) && (n <= 5)) {
                    map[m][k] = n;
                    k++;
                    if (k % gridCols == 0) //如果换行
                    {
                        m++;
                        k = 0;
                    }
                    /*count the path tiles*/
                    if (n == 2) {
                        // Counting the 2s sizes the path read next.
                        i++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a failed read, using the count reached so far.
        loadPath(i, mapId);
    }
}
