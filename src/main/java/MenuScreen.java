/**
 * Runs an in-game menu panel. init loads the button sheet, builds fifteen widget sprites, sets the
 * sound button image and draws the money as six digit sprites. update then runs a state machine
 * picked by getState(), using getTimer() as the step count within a state. States 0 and 2 open and
 * close the panel. State 1 moves a blinking cursor over the buttons and dispatches to the sound
 * toggle, the paged panels of states 3 and 4, the dialog of state 7 or the item picker of state 8.
 * Sub-panels allocate sprites on entry and release them before returning to state 1.
 */
final class MenuScreen extends GameScreen {
    /**
     * Cursor slot in the item picker of state 8. Navigation wraps it over 0 to 3, so the fifth
     * sprite and label are shown but never selected.
     */
    private int menuIndex;
    /**
     * Label texts for the five item sprites, matched by index to menuSprites 0 to 4 and placed 25
     * pixels right of each sprite.
     */
    private String[] itemNames = {"男猿 x 1", "女猿 x 1", "x 50", "神奇草药x1", "x 50"};
    /**
     * Sprites of the item picker: indices 0 to 4 are the items and index 5 is the blinking cursor.
     * It is null outside state 8.
     */
    private Sprite[] menuSprites;
    private TextSprite[] itemLabels;

    /**
     * Step within the panels of states 3 and 4. Step 0 sets soft keys and restarts the timer, step
     * 1 handles page keys, and step 2 waits for the timer to reach 2 before closing.
     */
    private int subState;
    /**
     * True while the state 4 panel's sprites exist. When it is false, the first update in state 4
     * builds them. Clearing it makes the same update release them and return to state 1.
     */
    private boolean listReady;
    /**
     * Counts updates in states 3 and 4 to animate the side arrows, and is reset to 0 on panel
     * entry.
     */
    private int tick;

    /**
     * Timer value read at the start of each update. Each state compares it to 0 to run its
     * first-step setup.
     */
    private int event;

    private static final int BUTTON_SHEET = 150;
    /**
     * Money digits are 8 by 10 pixels. The first sits at (78, 184) from the panel origin and each
     * next one 8 pixels to the right, so the six left edges run from x 78 to x 118.
     */
    private static final int DIGIT_WIDTH = 8;
    private static final int DIGIT_HEIGHT = 10;
    private static final int DIGIT_X = 78;
    private static final int DIGIT_Y = 184;

    /**
     * The first value of each entry lines up with the widget indices used in update. Entries 1 to
     * 5 and 14 take 86 by 19 frames from BUTTON_SHEET at rows 19 pixels apart. Entries 6 to 11 are
     * the money digits, whose images init replaces, and entry 12 is the cursor. No entry has index
     * 13, which state 7 sizes and colours itself as a full-screen backdrop. Row 38, the sound-off
     * image, is set only in code.
     */
    private static WidgetConfig[] widgetConfigs = {
            new WidgetConfig(1, BUTTON_SHEET, 1, 0, new Point(0, 0), new Frame(0, 0, 86, 19), 0x4004, false),
            new WidgetConfig(2, BUTTON_SHEET, 1, 0, new Point(0, 0), new Frame(0, 19, 86, 19), 0x4004, false),
            new WidgetConfig(3, BUTTON_SHEET, 1, 0, new Point(0, 0), new Frame(0, 57, 86, 19), 0x4004, false),
            new WidgetConfig(4, BUTTON_SHEET, 1, 0, new Point(0, 0), new Frame(0, 76, 86, 19), 0x4004, false),
            new WidgetConfig(5, BUTTON_SHEET, 1, 0, new Point(0, 0), new Frame(0, 95, 86, 19), 0x4004, false),
            new WidgetConfig(6, 164, 1, 0, new Point(0, 0), new Frame(0, 0, 0, 0), 0x4004, false),
            new WidgetConfig(7, 164, 1, 0, new Point(0, 0), new Frame(0, 0, 0, 0), 0x4004, false),
            new WidgetConfig(8, 164, 1, 0, new Point(0, 0), new Frame(0, 0, 0, 0), 0x4004, false),
            new WidgetConfig(9, 164, 1, 0, new Point(0, 0), new Frame(0, 0, 0, 0), 0x4004, false),
            new WidgetConfig(10, 164, 1, 0, new Point(0, 0), new Frame(0, 0, 0, 0), 0x4004, false),
            new WidgetConfig(11, 164, 1, 0, new Point(0, 0), new Frame(0, 0, 0, 0), 0x4004, false),
            new WidgetConfig(12, 163, 2, 0, new Point(0, 0), new Frame(0, 0, 13, 14), 0x4004, false),
            new WidgetConfig(14, BUTTON_SHEET, 1, 0, new Point(0, 0), new Frame(0, 114, 86, 19), 0x4004, false)
    };
    /**
     * Scratch point reused by several methods: the layout methods store the panel origin in it,
     * and states 1 and 8 store the highlighted sprite's position. Every read follows a write in
     * the same call.
     */
    private Point cursorPos;
    /**
     * Button stack origin relative to the panel. Button k (1 to 4) sits at y 83 + 23 * (k - 1),
     * and the rucksack button sits one interval above at y 60.
     */
    private static final int MENU_X = 56;
    private static final int MENU_Y = 83;
    private static final int BUTTON_INTERVAL = 23;
    /**
     * Values of selected in state 1 reuse these names. Selected k puts the cursor on widget k + 1,
     * except WIDGET_HEAD, which puts it on the rucksack widget.
     */
    private static final int WIDGET_MENU = 0;
    private static final int WIDGET_SOUND = 1;
    private static final int WIDGET_IMAGE = 2;
    private static final int WIDGET_FACE = 3;
    private static final int WIDGET_HEAD = 4;
    private static final int WIDGET_MONEY_DIGIT_START = 6;
    private static final int WIDGET_CURSOR = 12;
    private static final int WIDGET_RUCKSACK = 14;
    /**
     * Set to 5 by states 1 and 8 and to 6 by state 7 and by the state 8 back key.
     */
    private int target;
    /**
     * Number of pages in state 4, computed as 4 + Texts.count / 9. Pages 0 to 2 show stats, and
     * each later page lists items. For a count of 20 it is 4 + 2 = 6, so items fill pages 3 to 5.
     */
    private int  pageCount;

