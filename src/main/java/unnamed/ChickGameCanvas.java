/*
 * Runs the menus, the title animation and the save data of a MIDP game, and hands control to a
 * GameWorld while a stage is being played. The Display's callSerially queue drives everything:
 * start() queues run(), and run() waits out the frame delay, ticks the SoundPlayer countdown,
 * requests a repaint and queues itself again, so paint() advances every animation once per frame.
 * Both paint() and keyPressed() dispatch on screenState (loader, title, menus, game) and, inside
 * the menus, on menuState. They pass work to each other through shared fields: key handling sets
 * pendingStart, pendingCommand or popupState, and the next paint acts on it. Progress is kept in
 * one 322-byte RecordStore record protected by a table-driven checksum; the record is read in the
 * constructor and rewritten after purchases, unlocks, resets and option changes. Package-visible
 * static helpers cover clipped sprite drawing, random numbers, table-based sine and arctangent,
 * rectangle tests and big-endian integer packing.
 */
package unnamed;

import chicks.chicks_2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Constants from LevelData are always read through the interface name, for example
 * LevelData.levelScores and LevelData.slotTypes. run() is the body of every frame and is queued on
 * the Display rather than on a thread of its own.
 */
public final class ChickGameCanvas extends Canvas implements LevelData, Runnable {
    private chicks_2 midlet;
    private Display display;
    /**
     * Shared with the stage while a game runs. run() also decrements its countdown once per frame,
     * so sound timing is counted in frames, not milliseconds.
     */
    public SoundPlayer sound;
    /**
     * Non-null only while screenState is 1 or during the paint that switches into it. It is
     * created from pendingStart in paint and released there once pendingCommand is set.
     */
    public GameWorld stage;
    private static Random random;
    private RecordStore recordStore;
    int width;
    int height;
    /**
     * clipTop, clipRight and clipBottom are what drawImageClipped restores after each clipped
     * blit. The constructor sets them to the full screen.
     */
    int clipLeft;
    int clipTop;
    int clipRight;
    int clipBottom;
    /**
     * Top-left corner of the 220 by 196 menu panel, centred on the screen. Several draw methods
     * shift originX for a moment and must put it back before they return, because every later draw
     * call reads it.
     */
    int originX;
    int originY;
    /**
     * Left edge of the small popup plate. It uses the same centring formula as originX but is
     * never shifted by the draw methods.
     */
    private int menuX;
    /**
     * 2 is a one-frame loader, 3 is the title animation, 0 is the menu system and 1 is a running
     * stage. keyPressed and paint branch on it first.
     */
    private int screenState;
    /**
     * Menu page while screenState is 0: 10 main, 11 play, 12 explanation, 13 options, 14 credits,
     * 15 information, 20 world map, 21 stage select, 30 challenge modes, 40 item shop and 41 point
     * shop.
     */
    private int menuState;
    private int mainMenuCursor;
    private int playMenuCursor;
    int selectedWorld;
    int stageCursor;
    /**
     * Set to 0 just before a stage is requested. It is package-visible so the game side can read
     * it.
     */
    int fadeOut;
    private int challengeCursor;
    private int frameCounter;
    /**
     * 0 means no popup. Otherwise popupState minus 2000 indexes popupTexts. 2001 and 2002 are the
     * yes/no unlock questions, and every other code is closed by any key.
     */
    int popupState;
    private int popupChoice;
    private int backgroundIndex;
    /**
     * Pixel offset of the far background layer, which despite its name moves along x. It drops by
     * one pixel per frame and wraps at -427, the tile width that drawBackground and the title loop
     * step by.
     */
    int scrollY;
    /**
     * Offset of the near background layer. It moves three pixels per frame and wraps at -570,
     * matching its tile step.
     */
    int scrollX;
    /**
     * Y of the ground line used by drawBackground, set to the midpoint of height + 44. The sky is
     * filled down to this line and the ground colour starts 10 pixels above it.
     */
    int listTop;
    private long lastFrameTime;
    /**
     * Non-zero asks the next menu paint to start a GameWorld of that type: 1 comes from stage
     * select and 2 to 5 from challenge modes 0 to 3.
     */
    private byte pendingStart;
    /**
     * Set by the game side, or to 5 by the return-to-menu confirmation. The next in-game paint
     * releases the stage and maps the value to a menu page.
     */
    byte pendingCommand;
    /**
     * Furthest world and stage reached. They decide which map worlds appear and how far the stage
     * grid is open.
     */
    byte newestWorld;
    byte newestStage;
    byte unlockedWorld;
    /**
     * Slot index into itemIds, not an item id. -1 means nothing is equipped. sortItems keeps it
     * pointing at the same item when slots are swapped.
     */
    byte equippedIndex;
    int points;
    /**
     * Five entries each. The save record interleaves them, with the score at 17 + 8i and the combo
     * at 21 + 8i. The challenge screen shows entries 1 to 4.
     */
    int[] bestScores;
    int[] bestCombos;
    /**
     * One flag per challenge mode 0 to 3. 1 once its unlock price has been paid.
     */
    private byte[] unlockedModes;
    /**
     * One flag per world. 1 once slot 11, the hidden stage, has been bought open.
     */
    private byte[] hiddenStageOpen;
    /**
     * Parallel 50-slot inventory: an item id 0 to 17 and its remaining charges. An id of -1 marks
     * an empty slot, and slots with zero or fewer charges are cleared by consumeItem.
     */
    byte[] itemIds;
    private byte[] itemCharges;
    /**
     * Saved and loaded as they are, outside the checksum, and zeroed by resetProgress.
     */
    byte[] reserved16;
    byte[] reserved7;
    /**
     * Rank per stage, indexed world * 12 + slot for 9 worlds of 12 slots. 0 means no rank yet and
     * 5 is the top rank, the one that counts toward a world reward.
     */
    byte[] stageRanks;
    /**
     * Per-world flag so that the all-top-rank reward is granted only once.
     */
    private byte[] rewardGiven;
    /**
     * World and stage cursor of the last stage started. Re-entering that world from the map
     * restores the cursor.
     */
    byte lastWorld;
    byte lastStageCursor;
    /**
     * Index 0 to 4 into frameDelays, so a higher value means a longer wait between frames.
     */
    byte speedLevel;
    byte volumeLevel;
    byte coins;
    private Image titleEarth;
    private Image titleDon;
    private Image titleDonHigh;
    private Image titleCloud;
    private Image pigThrowMenu;
    private Image chickFly;
    private Image pressAnyKey;
    Image[] backImages;
    Image[] backSmallImages;
    private Image menuMain;
    private Image menuPlay;
    Image menuPlate;
    Image menuFruit;
    private Image pictureMenu;
    private Image pictureBox;
    Image backWord;
    private Image numPoint;
    Image numScore;
    private Image chickWalk;
    Image cursorImage;
    private Image okCancel;
    Image keyIcon;
    Image arrowImage;
    Image signImage;
    private Image worldMap;
    private Image[] worldImages;
    private Image levelImage;
    private Image fontWorld;
    private Image rankImage;
    private Image menuMini;
    Image scoreBack;
    private Image fontScore;
    private Image fontCombo;
    private Image chickHead;
    Image unusedImage;
    private Image pigWalk;
    private Image pigHead;
    private Image itemShop;
    private Image fontItem;
    private Image equipImage;
    private Image pointShop;
    Image menuExplain;
    Image[] itemImages;
    private Image menuOption;
    Image menuPlateSmall;
    /**
     * Pixel offsets of each world's icon on the world map, relative to the map's top-left corner,
     * indexed by world 0 to 8.
     */
    private static int[] worldOffsetX = new int[]{3, 52, 109, 111, 54, 0, 4, 58, 108};
    private static int[] worldOffsetY = new int[]{1, 12, 0, 45, 52, 43, 97, 99, 100};
    /**
     * Where the walking pig is drawn over each world on the map, indexed by selectedWorld.
     */
    private static int[] pigOffsetX = new int[]{11, 63, 116, 116, 64, 9, 13, 63, 113};
    private static int[] pigOffsetY = new int[]{7, 12, 10, 64, 64, 55, 105, 111, 116};
    /**
     * Top-left corners of the 12 stage-select slots in a 4-column, 3-row grid. Index 11 is the
     * hidden stage.
     */
    private static int[] levelOffsetX = new int[]{18, 55, 92, 129, 18, 55, 92, 129, 18, 55, 92, 129};
    private static int[] levelOffsetY = new int[]{55, 55, 55, 55, 94, 94, 94, 94, 133, 133, 133, 133};
    /**
     * Count of regular stages per world, at most 11, so the hidden slot 11 is never counted among
     * them.
     */
    static final int[] stageRowCounts = new int[]{7, 9, 10, 8, 10, 11, 11, 11, 11};
    /**
     * Item id granted when a world is finished at top rank, indexed by world; the ids are the odd
     * ones 1 to 17.
     */
    private static int[] stageOrder = new int[]{1, 3, 5, 7, 9, 11, 13, 15, 17};
    private int shopMode;
    private int shopCursor;
    private int shopConfirm;
    private int itemCount;
    /**
     * Item tables indexed by item id 0 to 17. Each name begins with a four-character number
     * prefix, which the confirmation screens remove with delete(0, 4). stagePrices is display text
     * and must stay in step with stagePriceValues, which the purchase code compares and subtracts.
     */
    private static String[] stageNames = new String[]{" 1. \u8272\u5e26 ", " 2. \u8d1d\u96f7\u5e3d ", " 3. \u94c1\u76d4 ", " 4. \u592a\u9633\u955c ", " 5. \u5916\u79d1\u533b\u751f ", " 6. \u5c0f\u9e21\u88c5\u9970 ", " 7. \u5927\u4fbf ", " 8. \u8868\u60c5\u7b26\u53f7 ", " 9. \u897f\u5170\u82b1 ", "10. \u670b\u514b\u65cf ", "11. \u718a\u732b ", "12. \u5c0f\u72d7 ", "13. \u7cd6 ", "14. \u5f00\u53d1\u8005 ", "15. \u6b21\u7c73 ", "16. \u9e21 ", "17. \u5c0f\u9e21 ", "18. \u7eff\u8272\u602a\u7269 "};
    private static String[] stageDescriptions = new String[]{"\u751f\u547d +1", "\u751f\u547d +1, \u9053\u5177\u65f6\u95f4 +3\u79d2", "\u751f\u547d +1, \u70b9\u6570\u83b7\u5f97 x1.2", "\u751f\u547d +2", "\u751f\u547d +2, \u9053\u5177\u65f6\u95f4 +5\u79d2", "\u751f\u547d +2, \u70b9\u6570\u83b7\u5f97 x1.4", "\u751f\u547d +3", "\u751f\u547d +3, \u9053\u5177\u65f6\u95f4 +7\u79d2", "\u751f\u547d +3, \u70b9\u6570\u83b7\u5f97 x1.6", "\u751f\u547d +4", "\u751f\u547d +4, \u9053\u5177\u65f6\u95f4 +9\u79d2", "\u751f\u547d +4, \u70b9\u6570\u83b7\u5f97 x1.8", "\u751f\u547d +5", "\u751f\u547d +5, \u9053\u5177\u65f6\u95f4 +11\u79d2", "\u751f\u547d +5, \u70b9\u6570\u83b7\u5f97 x2", "\u751f\u547d +6", "\u751f\u547d +6, \u9053\u5177\u65f6\u95f4 +13\u79d2", "\u751f\u547d +6, \u70b9\u6570\u83b7\u5f97 x2.2"};
    private static String[] stagePrices = new String[]{"  830P", " 1720P", " 2670P", " 3680P", " 4750P", " 5880P", " 7070P", " 8320P", " 9630P", "11000P", "12430P", "13920P", "15470P", "17080P", "18750P", "20480P", "22270P", "24120P"};
    private static int[] stagePriceValues = new int[]{830, 1720, 2670, 3680, 4750, 5880, 7070, 8320, 9630, 11000, 12430, 13920, 15470, 17080, 18750, 20480, 22270, 24120};
    private byte[] reserved11;
    private static int[] scoreStepA = new int[]{1000, 2000, 3000, 4000, 5000};
    private static int[] scoreStepB = new int[]{100, 200, 300, 400, 500};
    int explainPage;
    int explainCursor;
    private int subCursor;
    private int optionCursor;
    private int optionEditing;
    private int optionValue;
    /**
     * Milliseconds between frames, indexed by speedLevel or by the default index 1 (75 ms).
     */
    private static int[] frameDelays;
    /**
     * Four walking chicks in the menus and on the title screen. birdDir 0 moves right and 1 moves
     * left, and it also picks the sprite row.
     */
    private int[] birdX;
    private int[] birdY;
    private int[] birdDir;
    private int[] birdSpeed;
    /**
     * State of the 23 title-screen coins, one per entry of coinStartX.
     */
    private int[] coinX;
    private int[] coinY;
    private int[] coinVx;
    private int[] coinVy;
    private static int[] backgroundIds;
    /**
     * Per-chick x and y offsets from the pig on the title screen. Column 0 is the resting spot and
     * columns 1 to 4 are the throw path for phases 32 to 35.
     */
    private static int[][] birdWeightsA;
    private static int[][] birdWeightsB;
    private static int[] coinStartX;
    private static int[] coinStartY;
    private static int[] cloudOffsetX;
    private static int[] cloudOffsetY;
    /**
     * Loaded from resources by loadRecords the first time it runs. saveRecords uses crcTable, so
     * loadRecords must run before any save.
     */
    private static int[] crcTable;
    private static int[] sinValues;
    private static int[] atanValues;
    private Image logoImage = null;
    /**
     * These dialog flags take over both input and drawing. While any of helpPending, confirmExit,
     * confirmMenu or paused is set, keyPressed only reacts to the raw soft-key codes, and
     * exitPending switches paint to the exit screen.
     */
    private boolean exitPending = false;
    private boolean helpPending = false;
    private boolean paused = false;
    public boolean confirmMenu = false;
    public boolean confirmExit = false;
    /**
     * Indexed by popupState - 2000. Some lines are built at draw time, for example a price placed
     * in front of the last line of entries 1 and 2.
     */
    private String[][] popupTexts = new String[][]{{"\u6ca1\u6709\u6587\u4ef6"}, {"\u5f00\u542f\u9690\u85cf\u96be\u5ea6 ", "\u9700\u8981\u6d88\u8017  ", "\u70b9"}, {"\u5f00\u542f\u9690\u85cf\u6311\u6218\u6a21\u5f0f ", "\u9700\u8981\u6d88\u8017  ", "\u70b9"}, {"\u70b9\u6570\u4e0d\u8db3 "}, {"\u548c\u5b83", "\u524d\u9762\u5173\u5361\u901a\u8fc7", "\u624d\u80fd\u6311\u6218 ", "(\u5305\u542b\u9690\u85cf\u96be\u5ea6)"}, {"\u63a5\u6536\u5230 ", "\u83b7\u5f97", "\u795d\u8d3a\u4f60\uff01", "\u8bf7\u67e5\u770b\u6211\u7684\u9053\u5177"}, {"GXGplayer\u65e0\u6cd5\u652f\u6301\u7684\u529f\u80fd."}};
    private String[] worldNames = new String[]{"\u6697\u9ed1\u77ff\u5c71 ", "\u73a9\u5177\u4ed3\u5e93", "\u8ff7\u5bab\u9057\u8ff9", "\u5996\u7cbe\u5de5\u4f5c\u5ba4"};

    /**
     * Sizes all state arrays, loads or creates the save, measures the screen and fits the shared
     * layout, then waits in screenState 2 until the first frame.
     */
    public ChickGameCanvas(chicks_2 midlet) {
        this.bestScores = new int[5];
        this.bestCombos = new int[5];
        this.unlockedModes = new byte[4];
        this.hiddenStageOpen = new byte[9];
        this.itemIds = new byte[50];
        this.itemCharges = new byte[50];
        this.reserved16 = new byte[16];
        this.reserved7 = new byte[7];
        this.stageRanks = new byte[108];
        this.rewardGiven = new byte[9];
        this.backImages = new Image[6];
        this.backSmallImages = new Image[5];
        this.worldImages = new Image[9];
        this.itemImages = new Image[11];
        this.reserved11 = new byte[11];
        this.birdX = new int[4];
        this.birdY = new int[4];
        this.birdDir = new int[4];
        this.birdSpeed = new int[4];
        this.coinX = new int[23];
        this.coinY = new int[23];
        this.coinVx = new int[23];
        this.coinVy = new int[23];
        this.midlet = midlet;
        this.display = midlet.display;
        // loadRecords also loads the checksum and trig tables that saveRecords needs. When it
        // reports no valid record (none stored, a different device tag or a bad checksum), a fresh
        // record is written from the reset values.
        if (!this.loadRecords()) {
            this.saveRecords();
        }

        this.setFullScreenMode(true);
        this.sound = new SoundPlayer(this);
        random = new Random();
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.clipLeft = 0;
        this.clipTop = 0;
        this.clipRight = this.width;
        this.clipBottom = this.height;
        // Example: on a 240x320 screen listTop = (320 + 44) >> 1 = 182.
        this.listTop = this.height + 44 >> 1;
        // The 220x196 panel is centred. On 240x320, originX = 10 and originY = 62; on screens
        // smaller than the panel the offsets go negative.
        this.originX = this.width - 220 >> 1;
        this.originY = this.height - 196 >> 1;
        this.menuX = this.width - 220 >> 1;
        // These writes change static GameWorld tables, so they last for the whole run and affect
        // every stage created later.
        if (this.width <= 180) {
            GameWorld.layoutOffsetsX[1][1] = 3;
            GameWorld.layoutOffsetsX[0][2] = 3;
            GameWorld.layoutOffsetsX[1][2] = 6;
            GameWorld.layoutOffsetsX[2][2] = 3;
            GameWorld.layoutOffsetsX[1][4] = 6;
            GameWorld.layoutOffsetsX[1][5] = 7;
            GameWorld.layoutOffsetsX[2][5] = 11;
            GameWorld.layoutOffsetsX[1][6] = 5;
            GameWorld.layoutOffsetsX[1][14] = 6;
            GameWorld.layoutOffsetsX[0][15] = 11;
            GameWorld.layoutOffsetsX[1][15] = 7;
            GameWorld.layoutOffsetsX[1][17] = 8;
        }

        if (this.height <= 240) {
            GameWorld.layoutOffsetsY[0][4] = 6;
            GameWorld.layoutOffsetsY[1][4] = 5;
            GameWorld.layoutOffsetsY[0][5] = 8;
            GameWorld.layoutOffsetsY[1][5] = 6;
            GameWorld.layoutOffsetsY[0][6] = 5;
            GameWorld.layoutOffsetsY[1][6] = 4;
            GameWorld.layoutOffsetsY[1][14] = -5;
            GameWorld.layoutOffsetsY[2][14] = -6;
            GameWorld.layoutOffsetsY[1][15] = -6;
            GameWorld.layoutOffsetsY[2][15] = -8;
        }

        // State 2 loads the title assets during the first paint and then moves on to 3.
        this.screenState = 2;
    }