    /**
     * True while the state 3 panel's sprites exist; it plays the same build-and-release role as
     * listReady.
     */
    private boolean panelReady;

    /**
     * Single text label shared by states 3 and 4. It is allocated on panel entry and released with
     * popupSprites. updatePageTitle and buildInfoText write into element 0, so neither may run
     * while it is null.
     */
    private TextSprite[] textLabels;
    /**
     * Index 0 is a 240 by 320 coloured backdrop, and indices 1 and 2 are the arrows drawn near x
     * 20 and x 220.
     */
    private Sprite[] popupSprites;
    private int page;
    private String infoText;
    /**
     * Blink counter for the cursors of states 1 and 8. A cursor shows while frame / 3 is even:
     * three updates on, three off. Moving resets it to 0 so the cursor shows at once.
     */
    private int frame;


    /**
     * Static label of the state 7 dialog, allocated on its first step and released when either key
     * closes it.
     */
    private static TextSprite[] dialogLabels;

    /**
     * Fifteen sprites of the main panel, created in init and released in dispose. Index 13 has no
     * config entry and serves only as the dialog backdrop.
     */
    private Sprite[] widgets;
    /**
     * Highlighted button in state 1. It starts as WIDGET_HEAD and state 0 resets it to 0 outside
     * debug mode, where it wraps over 0 to 2 instead of 0 to 4.
     */
    private int selected;


    /**
     * Must run before update, which dereferences widgets. It picks the sound image from bit 0x10
     * of Texts.flags, then splits Texts.money into six decimal digits from the 100000 place down.
     * Each digit picks an 8-pixel-wide frame at x = digit << 3 from image 143. For money 4075 the
     * digits are 0, 0, 4, 0, 7, 5, so widget 8 uses frame x 32 and widget 11 uses x 40. Six digits
     * cover 0 to 999999.
     */
    @Override
    public boolean init() {
        setSoundId(1664);
        // Fills the button sheet from resource DIGIT_HEIGHT * 9 + 6 = 96.
        Engine.loadImage(BUTTON_SHEET, DIGIT_HEIGHT * 9 + 6);
        selected = WIDGET_HEAD;
        widgets = new Sprite[15];
        // The array is filled with sprites before widgetConfigs is applied to it.
        Engine.allocate(widgets);
        Engine.allocate(widgets, widgetConfigs);
        // A set 0x10 bit means sound off; state 1 toggles the same bit.
        boolean soundOn = (Texts.flags & 0x10) == 0;
        widgets[WIDGET_IMAGE].setImage(BUTTON_SHEET, 1, soundOn ? new Frame(0, 19, 86, 19) : new Frame(0, 38, 86, 19));
        Engine.setSoftKey(0, null);
        Engine.setSoftKey(1, null);
        int remaining = Texts.money;
        int divisor = 100000;
        int digit = 0;
        while (digit < 6) {
            int digitValue = remaining / divisor;
            // Subtracting the digit's share leaves the lower places for the next, smaller divisor.
            remaining -= digitValue * divisor;
            widgets[WIDGET_MONEY_DIGIT_START + digit].setImage(143, 1, new Frame(digitValue << 3, 0, 8, 10));
            digit++;
            divisor /= 10;
        }
        // Places everything for the current panel origin before the first update.
        layoutMainMenu();
        return true;
    }

    /**
     * Releases the main widget array and drops the reference, so nothing may touch widgets
     * afterwards.
     */
    @Override
    public void dispose() {
        Engine.release(widgets);
        widgets = null;
    }


    /**
     * Re-reads the state timer into event first, and each case treats event 0 as its first step.
     */
    @Override
    public void update() {
        event = getTimer();
        switch (getState()) {
            // Opening. The first step hides the cursor and shows the input panel message. Step 1
            // reveals widgets 0 to 11 and the rucksack; outside debug mode it then hides the head
            // and rucksack buttons and resets selected to 0. On every step other than 1 the panel
            // is polled, and state 1 starts once it is idle.
            case 0:
                if (event == 0) {
                    widgets[WIDGET_CURSOR].setVisible(false);
                    Texts.input.showMessageWithAction(1, 1, "", "", 24);
                }
                if (event == 1) {
                    for (int index = 0; index < 12; index++) {
                        widgets[index].setVisible(true);
                    }
                    widgets[WIDGET_RUCKSACK].setVisible(true);
                    if (!StringUtil.DEBUG_MODE) {
                        widgets[WIDGET_HEAD].setVisible(false);
                        widgets[WIDGET_RUCKSACK].setVisible(false);
                        selected = 0;
                    }

                } else if (Texts.input.isIdle()) {
                    setState(1);
                }
                // Re-laid out every step so the buttons follow any change in the panel origin.
                layoutMainMenu();
                return;
            case 1:
                if (event == 0) {
                    Engine.setSoftKey(1, "返回");
                    Engine.setSoftKey(0, null);
                }
                // Selected 1 highlights widget 2, the sound image; WIDGET_HEAD maps to the
                // rucksack widget 14 instead of widget 5.
                if (selected != WIDGET_HEAD) {
                    cursorPos = widgets[WIDGET_SOUND + selected].getPosition();
                } else {
                    cursorPos = widgets[WIDGET_RUCKSACK].getPosition();
                }
                // The cursor sits 24 pixels left of and 10 below the highlighted button's
                // position.
                widgets[WIDGET_CURSOR].setPosition(cursorPos.x - 24, cursorPos.y + 10);
                widgets[WIDGET_CURSOR].setVisible((frame / 3 % 2) == 0);
                widgets[WIDGET_CURSOR].setTransform(2);
                frame++;
                // Dispatch on the selected button. Button 0 opens the stats list (state 4) and
                // button 1 toggles sound in place. Button 2 opens the page browser (state 3),
                // button 3 asks for confirmation (state 7), and button 4 hides widgets 0 to 13 and
                // opens the item picker (state 8).
                if (Engine.isPressed(1048576)) {
                    switch (selected) {
                        case WIDGET_MENU:
                            setState(4);
                            break;
                        case WIDGET_SOUND:
                            // A set bit means sound was off: clear it, show the row 19 image and
                            // enable sound. Otherwise set it, show row 38 and disable sound. The
                            // update stays in state 1.
                            if ((Texts.flags & 0x10) != 0) {
                                Texts.flags &= ~0x10;
                                widgets[WIDGET_IMAGE].setImage(BUTTON_SHEET, 1, new Frame(0, 19, 86, 19));
                                Engine.setSound(true);
                            } else {
                                Texts.flags |= 0x10;
                                widgets[WIDGET_IMAGE].setImage(BUTTON_SHEET, 1, new Frame(0, 38, 86, 19));
                                Engine.setSound(false);
                            }
                            Texts.setAction(0);
                            break;
                        case WIDGET_IMAGE:
                            setState(3);
                            break;
                        case WIDGET_FACE:
                            setState(7);
                            break;
                        case WIDGET_HEAD:
                            for (int i = 0; i < 14; i++) {
                                widgets[i].setVisible(false);
                            }
                            setState(8);
                            break;
                    }
                    return;
                } else if (Engine.isPressed(4194304)) {
                    // target holds the state that state 2 hands to setNextState, so it must be
                    // set before entering state 2.
                    target = 5;
                    setState(2);
                    return;
                } else {
                    // Key 131072 steps back, wrapping from 0 to the last stop: 4 in debug mode, 2
                    // otherwise. Key 524288 steps forward and wraps to 0.
                    if (Engine.isPressed(131072)) {
                        if (--selected < 0) {
                            if (StringUtil.DEBUG_MODE) {
                                selected = 4;
                            } else {
                                selected = 2;
                            }
                        }
                        frame = 0;
                        return;
                    } else if (Engine.isPressed(524288)) {
                        if (StringUtil.DEBUG_MODE) {
                            if (++selected >= 5) {
                                selected = 0;
                            }
                        } else {
                            if (++selected >= 3) {
                                selected = 0;
                            }
                        }
                        frame = 0;
                        return;
                    }
                }
              break;
            // Closing. The first step hides the cursor and sets input action 1. Once the panel
            // reports ready, every main widget is hidden and the game moves to target after a
            // delay of 150. Relayout continues each step.
            case 2:
                if (event == 0) {
                    widgets[WIDGET_CURSOR].setVisible(false);
                    Texts.input.setAction(1);
                } else if (Texts.input.isReady()) {
                    for (int index = 0; index < 12; index++) {
                        widgets[index].setVisible(false);
                    }
                    widgets[WIDGET_RUCKSACK].setVisible(false);
                    setNextState(target);
                    Engine.setDelay(150);
                }
                layoutMainMenu();
                return;
            // Paged browser of 21 titles. The first update only builds the backdrop, two hidden
            // arrows and the label, then breaks, so page handling starts on the next update.
            case 3:
                if (!panelReady) {
                    tick = 0;
                    page = 0;
                    subState = 0;
                    textLabels = new TextSprite[1];
                    Engine.allocate(textLabels);

                    popupSprites = new Sprite[3];
                    Engine.allocate(popupSprites);
                    popupSprites[0].setSize(240, 320);
                    popupSprites[0].setColor(14993624);
                    // Priorities fall by one from backdrop to arrows to label, with the same
                    // values as in state 4.
                    popupSprites[0].setPriority(6144);
                    popupSprites[1].setImage(163, 0, new Frame(13, 0, 12, 15));
                    popupSprites[1].setPriority(6143);
                    popupSprites[1].setVisible(false);
                    popupSprites[2].setImage(163, 0, new Frame(25, 0, 12, 15));
                    popupSprites[2].setPriority(6143);
                    popupSprites[2].setVisible(false);
                    updatePageTitle();
                    Engine.setSoftKey(1, "返回");
                    Engine.setSoftKey(0, null);
                    panelReady = true;
                    break;
                }
                event = getTimer();
                switch (subState) {
                    // Shows the arrows and restarts the timer that step 2 later reads.
                    case 0:
                        Engine.setSoftKey(1, "返回");
                        Engine.setSoftKey(0, null);
                        popupSprites[1].setVisible(true);
                        popupSprites[2].setVisible(true);
                        subState = 1;
                        setTimer(0);
                        break;
                    case 1:
                        // Keys 65536 or 131072 go back a page and 262144 or 524288 go forward,
                        // wrapping over 0 to 20. The title shown is text 86 + page.
                        if (Engine.isPressed(65536) || Engine.isPressed(131072)) {
                            if (--page < 0) {
                                page = 20;
                            }
                            updatePageTitle();
                        } else if (Engine.isPressed(262144) || Engine.isPressed(524288)) {
                            if (++page >= 21) {
                                page = 0;
                            }
                            updatePageTitle();
                        } else if (Engine.isPressed(4194304)) {
                            subState = 2;
                            setTimer(0);
                        }
                        break;
                    case 2:
                        if (event == 0) {
                            popupSprites[1].setVisible(false);
                            popupSprites[2].setVisible(false);
                            break;
                        } else if (event == 2) {
                            panelReady = false;
                            break;
                        } else {
                            break;
                        }
                }
                // The sin argument cycles through 0, 18, 36, 54, 72 and 90 over six ticks, and the
                // result is scaled by 8 / 256 with arithmetic shifts. The offset pattern repeats
                // every six updates, with the arrows moving in opposite directions.
                int sway = (Engine.sin(18 * (tick % 6)) << 3) >> 8;
                popupSprites[1].setPosition(20 - sway, 160);
                popupSprites[2].setPosition(220 + sway, 160);
                tick++;
                // Clearing panelReady in step 2 lands here in the same update. Both arrays are
                // released and nulled, so the next entry to state 3 rebuilds them.
                if (!panelReady) {
                    Engine.release(popupSprites);
                    popupSprites = null;
                    Engine.release(textLabels);
                    textLabels = null;
                    setState(1);
                    return;
                }
                break;
            // Stats and item list, built like state 3 but with pageCount pages, and the text is
            // rebuilt on each page change. Texts.repainter, when present, is paused on entry and
            // resumed on close.
            case 4:
                if (!listReady) {
                    if (Texts.repainter != null) {
                        Texts.repainter.pause();
                    }
                    setSoundId(1536);
                    tick = 0;
                    page = 0;
                    pageCount = 4 + Texts.count / 9;
                    subState = 0;
                    textLabels = new TextSprite[1];
                    Engine.allocate(textLabels);
                    popupSprites = new Sprite[3];
                    Engine.allocate(popupSprites);
                    popupSprites[0].setSize(240, 320);
                    popupSprites[0].setColor(14674610);
                    popupSprites[0].setPriority(0x1800);
                    popupSprites[1].setImage(163, 0, new Frame(13, 0, 12, 15));
                    popupSprites[1].setPriority(0x17FF);
                    popupSprites[1].setVisible(false);
                    popupSprites[2].setImage(163, 0, new Frame(25, 0, 12, 15));
                    popupSprites[2].setPriority(0x17FF);
                    popupSprites[2].setVisible(false);
                    buildInfoText();
                    Engine.setSoftKey(1, "返回");
                    Engine.setSoftKey(0, null);
                    listReady = true;
                    break;
                }
                event = getTimer();
                switch (subState) {
                    case 0:
                        Engine.setSoftKey(1, "返回");
                        Engine.setSoftKey(0, null);
                        subState = 1;
                        setTimer(0);
                        break;
                    case 1:
                        // The arrows appear on the first step after step 0 restarts the timer.
                        if (event == 0) {
                            popupSprites[1].setVisible(true);
                            popupSprites[2].setVisible(true);
                            break;
                        }
                        else if (page != 2 || event % 15 != 0) {
                            if (Engine.isPressed(65536) || Engine.isPressed(131072)) {
                                if (--page < 0) {
                                    // Wraps to the last page, pageCount - 1.
                                    page = pageCount - 1;
                                }
                                buildInfoText();
                                break;
                            }
                            if (Engine.isPressed(262144) || Engine.isPressed(524288)) {
                                if (++page >= pageCount) {
                                    page = 0;
                                }
                                buildInfoText();
                                break;
                            }
                            if (Engine.isPressed(4194304)) {
                                subState = 2;
                                setTimer(0);
                                break;
                            }
                            break;
                        }
                        else {
                            buildInfoText();
                            break;
                        }
                    // The panel ends when the timer reaches 2, and the arrows stay visible until
                    // then.
                    case 2:
                        if (event == 2) {
                            Engine.setSoftKey(0, null);
                            listReady = false;
                            break;
                        }
                        break;
                }
                sway = (Engine.sin(18 * (tick % 6)) << 3) >> 8;
                popupSprites[1].setPosition(20 - sway, 160);
                popupSprites[2].setPosition(220 + sway, 160);
                tick++;
                // Release happens in the same update that cleared listReady.
                if (!listReady) {
                    Engine.release(popupSprites);
                    popupSprites = null;
                    Engine.release(textLabels);
                    textLabels = null;
                    setState(1);
                    if (Texts.repainter != null) {
                        Texts.repainter.resume();
                    }
                    break;
                }
                break;

            // Confirmation dialog. The first step creates the centred label and turns widget 13
            // into a full-screen backdrop; later steps wait for one of two keys.
            case 7:
                String string = "是否返回主菜单？";
                if (event == 0) {
                    Engine.allocate(dialogLabels = new TextSprite[1]);
                    dialogLabels[0].setColor(10703744);
                    dialogLabels[0].setTextMetrics(12, 12);
                    // Subtraction binds tighter than the shift, so x is (240 - width) / 2. A
                    // 96-pixel string lands at x 72.
                    dialogLabels[0].setPosition(240 - Engine.font.stringWidth(string) >> 1, 160);
                    dialogLabels[0].setText(string);
                    dialogLabels[0].setPriority(0);
                    dialogLabels[0].setVisible(true);
                    widgets[13].setSize(240, 320);
                    widgets[13].setColor(14993624);
                    widgets[13].setPriority(1);
                    widgets[13].setVisible(true);
                    Engine.setSoftKey(1, "否");
                    Engine.setSoftKey(0, "是");
                } else {
                    // Key 4194304 closes the dialog and returns to state 1. Key 2097152 closes it
                    // and leaves through state 2 to next state 6.
                    if (Engine.isPressed(4194304)) {
                        dialogLabels[0].setVisible(false);
                        Engine.release(dialogLabels);
                        widgets[13].setVisible(false);
                        // Shrinking widget 13 to 0 by 0 undoes the full-screen size set on the
                        // first step.
                        widgets[13].setSize(0, 0);
                        target = 6;
                        setState(1);
                        break;
                    }
                    if (Engine.isPressed(2097152)) {
                        dialogLabels[0].setVisible(false);
                        Engine.release(dialogLabels);
                        widgets[13].setVisible(false);
                        widgets[13].setSize(0, 0);
                        target = 6;
                        setState(2);
                    }
                }
                break;
            // Item picker. The first step opens the input panel, allocates six sprites and five
            // labels and lays them out. Every step then blinks the cursor beside
            // menuSprites[menuIndex].
            case 8:
                if (event == 0) {
                    // 背包
                    Texts.input.showMessageWithAction(0, 1, "", "", 0);
                    menuIndex = 0;
                    menuSprites = new Sprite[6];
                    Engine.allocate(menuSprites);
                    menuSprites[0].setImage(182, 1, new Frame(0, 0, 25, 25));
                    menuSprites[1].setImage(181, 1, new Frame(0, 0, 25, 25));
                    menuSprites[2].setImage(2, 1, new Frame(20, 0, 20, 20));
                    menuSprites[4].setImage(2, 1, new Frame(120, 0, 20, 20));
                    menuSprites[3].setImage(19, 1, new Frame(49, 0, 15, 15));
                    // Sprite 5 is the cursor, using the same 13 by 14 frame as widget 12. It is
                    // left out of the visibility loop below and shown by the blink code.
                    menuSprites[5].setImage(163, 0, new Frame(0, 0, 13, 14));

                    layoutMenu();

                    for (int i = 0; i < 5; i++) {
                        menuSprites[i].setPriority(0);
                        menuSprites[i].setVisible(true);
                    }

                    itemLabels = new TextSprite[5];
                    Engine.allocate(itemLabels);
                    for (int i = 0; i < 5; i++) {
                        // Each label is placed from its sprite's position, so layoutMenu must run
                        // first.
                        itemLabels[i].setPosition(menuSprites[i].getPosition().x + 25, menuSprites[i].getPosition().y);
                        itemLabels[i].setText(itemNames[i]);
                        itemLabels[i].setPriority(0);
                        itemLabels[i].setVisible(true);
                    }
                    Engine.setSoftKey(1, "返回");
                    Engine.setSoftKey(0, "确定");
                }
                cursorPos = menuSprites[menuIndex].getPosition();
                menuSprites[5].setPosition(cursorPos.x - 24, cursorPos.y + 10);
                menuSprites[5].setVisible(true);
                menuSprites[5].setVisible((frame / 3 % 2) == 0);
                menuSprites[5].setTransform(2);
                frame++;

                // Key 4194304 backs out. It hides and releases everything built on the first step
                // and returns to state 0, which reveals the main buttons again.
                if (Engine.isPressed(4194304)) {
                    for (int i = 0; i < 5; i++) {
                        menuSprites[i].setVisible(false);
                        itemLabels[i].setVisible(false);
                    }
                    menuSprites[5].setVisible(false);

                    // 收起输入面板
                    Texts.input.setAction(1);
                    // Also moves the rucksack widget back to the panel origin after the action
                    // change.
                    layoutMenu();

                    Engine.release(menuSprites);
                    menuSprites = null;
                    Engine.release(itemLabels);
                    itemLabels = null;

                    // 返回主菜单
                    target = 6;
                    setState(0);
                    return;
                } else if (Engine.isPressed(2097152) || Engine.isPressed(1048576)) {
                    target = 5;
                    setState(2);
                    switch (menuIndex) {
                        case 0:
                            UnitRegistry.slotOne = 1;
                            break;
                        case 1:
                            UnitRegistry.slotTwo = 1;
                            break;
                        case 2:
                            UnitRegistry.slotThree = 1;
                            break;
                        case 3:
                            UnitRegistry.slotFour = 1;
                            break;
                    }
                    for (int i = 0; i < 5; i++) {
                        menuSprites[i].setVisible(false);
                        itemLabels[i].setVisible(false);
                    }
                    menuSprites[5].setVisible(false);
                    widgets[WIDGET_RUCKSACK].setVisible(false);
                    Texts.input.setAction(1);
                    layoutMenu();
                    Engine.release(menuSprites);
                    menuSprites = null;
                    Engine.release(itemLabels);
                    itemLabels = null;
                    return;
                } else {
                    // menuIndex wraps over 0 to 3 in both directions, and resetting frame shows
                    // the cursor at once.
                    if (Engine.isPressed(131072)) {
                        if (--menuIndex < 0) {
                            menuIndex = 3;
                        }
                        frame = 0;
                        return;
                    } else if (Engine.isPressed(524288)) {
                        if (++menuIndex >= 4) {
                            menuIndex = 0;
                        }
                        frame = 0;
                    }
                    break;
                }

        }
    }
    /**
     * Places the item sprites from the input panel origin. Rows sit at x +35 and y +60, +90, +120
     * and +150, with sprite 4 beside sprite 2 at x +95. The rucksack widget goes to (+70, +15). It
     * dereferences menuSprites, so it may run only while state 8's sprites exist.
     */
    private void layoutMenu() {
        cursorPos = Texts.input.getPosition();
        menuSprites[0].setPosition(cursorPos.x + 35, cursorPos.y + 60);
        menuSprites[1].setPosition(cursorPos.x + 35, cursorPos.y + 90);
        menuSprites[2].setPosition(cursorPos.x + 35, cursorPos.y + 120);
        menuSprites[4].setPosition(cursorPos.x + 95, cursorPos.y + 120);
        menuSprites[3].setPosition(cursorPos.x + 35, cursorPos.y + 150);
        widgets[WIDGET_RUCKSACK].setPosition(cursorPos.x + 70, cursorPos.y + 15);
    }