    /**
     * Called when the canvas is hidden. A stage in state 1001 loses its held and pressed keys and
     * its sound stops, but if its timer is 20 or less the method returns first and nothing is
     * stopped. Any other screen is marked paused, which shows the pause message until the right
     * soft key clears it.
     */
    protected final void hideNotify() {
        if (this.stage != null && this.stage.state == 1001) {
            if (this.stage.timer <= 20) {
                return;
            }

            this.stage.heldKey = 0;
            this.stage.pressedKey = 0;
            this.sound.stop(false);
        } else {
            this.paused = true;
        }

        // Runs for the paused case and for a state-1001 stage past 20 ticks; the early return
        // skips it.
        this.sound.stop(true);
    }

    /**
     * Nothing is resumed here; the pause stays until keyPressed clears it.
     */
    protected final void showNotify() {
    }

    /**
     * The volume level (0-5) is set from the config flag on each start, before the frame
     * loop is scheduled with callSerially.
     */
    public final void start() {
        // Sets the reference time so that the first run() measures its frame delay from now.
        this.lastFrameTime = System.currentTimeMillis();
        if (Config.soundEnabled) {
            this.volumeLevel = 3;
        } else {
            this.volumeLevel = 0;
        }

        this.sound.setVolume(this.volumeLevel);
        // Queues the first frame. run() queues the next one itself, so start() must be called only
        // once per start, or two frame chains would run.
        this.display.callSerially(this);
    }

    /**
     * Touch input is ignored; all navigation goes through keyPressed.
     */
    public final void pointerPressed(int x, int y) {
    }