    /**
     * Lays out the main panel from the input panel origin. Widgets 1 to 4 stack from (56, 83)
     * every 23 pixels and widget 5 sits at (34, 180). The six digits run from (78, 184) every 8
     * pixels, and the rucksack sits one interval above the stack at (56, 60). Widgets 0, 12 and 13
     * are not placed here.
     */
    private void layoutMainMenu() {
        cursorPos = Texts.input.getPosition();
        widgets[WIDGET_SOUND].setPosition(cursorPos.x + MENU_X, cursorPos.y + MENU_Y);
        widgets[WIDGET_IMAGE].setPosition(cursorPos.x + MENU_X, cursorPos.y + MENU_Y + BUTTON_INTERVAL);
        widgets[WIDGET_FACE].setPosition(cursorPos.x + MENU_X, cursorPos.y + MENU_Y + BUTTON_INTERVAL * 2);
        widgets[WIDGET_HEAD].setPosition(cursorPos.x + MENU_X, cursorPos.y + MENU_Y + BUTTON_INTERVAL * 3);
        widgets[5].setPosition(cursorPos.x + MENU_X - 22, cursorPos.y + MENU_Y + BUTTON_INTERVAL * 4 + 5);
        widgets[WIDGET_MONEY_DIGIT_START].setPosition(cursorPos.x + DIGIT_X, cursorPos.y + DIGIT_Y);
        widgets[WIDGET_MONEY_DIGIT_START + 1].setPosition(cursorPos.x + DIGIT_X + DIGIT_WIDTH, cursorPos.y + DIGIT_Y);
        widgets[WIDGET_MONEY_DIGIT_START + 2].setPosition(cursorPos.x + DIGIT_X + DIGIT_WIDTH * 2, cursorPos.y + DIGIT_Y);
        widgets[WIDGET_MONEY_DIGIT_START + 3].setPosition(cursorPos.x + DIGIT_X + DIGIT_WIDTH * 3, cursorPos.y + DIGIT_Y);
        widgets[WIDGET_MONEY_DIGIT_START + 4].setPosition(cursorPos.x + DIGIT_X + DIGIT_WIDTH * 4, cursorPos.y + DIGIT_Y);
        widgets[WIDGET_MONEY_DIGIT_START + 5].setPosition(cursorPos.x + DIGIT_X + DIGIT_WIDTH * 5, cursorPos.y + DIGIT_Y);
        widgets[WIDGET_RUCKSACK].setPosition(cursorPos.x + MENU_X, cursorPos.y + MENU_Y - BUTTON_INTERVAL);
    }