    /**
     * Routes a key to the active dialog, popup, menu page, title or stage. Menu handlers usually
     * change a state field and return at once, and paint shows the change on the next frame.
     * Several cases fall through on purpose, so that a number key first sets the cursor and then
     * runs the same action as the activate key.
     */
    public final void keyPressed(int keyCode) {
        // When a dialog flag is set, only the soft-key branch at the bottom runs, with the raw -6
        // and -7 codes.
        if (!this.confirmExit && !this.confirmMenu && !this.paused && !this.helpPending) {
            // The two soft keys are mapped to the codes that the menu handlers treat as activate
            // (-5) and back (-8).
            if (keyCode == -6) {
                keyCode = -5;
            } else if (keyCode == -7) {
                keyCode = -8;
            }

            switch(this.screenState) {
                case 0:
                    // The two unlock questions need a yes/no answer and are handled after this
                    // switch. Any other popup is closed by the first key, which is then used up.
                    if (this.popupState != 2001 && this.popupState != 2002) {
                        if (this.popupState != 0) {
                            this.popupState = 0;
                            return;
                        }

                        switch(this.menuState) {
                            case 10:
                                switch(keyCode) {
                                    // Number keys 1 to 6 pick an entry and fall through to
                                    // activate it. For example, key 4 sets the cursor to 3 and
                                    // opens options.
                                    case KEY_NUM1:
                                    case KEY_NUM2:
                                    case KEY_NUM3:
                                    case KEY_NUM4:
                                    case KEY_NUM5:
                                    case KEY_NUM6:
                                        this.mainMenuCursor = keyCode - KEY_NUM1;
                                    case -5:
                                        switch(this.mainMenuCursor) {
                                            case 0:
                                                this.menuState = 11;
                                                this.playMenuCursor = 0;
                                                this.sound.playSound("select.mid", 1);
                                                return;
                                            case 1:
                                                // Opens the confirmation that can hand over to an
                                                // external request and end the MIDlet; paint draws
                                                // it with drawExitDialog mode 1.
                                                this.helpPending = true;
                                                return;
                                            case 2:
                                                this.menuState = 12;
                                                this.explainPage = 0;
                                                this.explainCursor = 0;
                                                this.sound.playSound("select.mid", 1);
                                                // The pages that open from here load their own
                                                // images lazily, so the menu-only images are dropped
                                                // to free memory first.
                                                this.releaseMenuImages();
                                                return;
                                            case 3:
                                                this.menuState = 13;
                                                this.optionCursor = 0;
                                                this.optionEditing = 0;
                                                this.optionValue = 0;
                                                this.sound.playSound("select.mid", 1);
                                                this.releaseMenuImages();
                                                return;
                                            case 4:
                                                this.menuState = 14;
                                                this.sound.playSound("select.mid", 1);
                                                this.releaseMenuImages();
                                                return;
                                            case 5:
                                                this.confirmExit = true;
                                                return;
                                            default:
                                                break;
                                        }
                                        break;
                                    case -2:
                                        // Wraps around the six main entries in both directions.
                                        if (++this.mainMenuCursor > 5) {
                                            this.mainMenuCursor = 0;
                                        }

                                        return;
                                    case -1:
                                        if (--this.mainMenuCursor < 0) {
                                            this.mainMenuCursor = 5;
                                        }

                                        return;
                                    default:
                                        break;
                                }

                                return;
                            case 11:
                                switch(keyCode) {
                                    case -8:
                                        this.menuState = 10;
                                        break;
                                    // Key 4 sets cursor 3, which matches no action below, so
                                    // nothing happens.
                                    case KEY_NUM1:
                                    case KEY_NUM2:
                                    case KEY_NUM3:
                                    case KEY_NUM4:
                                        this.playMenuCursor = keyCode - KEY_NUM1;
                                    case -5:
                                        switch(this.playMenuCursor) {
                                            case 0:
                                                this.menuState = 20;
                                                // The world map plays looping music instead of the
                                                // select sound; switchScreen does the same when
                                                // returning to the map.
                                                this.sound.playMusic("world_map.mid", 100, true, 5);
                                                this.releaseMenuImages();
                                                return;
                                            case 1:
                                                this.menuState = 30;
                                                this.challengeCursor = 0;
                                                this.sound.playSound("select.mid", 1);
                                                this.releaseMenuImages();
                                                return;
                                            case 2:
                                                this.menuState = 40;
                                                this.shopMode = 0;
                                                this.shopCursor = 0;
                                                this.shopConfirm = 0;
                                                this.sound.playSound("select.mid", 1);
                                                this.releaseMenuImages();
                                                return;
                                            default:
                                                return;
                                        }
                                    case -2:
                                        if (++this.playMenuCursor > 2) {
                                            this.playMenuCursor = 0;
                                        }

                                        return;
                                    case -1:
                                        if (--this.playMenuCursor < 0) {
                                            this.playMenuCursor = 2;
                                        }

                                        return;
                                    default:
                                        break;
                                }

                                return;
                            case 12:
                                this.handleExplainKey(keyCode);
                                return;
                            // Options screen. Cursor 0 is volume (volumeLevel, 0-5, wrapping), cursor 1
                            // is the speed index (speedLevel, 0-4, wrapping), and cursor 2 opens
                            // the reset question. Left (-3) lowers volume but raises the speed
                            // index. Select or right falls through below, where it raises volume
                            // and lowers the speed index.
                            case 13:
                                // optionEditing 0 is the list itself; 1 is the yes/no reset
                                // question opened from cursor 2.
                                if (this.optionEditing == 0) {
                                    switch(keyCode) {
                                        case -8:
                                            this.menuState = 10;
                                            this.saveRecords();
                                            return;
                                        case -5:
                                        case -4:
                                            break;
                                        case -3:
                                            if (this.optionCursor == 0) {
                                                if (--this.volumeLevel < 0) {
                                                    this.volumeLevel = 5;
                                                }

                                                this.sound.setVolume(this.volumeLevel);
                                                return;
                                            }

                                            if (this.optionCursor == 1 && ++this.speedLevel > 4) {
                                                this.speedLevel = 0;
                                            }

                                            return;
                                        case -2:
                                            ++this.optionCursor;
                                            if (this.optionCursor > 2) {
                                                this.optionCursor = 0;
                                            }

                                            return;
                                        case -1:
                                            --this.optionCursor;
                                            if (this.optionCursor < 0) {
                                                this.optionCursor = 2;
                                            }

                                            return;
                                        case KEY_NUM1:
                                        case KEY_NUM2:
                                        case KEY_NUM3:
                                        case KEY_NUM4:
                                            // The number key picks a row and falls to the shared
                                            // action below: 1 raises volume, 2 lowers the speed
                                            // index, 3 opens the reset question and 4 (cursor 3)
                                            // does nothing.
                                            this.optionCursor = keyCode - KEY_NUM1;
                                            break;
                                        default:
                                            return;
                                    }

                                    if (this.optionCursor != 0) {
                                        if (this.optionCursor == 1) {
                                            if (--this.speedLevel < 0) {
                                                this.speedLevel = 4;
                                                return;
                                            }
                                        } else if (keyCode != -4 && this.optionCursor == 2) {
                                            this.optionEditing = 1;
                                            this.optionValue = 1;
                                            this.sound.playSound("select.mid", 1);
                                        }

                                        return;
                                    }

                                    if (++this.volumeLevel > 5) {
                                        this.volumeLevel = 0;
                                    }

                                    this.sound.setVolume(this.volumeLevel);
                                } else if (this.optionEditing == 1) {
                                    switch(keyCode) {
                                        case -8:
                                            keyCode = KEY_NUM2;
                                        case KEY_NUM1:
                                        case KEY_NUM2:
                                            this.optionValue = keyCode - KEY_NUM1;
                                            break;
                                        case -5:
                                            break;
                                        case -4:
                                        case -3:
                                            this.optionValue = 1 - this.optionValue;
                                            return;
                                        default:
                                            return;
                                    }

                                    this.optionEditing = 0;
                                    // The reset only changes the fields in memory. It reaches the
                                    // record store when options is left with back, which calls
                                    // saveRecords.
                                    if (this.optionValue == 0) {
                                        this.sound.playSound("select.mid", 1);
                                        this.resetProgress(false);
                                    }
                                }

                                return;
                            // Credits page: only back leaves it.
                            case 14:
                                switch(keyCode) {
                                    case -8:
                                        this.menuState = 10;
                                        break;
                                    default:
                                        break;
                                }

                                return;
                            case 15:
                                switch(keyCode) {
                                    case -8:
                                    case -5:
                                        this.menuState = 10;
                                        return;
                                    default:
                                        return;
                                }
                            // World map. Worlds form a 3x3 snake: 0 to 2 run left to right, 3 to 5
                            // right to left, and 6 to 8 left to right again. Down at 2 or 5 and up
                            // at 3 or 6 move between rows.
                            case 20:
                                switch(keyCode) {
                                    case -8:
                                        this.menuState = 11;
                                        this.sound.stop(false);
                                        break;
                                    case -5:
                                    case KEY_NUM5:
                                        this.menuState = 21;
                                        // Returning to the world last played restores its stage
                                        // cursor. For example, with lastWorld 2 and
                                        // lastStageCursor 5, choosing world 2 opens stage select
                                        // on slot 5.
                                        if (this.selectedWorld == this.lastWorld) {
                                            this.stageCursor = this.lastStageCursor;
                                            break;
                                        }

                                        this.stageCursor = 0;
                                        return;
                                    // Moves right in the map's layout: up the index on the first
                                    // and third rows and down it on the reversed middle row. For
                                    // example, world 4 goes to 3.
                                    case -4:
                                    case KEY_NUM6:
                                        if (this.selectedWorld <= 1) {
                                            ++this.selectedWorld;
                                        } else if (this.selectedWorld >= 4 && this.selectedWorld <= 5) {
                                            --this.selectedWorld;
                                        } else if (this.selectedWorld >= 6 && this.selectedWorld <= 7) {
                                            ++this.selectedWorld;
                                        }

                                        // Clamps to the furthest reached world, capped at 8, the
                                        // last map index.
                                        if (this.selectedWorld > (this.newestWorld > 8 ? 8 : this.newestWorld)) {
                                            this.selectedWorld = this.newestWorld > 8 ? 8 : this.newestWorld;
                                        }

                                        return;
                                    case -3:
                                    case KEY_NUM4:
                                        if (this.selectedWorld >= 1 && this.selectedWorld <= 2) {
                                            --this.selectedWorld;
                                        } else if (this.selectedWorld >= 3 && this.selectedWorld <= 4) {
                                            ++this.selectedWorld;
                                        } else if (this.selectedWorld >= 7 && this.selectedWorld <= 8) {
                                            --this.selectedWorld;
                                        }

                                        if (this.selectedWorld > (this.newestWorld > 8 ? 8 : this.newestWorld)) {
                                            this.selectedWorld = this.newestWorld > 8 ? 8 : this.newestWorld;
                                        }

                                        return;
                                    // Only the row-end worlds 2 and 5 lead down. The cap keeps the
                                    // pig off worlds not yet reached.
                                    case -2:
                                    case KEY_NUM8:
                                        if (this.selectedWorld == 2) {
                                            this.selectedWorld = 3;
                                        } else if (this.selectedWorld == 5) {
                                            this.selectedWorld = 6;
                                        }

                                        if (this.selectedWorld > this.newestWorld) {
                                            this.selectedWorld = this.newestWorld;
                                        }

                                        return;
                                    case -1:
                                    case KEY_NUM2:
                                        if (this.selectedWorld == 3) {
                                            this.selectedWorld = 2;
                                            break;
                                        }

                                        if (this.selectedWorld == 6) {
                                            this.selectedWorld = 5;
                                        }

                                        return;
                                    default:
                                        break;
                                }

                                return;
                            // Stage select. Moves and starts are handled by handleLevelSelectKey,
                            // which the popup code also calls.
                            case 21:
                                this.handleLevelSelectKey(keyCode);
                                return;
                            case 30:
                                this.handleChallengeKey(keyCode);
                                return;
                            // Item shop. shopMode 0 is the catalogue of 18 items, 1 the buy
                            // question, 2 bought, 3 too few points, 4 the owned-item list and 5
                            // the already-owned question.
                            case 40:
                                if (this.shopMode == 0) {
                                    switch(keyCode) {
                                        case -8:
                                            this.menuState = 11;
                                            return;
                                        case -5:
                                            // An item counts as owned only when a slot holds its
                                            // id with charges left. An owned item goes to the
                                            // re-buy question first; otherwise the price decides
                                            // between the buy question and the too-few-points
                                            // notice.
                                            boolean owned = false;
                                            for(int i = 0; i < 50; ++i) {
                                                if (this.itemIds[i] == this.shopCursor && this.itemCharges[i] > 0) {
                                                    owned = true;
                                                    break;
                                                }
                                            }

                                            if (owned) {
                                                this.shopMode = 5;
                                                this.shopConfirm = 0;
                                            } else if (this.points < stagePriceValues[this.shopCursor]) {
                                                this.shopMode = 3;
                                            } else {
                                                this.shopMode = 1;
                                                this.shopConfirm = 0;
                                            }

                                            this.sound.playSound("select.mid", 1);
                                            return;
                                        case -4:
                                            // Sideways moves jump a page of six and wrap within
                                            // 18. For example, cursor 15 + 6 = 21 becomes 3, and 2
                                            // - 6 = -4 becomes 14.
                                            if ((this.shopCursor += 6) > 17) {
                                                this.shopCursor -= 18;
                                            }

                                            return;
                                        case -3:
                                            if ((this.shopCursor -= 6) < 0) {
                                                this.shopCursor += 18;
                                            }

                                            return;
                                        case -2:
                                            if (++this.shopCursor > 17) {
                                                this.shopCursor = 0;
                                            }

                                            return;
                                        case -1:
                                            if (--this.shopCursor < 0) {
                                                this.shopCursor = 17;
                                            }

                                            return;
                                        // Opens the owned-item list. The inventory is compacted
                                        // first so that itemCount and the slot order match what
                                        // the list draws.
                                        case KEY_STAR:
                                            this.sortItems();
                                            this.shopMode = 4;
                                            this.shopCursor = 0;
                                            return;
                                        default:
                                            return;
                                    }
                                }

                                if (this.shopMode == 1) {
                                    switch(keyCode) {
                                        case -8:
                                            this.shopMode = 0;
                                            this.shopConfirm = 0;
                                            return;
                                        case -5:
                                            break;
                                        case -4:
                                        case -3:
                                            this.shopConfirm = 1 - this.shopConfirm;
                                            return;
                                        case KEY_NUM1:
                                        case KEY_NUM2:
                                            this.shopConfirm = keyCode - KEY_NUM1;
                                            break;
                                        default:
                                            return;
                                    }

                                    // shopConfirm 0 is the OK button; anything else goes back to
                                    // the catalogue.
                                    if (this.shopConfirm != 0) {
                                        this.shopMode = 0;
                                        return;
                                    }

                                    this.sound.playSound("select.mid", 1);
                                    // Compaction moves every live item to the front, so itemCount
                                    // is the first free slot, and the new item with its 30 charges
                                    // is written there.
                                    this.sortItems();
                                    this.shopMode = 2;
                                    this.itemIds[this.itemCount] = (byte)this.shopCursor;
                                    this.itemCharges[this.itemCount] = 30;
                                    this.points -= stagePriceValues[this.shopCursor];
                                    this.saveRecords();
                                } else {
                                    if (this.shopMode == 2 || this.shopMode == 3) {
                                        switch(keyCode) {
                                            case -8:
                                            case -5:
                                                this.shopMode = 0;
                                                this.shopConfirm = 0;
                                                return;
                                            default:
                                                return;
                                        }
                                    }

                                    // Owned-item list, four per page. Activate equips or unequips
                                    // the slot under the cursor, and only when the list is not
                                    // empty.
                                    if (this.shopMode == 4) {
                                        switch(keyCode) {
                                            case -8:
                                                this.menuState = 11;
                                                this.saveRecords();
                                                return;
                                            case -5:
                                                if (this.itemCount > 0) {
                                                    if (this.equippedIndex == this.shopCursor) {
                                                        this.equippedIndex = -1;
                                                    } else {
                                                        this.equippedIndex = (byte)this.shopCursor;
                                                    }

                                                    this.sound.playSound("select.mid", 1);
                                                    return;
                                                }
                                                break;
                                            case -4:
                                                if (this.itemCount > 4) {
                                                    // Sideways moves jump four within the list rounded
                                                    // up to whole pages. For example, with 6 items the
                                                    // span is ((6 - 1) / 4 + 1) << 2 = 8: cursor 3 + 4 =
                                                    // 7 is clamped to the last item, 5, and cursor 5 + 4
                                                    // = 9 wraps to 1.
                                                    if ((this.shopCursor += 4) >= (this.itemCount - 1) / 4 + 1 << 2) {
                                                        this.shopCursor -= (this.itemCount - 1) / 4 + 1 << 2;
                                                        break;
                                                    }

                                                    if (this.shopCursor >= this.itemCount) {
                                                        this.shopCursor = this.itemCount - 1;
                                                    }

                                                    return;
                                                }
                                                break;
                                            case -3:
                                                if (this.itemCount > 4) {
                                                    // For example, with 6 items cursor 1 - 4 = -3
                                                    // becomes 5 after adding the span of 8, and is
                                                    // clamped only if that passes the last item.
                                                    if ((this.shopCursor -= 4) < 0) {
                                                        this.shopCursor += (this.itemCount - 1) / 4 + 1 << 2;
                                                        if (this.shopCursor >= this.itemCount) {
                                                            this.shopCursor = this.itemCount - 1;
                                                        }
                                                    }

                                                    return;
                                                }
                                                break;
                                            case -2:
                                                if (this.itemCount > 1) {
                                                    if (++this.shopCursor >= this.itemCount) {
                                                        this.shopCursor = 0;
                                                    }

                                                    return;
                                                }
                                                break;
                                            case -1:
                                                if (this.itemCount > 1) {
                                                    if (--this.shopCursor < 0) {
                                                        this.shopCursor = this.itemCount - 1;
                                                    }

                                                    return;
                                                }
                                                break;
                                            // Back to the catalogue, saving the equip choice.
                                            case KEY_STAR:
                                                this.shopMode = 0;
                                                this.shopConfirm = 0;
                                                this.saveRecords();
                                                return;
                                            default:
                                                return;
                                        }
                                    } else if (this.shopMode == 5) {
                                        switch(keyCode) {
                                            case -8:
                                                this.shopMode = 0;
                                                return;
                                            case -5:
                                                break;
                                            case -4:
                                            case -3:
                                                this.shopConfirm = 1 - this.shopConfirm;
                                                return;
                                            case KEY_NUM1:
                                            case KEY_NUM2:
                                                this.shopConfirm = keyCode - KEY_NUM1;
                                                break;
                                            default:
                                                return;
                                        }

                                        if (this.shopConfirm != 0) {
                                            this.shopMode = 0;
                                            return;
                                        }

                                        if (this.points < stagePriceValues[this.shopCursor]) {
                                            this.shopMode = 3;
                                        } else {
                                            this.shopMode = 1;
                                            this.shopConfirm = 0;
                                        }
                                    }
                                }

                                return;
                            case 41:
                                return;
                            default:
                                return;
                        }
                    }

                    // Answer to an unlock question. Back is turned into key 2, meaning no; key 1
                    // or 2 answers directly, and the sideways keys only toggle the highlighted
                    // button.
                    switch(keyCode) {
                        case -8:
                            keyCode = KEY_NUM2;
                        case KEY_NUM1:
                        case KEY_NUM2:
                            this.popupChoice = keyCode - KEY_NUM1;
                            break;
                        case -5:
                            break;
                        case -4:
                        case -3:
                            this.popupChoice = 1 - this.popupChoice;
                            return;
                        default:
                            return;
                    }

                    // popupChoice 1 is no; 0 goes on to pay.
                    if (this.popupChoice == 1) {
                        this.popupState = 0;
                        return;
                    }

                    // Hidden-stage unlock: pays the world's price, saves, then replays activate so
                    // the hidden stage (the cursor is still on slot 11) starts at once. Too few
                    // points switches to the notice, popup 2003.
                    if (this.popupState == 2001) {
                        if (this.points >= LevelData.levelScores[this.selectedWorld]) {
                            this.points -= LevelData.levelScores[this.selectedWorld];
                            this.hiddenStageOpen[this.selectedWorld] = 1;
                            this.popupState = 0;
                            this.saveRecords();
                            this.handleLevelSelectKey(-5);
                            return;
                        }

                        this.popupState = 2003;
                        return;
                    }

                    // Challenge unlock, the 2002 case: the same pay, save and start sequence, but
                    // using the mode's price.
                    if (this.points >= LevelData.bonusScores[this.challengeCursor]) {
                        this.points -= LevelData.bonusScores[this.challengeCursor];
                        this.unlockedModes[this.challengeCursor] = 1;
                        this.popupState = 0;
                        this.saveRecords();
                        this.handleChallengeKey(-5);
                        return;
                    }

                    this.popupState = 2003;
                    return;
                case 1:
                    // During a stage every key goes to the stage, which handles its own pause and
                    // menus.
                    if (this.stage == null) {
                        return;
                    }

                    this.stage.keyPressed(keyCode);
                    return;
                case 3:
                    // Any key on the title screen drops the title assets and opens the main menu,
                    // which loads the menu images.
                    this.titleEarth = null;
                    this.titleDon = null;
                    this.titleDonHigh = null;
                    this.titleCloud = null;

                    for(int i = 0; i < this.backImages.length; ++i) {
                        this.backImages[i] = null;
                    }

                    this.pigWalk = null;
                    this.pigThrowMenu = null;
                    this.chickFly = null;
                    this.chickWalk = null;
                    this.itemImages[0] = null;
                    this.pressAnyKey = null;
                    this.switchScreen(10);
                    return;
                default:
                    return;
            }
        } else {
            // Dialog keys use the raw codes, because the soft-key mapping above is skipped. The
            // left soft key confirms and the right soft key cancels.
            if (keyCode == -6) {
                // When the exit screen or the help confirmation is showing, the left soft key
                // makes the platform request and then ends the MIDlet. A failed request only
                // prints its stack trace, and the MIDlet still ends.
                if (this.exitPending || this.helpPending) {
                    try {
                        ((MIDlet)this.midlet).platformRequest("http://portal.example/go");
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }

                    ((MIDlet)this.midlet).notifyDestroyed();
                    return;
                }

                // The first confirm of the exit question shows the exit screen. confirmExit stays
                // set, and exitPending takes priority in paint.
                if (this.confirmExit) {
                    this.exitPending = true;
                    return;
                }

                // Return-to-menu confirmation: the next in-game paint sees pendingCommand 5,
                // releases the stage and opens the main menu.
                if (this.confirmMenu) {
                    this.pendingCommand = 5;
                    this.confirmMenu = false;
                    return;
                }
            } else if (keyCode == -7) {
                if (this.exitPending) {
                    ((MIDlet)this.midlet).notifyDestroyed();
                }

                this.helpPending = false;
                this.confirmExit = false;
                this.confirmMenu = false;
                this.paused = false;
            }
        }
    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * Full-screen black message with white text. The soft-key labels are chosen by the paused
     * flag: paused shows a single right-hand label, and the questions show one on each side.
     */
    private void drawMessage(Graphics graphics, String message) {
        int screenWidth = this.getWidth();
        int screenHeight = this.getHeight();
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(-1);
        // 1 | 64 is HCENTER | BASELINE. The labels use RIGHT or LEFT with BOTTOM, 2 pixels in from
        // the corners.
        graphics.drawString(message, screenWidth >> 1, screenHeight >> 1, 1 | 64);
        if (this.paused) {
            graphics.drawString("\u8fd4\u56de", screenWidth - 2, screenHeight - 2, 8 | 32);
        } else {
            graphics.drawString("\u662f", 2, screenHeight - 2, 4 | 32);
            graphics.drawString("\u5426", screenWidth - 2, screenHeight - 2, 8 | 32);
        }

    }

    /**
     * Black exit screen with a logo centred behind the text. Mode 0 is the closing screen, with
     * only a right-hand label besides the shared left one; mode 1 is the help question, with a
     * return label.
     */
    private void drawExitDialog(Graphics graphics, int mode) {
        int screenWidth = this.getWidth();
        int screenHeight = this.getHeight();
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(-1);
        // Face 0, style 1 and size 8 are the system face, bold style and small size in the MIDP
        // Font constants.
        graphics.setFont(Font.getFont(0, 1, 8));
        // The logo is loaded on first use and kept. If loading fails the field stays null, and the
        // next paint tries again.
        if (this.logoImage == null) {
            try {
                this.logoImage = Image.createImage("/xjoyslogo/last.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        graphics.drawImage(this.logoImage, screenWidth >> 1, screenHeight >> 1, 3);
        if (mode == 0) {
            graphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", screenWidth >> 1, (screenHeight >> 1) - 18, 1 | 64);
            graphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", screenWidth >> 1, screenHeight >> 1, 1 | 64);
            graphics.drawString("wap.portal.example", screenWidth >> 1, (screenHeight >> 1) + 18, 1 | 64);
            graphics.drawString("\u9000\u51fa", screenWidth - 2, screenHeight - 2, 8 | 32);
        } else if (mode == 1) {
            graphics.drawString("\u4f60\u786e\u5b9a\u8981\u8bbf\u95ee", screenWidth >> 1, (screenHeight >> 1) - 18, 1 | 64);
            graphics.drawString("\u6e38\u620f\u9891\u9053\u5e76", screenWidth >> 1, screenHeight >> 1, 1 | 64);
            graphics.drawString("\u9000\u51fa\u6e38\u620f\u561b\uff1f", screenWidth >> 1, (screenHeight >> 1) + 18, 1 | 64);
            graphics.drawString("\u8fd4\u56de", screenWidth - 2, screenHeight - 2, 8 | 32);
        }

        graphics.drawString("\u786e\u5b9a", 2, screenHeight - 2, 4 | 32);
    }

    /**
     * Draws one frame. Dialogs come first, in the order help, exit screen, pause, return-to-menu,
     * then exit question, so only the highest-priority flag is drawn. Otherwise it dispatches on
     * screenState and also runs the per-frame animation and the screen changes requested by key
     * handling.
     */
    public final void paint(Graphics graphics) {
        if (this.helpPending) {
            this.drawExitDialog(graphics, 1);
        } else if (this.exitPending) {
            this.drawExitDialog(graphics, 0);
        } else if (this.paused) {
            this.drawMessage(graphics, "\u6e38\u620f\u6682\u505c");
        } else if (this.confirmMenu) {
            this.drawMessage(graphics, "\u662f\u5426\u56de\u4e3b\u83dc\u5355\uff1f");
        } else if (this.confirmExit) {
            this.drawMessage(graphics, "\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f");
        } else {
            switch(this.screenState) {
                case 0:
                    // frameCounter counts menu frames from the last switchScreen. It drives the
                    // sprite frames and the 1-pixel bob of the menu pictures.
                    ++this.frameCounter;
                    this.drawBackground(graphics, this.backgroundIndex);
                    // Both background layers move every menu frame, at different speeds, for a
                    // parallax effect.
                    this.scrollX -= 3;
                    if (this.scrollX <= -570) {
                        this.scrollX += 570;
                    }

                    this.scrollY--;
                    if (this.scrollY <= -427) {
                        this.scrollY += 427;
                    }

                    switch(this.menuState) {
                        case 10: {
                            this.drawFrame(graphics);
                            int menuLeft = this.originX + 65;
                            int menuTop = this.originY + 40;
                            // Main menu: six 20-pixel strips of menu_main drawn 23 pixels apart,
                            // with the cursor lined up to the selected strip.
                            drawImage(graphics, this.cursorImage, menuLeft + 6, menuTop + this.mainMenuCursor * 23 - 10, 20);

                            for(int i = 0; i < 6; ++i) {
                                this.drawImageClipped(graphics, this.menuMain, menuLeft, menuTop + i * 23, 0, i * 20, 85, 20);
                            }

                            // The picture for the selected entry moves up and down by a pixel:
                            // (frameCounter & 7) > 3 gives 0 for four frames and 1 for the next
                            // four.
                            this.drawPrice(graphics, this.mainMenuCursor, menuLeft - 50, menuTop + this.mainMenuCursor * 23 - 19 + ((this.frameCounter & 7) > 3 ? 0 : 1), false, false);
                            this.drawSoftKeys(graphics, 0, 1, 0);
                            break;
                        }
                        case 11: {
                            this.drawFrame(graphics);
                            int menuLeft = this.originX + 65;
                            int menuTop = this.originY + 52;
                            drawImage(graphics, this.cursorImage, menuLeft + 6, menuTop + this.playMenuCursor * 26 - 10, 20);

                            for(int i = 0; i < 3; ++i) {
                                this.drawImageClipped(graphics, this.menuPlay, menuLeft, menuTop + i * 26, 0, i * 20, 85, 20);
                            }

                            // Play menu pictures follow the six main-menu pictures in the sprite
                            // strip, so their indices start at 6.
                            this.drawPrice(graphics, this.playMenuCursor + 6, menuLeft - 50, menuTop + this.playMenuCursor * 26 - 19 + ((this.frameCounter & 7) > 3 ? 0 : 1), false, false);
                            this.drawSoftKeys(graphics, 0, 1, 1);
                            break;
                        }
                        case 12:
                            this.drawExplain(graphics, false);
                            break;
                        case 13:
                            this.drawOption(graphics);
                            break;
                        case 14:
                            this.drawCredits(graphics);
                            break;
                        // Static information page; its only exits are back and activate to the
                        // main menu.
                        case 15:
                            this.drawFrame(graphics);
                            drawImage(graphics, this.backWord, this.originX + 43, this.originY + 14, 20);
                            this.drawImageClipped(graphics, this.menuMain, this.originX + 56, this.originY + 18, 14, 81, 73, 19);
                            TextRenderer.drawString(graphics, "[\u4fe1\u606f\u5229\u7528\u8d39] \u672c\u6e38\u620f", this.originX + 20, this.originY + 40);
                            TextRenderer.drawString(graphics, "\u6839\u636e\u7f51\u7edc\u4f7f\u7528\u91cf ", this.originX + 20, this.originY + 53);
                            TextRenderer.drawString(graphics, "\u9664\u57fa\u672c\u901a\u4fe1\u8d39\u5916\u6bcf", this.originX + 20, this.originY + 66);
                            TextRenderer.drawString(graphics, "1\u6570\u636e(512byte)", this.originX + 20, this.originY + 79);
                            TextRenderer.drawString(graphics, "\u6536\u53d6 0\u5143\u7684\u4fe1\u606f\u5229\u7528\u8d39", this.originX + 20, this.originY + 93);
                            TextRenderer.drawString(graphics, "[\u6d77\u5916\u6536\u53d6\u8d39\u7528] \u5728\u6d77\u5916\u4f7f\u7528", this.originX + 20, this.originY + 106);
                            TextRenderer.drawString(graphics, "\u7f51\u7edc\u65f6\u5c06\u989d\u5916\u652f\u4ed8\u8d39\u7528", this.originX + 20, this.originY + 119);
                            this.drawSoftKeys(graphics, 0, 0, 1);
                            break;
                        case 20: {
                            int frameRow = 0;
                            // Map assets are loaded the first time they are drawn, because
                            // releaseMenuImages may have dropped them.
                            if (this.worldMap == null) {
                                this.worldMap = loadImage("/world_map.png");
                            }

                            if (this.fontWorld == null) {
                                this.fontWorld = loadImage("/font_world.png");
                            }

                            if (this.pigWalk == null) {
                                this.pigWalk = loadImage("/pig_walk.png");
                            }

                            this.drawFrame(graphics);
                            this.drawSoftKeys(graphics, 0, 1, 1);
                            drawImage(graphics, this.backWord, this.originX + 43, this.originY + 10, 20);
                            // font_world holds one 73-pixel-wide title per world; the strip at
                            // selectedWorld * 73 is shown.
                            this.drawImageClipped(graphics, this.fontWorld, this.originX + 51, this.originY + 13, this.selectedWorld * 73, 0, 73, 19);
                            int mapX = this.originX + 12;
                            int mapY = this.originY + 26;
                            drawImage(graphics, this.worldMap, mapX, mapY, 20);

                            // Only worlds up to newestWorld, capped at 8, have an icon on the map.
                            for(int i = 0; i <= (this.newestWorld > 8 ? 8 : this.newestWorld); ++i) {
                                if (this.worldImages[i] == null) {
                                    this.worldImages[i] = loadImage("/world_" + i + ".png");
                                }

                                drawImage(graphics, this.worldImages[i], mapX + worldOffsetX[i], mapY + worldOffsetY[i], 20);
                            }

                            // The walk frame comes from the 8-step GameWorld.walkFrames cycle, 25
                            // pixels per frame.
                            int frameX = GameWorld.walkFrames[this.frameCounter & 7] * 25;
                            // Worlds 3 to 5 are on the reversed middle row, so the pig uses the
                            // second 31-pixel row of its sheet.
                            if (this.selectedWorld >= 3 && this.selectedWorld <= 5) {
                                frameRow = 31;
                            }

                            this.drawImageClipped(graphics, this.pigWalk, mapX + pigOffsetX[this.selectedWorld], mapY + pigOffsetY[this.selectedWorld], frameX, frameRow, 25, 31);
                            break;
                        }
                        case 21:
                            this.drawLevelSelect(graphics);
                            break;
                        case 30:
                            this.drawScoreMenu(graphics);
                            break;
                        case 40:
                            this.drawItemShop(graphics);
                            break;
                        case 41:
                            this.drawPointShop(graphics);
                            break;
                        default:
                            break;
                    }

                    // Menu chicks are shown only on screens taller than 212 pixels, the same test
                    // that switchScreen uses before placing them.
                    if (this.height > 212) {
                        this.drawBirds(graphics);
                    }

                    // The popup is drawn last so it covers the page.
                    if (this.popupState != 0) {
                        this.drawPopup(graphics);
                    }

                    // A requested stage starts after the menu has been drawn: every menu image is
                    // released, the text renderer is reset and the GameWorld is built with the
                    // requested type. The stage paints from the next frame on.
                    if (this.pendingStart != 0) {
                        this.releaseImages();
                        TextRenderer.reset();
                        this.screenState = 1;
                        this.stage = new GameWorld(this, this.pendingStart);
                        this.pendingStart = 0;
                        return;
                    }
                    break;
                case 1:
                    if (this.stage != null) {
                        this.stage.paint(graphics);
                        // A command from the stage is handled after its final frame: the stage
                        // frees its resources, then a menu is opened. 1 is stage select, 2
                        // challenge modes, 3 credits, 4 world map and 5 main menu.
                        if (this.pendingCommand != 0) {
                            this.stage.release();
                            this.stage = null;
                            switch(this.pendingCommand) {
                                case 1:
                                    this.switchScreen(21);
                                    break;
                                case 2:
                                    this.switchScreen(30);
                                    break;
                                case 3:
                                    this.switchScreen(14);
                                    break;
                                case 4:
                                    this.switchScreen(20);
                                    break;
                                case 5:
                                    this.switchScreen(10);
                                    break;
                                default:
                                    break;
                            }

                            // Cleared only after the switch, so each command is used once.
                            this.pendingCommand = 0;
                        }
                    }
                    break;
                case 2:
                    // The counter is set to 13 just before the increment, so the test passes at
                    // once and state 2 lasts a single paint, which loads every title asset.
                    this.frameCounter = 13;
                    if (++this.frameCounter > 12) {
                        this.screenState = 3;
                        this.frameCounter = 0;
                        // The title background is picked at random from the five backgroundIds.
                        // Only the far layer is loaded, since the title draws no near layer.
                        this.backgroundIndex = backgroundIds[randomInt(5)];
                        this.titleEarth = loadImage("/title_earth.png");
                        this.titleDon = loadImage("/title_don.png");
                        this.titleDonHigh = loadImage("/title_don_h.png");
                        this.titleCloud = loadImage("/title_cloud.png");
                        loadImage("/monster_4.png");
                        this.loadBackgrounds(this.backgroundIndex, true);
                        this.pigWalk = loadImage("/pig_walk.png");
                        this.pigThrowMenu = loadImage("/pig_throw_menu.png");
                        this.chickWalk = loadImage("/chick_walk.png");
                        this.chickFly = loadImage("/chick_fly.png");
                        this.itemImages[0] = loadImage("/item_0.png");
                        this.pressAnyKey = loadImage("/press_any_key.png");
                        this.sound.playMusic("title.mid", 100, true, 5);
                        return;
                    }
                    break;
                // Title animation on a 64-frame cycle: the logo jumps, coins burst and fall, the
                // pig walks and throws its four chicks, clouds bob and the prompt blinks.
                case 3: {
                    ++this.frameCounter;
                    boolean[] flying = new boolean[]{false, false, false, false};
                    int phase = this.frameCounter & 0x3f;
                    graphics.setColor(LevelData.levelColors[this.backgroundIndex]);
                    graphics.fillRect(0, 0, this.width, this.height);
                    int row = 0;

                    // The far layer is tiled in rows 125 pixels apart, with every other row
                    // shifted half a screen to the left so the tiles do not line up.
                    for(int y = 0; y < this.height; y += 125) {
                        for(int x = this.scrollY - ((row & 1) == 0 ? 0 : this.width >> 1); x < this.width; x += 427) {
                            for(int i = 0; i < LevelData.slotTypes[this.backgroundIndex].length; ++i) {
                                drawImage(graphics, this.backImages[LevelData.slotTypes[this.backgroundIndex][i]], x + LevelData.slotXs[this.backgroundIndex][i], y + LevelData.slotYs[this.backgroundIndex][i], 20);
                            }
                        }

                        ++row;
                    }

                    int logoX;
                    int logoY;
                    int frameX;
                    // For phases 8 to 55 the logo uses titleDon, 119x143, with the first frame at
                    // phases 8-11 and 16-19 and the second otherwise. The rest of the cycle uses
                    // titleDonHigh, 135x140.
                    if (phase >= 8 && phase < 56) {
                        logoX = this.width - 119 >> 1;
                        logoY = (this.height * 5 >> 4) - 71;
                        if (phase >= 8 && phase < 12 || phase >= 16 && phase < 20) {
                            frameX = 0;
                        } else {
                            frameX = 119;
                        }

                        this.drawImageClipped(graphics, this.titleDon, logoX, logoY, frameX, 0, 119, 143);
                    } else {
                        logoX = this.width - 135 >> 1;
                        logoY = (this.height * 5 >> 4) - 70;
                        if (phase >= 4 && (phase < 56 || phase >= 60)) {
                            frameX = 135;
                        } else {
                            frameX = 0;
                        }

                        this.drawImageClipped(graphics, this.titleDonHigh, logoX, logoY, frameX, 0, 135, 140);
                    }

                    // coins burst out of the logo and fall
                    if (phase >= 24) {
                        // At phase 24 each coin takes its start position from the logo, an x speed
                        // from -10 to 10 and an upward speed of 10 to 20 pixels per frame.
                        if (phase == 24) {
                            for(int i = 0; i < coinStartX.length; ++i) {
                                this.coinX[i] = logoX + coinStartX[i] - 5;
                                this.coinY[i] = logoY + coinStartY[i];
                                this.coinVx[i] = randomInt(21) - 10;
                                this.coinVy[i] = -randomRange(10, 20);
                            }
                        } else if (phase >= 28 && (phase < 32 || phase >= 36)) {
                            if (phase < 36) {
                                frameX = 60;
                            } else {
                                frameX = (phase & 3) * 20;

                                for(int i = 0; i < coinStartX.length; ++i) {
                                    this.coinX[i] += this.coinVx[i];
                                    this.coinY[i] += this.coinVy[i];
                                    // Gravity adds 4 per frame to the y speed. For example, a coin
                                    // thrown at -12 rises 12, 8 and 4 pixels, stops, then falls
                                    // faster each frame.
                                    this.coinVy[i] += 4;
                                }
                            }
                        } else {
                            frameX = 80;
                        }

                        // Coins are drawn from phase 24 to the end of the cycle, including frames
                        // where they stand still.
                        for(int i = 0; i < coinStartX.length; ++i) {
                            this.drawImageClipped(graphics, this.itemImages[0], this.coinX[i], this.coinY[i], frameX, 0, 20, 20);
                        }
                    }

                    // Ground line for the title scene. For example, height 320 gives 320 - 60 - 73
                    // + 27 = 214.
                    int groundY = this.height - (this.height * 3 >> 4) - 73 + 27;
                    // Four 119-pixel frames of the globe, each held for two frames, since
                    // (frameCounter & 7) >> 1 runs 0 to 3.
                    this.drawImageClipped(graphics, this.titleEarth, this.width - 119 >> 1, groundY, ((this.frameCounter & 7) >> 1) * 119, 0, 119, 119);
                    int pigLeft = (this.width - 25 >> 1) - 4;
                    groundY -= 27;
                    // Phases 32 to 35 show the throw sprite, 26 pixels wide; all other phases show
                    // the 25-pixel walk cycle.
                    if (phase >= 32 && phase < 36) {
                        int pigFrame = GameWorld.walkFrames[phase - 3] * 26;
                        this.drawImageClipped(graphics, this.pigThrowMenu, pigLeft, groundY, pigFrame, 0, 26, 31);
                    } else {
                        int pigFrame = GameWorld.walkFrames[phase & 7] * 25;
                        this.drawImageClipped(graphics, this.pigWalk, pigLeft, groundY, pigFrame, 0, 25, 31);
                    }

                    // On the very first title frame every chick is placed at its resting offset,
                    // column 0 of the weight tables.
                    if (this.frameCounter == 1) {
                        for(int i = 0; i < 4; ++i) {
                            this.birdX[i] = pigLeft + birdWeightsA[i][0];
                            this.birdY[i] = groundY + birdWeightsB[i][0];
                        }
                    } else if (phase >= 32 && phase < 36) {
                        for(int i = 0; i < 4; ++i) {
                            this.birdX[i] = pigLeft + birdWeightsA[i][phase - 31];
                            this.birdY[i] = groundY + birdWeightsB[i][phase - 31];
                            flying[i] = true;
                        }
                    } else {
                        // After the throw each chick drifts back by 4 pixels left and 4 down per
                        // frame, clamped to its resting spot, and counts as flying until it is
                        // back on the ground. For example, chick 3 ends the throw 98 pixels above
                        // its rest, so it takes about 25 frames to land.
                        for(int i = 0; i < 4; ++i) {
                            if ((this.birdX[i] -= 4) < pigLeft + birdWeightsA[i][0]) {
                                this.birdX[i] = pigLeft + birdWeightsA[i][0];
                            }

                            if ((this.birdY[i] += 4) >= groundY + birdWeightsB[i][0]) {
                                this.birdY[i] = groundY + birdWeightsB[i][0];
                            } else {
                                flying[i] = true;
                            }
                        }
                    }

                    for(int i = 0; i < 4; ++i) {
                        if (flying[i]) {
                            // Frames 0, 1, 2, 2: the fourth step repeats the last frame.
                            int frame = phase & 3;
                            if (frame == 3) {
                                frame = 2;
                            }

                            this.drawImageClipped(graphics, this.chickFly, this.birdX[i], this.birdY[i], frame * 18, 0, 18, 18);
                        } else {
                            int frame = phase & 3;
                            if (frame == 3) {
                                frame = 2;
                            }

                            this.drawImageClipped(graphics, this.chickWalk, this.birdX[i], this.birdY[i], frame << 4, 0, 16, 18);
                        }
                    }

                    // Puts groundY back to the globe's top edge, which the clouds and the prompt
                    // are placed from.
                    groundY += 27;

                    for(int i = 0; i < 3; ++i) {
                        // Each cloud bobs by -1, 0, 1, 0, changing every two frames, with the
                        // clouds out of step with each other by index.
                        int bob = ((this.frameCounter >> 1) + i & 3) - 1;
                        if (bob == 2) {
                            bob = 0;
                        }

                        drawImage(graphics, this.titleCloud, (this.width >> 1) + cloudOffsetX[i], groundY + cloudOffsetY[i] + bob, 20);
                    }

                    // The prompt is shown on 5 of every 8 frames, so it blinks.
                    if ((phase & 7) <= 4) {
                        drawImage(graphics, this.pressAnyKey, this.width >> 1, groundY + 50, 17);
                    }

                    // The far layer keeps scrolling on the title screen with the same wrap as in
                    // the menus.
                    --this.scrollY;
                    if (this.scrollY <= -427) {
                        this.scrollY += 427;
                    }

                    return;
                }
                default:
                    break;
            }
        }
    }

    /**
     * One frame step run through callSerially. It waits until the frame delay has passed since the
     * last frame, ticks the sound countdown, requests a full repaint and queues itself again. Once
     * midlet.stopped is set it is not queued again, and the loop ends.
     */
    public final void run() {
        if (this.midlet.stopped) {
            return;
        }

        long previous = this.lastFrameTime;
        // Menus use the 75 ms default. A running stage uses the chosen speed, or no wait at all in
        // stage state 1000. The options page also uses the chosen speed, so its animation previews
        // it.
        int delay = frameDelays[1];
        if (this.stage != null && this.screenState == 1) {
            if (this.stage.state == 1000) {
                delay = 0;
            } else {
                delay = frameDelays[this.speedLevel];
            }
        } else if (this.screenState == 0 && this.menuState == 13) {
            delay = frameDelays[this.speedLevel];
        }

        // Busy-waits with yield until the delay has passed. lastFrameTime ends as the start time
        // of this frame, which the next call measures from.
        while(true) {
            this.lastFrameTime = System.currentTimeMillis();
            if (this.lastFrameTime - previous >= delay) {
                break;
            }

            Thread.yield();
        }

        // The countdown counts frames. When it reaches zero a looping sound gets another 100
        // frames, and a one-shot sound is cleared.
        SoundPlayer soundPlayer = this.sound;
        if (--soundPlayer.countdown == 0) {
            if (soundPlayer.looping) {
                soundPlayer.countdown = 100;
            } else {
                soundPlayer.current = null;
            }
        }

        this.repaint(0, 0, this.width, this.height);
        // Queued after the repaint request, so the next step runs after this frame has been
        // handled.
        this.display.callSerially(this);
    }

    /**
     * Packs every saved field into a fixed 322-byte layout and writes it as record 1 of the store,
     * adding the record the first time. Every failure only prints its stack trace, so the caller
     * is not told whether the save worked.
     */
    final void saveRecords() {
        byte[] data = new byte[322];

        try {
            this.recordStore = RecordStore.openRecordStore("/chicks.sav", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first up to 10 bytes of the device model string tag the record. A shorter model
        // leaves the remaining tag bytes at zero, and loadRecords compares only the model's own
        // length.
        byte[] tag = this.midlet.deviceModel.getBytes();

        for(int i = 0; i < tag.length; ++i) {
            data[i] = tag[i];
            if (i == 9) {
                break;
            }
        }

        // Layout: 10 to 16 single bytes, 17 to 56 five score/combo pairs, 57 points, 61 mode
        // flags, 65 hidden-stage flags, 74 item ids, 124 item charges. All ints are big-endian
        // through writeInt.
        data[10] = this.speedLevel;
        data[11] = this.volumeLevel;
        data[12] = this.coins;
        data[13] = this.newestWorld;
        data[14] = this.newestStage;
        data[15] = this.unlockedWorld;
        data[16] = this.equippedIndex;

        for(int i = 0; i < 5; ++i) {
            writeInt(data, 17 + (i << 3), this.bestScores[i]);
            writeInt(data, 21 + (i << 3), this.bestCombos[i]);
        }

        writeInt(data, 57, this.points);

        for(int i = 0; i < 4; ++i) {
            data[i + 61] = this.unlockedModes[i];
        }

        for(int i = 0; i < 9; ++i) {
            data[i + 65] = this.hiddenStageOpen[i];
        }

        for(int i = 0; i < 50; ++i) {
            data[i + 74] = this.itemIds[i];
        }

        for(int i = 0; i < 50; ++i) {
            data[i + 124] = this.itemCharges[i];
        }

        // checksum over the first 174 bytes, verified by loadRecords
        int crc = -1;

        // Table-driven checksum in the shifting-right form: start at -1, fold in each byte through
        // crcTable, and store the inverted result.
        for(int i = 0; i < 174; ++i) {
            crc = crcTable[(crc ^ data[i]) & 0xff] ^ crc >>> 8;
        }

        // Bytes 174 to 177 hold the checksum. Everything written after it, from the reserved
        // arrays to the cursors, is outside the check.
        writeInt(data, 174, ~crc);

        for(int i = 0; i < 7; ++i) {
            data[i + 178] = this.reserved7[i];
        }

        for(int i = 0; i < 16; ++i) {
            data[i + 185] = this.reserved16[i];
        }

        for(int i = 0; i < 108; ++i) {
            data[i + 201] = this.stageRanks[i];
        }

        for(int i = 0; i < 9; ++i) {
            data[i + 309] = this.rewardGiven[i];
        }

        // The two cursors are stored as single bytes, which is enough for world 0 to 8 and slot 0
        // to 11.
        data[318] = (byte)this.selectedWorld;
        data[319] = (byte)this.stageCursor;
        data[320] = this.lastWorld;
        data[321] = this.lastStageCursor;

        try {
            // An empty store gets its first record, which becomes record 1; later saves overwrite
            // that record.
            if (this.recordStore.getNumRecords() == 0) {
                this.recordStore.addRecord(data, 0, data.length);
            } else {
                this.recordStore.setRecord(1, data, 0, data.length);
            }

            this.recordStore.closeRecordStore();
            this.recordStore = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the checksum table and the trig tables once, then reads record 1 and accepts it only
     * when both the device tag and the checksum match. Returns true only in that case. Every other
     * outcome resets progress and returns false, so the constructor writes a fresh record.
     */
    private boolean loadRecords() {
        int size = 0;
        boolean tagMatches = true;
        // Reads 256 big-endian ints, one per byte value, from the bundled table resource.
        if (crcTable == null) {
            InputStream input = this.getClass().getResourceAsStream("/ct.dat");
            DataInputStream stream = new DataInputStream(input);
            crcTable = new int[256];

            try {
                for(int i = 0; i < crcTable.length; ++i) {
                    crcTable[i] = stream.readInt();
                }

                stream.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both tables hold 91 entries, for 0 to 90 degrees; sinTable and angleLookup index them
        // directly.
        if (sinValues == null || atanValues == null) {
            InputStream input = this.getClass().getResourceAsStream("/sintan.dat");
            DataInputStream stream = new DataInputStream(input);
            sinValues = new int[91];
            atanValues = new int[91];

            try {
                for(int i = 0; i < sinValues.length; ++i) {
                    sinValues[i] = stream.readInt();
                }

                for(int i = 0; i < atanValues.length; ++i) {
                    atanValues[i] = stream.readInt();
                }

                stream.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            this.recordStore = RecordStore.openRecordStore("/chicks.sav", true);
            // getNumRecords returns 0 for a new store. Otherwise size becomes the length of record
            // 1, and a size of 0 means there is no save.
            if ((size = this.recordStore.getNumRecords()) != 0) {
                size = this.recordStore.getRecordSize(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean loaded;
        if (size != 0) {
            byte[] data = new byte[size];

            try {
                data = this.recordStore.getRecord(1);
            } catch (Exception e) {
            }

            byte[] tag = this.midlet.deviceModel.getBytes();

            // Compares the device tag byte by byte, stopping after the tenth byte, the same limit
            // saveRecords writes.
            for(int i = 0; i < tag.length; ++i) {
                if (tag[i] != data[i]) {
                    tagMatches = false;
                    break;
                }

                if (i == 9) {
                    break;
                }
            }

            // Recomputes the checksum over bytes 0 to 173 exactly as saveRecords does, so any
            // change there rejects the record.
            int crc = -1;

            for(int i = 0; i < 174; ++i) {
                crc = crcTable[(crc ^ data[i]) & 0xff] ^ crc >>> 8;
            }

            int expected = ~crc;
            int stored = readInt(data, 174, false);
            if (tagMatches && expected == stored) {
                this.speedLevel = data[10];
                this.volumeLevel = data[11];
                this.coins = data[12];
                this.newestWorld = data[13];
                this.newestStage = data[14];
                this.unlockedWorld = data[15];
                this.equippedIndex = data[16];

                for(int i = 0; i < 5; ++i) {
                    this.bestScores[i] = readInt(data, 17 + (i << 3), false);
                    this.bestCombos[i] = readInt(data, 21 + (i << 3), false);
                }

                this.points = readInt(data, 57, false);

                for(int i = 0; i < 4; ++i) {
                    this.unlockedModes[i] = data[i + 61];
                }

                for(int i = 0; i < 9; ++i) {
                    this.hiddenStageOpen[i] = data[i + 65];
                }

                for(int i = 0; i < 50; ++i) {
                    this.itemIds[i] = data[i + 74];
                }

                for(int i = 0; i < 50; ++i) {
                    this.itemCharges[i] = data[i + 124];
                }

                for(int i = 0; i < 7; ++i) {
                    this.reserved7[i] = data[i + 178];
                }

                for(int i = 0; i < 16; ++i) {
                    this.reserved16[i] = data[i + 185];
                }

                for(int i = 0; i < 108; ++i) {
                    this.stageRanks[i] = data[i + 201];
                }

                for(int i = 0; i < 9; ++i) {
                    this.rewardGiven[i] = data[i + 309];
                }

                this.selectedWorld = data[318];
                this.stageCursor = data[319];
                this.lastWorld = data[320];
                this.lastStageCursor = data[321];
                loaded = true;
            } else {
                // Only progress is wiped here. The options fields (speedLevel, volumeLevel, coins) keep
                // the values the record holds.
                this.speedLevel = data[10];
                this.volumeLevel = data[11];
                this.coins = data[12];
                this.resetProgress(false);
                loaded = false;
            }
        } else {
            // No stored record at all, so the settings go back to their defaults as well.
            this.resetProgress(true);
            loaded = false;
        }

        try {
            this.recordStore.closeRecordStore();
            this.recordStore = null;
        } catch (Exception e) {
        }

        return loaded;
    }

    /**
     * Clears all progress, points, unlocks, ranks, rewards and items to a new-game state. Items
     * are emptied by setting every id to -1, which consumeItem and the shop treat as an empty
     * slot. withSettings also resets speed, volume and coins; otherwise they are kept.
     */
    private void resetProgress(boolean withSettings) {
        this.newestWorld = 0;
        this.newestStage = 0;
        this.unlockedWorld = 0;
        this.equippedIndex = -1;

        for(int i = 0; i < 5; ++i) {
            this.bestScores[i] = 0;
            this.bestCombos[i] = 0;
        }

        this.points = 0;

        for(int i = 0; i < 4; ++i) {
            this.unlockedModes[i] = 0;
        }

        for(int i = 0; i < 9; ++i) {
            this.hiddenStageOpen[i] = 0;
        }

        // Charges are left as they are, but an id of -1 makes the slot empty whatever its charges.
        for(int i = 0; i < 50; ++i) {
            this.itemIds[i] = -1;
        }

        for(int i = 0; i < 7; ++i) {
            this.reserved7[i] = 0;
        }

        for(int i = 0; i < 16; ++i) {
            this.reserved16[i] = 0;
        }

        for(int i = 0; i < 108; ++i) {
            this.stageRanks[i] = 0;
        }

        for(int i = 0; i < 9; ++i) {
            this.rewardGiven[i] = 0;
        }

        this.selectedWorld = 0;
        this.stageCursor = 0;
        this.lastWorld = 0;
        this.lastStageCursor = 0;
        // Defaults are speed index 1 (75 ms per frame) and volume 3.
        if (withSettings) {
            this.speedLevel = 1;
            this.volumeLevel = 3;
            this.coins = 0;
        }

    }

    /**
     * Enters a menu page from the title or from a finished stage. It resets the frame count, picks
     * a random background, scatters the menu chicks and loads every shared menu image again, since
     * releaseImages dropped them before the stage started.
     */
    private void switchScreen(int menuState) {
        this.screenState = 0;
        this.menuState = menuState;
        this.frameCounter = 0;
        if (this.menuState == 10) {
            this.mainMenuCursor = 0;
        } else if (this.menuState == 20 || this.menuState == 21) {
            this.sound.playMusic("world_map.mid", 100, true, 5);
        }

        // Any of the 9 backgrounds may appear here, unlike the title's five.
        this.backgroundIndex = randomInt(9);
        if (this.height > 212) {
            for(int i = 0; i < 4; ++i) {
                this.birdX[i] = randomInt(this.width - 16);
                if (this.originY < 18) {
                    this.birdY[i] = this.height - 18;
                } else {
                    // The chicks walk in the middle of the strip below the panel. For example,
                    // height 320 with originY 62 gives 320 - 62 + 31 - 9 = 280. Screens where the
                    // panel leaves less than 18 pixels put them on the bottom edge instead.
                    this.birdY[i] = this.height - this.originY + (this.originY >> 1) - 9;
                }

                this.birdDir[i] = randomInt(2);
                this.birdSpeed[i] = randomRange(1, 3);
            }
        }

        this.loadBackgrounds(this.backgroundIndex, false);
        this.cursorImage = loadImage("/cursor.png");
        this.menuPlate = loadImage("/menu_plate.png");
        this.menuFruit = loadImage("/menu_fruit.png");
        this.menuMain = loadImage("/menu_main.png");
        this.menuPlay = loadImage("/menu_play.png");
        this.pictureMenu = loadImage("/menu_picture.png");
        this.pictureBox = loadImage("/picture_box.png");
        this.numPoint = loadImage("/num_point.png");
        this.numScore = loadImage("/num_score.png");
        this.backWord = loadImage("/back_word.png");
        this.keyIcon = loadImage("/key_icon.png");
        this.okCancel = loadImage("/okcancle.png");
        this.arrowImage = loadImage("/arrow.png");
        this.signImage = loadImage("/sign.png");
        this.chickWalk = loadImage("/chick_walk.png");
        // TextRenderer is set up last, after the images it may draw with are loaded.
        TextRenderer.init(this);
    }

    /**
     * Loads the numbered far-layer images of a background and, unless backOnly, its near-layer
     * images. The counts come from LevelData.levelSpeeds and LevelData.levelPatterns and must fit
     * the 6 and 5 slots of the arrays.
     */
    final void loadBackgrounds(int index, boolean backOnly) {
        for(int i = 0; i < LevelData.levelSpeeds[index]; ++i) {
            String path = "/back_" + index + "_0_" + i + ".png";
            this.backImages[i] = loadImage(path);
        }

        // The title passes true because it draws no near layer.
        if (!backOnly) {
            for(int i = 0; i < LevelData.levelPatterns[index]; ++i) {
                String path = "/back_" + index + "_1_" + i + ".png";
                this.backSmallImages[i] = loadImage(path);
            }

        }
    }

    /**
     * Stage picker for one world. It is a 3x4 grid of 12 slots, and slot 11 is the hidden stage.
     * In the newest world, slots beyond newestStage are closed. In earlier worlds, all
     * stageRowCounts entries are open. Moves that land on a closed slot snap to the last open one
     * or to slot 11.
     */
    private void handleLevelSelectKey(int keyCode) {
        // Highest regular slot that can be picked. For example, with the newest world on
        // newestStage 3 it is 3; in an earlier world with 9 stages it is 8.
        int lastOpen = this.selectedWorld == this.newestWorld ? this.newestStage : stageRowCounts[this.selectedWorld] - 1;
        switch(keyCode) {
            case -8:
                this.menuState = 20;
                return;
            case -5:
            case KEY_NUM5:
                // The hidden slot asks to be bought first. Otherwise activate remembers the
                // position for the map and requests the stage, which paint starts on the next
                // frame.
                if (this.stageCursor == 11 && this.hiddenStageOpen[this.selectedWorld] == 0) {
                    this.popupState = 2001;
                    this.popupChoice = 0;
                    return;
                }

                this.sound.stop(false);
                this.fadeOut = 0;
                this.lastWorld = (byte)this.selectedWorld;
                this.lastStageCursor = (byte)this.stageCursor;
                this.pendingStart = 1;
                return;
            case -4:
            case KEY_NUM6:
                // Moving right past the last open slot jumps to the hidden slot, and moving right
                // from it wraps to 0. For example, with lastOpen 3: 3 goes to 11, and 11 goes to
                // 0.
                ++this.stageCursor;
                if (this.stageCursor > 11) {
                    this.stageCursor = 0;
                    return;
                }

                if (this.stageCursor > lastOpen) {
                    this.stageCursor = 11;
                }

                return;
            case -3:
            case KEY_NUM4:
                --this.stageCursor;
                if (this.stageCursor < 0) {
                    this.stageCursor = 11;
                    return;
                }

                if (this.stageCursor > lastOpen) {
                    this.stageCursor = lastOpen;
                }

                return;
            case -2:
            case KEY_NUM8:
                // Down jumps a row of four, wrapping over 12. A closed slot that wrapped into the
                // top row snaps to lastOpen, and one in a lower row snaps to 11. For example, with
                // lastOpen 3: 1 + 4 = 5 becomes 11.
                this.stageCursor += 4;
                if (this.stageCursor > 11) {
                    this.stageCursor -= 12;
                }

                if (this.stageCursor < 11 && this.stageCursor > lastOpen) {
                    if (this.stageCursor < 4) {
                        this.stageCursor = lastOpen;
                        return;
                    }

                    this.stageCursor = 11;
                }

                return;
            case -1:
            case KEY_NUM2:
                // Up is the mirror of down. For example, with lastOpen 3: 11 - 4 = 7 snaps to 3,
                // and 1 - 4 = -3 wraps to 9, which snaps to 11.
                this.stageCursor -= 4;
                if (this.stageCursor < 0) {
                    this.stageCursor += 12;
                }

                if (this.stageCursor < 11 && this.stageCursor > lastOpen) {
                    if (this.stageCursor < 8) {
                        this.stageCursor = lastOpen;
                        return;
                    }

                    this.stageCursor = 11;
                }

                return;
            default:
                return;
        }
    }

    /**
     * Challenge modes 0-3 sit in a 2x2 grid, so up and down both toggle between rows. A locked
     * mode needs the hidden stages of the first 2*(mode+1) worlds open, and newestWorld must be at
     * least that count.
     * When both hold, the unlock costs points (popup 2002); otherwise the locked notice (2004) is
     * shown. An unlocked mode starts as stage type mode+2.
     */
    private void handleChallengeKey(int keyCode) {
        boolean allCleared = false;
        switch(keyCode) {
            case -8:
                this.menuState = 11;
                return;
            case -5:
                break;
            case -4:
                if (++this.challengeCursor > 3) {
                    this.challengeCursor = 0;
                }

                return;
            case -3:
                if (--this.challengeCursor < 0) {
                    this.challengeCursor = 3;
                }

                return;
            // Both vertical keys add or remove 2, which swaps the row in the 2x2 grid without
            // changing the column.
            case -2:
            case -1:
                if (this.challengeCursor < 2) {
                    this.challengeCursor += 2;
                    return;
                }

                this.challengeCursor -= 2;
                return;
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
            case KEY_NUM4:
                this.challengeCursor = keyCode - KEY_NUM1;
                break;
            default:
                return;
        }

        if (this.unlockedModes[this.challengeCursor] == 0) {
            // For example, mode 1 needs required = 4: newestWorld of at least 4 and hidden stages
            // 0 to 3 open.
            int required = this.challengeCursor + 1 << 1;
            if (required <= this.newestWorld) {
                allCleared = true;

                for(int i = 0; i < required; ++i) {
                    if (this.hiddenStageOpen[i] == 0) {
                        allCleared = false;
                        break;
                    }
                }
            }

            if (allCleared) {
                this.popupState = 2002;
            } else {
                this.popupState = 2004;
            }

            this.popupChoice = 0;
            return;
        }

        // Challenge modes start as stage types 2 to 5; paint builds the GameWorld on the next
        // frame.
        this.pendingStart = (byte)(this.challengeCursor + 2);
        this.sound.playSound("select.mid", 1);
    }

    /**
     * Clears slots whose charges have run out, then sorts the 50 slots so that live items come
     * first in ascending id and the empty slots come last. The equipped index follows its item
     * through each swap, and itemCount is set to the number of live slots, which is also the first
     * free slot.
     */
    private void sortItems() {
        int count = 0;

        for(int i = 0; i < 50; ++i) {
            this.consumeItem(i, false);
        }

        for(int i = 0; i < 50; ++i) {
            for(int j = i + 1; j < 50; ++j) {
                // Slot j moves forward when it holds an item and slot i is empty or has a higher
                // id. For example, ids [-1, 5, 2] become [2, 5, -1].
                if (this.itemIds[j] >= 0 && (this.itemIds[i] < 0 || this.itemIds[i] > this.itemIds[j])) {
                    byte id = this.itemIds[i];
                    byte charges = this.itemCharges[i];
                    this.itemIds[i] = this.itemIds[j];
                    this.itemCharges[i] = this.itemCharges[j];
                    this.itemIds[j] = id;
                    this.itemCharges[j] = charges;
                    // A swap moves the equipped item to the other slot, so the index is moved with
                    // it.
                    if (this.equippedIndex == i) {
                        this.equippedIndex = (byte)j;
                    } else if (this.equippedIndex == j) {
                        this.equippedIndex = (byte)i;
                    }
                }
            }

            if (this.itemIds[i] >= 0) {
                ++count;
            }
        }

        this.itemCount = count;
    }

    /**
     * A slot with no charges left is cleared, and unequipped if it was equipped, before the
     * optional use. A use that takes the last charge leaves the id in place until the next call
     * clears it. Negative indices and empty slots are ignored.
     */
    final void consumeItem(int index, boolean use) {
        if (index >= 0) {
            if (this.itemIds[index] >= 0) {
                if (this.itemCharges[index] <= 0) {
                    this.itemIds[index] = -1;
                    if (index == this.equippedIndex) {
                        this.equippedIndex = -1;
                    }
                }

                if (use) {
                    --this.itemCharges[index];
                }
            }
        }
    }

    /**
     * Explanation pages. Page 0 picks one of three topics; page 1 flips through that topic's
     * sub-pages, three for topics 0 and 2 and four for topic 1, and back returns to page 0.
     */
    final void handleExplainKey(int keyCode) {
        int lastPage = 2;
        if (this.explainPage == 0) {
            switch(keyCode) {
                case -8:
                    this.menuState = 10;
                    return;
                case -5:
                    break;
                case -2:
                    ++this.explainCursor;
                    if (this.explainCursor > 2) {
                        this.explainCursor = 0;
                    }

                    return;
                case -1:
                    --this.explainCursor;
                    if (this.explainCursor < 0) {
                        this.explainCursor = 2;
                    }

                    return;
                case KEY_NUM1:
                case KEY_NUM2:
                case KEY_NUM3:
                    this.explainCursor = keyCode - KEY_NUM1;
                    break;
                default:
                    return;
            }

            this.explainPage = 1;
            this.subCursor = 0;
            this.sound.playSound("select.mid", 1);
        } else if (this.explainPage == 1) {
            // lastPage must match the number of sub-pages drawExplain has text for the chosen
            // topic.
            if (this.explainCursor == 1) {
                lastPage = 3;
            }

            switch(keyCode) {
                case -8:
                    this.explainPage = 0;
                    break;
                case -4:
                    ++this.subCursor;
                    if (this.subCursor > lastPage) {
                        this.subCursor = 0;
                        return;
                    }
                    break;
                case -3:
                    --this.subCursor;
                    if (this.subCursor < 0) {
                        this.subCursor = lastPage;
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws a menu background: sky colour, the tiled far layer, the ground fill, then the near
     * layer 85 pixels above the ground line. Backgrounds 4 to 6 on tall screens move the far layer
     * down so it stays above the ground.
     */
    final void drawBackground(Graphics graphics, int index) {
        int offsetY = 0;
        // For example, listTop 182 gives offsetY = 182 - 10 - 125 = 47.
        if ((index == 4 || index == 5 || index == 6) && this.listTop > 135) {
            offsetY = this.listTop - 10 - 125;
        }

        graphics.setColor(LevelData.levelColors[index]);
        graphics.fillRect(0, 0, this.width, this.listTop);
        // Background 4 gets an extra band of a fixed colour over the top of the sky, reaching 94
        // pixels past offsetY.
        if (index == 4) {
            graphics.setColor(16770981);
            graphics.fillRect(0, 0, this.width, offsetY + 94);
        }

        // The far layer repeats every 427 pixels from its scroll offset, and each tile places its
        // pieces from the LevelData slot tables.
        for(int x = this.scrollY; x < this.width; x += 427) {
            for(int i = 0; i < LevelData.slotTypes[index].length; ++i) {
                drawImage(graphics, this.backImages[LevelData.slotTypes[index][i]], x + LevelData.slotXs[index][i], offsetY + LevelData.slotYs[index][i], 20);
            }
        }

        int groundY = this.listTop - 10;
        graphics.setColor(LevelData.levelBackgrounds[index]);
        graphics.fillRect(0, groundY, this.width, this.height - groundY);
        groundY -= 85;

        // The near layer repeats every 570 pixels from its own offset, so the two layers move at
        // different speeds.
        for(int x = this.scrollX; x < this.width; x += 570) {
            for(int i = 0; i < LevelData.slotPhases[index].length; ++i) {
                drawImage(graphics, this.backSmallImages[LevelData.slotPhases[index][i]], x + LevelData.slotOffsets[index][i], groundY + LevelData.slotCounts[index][i], 20);
            }
        }

    }

    /**
     * Draws and moves the four menu chicks. Each walks at speed 1 to 3, changes speed now and
     * then, may turn at random when slow, and bounces off both screen edges.
     */
    private void drawBirds(Graphics graphics) {
        for(int i = 0; i < 4; ++i) {
            // Walk frames 0, 1, 2, 1, with each chick offset by its index so they are out of step;
            // birdDir picks the facing row.
            int frame = this.frameCounter + i & 3;
            if (frame == 3) {
                frame = 1;
            }

            this.drawImageClipped(graphics, this.chickWalk, this.birdX[i], this.birdY[i], frame << 4, this.birdDir[i] * 18, 16, 18);
            // Chick i changes speed every i + 7 frames, with even odds of faster or slower,
            // clamped to 1 to 3.
            if (this.frameCounter % (i + 7) == 0) {
                if (randomInt(2) == 0) {
                    ++this.birdSpeed[i];
                    if (this.birdSpeed[i] > 3) {
                        this.birdSpeed[i] = 3;
                    }
                } else {
                    --this.birdSpeed[i];
                    if (this.birdSpeed[i] < 1) {
                        this.birdSpeed[i] = 1;
                    }
                }
            }

            // Only a chick at speed 1 may turn, with one chance in ten each frame.
            if (this.birdSpeed[i] <= 1 && randomInt(10) == 0) {
                this.birdDir[i] = 1 - this.birdDir[i];
            }

            if (this.birdDir[i] == 0) {
                this.birdX[i] += this.birdSpeed[i];
                if (this.birdX[i] > this.width - 16) {
                    this.birdX[i] = this.width - 16;
                    this.birdDir[i] = 1;
                }
            } else {
                this.birdX[i] -= this.birdSpeed[i];
                if (this.birdX[i] < 0) {
                    this.birdX[i] = 0;
                    this.birdDir[i] = 0;
                }
            }
        }

    }

    /**
     * Draws the paging arrows under the panel and, when pageCount is positive, a page counter
     * between them; a pageCount of 0 shows only the arrows.
     */
    private void drawLevelHud(Graphics graphics, int page, int pageCount) {
        this.drawImageClipped(graphics, this.arrowImage, this.originX + 44, this.originY + 170, 18, 2, 18, 13);
        this.drawImageClipped(graphics, this.arrowImage, this.originX + 114, this.originY + 170, 0, 2, 18, 13);
        if (pageCount > 0) {
            this.drawNumberRight(graphics, this.numScore, page, this.originX + 82, this.originY + 171);
            this.drawImageClipped(graphics, this.signImage, this.originX + 84, this.originY + 171, 18, 0, 8, 11);
            this.drawNumberRight(graphics, this.numScore, pageCount, this.originX + 104, this.originY + 171);
        }

    }

    /**
     * Draws the soft-key icons from 33-pixel frames of key_icon: rightKey chooses one of two
     * variants (1 or 2, 0 for none), and leftKey and backKey are drawn when 1.
     */
    final void drawSoftKeys(Graphics graphics, int rightKey, int leftKey, int backKey) {
        if (rightKey == 1) {
            this.drawImageClipped(graphics, this.keyIcon, this.originX + 12 + 132, this.originY + 167 + 12, 132, 0, 33, 33);
        } else if (rightKey == 2) {
            this.drawImageClipped(graphics, this.keyIcon, this.originX + 12 + 132, this.originY + 167 + 12, 165, 0, 33, 33);
        }

        if (leftKey == 1) {
            this.drawImageClipped(graphics, this.keyIcon, this.originX + 76 - 78, this.originY + 167 + 12, 0, 0, 33, 33);
        }

        if (backKey == 1) {
            this.drawImageClipped(graphics, this.keyIcon, this.originX + 140 + 50, this.originY + 167 + 12, 33, 0, 33, 33);
        }

    }

    /**
     * Stage select for selectedWorld: the world picture and title, each regular slot open or
     * closed with its rank, the hidden slot, and the pig above the cursor. Drawing also grants the
     * world's reward the first time every regular stage has the top rank.
     */
    private void drawLevelSelect(Graphics graphics) {
        if (this.worldImages[this.selectedWorld] == null) {
            this.worldImages[this.selectedWorld] = loadImage("/world_" + this.selectedWorld + ".png");
        }

        if (this.levelImage == null) {
            this.levelImage = loadImage("/level.png");
        }

        if (this.rankImage == null) {
            this.rankImage = loadImage("/rank_small.png");
        }

        if (this.fontWorld == null) {
            this.fontWorld = loadImage("/font_world.png");
        }

        if (this.pigWalk == null) {
            this.pigWalk = loadImage("/pig_walk.png");
        }

        this.drawFrame(graphics);
        this.drawSoftKeys(graphics, 0, 1, 1);
        drawImage(graphics, this.worldImages[this.selectedWorld], this.originX + 43, this.originY + 30, 3);
        drawImage(graphics, this.backWord, this.originX + 72, this.originY + 20, 20);
        this.drawImageClipped(graphics, this.fontWorld, this.originX + 80, this.originY + 23, this.selectedWorld * 73, 0, 73, 19);
        int progress;
        // Compares the world with the newest one to decide how much of the grid is open.
        if (this.selectedWorld < this.newestWorld) {
            progress = 1;
        } else if (this.selectedWorld == this.newestWorld) {
            progress = 0;
        } else {
            progress = -1;
        }

        // a world with every stage at top rank grants its reward item once
        if (this.rewardGiven[this.selectedWorld] == 0) {
            boolean allTopRank = true;

            // Checks only the world's regular stages. For example, world 0 checks the ranks at
            // indices 0 to 6, since it has 7 stages.
            for(int i = 0; i <= stageRowCounts[this.selectedWorld] - 1; ++i) {
                if (this.stageRanks[this.selectedWorld * 12 + i] != 5) {
                    allTopRank = false;
                    break;
                }
            }

            if (allTopRank) {
                this.sortItems();
                // The reward is added at the first free slot after compaction, with 30 charges,
                // then saved, and the reward popup is raised.
                this.itemIds[this.itemCount] = (byte)stageOrder[this.selectedWorld];
                this.itemCharges[this.itemCount] = 30;
                this.rewardGiven[this.selectedWorld] = 1;
                this.popupState = 2005;
                this.saveRecords();
            }
        }

        // progress is 1 for earlier worlds (all open), 0 for the newest world (open up to
        // newestStage) and -1 for later worlds (all closed).
        for(int i = 0; i <= stageRowCounts[this.selectedWorld] - 1; ++i) {
            // In the newest world, the first slot past newestStage and every slot after it are
            // drawn closed.
            if (progress == 0 && i > this.newestStage) {
                progress = -1;
            }

            if (progress >= 0) {
                this.drawImageClipped(graphics, this.levelImage, this.originX + levelOffsetX[i], this.originY + levelOffsetY[i], 0, 0, 29, 35);
                if (this.stageRanks[this.selectedWorld * 12 + i] != 0) {
                    // Rank icons are 17-pixel frames in reverse order, so rank 5 uses frame 0 and
                    // rank 1 uses frame 68.
                    this.drawImageClipped(graphics, this.rankImage, this.originX + levelOffsetX[i] + 6, this.originY + levelOffsetY[i] + 4, (5 - this.stageRanks[this.selectedWorld * 12 + i]) * 17, 0, 17, 17);
                }
            } else {
                this.drawImageClipped(graphics, this.levelImage, this.originX + levelOffsetX[i], this.originY + levelOffsetY[i], 29, 0, 29, 35);
            }

            // Two-digit slot numbers (10 and 11) are moved 3 pixels right to stay centred.
            int numberX = this.originX + levelOffsetX[i] + 20;
            if (i >= 9) {
                numberX += 3;
            }

            this.drawNumberRight(graphics, this.numScore, i + 1, numberX, this.originY + levelOffsetY[i] + 23);
        }

        // The hidden slot is drawn open only once bought; the sign drawn after it marks it in both
        // cases.
        if (this.hiddenStageOpen[this.selectedWorld] == 1) {
            this.drawImageClipped(graphics, this.levelImage, this.originX + levelOffsetX[11], this.originY + levelOffsetY[11], 0, 0, 29, 35);
            if (this.stageRanks[this.selectedWorld * 12 + 11] != 0) {
                this.drawImageClipped(graphics, this.rankImage, this.originX + levelOffsetX[11] + 6, this.originY + levelOffsetY[11] + 4, (5 - this.stageRanks[this.selectedWorld * 12 + 11]) * 17, 0, 17, 17);
            }
        } else {
            this.drawImageClipped(graphics, this.levelImage, this.originX + levelOffsetX[11], this.originY + levelOffsetY[11], 29, 0, 29, 35);
        }

        this.drawImageClipped(graphics, this.signImage, this.originX + levelOffsetX[11] + 10, this.originY + levelOffsetY[11] + 22, 36, 0, 9, 12);
        int frameX = GameWorld.walkFrames[this.frameCounter & 7] * 25;
        this.drawImageClipped(graphics, this.pigWalk, this.originX + levelOffsetX[this.stageCursor] + 2, this.originY + levelOffsetY[this.stageCursor] - 11, frameX, 0, 25, 31);
    }

    /**
     * Challenge mode page: four mode pictures in a 2x2 grid, locked ones with the lock picture,
     * then the selected mode's name, best score and best combo.
     */
    private void drawScoreMenu(Graphics graphics) {
        if (this.menuMini == null) {
            this.menuMini = loadImage("/menu_mini.png");
        }

        if (this.fontScore == null) {
            this.fontScore = loadImage("/font_score.png");
        }

        if (this.fontCombo == null) {
            this.fontCombo = loadImage("/font_combo.png");
        }

        this.drawFrame(graphics);
        drawImage(graphics, this.backWord, this.originX + 43, this.originY + 8, 20);
        this.drawImageClipped(graphics, this.menuMini, this.originX + 57, this.originY + 10, 0, 0, 70, 19);

        // Modes 0 and 2 are in the left column and 0 and 1 in the top row.
        for(int i = 0; i < 4; ++i) {
            int x;
            if (i != 0 && i != 2) {
                x = this.originX + 105;
            } else {
                x = this.originX + 30;
            }

            int y;
            if (i != 0 && i != 1) {
                y = this.originY + 81;
            } else {
                y = this.originY + 28;
            }

            // Challenge pictures are 10 to 13 in the shared picture strip, and a locked mode shows
            // the lock frame instead.
            this.drawPrice(graphics, i + 10, x, y, this.challengeCursor == i, this.unlockedModes[i] == 0);
            this.drawImageClipped(graphics, this.menuMain, x - 12, y + 5, 0, i * 20 + 2, 14, 14);
        }

        drawImage(graphics, this.backWord, this.originX + 43, this.originY + 133, 20);
        // menu_mini holds the page title in row 0 and the mode names in rows 1 to 4, so the name
        // row is challengeCursor + 1.
        this.drawImageClipped(graphics, this.menuMini, this.originX + 57, this.originY + 135, 0, (this.challengeCursor + 1) * 19, 70, 19);
        // A 160-pixel score bar centred on the screen.
        this.drawScoreBack(graphics, this.width - 160 >> 1, this.originY + 155, 160);
        this.drawImageClipped(graphics, this.fontScore, this.originX + 15, this.originY + 157, 0, 0, 57, 15);
        // Best scores and combos are read at challengeCursor + 1, so entry 0 of those arrays is never
        // shown here.
        this.drawNumberRight(graphics, this.numScore, this.bestScores[this.challengeCursor + 1], this.originX + 220 - 12, this.originY + 159);
        this.drawImageClipped(graphics, this.fontCombo, this.originX + 30, this.originY + 175, 0, 0, 57, 15);
        this.drawNumberLeft(graphics, this.numPoint, this.bestCombos[this.challengeCursor + 1], this.originX + 80, this.originY + 174);
        this.drawSoftKeys(graphics, 0, 1, 1);
    }

    /**
     * Draws the item shop in the sub-screen chosen by shopMode, loading its three images on first
     * use.
     */
    private void drawItemShop(Graphics graphics) {
        if (this.itemShop == null) {
            this.itemShop = loadImage("/item_shop.png");
        }

        if (this.fontItem == null) {
            this.fontItem = loadImage("/font_item.png");
        }

        if (this.equipImage == null) {
            this.equipImage = loadImage("/equip.png");
        }

        this.drawFrame(graphics);
        drawImage(graphics, this.backWord, this.originX + 43, this.originY + 14, 20);
        // The catalogue screens show one title and the owned-item list shows another.
        if (this.shopMode < 4) {
            this.drawImageClipped(graphics, this.menuPlay, this.originX + 53, this.originY + 17, 14, 41, 71, 16);
        } else {
            drawImage(graphics, this.fontItem, this.originX + 54, this.originY + 17, 20);
        }

        if (this.shopMode == 0) {
            // The page start is the cursor rounded down to a multiple of 6. For example, cursor 8
            // draws items 6 to 11 with the arrow on row 2 and page 2 of 3.
            int index = this.shopCursor / 6 * 6;
            int y = this.originY + 41;

            for(int row = 0; row < 6; ++row) {
                if (this.shopCursor % 6 == row) {
                    TextRenderer.drawString(graphics, ">>", this.originX + 44 - 20, y);
                }

                TextRenderer.drawString(graphics, stageNames[index], this.originX + 44, y);
                TextRenderer.drawString(graphics, stagePrices[index], this.originX + 116 + 45, y);
                ++index;
                y += 17;
            }

            this.drawImageClipped(graphics, this.itemShop, this.originX + 11, this.originY + 141, 0, 30, 154, 22);
            TextRenderer.drawString(graphics, this.points + "P", this.originX + 92, this.originY + 147);
            this.drawLevelHud(graphics, this.shopCursor / 6 + 1, 3);
            this.drawSoftKeys(graphics, 1, 0, 1);
        } else if (this.shopMode == 1) {
            this.drawPlate(graphics, this.originY + 34, 106);
            // delete(0, 4) removes the item's number prefix before the price is added.
            TextRenderer.drawString(graphics, (new StringBuffer(stageNames[this.shopCursor])).delete(0, 4).append(stagePrices[this.shopCursor]).toString(), this.originX + 20, this.originY + 46);
            TextRenderer.drawString(graphics, stageDescriptions[this.shopCursor], this.originX + 16, this.originY + 46 + 18);
            TextRenderer.drawString(graphics, "\u9650\u5236 30\u56de", this.originX + 16, this.originY + 46 + 36);
            this.drawScoreBar(graphics, this.originY + 105, this.shopConfirm);
            this.drawImageClipped(graphics, this.itemShop, this.originX + 11, this.originY + 141, 0, 30, 154, 22);
            TextRenderer.drawString(graphics, this.points + "P", this.originX + 92, this.originY + 147);
            this.drawSoftKeys(graphics, 0, 1, 1);
        } else if (this.shopMode == 2) {
            this.drawPlate(graphics, this.originY + 34, 106);
            TextRenderer.drawString(graphics, (new StringBuffer(stageNames[this.shopCursor])).delete(0, 4).append(" \u5151\u6362\u5b8c\u6210").toString(), this.originX + 35, this.originY + 53);
            TextRenderer.drawString(graphics, "\u5728\u5151\u6362\u754c\u9762\u6309*\u952e", this.originX + 16, this.originY + 53 + 18);
            TextRenderer.drawString(graphics, "\u5728\u6211\u7684\u9053\u5177\u754c\u9762\u53ef\u5b89\u88c5.", this.originX + 16, this.originY + 53 + 36);
            TextRenderer.drawString(graphics, "\u5728\u5269\u4e0b\u7684\u56de\u5408\u53ef\u4f7f\u7528.", this.originX + 16, this.originY + 53 + 54);
            this.drawImageClipped(graphics, this.itemShop, this.originX + 11, this.originY + 141, 0, 30, 154, 22);
            TextRenderer.drawString(graphics, this.points + "P", this.originX + 92, this.originY + 147);
            this.drawSoftKeys(graphics, 0, 1, 0);
        } else if (this.shopMode == 3) {
            this.drawPlate(graphics, this.originY + 34, 106);
            TextRenderer.drawString(graphics, "\u70b9\u6570\u4e0d\u8db3", this.originX + 35, this.originY + 65);
            this.drawImageClipped(graphics, this.itemShop, this.originX + 11, this.originY + 141, 0, 30, 154, 22);
            TextRenderer.drawString(graphics, this.points + "P", this.originX + 92, this.originY + 147);
            this.drawSoftKeys(graphics, 0, 1, 0);
        } else if (this.shopMode == 4) {
            // Owned-item list: page start is the cursor rounded down to a multiple of 4. Slots
            // without charges are skipped, and rows after the last item stay blank.
            int index = this.shopCursor / 4 << 2;
            int y = this.originY + 41;

            for(int row = 0; row < 4; ++row) {
                if (this.shopCursor % 4 == row) {
                    TextRenderer.drawString(graphics, ">>", this.originX + 44 - 20, y);
                }

                if (this.itemIds[index] >= 0 && this.itemCharges[index] > 0) {
                    TextRenderer.drawString(graphics, stageNames[this.itemIds[index]], this.originX + 44, y);
                    if (index == this.equippedIndex) {
                        drawImage(graphics, this.equipImage, this.getWidth() - 30, y + 2, 24);
                    }

                    ++index;
                }

                y += 15;
            }

            // The description and remaining charges come from the slot under the cursor, so they
            // need at least one item.
            if (this.itemCount > 0) {
                TextRenderer.drawString(graphics, stageDescriptions[this.itemIds[this.shopCursor]], this.originX + 16, this.originY + 112);
                TextRenderer.drawString(graphics, "\u5269\u4e0b\u7684\u56de\u5408\u6570" + this.itemCharges[this.shopCursor] + "\u56de", this.originX + 16, this.originY + 112 + 18);
            }

            if (this.itemCount > 4) {
                this.drawLevelHud(graphics, 0, 0);
            }

            this.drawSoftKeys(graphics, 2, 1, 1);
        } else if (this.shopMode == 5) {
            // The already-owned question uses a taller plate to fit four text lines and the
            // buttons.
            this.drawPlate(graphics, this.originY + 34, 131);
            TextRenderer.drawString(graphics, "\u5df2\u7ecf\u5151\u6362\u7684\u9053\u5177", this.originX + 16, this.originY + 51);
            TextRenderer.drawString(graphics, "\u5728\u5151\u6362\u754c\u9762\u6309*\u952e", this.originX + 16, this.originY + 51 + 18);
            TextRenderer.drawString(graphics, "\u5728\u6211\u7684\u9053\u5177\u754c\u9762\u5b89\u88c5.", this.originX + 16, this.originY + 51 + 36);
            TextRenderer.drawString(graphics, "\u7ee7\u7eed\u5151\u6362?", this.originX + 16, this.originY + 51 + 54);
            this.drawScoreBar(graphics, this.originY + 130, this.shopConfirm);
            this.drawSoftKeys(graphics, 0, 1, 0);
        }

    }

    /**
     * Point shop page: a title, a cursor and three fixed rows from point_shop, plus two head
     * images loaded for it.
     */
    private void drawPointShop(Graphics graphics) {
        if (this.pointShop == null) {
            this.pointShop = loadImage("/point_shop.png");
        }

        if (this.chickHead == null) {
            this.chickHead = loadImage("/chick_head_0.png");
        }

        if (this.pigHead == null) {
            this.pigHead = loadImage("/pig_head_0.png");
        }

        this.drawFrame(graphics);
        drawImage(graphics, this.backWord, this.originX + 40, this.originY + 10, 20);
        this.drawImageClipped(graphics, this.menuPlay, this.originX + 62, this.originY + 14, 16, 61, 46, 16);
        drawImage(graphics, this.cursorImage, this.originX + 50, this.originY + 35, 20);

        for(int i = 0; i < 3; ++i) {
            this.drawImageClipped(graphics, this.pointShop, this.originX + 46, this.originY + 45 + i * 35, 0, i * 20, 83, 20);
        }

        this.drawSoftKeys(graphics, 0, 1, 1);
    }

    /**
     * Explanation pages, used by the menu and, with inGame true, from a stage. In a stage the page
     * title comes from the stage's title image and no images are loaded here, so the item images
     * must already be present.
     */
    final void drawExplain(Graphics graphics, boolean inGame) {
        if (!inGame) {
            if (this.menuExplain == null) {
                this.menuExplain = loadImage("/menu_explain.png");
            }

            // Loading is keyed on item image 0; entries 0 to 10 load together, with entry 9 from a
            // different file.
            if (this.itemImages[0] == null) {
                for(int i = 0; i < 11; ++i) {
                    if (i == 9) {
                        this.itemImages[i] = loadImage("/life.png");
                    } else {
                        this.itemImages[i] = loadImage("/item_" + i + ".png");
                    }
                }
            }
        }

        this.drawFrame(graphics);
        // originX is moved in and restored around each shifted draw, because it is shared with
        // every other draw method.
        this.originX += 18;
        drawImage(graphics, this.backWord, this.originX + 43, this.originY + 14, 20);
        this.originX -= 18;
        if (this.explainPage == 0) {
            this.originX += 18;
            if (!inGame) {
                this.drawImageClipped(graphics, this.menuMain, this.originX + 54, this.originY + 18, 16, 42, 67, 18);
            } else {
                this.drawImageClipped(graphics, this.stage.titleImage, this.originX + 54, this.originY + 18, 16, 19, 67, 18);
            }

            drawImage(graphics, this.cursorImage, this.originX + 52, this.originY + 34 + this.explainCursor * 28, 20);

            for(int i = 0; i < 3; ++i) {
                this.drawImageClipped(graphics, this.menuExplain, this.originX + 38, this.originY + 48 + i * 28, 0, i * 18, 93, 18);
            }

            this.originX -= 18;
            this.drawSoftKeys(graphics, 0, 1, 1);
        } else if (this.explainPage == 1) {
            if (this.explainCursor == 0) {
                this.originX += 18;
                this.drawImageClipped(graphics, this.menuExplain, this.originX + 57, this.originY + 18, 13, 0, 70, 16);
                this.originX -= 18;
                if (this.subCursor == 0) {
                    TextRenderer.drawString(graphics, "\u56f4\u7ed51\u5934\u732a\u548c4\u4e2a\u8d85\u7ea7\u5c0f\u9e21", this.originX + 15, this.originY + 44);
                    TextRenderer.drawString(graphics, "\u5c55\u5f00\u7684\u5192\u9669\u52a8\u4f5c\u6e38\u620f.", this.originX + 15, this.originY + 62);
                    TextRenderer.drawString(graphics, "\u5c0f\u9e21\u53ef\u4ee5\u6839\u636e\u9700\u6c42", this.originX + 15, this.originY + 80);
                    TextRenderer.drawString(graphics, "\u6539\u53d8\u6210\u5404\u79cd\u4e0d\u540c\u5f62\u6001,", this.originX + 15, this.originY + 98);
                    TextRenderer.drawString(graphics, "\u89e3\u51b3\u5404\u79cd\u654c\u4eba\u548c\u969c\u788d\u7269", this.originX + 15, this.originY + 116);
                    TextRenderer.drawString(graphics, "\u6700\u7ec8\u8d70\u5230\u76ee\u7684\u5730.", this.originX + 15, this.originY + 134);
                } else if (this.subCursor == 1) {
                    TextRenderer.drawString(graphics, "[\u5192\u9669\u6a21\u5f0f]\u5206\u6210\u5404\u79cd\u96be\u5ea6 ", this.originX + 15 - 3, this.originY + 44);
                    TextRenderer.drawString(graphics, "\u7684\u6e38\u620f\u6a21\u5f0f. ", this.originX + 15 - 3, this.originY + 62);
                    TextRenderer.drawString(graphics, "[\u7ffb\u4e86\u53c8\u7ffb]\u901a\u8fc7\u5730\u4e0a\u7684\u56fa", this.originX + 20 - 3, this.originY + 80);
                    TextRenderer.drawString(graphics, "\u5b9a\u969c\u788d\u7269\u7684\u5c0f\u6e38\u620f.", this.originX + 15 - 3, this.originY + 98);
                    TextRenderer.drawString(graphics, "[\u7a7a\u4e2d\u79cb\u5343]\u5229\u7528\u7a7a\u4e2d\u79cb\u5343", this.originX + 20 - 3, this.originY + 116);
                    TextRenderer.drawString(graphics, "\u8fdb\u884c\u7684\u5c0f\u6e38\u620f.", this.originX + 15 - 3, this.originY + 134);
                } else if (this.subCursor == 2) {
                    TextRenderer.drawString(graphics, "[\u4e0d\u5747\u5300\u57ce\u5e02]\u5229\u7528\u64cd\u4f5c\u514b", this.originX + 15 - 3, this.originY + 44);
                    TextRenderer.drawString(graphics, "\u670d\u969c\u788d\u7269\u7684\u5c0f\u6e38\u620f.", this.originX + 15 - 3, this.originY + 62);
                    TextRenderer.drawString(graphics, "[\u53d8\u6210\u661f\u661f]\u51fb\u9000\u8fde\u7eed\u8fdb", this.originX + 20 - 3, this.originY + 80);
                    TextRenderer.drawString(graphics, "\u653b\u7684\u602a\u7269\u7684\u5c0f\u6e38\u620f.", this.originX + 15 - 3, this.originY + 98);
                }

                // The page counter totals (3, 4, 3) match the sub-page limits in handleExplainKey.
                this.drawLevelHud(graphics, this.subCursor + 1, 3);
                this.drawSoftKeys(graphics, 0, 0, 1);
            } else if (this.explainCursor == 1) {
                this.originX += 18;
                this.drawImageClipped(graphics, this.menuExplain, this.originX + 63, this.originY + 18, 15, 18, 70, 16);
                this.originX -= 18;
                if (this.subCursor == 0) {
                    TextRenderer.drawString(graphics, "\u5de6\u952e:\u9009\u62e9", this.originX + 30, this.originY + 50);
                    TextRenderer.drawString(graphics, "\u53f3\u952e:\u8fd4\u56de/\u6682\u505c", this.originX + 30, this.originY + 75);
                    TextRenderer.drawString(graphics, "[\u4e00\u822c\u969c\u788d\u7269]", this.originX + 30, this.originY + 100);
                    TextRenderer.drawString(graphics, "5, \u786e\u8ba4:\u6c34\u5e73", this.originX + 30, this.originY + 125);
                } else if (this.subCursor == 1) {
                    TextRenderer.drawString(graphics, "[\u654c\u4eba\u653b\u51fb]", this.originX + 30, this.originY + 50);
                    TextRenderer.drawString(graphics, "2,\u4e0a:\u4e0a\u7aef\u653b\u51fb", this.originX + 30, this.originY + 75);
                    TextRenderer.drawString(graphics, "5,\u786e\u8ba4:\u4e2d\u7aef\u653b\u51fb", this.originX + 30, this.originY + 100);
                    TextRenderer.drawString(graphics, "8,\u4e0b:\u4e0b\u7aef\u653b\u51fb", this.originX + 30, this.originY + 125);
                } else if (this.subCursor == 2) {
                    TextRenderer.drawString(graphics, "[\u79cb\u5343 \u697c\u68af\u969c\u788d\u7269]", this.originX + 30, this.originY + 50);
                    TextRenderer.drawString(graphics, "2,\u4e0a:\u659c\u4e0a", this.originX + 30, this.originY + 75);
                    TextRenderer.drawString(graphics, "5,\u786e\u8ba4:\u6c34\u5e73", this.originX + 30, this.originY + 100);
                    TextRenderer.drawString(graphics, "8,\u4e0b:\u659c\u4e0b", this.originX + 30, this.originY + 125);
                } else if (this.subCursor == 3) {
                    TextRenderer.drawString(graphics, "[\u9053\u5177  \u83b7\u5f97\u91d1\u5e01]", this.originX + 30, this.originY + 50);
                    TextRenderer.drawString(graphics, "2,\u4e0a:\u659c\u4e0a", this.originX + 30, this.originY + 75);
                    TextRenderer.drawString(graphics, "5,\u786e\u8ba4:\u6c34\u5e73", this.originX + 30, this.originY + 100);
                    TextRenderer.drawString(graphics, "8,\u4e0b:\u659c\u4e0b", this.originX + 30, this.originY + 125);
                }

                this.drawLevelHud(graphics, this.subCursor + 1, 4);
                this.drawSoftKeys(graphics, 0, 0, 1);
            } else if (this.explainCursor == 2) {
                this.originX += 18;
                this.drawImageClipped(graphics, this.menuExplain, this.originX + 48, this.originY + 18, 15, 36, 80, 18);
                this.originX -= 18;
                if (this.subCursor == 0) {
                    this.drawImageClipped(graphics, this.itemImages[7], this.originX + 20 - 5, this.originY + 42, 0, 0, 24, 24);
                    TextRenderer.drawString(graphics, "\u5929\u4f7f", this.originX + 24 - 8, this.originY + 70);
                    TextRenderer.drawString(graphics, "\u4e0d\u53d7\u4f24\u5bb3.", this.originX + 56 + 2, this.originY + 50);
                    TextRenderer.drawString(graphics, "\u65e0\u654c\u72b6\u6001.", this.originX + 56 + 2, this.originY + 68);
                    drawImage(graphics, this.itemImages[6], this.originX + 24 - 5, this.originY + 84, 20);
                    TextRenderer.drawString(graphics, "\u8fa3\u6912", this.originX + 24 - 8, this.originY + 106);
                    TextRenderer.drawString(graphics, "\u53d8\u6210\u706b\u9e21", this.originX + 56 + 2, this.originY + 90);
                    TextRenderer.drawString(graphics, "\u7ed9\u654c\u4eba\u5f88\u5927\u7684\u4f24\u5bb3.", this.originX + 56 + 2, this.originY + 108);
                    drawImage(graphics, this.itemImages[8], this.originX + 24 - 5, this.originY + 126, 20);
                    TextRenderer.drawString(graphics, "\u76fe\u724c", this.originX + 24 - 8, this.originY + 148);
                    TextRenderer.drawString(graphics, "\u53ef\u4ee5\u51cf\u5c11", this.originX + 56 + 2, this.originY + 132);
                    TextRenderer.drawString(graphics, "\u4e00\u534a\u7684\u4f24\u5bb3.", this.originX + 56 + 2, this.originY + 150);
                } else if (this.subCursor == 1) {
                    this.drawImageClipped(graphics, this.itemImages[9], this.originX + 22, this.originY + 42, 0, 0, 20, 19);
                    TextRenderer.drawString(graphics, "\u5fc3", this.originX + 24 - 4, this.originY + 65);
                    TextRenderer.drawString(graphics, "\u6062\u590d\u4e00\u4e2a\u683c\u5b50\u7684\u751f\u547d.", this.originX + 46, this.originY + 48);
                    drawImage(graphics, this.itemImages[10], this.originX + 22, this.originY + 84, 20);
                    TextRenderer.drawString(graphics, "\u8089", this.originX + 24 - 4, this.originY + 104);
                    TextRenderer.drawString(graphics, "\u6062\u590d\u4e09\u4e2a\u683c\u5b50\u7684\u751f\u547d.", this.originX + 46, this.originY + 90);
                } else if (this.subCursor == 2) {
                    this.drawImageClipped(graphics, this.itemImages[0], this.originX + 24, this.originY + 42, 80, 0, 20, 20);
                    TextRenderer.drawString(graphics, "\u91d1\u5e01", this.originX + 24 - 8, this.originY + 64);
                    TextRenderer.drawString(graphics, "\u9700\u8981\u641c\u96c6\u91d1\u5e01.", this.originX + 56, this.originY + 50);
                    drawImage(graphics, this.itemImages[1], this.originX + 24, this.originY + 84, 20);
                    TextRenderer.drawString(graphics, "\u82f9\u679c", this.originX + 24 - 8, this.originY + 107);
                    TextRenderer.drawString(graphics, "\u6c34\u679c\u662f\u5206\u6570.", this.originX + 56, this.originY + 92);
                    drawImage(graphics, this.itemImages[2], this.originX + 24, this.originY + 126, 20);
                    TextRenderer.drawString(graphics, "\u8349\u8393", this.originX + 24 - 8, this.originY + 148);
                    drawImage(graphics, this.itemImages[3], this.originX + 58 + 4, this.originY + 126, 20);
                    TextRenderer.drawString(graphics, "\u8461\u8404", this.originX + 56, this.originY + 148);
                    drawImage(graphics, this.itemImages[4], this.originX + 92 + 10, this.originY + 126, 20);
                    TextRenderer.drawString(graphics, "\u9999\u8549", this.originX + 84 + 10, this.originY + 148);
                    drawImage(graphics, this.itemImages[5], this.originX + 126 + 14, this.originY + 126, 20);
                    TextRenderer.drawString(graphics, "\u54c8\u5bc6\u74dc", this.originX + 120 + 14, this.originY + 148);
                }

                this.drawLevelHud(graphics, this.subCursor + 1, 3);
                this.drawSoftKeys(graphics, 0, 0, 1);
            }
        }

    }

    /**
     * Options page: the cursor, three row labels, the volume shown as one chick per level (or a
     * strip when muted), the speed shown as 5 - speedLevel chicks, and the reset question when it
     * is open.
     */
    private void drawOption(Graphics graphics) {
        if (this.menuOption == null) {
            this.menuOption = loadImage("/menu_option.png");
        }

        this.drawFrame(graphics);
        // Shifted 25 pixels for the title and the row origin only, and restored before the other
        // draws.
        this.originX += 25;
        drawImage(graphics, this.backWord, this.originX + 43, this.originY + 14, 20);
        this.drawImageClipped(graphics, this.menuMain, this.originX + 53, this.originY + 18, 14, 63, 69, 18);
        int x = this.originX + 24;
        int y = this.originY + 47;
        this.originX -= 25;
        int frame = this.frameCounter & 3;
        if (frame == 3) {
            frame = 1;
        }

        drawImage(graphics, this.cursorImage, x, y + 30 * this.optionCursor - 2, 20);
        this.drawImageClipped(graphics, this.menuOption, x, y + 8, 0, 0, 62, 19);
        this.drawImageClipped(graphics, this.menuOption, x, y + 38, 0, 19, 44, 17);
        this.drawImageClipped(graphics, this.menuOption, x, y + 68, 0, 38, 104, 15);
        x += 65;
        if (this.volumeLevel <= 0) {
            this.drawImageClipped(graphics, this.menuOption, x + 5, y + 9, 83, 0, 26, 16);
        } else {
            for(int i = 0; i < this.volumeLevel; ++i) {
                this.drawImageClipped(graphics, this.chickWalk, x + i * 14, y + 8, frame << 4, 0, 16, 18);
            }
        }

        // Speed index 0 draws five chicks and index 4 draws one, so more chicks means a shorter
        // frame delay.
        for(int i = 0; i <= 4 - this.speedLevel; ++i) {
            this.drawImageClipped(graphics, this.chickWalk, x + i * 14, y + 38, frame << 4, 0, 16, 18);
        }

        if (this.optionEditing == 1) {
            this.drawPlate(graphics, this.originY + 115, 91);
            this.drawScoreBar(graphics, this.originY + 148, this.optionValue);
        } else if (this.optionCursor != 3) {
            this.drawLevelHud(graphics, 0, 0);
        }

        this.drawSoftKeys(graphics, 0, 1, 1);
    }

    /**
     * Credits page: loads the explanation and item images if needed and draws fixed lines of text
     * under the page title.
     */
    private void drawCredits(Graphics graphics) {
        if (this.menuExplain == null) {
            this.menuExplain = loadImage("/menu_explain.png");
        }

        if (this.itemImages[0] == null) {
            for(int i = 0; i < 11; ++i) {
                if (i == 9) {
                    this.itemImages[i] = loadImage("/life.png");
                } else {
                    this.itemImages[i] = loadImage("/item_" + i + ".png");
                }
            }
        }

        this.drawFrame(graphics);
        this.originX += 20;
        drawImage(graphics, this.backWord, this.originX + 43, this.originY + 14, 20);
        this.drawImageClipped(graphics, this.menuExplain, this.originX + 57, this.originY + 18, 15, 54, 70, 18);
        this.originX -= 20;
        TextRenderer.drawString(graphics, "\u6e38\u620f\u540d\u79f0:", this.originX + 18, this.originY + 54);
        TextRenderer.drawString(graphics, "\u5c0f\u732a\u5c0f\u9e21\u5927\u5386\u9669 ", this.originX + 18, this.originY + 54 + 18);
        TextRenderer.drawString(graphics, "\u7248\u6743\u63d0\u4f9b:Example Games", this.originX + 18, this.originY + 54 + 36);
        TextRenderer.drawString(graphics, "\u56fd\u5185\u6388\u6743:Example Media", this.originX + 18, this.originY + 54 + 54);
        TextRenderer.drawString(graphics, "\u5ba2\u670d\u7535\u8bdd:010-00000000", this.originX + 18, this.originY + 54 + 72);
        TextRenderer.drawString(graphics, "\u90ae\u7bb1:support@mail.example", this.originX + 18, this.originY + 54 + 90);
        this.drawSoftKeys(graphics, 0, 0, 1);
    }

    /**
     * Standard panel: a full-height plate with the fruit decoration at its top and bottom.
     */
    final void drawFrame(Graphics graphics) {
        this.drawPlate(graphics, this.originY, 196);
        drawImage(graphics, this.menuFruit, this.originX + 17, this.originY + 8, 20);
        drawImage(graphics, this.menuFruit, this.originX + 17, this.originY + 196 - 28, 20);
    }

    /**
     * Plate of plateHeight pixels: an 8-pixel top cap, 15-pixel middle strips while they fit above
     * the bottom cap, then an 8-pixel bottom cap. For example, height 106 gives strips at 8, 23,
     * ..., 83 and the bottom cap at 98, ending at 106.
     */
    final void drawPlate(Graphics graphics, int top, int plateHeight) {
        int y = top;
        this.drawImageClipped(graphics, this.menuPlate, this.originX, y, 0, 0, 220, 8);

        for(y += 8; y < top + plateHeight - 8; y += 15) {
            this.drawImageClipped(graphics, this.menuPlate, this.originX, y, 0, 8, 220, 15);
        }

        this.drawImageClipped(graphics, this.menuPlate, this.originX, y, 0, 23, 220, 8);
    }

    /**
     * Same plate built from the smaller image and placed at menuX; the image is loaded on first
     * use.
     */
    final void drawPlateSmall(Graphics graphics, int top, int plateHeight) {
        if (this.menuPlateSmall == null) {
            this.menuPlateSmall = loadImage("/menu_plate_s.png");
        }

        int y = top;
        this.drawImageClipped(graphics, this.menuPlateSmall, this.menuX, y, 0, 0, 220, 8);

        for(y += 8; y < top + plateHeight - 8; y += 15) {
            this.drawImageClipped(graphics, this.menuPlateSmall, this.menuX, y, 0, 8, 220, 15);
        }

        this.drawImageClipped(graphics, this.menuPlateSmall, this.menuX, y, 0, 23, 220, 8);
    }

    /**
     * Draws a 39-pixel picture from the shared strip inside its box frame, shifted 6 right and 9
     * down. locked picks frame 546 / 39 = 14, and selected picks the second box frame.
     */
    private void drawPrice(Graphics graphics, int index, int x, int y, boolean selected, boolean locked) {
        int frameX = index * 39;
        if (locked) {
            frameX = 546;
        }

        this.drawImageClipped(graphics, this.pictureMenu, x + 6, y + 9, frameX, 0, 39, 39);
        this.drawImageClipped(graphics, this.pictureBox, x, y, selected ? 58 : 0, 0, 58, 53);
    }

    /**
     * Yes/no row: the cursor and a walking chick stand over the chosen button, 70 pixels apart,
     * with OK drawn at +28 and cancel at +100.
     */
    private void drawScoreBar(Graphics graphics, int y, int choice) {
        int frame = this.frameCounter & 3;
        if (frame == 3) {
            frame = 1;
        }

        drawImage(graphics, this.cursorImage, this.originX + 16 + choice * 70, y - 10, 20);
        this.drawImageClipped(graphics, this.chickWalk, this.originX + 12 + choice * 70, y, frame << 4, 0, 16, 18);
        this.drawImageClipped(graphics, this.okCancel, this.originX + 28, y, 0, 0, 48, 18);
        this.drawImageClipped(graphics, this.okCancel, this.originX + 100, y, 48, 0, 44, 18);
    }

    /**
     * Draws the popup for popupState on the small plate: one line per text entry, 18 pixels apart,
     * with the world price, mode price, world name or reward name put into certain lines. The
     * yes/no questions add a cursor and buttons.
     */
    private void drawPopup(Graphics graphics) {
        int x = this.width - 102 >> 1;
        int y = this.height - 106 >> 1;
        int index = this.popupState - 2000;
        this.drawPlateSmall(graphics, y, 106);
        y += 12;
        if (index == 4) {
            x -= 4;
        }

        for(int line = 0; line < this.popupTexts[index].length; ++line) {
            String text;
            // Price lines put the world's or mode's unlock cost in front of the stored text, using
            // the same tables the key handler pays from.
            if (index == 1 && line == 2) {
                text = LevelData.levelScores[this.selectedWorld] + this.popupTexts[1][2];
            } else if (index == 2 && line == 2) {
                text = LevelData.bonusScores[this.challengeCursor] + this.popupTexts[2][2];
            } else if (index == 4 && line == 0) {
                text = this.worldNames[this.challengeCursor] + this.popupTexts[4][0];
            } else if (index == 5 && line == 1) {
                // The reward name is the world's reward item with its number prefix removed and
                // spaces trimmed.
                String name = (new StringBuffer()).append(stageNames[stageOrder[this.selectedWorld]]).delete(0, 4).toString().trim();
                text = "'" + name + "'" + this.popupTexts[5][1];
            } else {
                text = this.popupTexts[index][line];
            }

            TextRenderer.drawString(graphics, text, x, y);
            y += 18;
        }

        if (index == 1 || index == 2) {
            drawImage(graphics, this.cursorImage, x - 10 + this.popupChoice * 58, y, 20);
            y += 18;
            this.drawImageClipped(graphics, this.okCancel, x, y, 0, 0, 48, 18);
            this.drawImageClipped(graphics, this.okCancel, x + 60, y, 48, 0, 44, 18);
        }

    }

    /**
     * Score bar of about barWidth pixels: a 40-pixel left cap, 40-pixel middle pieces, one
     * 20-pixel piece when 41 to 60 pixels remain, and a 40-pixel right cap. For example, 160 draws
     * caps and two middles, 40 + 40 + 40 + 40.
     */
    final void drawScoreBack(Graphics graphics, int x, int y, int barWidth) {
        if (this.scoreBack == null) {
            this.scoreBack = loadImage("/score_back.png");
        }

        this.drawImageClipped(graphics, this.scoreBack, x, y, 0, 0, 40, 17);
        x += 40;
        barWidth -= 40;

        while(barWidth > 40) {
            if (barWidth <= 60) {
                this.drawImageClipped(graphics, this.scoreBack, x, y, 60, 0, 20, 17);
                x += 20;
                break;
            }

            this.drawImageClipped(graphics, this.scoreBack, x, y, 40, 0, 40, 17);
            barWidth -= 40;
            x += 40;
        }

        this.drawImageClipped(graphics, this.scoreBack, x, y, 80, 0, 40, 17);
    }

    /**
     * Drops every menu and title image before a stage starts, so the stage has the memory.
     * switchScreen loads the shared ones again afterwards.
     */
    private void releaseImages() {
        this.titleEarth = null;
        this.titleDon = null;
        this.titleDonHigh = null;
        this.titleCloud = null;
        this.pigThrowMenu = null;
        this.chickFly = null;
        this.pressAnyKey = null;
        this.cursorImage = null;
        this.menuPlate = null;
        this.menuFruit = null;
        this.menuMain = null;
        this.menuPlay = null;
        this.pictureMenu = null;
        this.pictureBox = null;
        this.numPoint = null;
        this.numScore = null;

        for(int i = 0; i < this.backImages.length; ++i) {
            this.backImages[i] = null;
        }

        for(int i = 0; i < this.backSmallImages.length; ++i) {
            this.backSmallImages[i] = null;
        }

        this.backWord = null;
        this.keyIcon = null;
        this.okCancel = null;
        this.arrowImage = null;
        this.signImage = null;
        this.chickWalk = null;
        this.releaseMenuImages();
    }

    /**
     * Drops the page-specific images, which their draw methods load again lazily. The shared frame
     * images are kept.
     */
    private void releaseMenuImages() {
        this.pigWalk = null;
        this.menuMini = null;
        this.fontScore = null;
        this.fontCombo = null;
        this.scoreBack = null;
        this.unusedImage = null;
        this.itemShop = null;
        this.fontItem = null;
        this.equipImage = null;
        this.pointShop = null;
        this.menuExplain = null;

        for(int i = 0; i < 11; ++i) {
            this.itemImages[i] = null;
        }

        this.menuOption = null;
        this.chickHead = null;
        this.pigHead = null;
        this.menuPlateSmall = null;
        this.worldMap = null;

        for(int i = 0; i < 9; ++i) {
            this.worldImages[i] = null;
        }

        this.levelImage = null;
        this.rankImage = null;
        this.fontWorld = null;
    }

    /**
     * Draws with an explicit anchor, such as 20 for TOP | LEFT, 3 for centred and 17 for HCENTER |
     * TOP.
     */
    static void drawImage(Graphics graphics, Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    /**
     * Blits the clipWidth by clipHeight region at (sourceX, sourceY) of a sprite sheet to (x, y).
     * It narrows the clip to the target rectangle and draws the whole image shifted so the wanted
     * region lands there. clipRect only narrows the current clip, so the clip must be reset after
     * every blit, or the next one would draw nothing.
     */
    final void drawImageClipped(Graphics graphics, Image image, int x, int y, int sourceX, int sourceY, int clipWidth, int clipHeight) {
        graphics.clipRect(x, y, clipWidth, clipHeight);
        graphics.drawImage(image, x - sourceX, y - sourceY, 20);
        graphics.setClip(0, this.clipTop, this.clipRight, this.clipBottom);
    }

    /**
     * Loads an image from the /img folder, adding a slash if the path has none. A garbage
     * collection runs first to make room on small heaps. A failed load prints its stack trace and
     * returns null.
     */
    static Image loadImage(String path) {
        System.gc();
        Image image = null;

        try {
            if (path.startsWith("/")) {
                image = Image.createImage("/img" + path);
            } else {
                image = Image.createImage("/img/" + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }

    // draws the digits from the right edge leftwards and returns the left edge
    final int drawNumberRight(Graphics graphics, Image digits, int value, int right, int y) {
        // The digit image holds ten equal cells, 0 to 9. For example, 305 with 8-pixel cells and
        // right 100: 5 at 92, 0 at 85, 3 at 78, and 78 is returned; each step overlaps the last by
        // a pixel.
        int digitWidth = digits.getWidth() / 10;
        int digitHeight = digits.getHeight();
        int x = right - digitWidth;

        while(true) {
            this.drawImageClipped(graphics, digits, x, y, value % 10 * digitWidth, 0, digitWidth, digitHeight);
            if ((value /= 10) == 0) {
                return x;
            }

            x -= digitWidth - 1;
        }
    }

    /**
     * Draws a value left to right from x and returns the x just past its last digit. The digits
     * are collected least significant first, at most 10 of them, then drawn from the most
     * significant. For example, 42 with 8-pixel cells at x 80 draws 4 at 80 and 2 at 87, then
     * returns 95. Zero draws a single digit.
     */
    final int drawNumberLeft(Graphics graphics, Image digits, int value, int x, int y) {
        byte[] digitValues = new byte[10];
        int last = 0;
        int digitWidth = digits.getWidth() / 10;
        int digitHeight = digits.getHeight();

        while(true) {
            digitValues[last] = (byte)(value % 10);
            if ((value /= 10) == 0) {
                break;
            }

            ++last;
        }

        while(true) {
            this.drawImageClipped(graphics, digits, x, y, digitValues[last] * digitWidth, 0, digitWidth, digitHeight);
            if (last == 0) {
                return x + digitWidth;
            }

            x += digitWidth - 1;
            --last;
        }
    }

    /**
     * The unsigned shift makes the value non-negative before the remainder, so the result is 0 to
     * bound - 1; bound must be positive.
     */
    static int randomInt(int bound) {
        return (random.nextInt() >>> 1) % bound;
    }

    /**
     * Inclusive on both ends. For example, randomRange(1, 3) returns 1, 2 or 3.
     */
    static int randomRange(int min, int max) {
        return randomInt(max - min + 1) + min;
    }

    /**
     * Sine for a whole-degree angle, from the 0 to 90 table, using quadrant symmetry. The angle is
     * first brought into 0 to 359. For example, 200 returns -sinValues[20], 300 returns
     * -sinValues[60] and -30 becomes 330, which returns -sinValues[30].
     */
    static int sinTable(int angle) {
        if (Math.abs(angle) >= 360) {
            angle %= 360;
        }

        if (angle < 0) {
            angle += 360;
        }

        if (angle < 90) {
            return sinValues[angle];
        } else if (angle < 180) {
            return sinValues[180 - angle];
        } else {
            return angle < 270 ? -sinValues[angle - 180] : -sinValues[360 - angle];
        }
    }

    /**
     * Cosine as the sine shifted by 90 degrees, so it has the same scale as sinTable.
     */
    static int cosTable(int angle) {
        return sinTable(angle + 90);
    }

    /**
     * Returns the first whole degree i where |ratio| lies between atanValues[i] and atanValues[i +
     * 1], or 90 when the ratio is above every step. The ratio must use the same scale as the
     * table.
     */
    private static int angleLookup(int ratio) {
        if (ratio < 0) {
            ratio = -ratio;
        }

        for(int i = 0; i < 90; ++i) {
            if (ratio >= atanValues[i] && ratio <= atanValues[i + 1]) {
                return i;
            }
        }

        return 90;
    }

    /**
     * Angle in degrees of the vector (dx, dy) with y growing down the screen, so straight up is 90
     * and straight down is 270. The ratio is dy / dx scaled by 1024 and looked up in the first
     * quadrant, then moved into the right quadrant by signs. For example, dx 10, dy -10 gives
     * about 45, and dx -10, dy -10 gives about 135. A zero vector returns 0.
     */
    static int atan2Table(int dx, int dy) {
        if (dx > 0) {
            return dy >= 0 ? 360 - angleLookup((dy << 10) / dx) : angleLookup((dy << 10) / dx);
        } else if (dx < 0) {
            return dy >= 0 ? 180 + angleLookup((dy << 10) / dx) : 180 - angleLookup((dy << 10) / dx);
        } else {
            return dy > 0 ? 270 : (dy < 0 ? 90 : 0);
        }
    }

    /**
     * Overlap test for two boxes where each side must reach marginX or marginY into the other.
     * Exact contact still counts, since only strict gaps return false. For example, x1 0 w1 10
     * against x2 8 with marginX 2 overlaps, because 10 - 2 is not below 8.
     */
    static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, int marginX, int marginY) {
        if (x1 + w1 - marginX < x2) {
            return false;
        } else if (x1 > x2 + w2 - marginX) {
            return false;
        } else if (y1 + h1 - marginY < y2) {
            return false;
        } else {
            return y1 <= y2 + h2 - marginY;
        }
    }

    /**
     * Returns a centre for two spans on one axis. For partial overlap it is the middle of the
     * shared part; when one span sits inside the other it is the middle of the shorter. For
     * example, 0 + 10 against 6 + 10 gives 6 + (10 - 6) / 2 = 8.
     */
    static int clampCenter(int start1, int length1, int start2, int length2) {
        if (start1 < start2 && start1 + length1 < start2 + length2) {
            return start2 + (start1 + length1 - start2 >> 1);
        } else if (start1 > start2 && start1 + length1 > start2 + length2) {
            return start1 + (start2 + length2 - start1 >> 1);
        } else {
            return length1 < length2 ? start1 + (length1 >> 1) : start2 + (length2 >> 1);
        }
    }

    /**
     * Reads four bytes as an int, little- or big-endian; the save code always passes false to
     * match writeInt's big-endian order.
     */
    static int readInt(byte[] data, int offset, boolean littleEndian) {
        return littleEndian ? (data[offset + 3] & 255) << 24 | (data[offset + 2] & 255) << 16 | (data[offset + 1] & 255) << 8 | data[offset] & 255 : (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
    }

    /**
     * Writes the int big-endian, high byte first, in the order readInt expects with littleEndian
     * false.
     */
    private static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte)(value >>> 24);
        data[offset + 1] = (byte)(value >>> 16);
        data[offset + 2] = (byte)(value >>> 8);
        data[offset + 3] = (byte)value;
    }

    static {
        // Frame delays rise in 25 ms steps, from 50 at speed index 0 to 150 at index 4.
        frameDelays = new int[]{50, 75, 100, 125, 150};
        backgroundIds = new int[]{0, 2, 3, 7, 8};
        birdWeightsA = new int[][]{{-11, -9, -9, -5, 4}, {-24, -19, -21, -12, 4}, {-36, -28, -33, -24, 4}, {-45, -34, -41, -39, 4}};
        birdWeightsB = new int[][]{{15, 14, 11, 3, -8}, {22, 18, 9, -8, -24}, {31, 32, 18, -8, -40}, {42, 50, 35, 2, -56}};
        coinStartX = new int[]{27, 21, 11, 28, 41, 27, 40, 24, 42, 33, 33, 33, 63, 64, 66, 68, 75, 84, 80, 82, 82, 82, 60};
        coinStartY = new int[]{18, 43, 58, 33, 33, 53, 53, 74, 74, 67, 85, 102, 18, 37, 56, 74, 91, 103, 39, 57, 17, 76, 93};
        cloudOffsetX = new int[]{-92, 0, 2};
        cloudOffsetY = new int[]{37, 10, 66};
        crcTable = null;
        sinValues = null;
        atanValues = null;
    }
}