    /**
     * Shows text resource 86 + page, so pages 0 to 20 use resources 86 to 106. DIGIT_HEIGHT * 5 /
     * 2 gives 25, the same metric buildInfoText uses. It needs textLabels allocated.
     */
    private void updatePageTitle() {
        textLabels[0].setPosition(36, 24);
        textLabels[0].setTextMetrics(12, DIGIT_HEIGHT * 5 / 2);
        textLabels[0].setPriority(6142);
        textLabels[0].setText(86 + page);
        textLabels[0].setColor(10703744);
    }

    /**
     * Rebuilds the state 4 label for the current page by joining text resources with Texts values
     * formatted to fixed widths. Pages 0 to 2 are fixed layouts; every higher page lists up to
     * nine item rows.
     */
    private void buildInfoText() {
        textLabels[0].setPosition(36, 24);
        textLabels[0].setTextMetrics(12, 25);
        textLabels[0].setPriority(6142);
        textLabels[0].setColor(5470627);

        switch (page) {
            // Page 0 shows stats 0 to 6, each four wide.
            case 0:
                infoText = Engine.getText(245);
                infoText = infoText + Engine.getText(246);
                infoText = infoText + StringUtil.format(Texts.stats[0], 4, true, true);
                infoText = infoText + Engine.getText(249);
                infoText = infoText + Engine.getText(247);
                infoText = infoText + StringUtil.format(Texts.stats[1], 4, true, true);
                infoText = infoText + Engine.getText(249);
                infoText = infoText + Engine.getText(248);
                infoText = infoText + StringUtil.format(Texts.stats[2], 4, true, true);
                infoText = infoText + Engine.getText(250);
                infoText = infoText + Engine.getText(251);
                infoText = infoText + Engine.getText(252);
                infoText = infoText + StringUtil.format(Texts.stats[3], 4, true, true);
                infoText = infoText + Engine.getText(249);
                infoText = infoText + Engine.getText(253);
                infoText = infoText + StringUtil.format(Texts.stats[4], 4, true, true);
                infoText = infoText + Engine.getText(249);
                infoText = infoText + Engine.getText(254);
                infoText = infoText + StringUtil.format(Texts.stats[5], 4, true, true);
                infoText = infoText + Engine.getText(249);
                infoText = infoText + Engine.getText(255);
                infoText = infoText + StringUtil.format(Texts.stats[6], 4, true, true);
                infoText = infoText + Engine.getText(249);
                textLabels[0].setText(infoText);
                break;
            // Page 1 shows stats 9 to 17, the last one five wide.
            case 1:
                infoText = Engine.getText(256);
                infoText = infoText + Engine.getText(257);
                infoText = infoText + StringUtil.format(Texts.stats[9], 4, true, true);
                infoText = infoText + Engine.getText(249);
                infoText = infoText + Engine.getText(258);
                infoText = infoText + StringUtil.format(Texts.stats[10], 4, true, true);
                infoText = infoText + Engine.getText(249);
                infoText = infoText + Engine.getText(259);
                infoText = infoText + StringUtil.format(Texts.stats[11], 4, true, true);
                infoText = infoText + Engine.getText(249);
                infoText = infoText + Engine.getText(260);
                infoText = infoText + StringUtil.format(Texts.stats[12], 4, true, true);
                infoText = infoText + Engine.getText(249);
                infoText = infoText + Engine.getText(261);
                infoText = infoText + StringUtil.format(Texts.stats[13], 4, true, true);
                infoText = infoText + Engine.getText(249);
                infoText = infoText + Engine.getText(262);
                infoText = infoText + StringUtil.format(Texts.stats[14], 4, true, true);
                infoText = infoText + Engine.getText(249);
                infoText = infoText + Engine.getText(263);
                infoText = infoText + StringUtil.format(Texts.stats[15], 4, true, true);
                infoText = infoText + Engine.getText(249);
                infoText = infoText + Engine.getText(264);
                infoText = infoText + StringUtil.format(Texts.stats[16], 4, true, true);
                infoText = infoText + Engine.getText(249);
                infoText = infoText + Engine.getText(265);
                infoText = infoText + StringUtil.format(Texts.stats[17], 5, true, true);
                infoText = infoText + Engine.getText(249);
                textLabels[0].setText(infoText);
                break;
            // Page 2 shows stats 7 and 8, then money six wide, then play time.
            case 2:
                infoText = Engine.getText(266);
                infoText = infoText + Engine.getText(267);
                infoText = infoText + StringUtil.format(Texts.stats[7], 5, true, true);
                infoText = infoText + Engine.getText(268);
                infoText = infoText + Engine.getText(269);
                infoText = infoText + Engine.getText(270);
                infoText = infoText + StringUtil.format(Texts.stats[8], 5, true, true);
                infoText = infoText + Engine.getText(268);
                infoText = infoText + Engine.getText(276);
                infoText = infoText + Engine.getText(271);
                infoText = infoText + StringUtil.format(Texts.money, 6, true, true);
                infoText = infoText + Engine.getText(272);
                // The divisors treat 15 ticks as a second. Hours = ticks / 54000 mod 99, minutes =
                // (ticks mod 54000) / 900 mod 60, seconds = ticks / 15 mod 60. For 56265 ticks
                // that gives 1, 2 and 31.
                int ticks = Texts.playTime;
                int hours = ticks / 3600 / 15 % 99;
                int mins = ticks % 54000 / 900 % 60;
                int secs = ticks / 15 % 60;
                infoText = infoText + Engine.getText(273);
                infoText = infoText + StringUtil.format(hours, 2, true, true);
                infoText = infoText + "：";
                infoText = infoText + StringUtil.format(mins, 2, true, true);
                infoText = infoText + "：";
                infoText = infoText + StringUtil.format(secs, 2, true, true);
                textLabels[0].setText(infoText);
                break;
            // Item pages start at x 6 instead of 36. Page 3 starts at item 0 and each later page
            // nine items further on. Each row appends 20 entries of Texts.items from index
            // startItem * 20, followed by a ▽ marker.
            default:
                int startItem = (page - 3) * 9;
                textLabels[0].setPosition(6, 24);
                infoText = Engine.getText(275);
                for (int row = 0; row < 9; row++) {
                    for (int col = 0; col < 20; col++) {
                        infoText = infoText + String.valueOf(Texts.items[startItem * 20 + col]);
                    }
                    infoText = infoText + "▽";
                    // Stops after the row whose index reaches Texts.count or 64, or after nine
                    // rows. With a count of 20 on page 5, it appends rows 18, 19 and 20 and stops.
                    if (startItem >= 64 || startItem >= Texts.count) {
                        break;
                    }
                    startItem++;
                }
                // Drops every zero char, so zero entries in a row add nothing to the label.
                String cleanedText = "";
                for (int i = 0; i < infoText.length(); i++) {
                    if (infoText.charAt(i) != 0) {
                        cleanedText = cleanedText + infoText.charAt(i);
                    }
                }
                textLabels[0].setText(cleanedText);
                break;
        }
    }
}
