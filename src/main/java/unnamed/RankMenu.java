/*
 * Runs a ranking and messaging screen with several states: a local top-ten table, a four-entry
 * network menu, a registration form, an online ranking, a message list, a message detail view and
 * a text info page. The `state` field picks what paint and keyPressed do. setState switches
 * states, resets scrolling and precomputes visibleRows, itemCount and hasMore, which canScrollUp,
 * canScrollDown and drawArrow then read. load must run before any painting or key handling,
 * because it creates the dialog, network client, images and lists and reads the stored player info
 * and messages. Requests go through postRequest, which sets busy until onNetResult or onError
 * clears it. onNetResult branches on netAction to parse the reply and pick the next state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RankMenu extends GameScreen
{
    /**
     * Labels for the option list in the message list; keyPressed treats the command index it
     * returns as 0 open, 1 delete the selected message and 2 clear all.
     */
    private static String[] menuLabels = { "Отк", "Удалить", "Очистить" };
    /**
     * Frame row in the menu sprite for each of the four menu entries, so entry 2 uses row 3 and
     * entry 3 uses row 4; load splits the sprite into five equal frames.
     */
    private static byte[] frameIndex = { 0, 1, 3, 4 };
    /**
     * Panel rectangle as x, y, width, height; the width also sets the wrap width for text (width
     * minus 20 on the info page, minus 12 in the detail view).
     */
    public int[] bounds = { 16, 20, 208, 280 };
    /**
     * Sent as the time parameter of the sync request and kept as record 3 of the rank store; it
     * holds "-1" until loadData finds a stored value.
     */
    public String syncToken;
    /**
     * Counted in loadData from unread stored messages, decremented when an unread message is
     * opened or deleted, and drawn under the menu in state 1.
     */
    public int unreadCount;
    /**
     * Message items in reverse of their stored order; deleteSelectedRecord removes items from it.
     */
    public Vector entries;
    public PlayerInfo playerInfo;
    /**
     * Online ranking rows; setState(5) reads its length, so it must be filled before the ranking
     * state is entered.
     */
    public ScoreRecord[] rankRecords;
    /**
     * Player's rank from a score submit; a value above the number of ranking rows makes
     * onNetResult show the no-record message.
     */
    public int scoreRank;
    /**
     * Chooses the branch in onNetResult: 1 is set before a score submit and 3 before a sync. In
     * the ranking state, 1 also sends the back key to state 0.
     */
    public byte netAction;
    /**
     * Top y of the first row in the local table; (288 - 83) / 24 gives 8 visible rows there and in
     * the detail and info views.
     */
    private int titleHeight;
    /**
     * Raised once per tick call; drawArrow reduces it modulo 4 in place, so the arrow moves 2
     * pixels on every second pair of ticks.
     */
    private int tick;
    private byte state;
    /**
     * Set only by setState; restoreState jumps back to it without running that state's setup
     * again.
     */
    private byte prevState;
    /**
     * Highlighted menu entry, 0 to 3, wrapping at both ends.
     */
    private int selectedIndex;
    /**
     * Index of the first visible row; every scroll key moves it by one, and canScrollUp and
     * canScrollDown keep it within range.
     */
    private int scrollTop;
    private int itemCount;
    private int visibleRows;
    /**
     * True only when there are more rows than fit, and both scroll checks require it.
     */
    private boolean hasMore;
    /**
     * Menu entries alternate between these two x positions by index parity, which gives the
     * staggered layout.
     */
    private int[] columnX;
    private int backWidth;
    /**
     * The back image holds two stacked variants, so half its height is one variant and i % 2 picks
     * which one.
     */
    private int backHalfHeight;
    private int spriteWidth;
    /**
     * One fifth of the menu sprite height, since load treats the sprite as five stacked frames.
     */
    private int spriteFrameHeight;
    /**
     * True while a network request runs; paint then always shows the dialog, and keyPressed
     * accepts only the cancel key.
     */
    private boolean busy;
    /**
     * Same array object as canvas.heros, so insertScore edits the shared table. Each row is three
     * letter indices and a score, and insertScore needs at least ten rows.
     */
    private int[][] scores;
    private Image highScoreImage;
    private Image menuSprite;
    private Image backImage;
    private MailList scrollList;
    private TextMenu optionList;
    private ArticleItem selectedRecord;
    private MarqueeText marquee;
    /**
     * Wrapped text for the info page (state 6) and the detail view (state 4); in the detail view
     * the last element is the message time.
     */
    private String[] lines;
    private MessageBox dialog;
    private NetClient netClient;
    private RegionScreen registerForm;
    
    /**
     * Only sets the layout constants and the initial token here; images, lists and the network
     * client are created in load.
     */
    public RankMenu(final GameCanvas game) {
        super(game);
        this.titleHeight = 83;
        this.syncToken = "-1";
        this.columnX = new int[] { 50, 65 };
    }
    
    /**
     * The down arrow (frame 36) at maxBottom takes priority, and the up arrow (frame 35) above top
     * is drawn only when scrolling down is not possible. Example: tick 6 becomes 2, so the down
     * arrow is drawn at maxBottom - 2.
     */
    private void drawArrow(final Graphics g, final int top, final int maxBottom) {
        if (this.canScrollDown()) {
            if ((this.tick %= 4) >= 2) {
                this.canvas.mapScreen.drawFrame(g, 120, maxBottom - 2, 36);
            }
            else {
                this.canvas.mapScreen.drawFrame(g, 120, maxBottom, 36);
            }
        }
        else if (this.canScrollUp()) {
            if ((this.tick %= 4) >= 2) {
                this.canvas.mapScreen.drawFrame(g, 120, top - 6, 35);
            }
            else {
                this.canvas.mapScreen.drawFrame(g, 120, top - 4, 35);
            }
        }
    }
    
    @Override
    public final void paint(final Graphics g) {
        // Some views narrow the clip, so the full 240 x 320 screen is restored before each frame.
        g.setClip(0, 0, 240, 320);
        switch (this.state) {
            case 0: {
                int y = this.bounds[1];
                g.setClip(0, 0, 240, 320);
                this.canvas.drawFramedArea(g, this.bounds[0], this.bounds[1], this.bounds[2] + 5, this.bounds[3]);
                this.drawHeader(g, y += 13, 2);
                y = this.titleHeight + 2;
                int i = this.scrollTop;
                // Draws at most visibleRows rows starting at scrollTop, with a 24-pixel row pitch.
                while (i < this.itemCount && i < this.scrollTop + this.visibleRows) {
                    // newScoreRow is set by insertScore and is -1 when there is no new entry.
                    if (i == this.canvas.newScoreRow) {
                        g.setColor(15583560);
                    }
                    else {
                        g.setColor(16777215);
                    }
                    g.fillRoundRect(45, y - 2, 150, 16, 18, 18);
                    // Always prints two digits for the rank, so row index 4 prints "05".
                    Utils.drawDigits(g, this.canvas.topNumImage, (i + 1) / 10 + "" + (i + 1) % 10, 48, y);
                    this.canvas.mapScreen.drawFrame(g, 84, y + 6, this.scores[i][0]);
                    this.canvas.mapScreen.drawFrame(g, 95, y + 6, this.scores[i][1]);
                    this.canvas.mapScreen.drawFrame(g, 106, y + 6, this.scores[i][2]);
                    // Right-aligns the score at x 175 using 9 pixels per digit; score 1234 starts
                    // at 175 - 36 = 139.
                    Utils.drawDigits(g, this.canvas.topNumImage, "" + this.scores[i][3], 175 - ("" + this.scores[i][3]).length() * 9, y);
                    y += 24;
                    ++i;
                }
                this.drawArrow(g, this.titleHeight, y);
                // Cars are drawn only when a new score exists and the target is not the back
                // buffer. Their y matches the highlighted row: titleHeight + (newScoreRow -
                // scrollTop) * 24 + 8.
                if (g != this.canvas.gBuffer && this.canvas.newScoreRow != -1) {
                    for (int j = 0; j < this.canvas.playScreen.carStates.length; ++j) {
                        if (this.canvas.playScreen.carStates[j][2] == 1) {
                            this.canvas.playScreen.carSprites[j].drawBody(g, this.canvas.playScreen.carStates[j][0], this.titleHeight + (this.canvas.newScoreRow - this.scrollTop) * 24 + 8);
                        }
                    }
                }
                // Centered horizontally at the bottom of the screen.
                g.drawImage(this.highScoreImage, (240 - this.highScoreImage.getWidth()) >> 1, 299, 0);
                this.canvas.hud.setSoftKeys((byte)6, (byte)(-1), (byte)1);
                break;
            }
            case 1: {
                this.drawMenu(g);
                break;
            }
            case 2: {
                this.registerForm.paint(g);
                break;
            }
            case 4: {
                this.drawDetail(g);
                break;
            }
            case 5: {
                this.drawRankList(g);
                break;
            }
            case 6: {
                this.drawNoNew(g);
                break;
            }
            case 7: {
                // The message list uses a panel raised and lengthened by 15 pixels, the same as
                // the detail view.
                this.canvas.drawFramedArea(g, this.bounds[0], this.bounds[1] - 15, this.bounds[2], this.bounds[3] + 15);
                this.drawHeader(g, 15, 3);
                // The option menu and its soft keys are offered only when the list has items;
                // otherwise a centered empty-list message is shown.
                if (this.scrollList.getItemCount() > 0) {
                    this.scrollList.drawList(g, 42);
                    if (this.optionList.isVisible()) {
                        this.optionList.drawMenu(g);
                        this.canvas.hud.setSoftKeys((byte)0, (byte)(-1), (byte)7);
                    }
                    else {
                        this.canvas.hud.setSoftKeys((byte)11, (byte)0, (byte)1);
                    }
                }
                else {
                    g.setColor(0);
                    g.setFont(Fonts.largeFont);
                    g.drawString("Нет новых", (240 - Fonts.largeFont.stringWidth("Нет новых")) >> 1, 80, 0);
                    g.setFont(Fonts.smallFont);
                    this.canvas.hud.setSoftKeys((byte)(-1), (byte)(-1), (byte)1);
                }
                break;
            }
        }
        // While busy, the soft keys are forced to a single cancel key, which matches keyPressed
        // accepting only -7 in that case.
        if (this.busy) {
            this.dialog.paint(g);
            this.canvas.hud.setSoftKeys((byte)(-1), (byte)(-1), (byte)7);
        }
        else if (this.dialog.visible) {
            this.dialog.paint(g);
        }
        this.canvas.hud.drawCommands(g);
        // Anchor 33 is HCENTER plus BOTTOM, so the unread count sits centered on the bottom edge.
        if (this.state == 1) {
            g.setColor(16711680);
            g.drawString(this.unreadCount + "封未读", 120, 320, 33);
        }
    }
    
    /**
     * Header icon 1, three column title panels, then up to visibleRows ranking rows. The row whose
     * userId equals the player's id is highlighted.
     */
    private void drawRankList(final Graphics g) {
        final int[] col = { 30, 100, 170 };
        int y = this.bounds[1];
        g.setClip(0, 0, 240, 320);
        this.canvas.drawFramedArea(g, this.bounds[0], this.bounds[1], this.bounds[2] + 5, this.bounds[3]);
        this.drawHeader(g, y += 13, 1);
        // The header sits at y 33 and the column panels at 78; the rows start 40 pixels lower, at
        // 118.
        GameCanvas.drawPanel(g, col[0], y += 45, 40, 20, false);
        GameCanvas.drawPanel(g, col[1], y, 40, 20, false);
        GameCanvas.drawPanel(g, col[2], y, 40, 20, false);
        g.setColor(0);
        drawShadowText(g, "Ранг", col[0] + 5, y, 0);
        drawShadowText(g, "ID", col[1] + 5, y, 0);
        drawShadowText(g, "Интеграл", col[2] + 5, y, 0);
        y += 40;
        int rowY = y;
        int i = this.scrollTop;
        while (i < this.itemCount && i < this.scrollTop + this.visibleRows) {
            if (this.rankRecords[i].userId == this.playerInfo.playerId) {
                g.setColor(15583560);
            }
            else {
                g.setColor(16777215);
            }
            g.fillRoundRect(20, rowY - 2, 200, 16, 8, 8);
            Utils.drawDigits(g, this.canvas.topNumImage, (i + 1) / 10 + "" + (i + 1) % 10, col[0], rowY);
            Utils.drawDigits(g, this.canvas.topNumImage, String.valueOf(this.rankRecords[i].userId), col[1] - 30, rowY);
            Utils.drawDigits(g, this.canvas.topNumImage, String.valueOf(this.rankRecords[i].score), col[2] - 10, rowY);
            rowY += 24;
            ++i;
        }
        // The up arrow is placed relative to the first row, not the panel title.
        this.drawArrow(g, y, rowY);
        this.canvas.hud.setSoftKeys((byte)(-1), (byte)(-1), (byte)1);
    }
    
    /**
     * Draws the message title as a marquee, then the wrapped body lines, with the time as the last
     * line. The clip is narrowed to the panel interior so long text is cut off, then reset before
     * the arrow is drawn.
     */
    private void drawDetail(final Graphics g) {
        this.canvas.drawFramedArea(g, this.bounds[0], this.bounds[1] - 15, this.bounds[2], this.bounds[3] + 15);
        this.drawHeader(g, 15, 3);
        g.setColor(0);
        g.setClip(this.bounds[0] + 5, this.bounds[1], this.bounds[2] - 10, this.bounds[3] - 5);
        int y = this.bounds[1] + 40;
        this.marquee.draw(g, this.bounds[0] + 5, y);
        y += 29;
        final int lineY = y;
        g.setColor(0);
        int i = this.scrollTop;
        while (i < this.lines.length && i < this.scrollTop + this.visibleRows) {
            // The last line holds the time, drawn in red with anchor 24 (TOP plus RIGHT), so it
            // ends at x 210.
            if (i == this.lines.length - 1) {
                g.setColor(16711680);
                g.drawString(this.selectedRecord.time, 210, y, 24);
            }
            else {
                g.drawString(this.lines[i], this.bounds[0] + 5, y, 0);
            }
            y += 24;
            ++i;
        }
        g.setClip(0, 0, 240, 320);
        this.drawArrow(g, lineY + 2, y);
        // The link soft key is offered only for a non-blank link; keyPressed opens the link on -5.
        if (this.selectedRecord.linkUrl != null && this.selectedRecord.linkUrl.trim().length() > 0) {
            this.canvas.hud.setSoftKeys((byte)10, (byte)12, (byte)1);
        }
        else {
            this.canvas.hud.setSoftKeys((byte)10, (byte)(-1), (byte)1);
        }
    }
    
    /**
     * Drawing the text twice, one pixel apart, gives it a bold look.
     */
    private static void drawShadowText(final Graphics g, final String text, final int x, final int y, final int anchor) {
        g.drawString(text, x, y, anchor);
        g.drawString(text, x + 1, y, anchor);
    }
    
    /**
     * Draws four entries 55 pixels apart. The selected entry moves down 3 pixels while tick % 8 is
     * 5 to 7 and gets the canvas arrow beside its sprite.
     */
    private void drawMenu(final Graphics g) {
        this.canvas.drawFramedArea(g, this.bounds[0], this.bounds[1], this.bounds[2] + 5, this.bounds[3]);
        int bob = 0;
        if (this.tick % 8 > 4) {
            bob = 3;
        }
        int y = this.bounds[1] + 28;
        for (int i = 0; i <= 3; ++i) {
            final int x = this.columnX[i % 2];
            if (i == this.selectedIndex) {
                // The parity of the entry index picks which half of the back image is used.
                Utils.drawImageInRegion(g, this.backImage, x, y + bob, this.backWidth, this.backHalfHeight, 0, (i % 2) * this.backHalfHeight);
                Utils.drawImageInRegion(g, this.menuSprite, x + 26, y + 10 + bob, this.spriteWidth, this.spriteFrameHeight, 0, RankMenu.frameIndex[i] * this.spriteFrameHeight);
                g.drawImage(this.canvas.arrowImage, x + 26 + this.spriteWidth + 5, y + 10, 0);
            }
            else {
                Utils.drawImageInRegion(g, this.backImage, x, y, this.backWidth, this.backHalfHeight, 0, (i % 2) * this.backHalfHeight);
                Utils.drawImageInRegion(g, this.menuSprite, x + 26, y + 10, this.spriteWidth, this.spriteFrameHeight, 0, RankMenu.frameIndex[i] * this.spriteFrameHeight);
            }
            y += 55;
        }
        this.canvas.hud.setSoftKeys((byte)0, (byte)127, (byte)1);
    }
    
    /**
     * Shows the wrapped info text from setState(6): header icon 4 at y 33, then lines from y 85
     * clipped to the panel.
     */
    private void drawNoNew(final Graphics g) {
        int y = this.bounds[1];
        this.canvas.drawFramedArea(g, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
        this.drawHeader(g, y += 28 - 15, 4);
        g.setColor(0);
        g.setClip(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
        int rowY = this.bounds[1] + 65;
        int i = this.scrollTop;
        while (i < this.lines.length && i < this.scrollTop + this.visibleRows) {
            g.drawString(this.lines[i], this.bounds[0] + 10, rowY, 0);
            rowY += 24;
            ++i;
        }
        g.setClip(0, 0, 240, 320);
        this.drawArrow(g, this.titleHeight, rowY);
        this.canvas.hud.setSoftKeys((byte)(-1), (byte)(-1), (byte)1);
    }
    
    @Override
    public final void load() {
        this.scrollTop = 0;
        this.syncToken = "-1";
        this.unreadCount = 0;
        this.busy = false;
        this.dialog = new MessageBox(this.canvas);
        this.netClient = new NetClient(this);
        this.highScoreImage = Utils.loadImage("/highScore.png");
        this.menuSprite = Utils.loadImage("/netMenu.png");
        this.backImage = Utils.loadImage("/menuBack.png");
        this.backWidth = this.backImage.getWidth();
        // Half the height, because the back image stacks two variants.
        this.backHalfHeight = this.backImage.getHeight() >> 1;
        this.spriteWidth = this.menuSprite.getWidth();
        this.spriteFrameHeight = this.menuSprite.getHeight() / 5;
        this.scrollList = new MailList(this.canvas);
        this.playerInfo = new PlayerInfo();
        this.optionList = new TextMenu(this.canvas, RankMenu.menuLabels);
        this.registerForm = new RegionScreen(this);
        // Shares the canvas score table instead of copying it.
        this.scores = this.canvas.heros;
        this.entries = new Vector();
        this.loadData();
        this.setState((byte)0);
    }
    
    @Override
    public final void release() {
        this.dialog = null;
        this.highScoreImage = null;
        final NetClient loader = this.netClient;
        if (loader.loading) {
            synchronized (loader) {
                loader.notify();
            }
        }
        loader.running = false;
        loader.releaseTask();
        this.netClient = null;
        this.menuSprite = null;
        this.backImage = null;
        this.playerInfo = null;
        this.scrollList = null;
        this.rankRecords = null;
        this.optionList = null;
        this.registerForm = null;
        this.entries.removeAllElements();
        this.entries = null;
    }
    
    private void loadData() {
        final RecordStore rs = new RecordStore(Config.RANK_STORE);
        // Record layout: 1 is the IMSI, 2 is the player info body, 3 is the sync token. A store with fewer
        // than 3 records is filled from the current defaults; the IMSI is added only if the store
        // is empty.
        if (rs.size() < 3) {
            if (rs.size() == 0) {
                rs.addRecord(Utils.stringToBytes(Config.IMSI));
            }
            rs.addRecord(this.playerInfo.getBody());
            rs.addRecord(Utils.stringToBytes(this.syncToken));
        }
        else {
            this.playerInfo.load(rs.getRecord(2));
            this.syncToken = Utils.bytesToString(rs.getRecord(3));
        }
        final RecordStore articles = new RecordStore(Config.ARTICLE_STORE);
        final byte[][] all = articles.readAll();
        // Walks the stored records from last to first, so entries starts with the last stored
        // message. Each item gets its loop index.
        for (int i = 0; i < all.length; ++i) {
            final ArticleItem item = new ArticleItem(i);
            item.fromBytes(all[all.length - 1 - i]);
            this.entries.addElement(item);
            if (!item.isRead) {
                ++this.unreadCount;
            }
        }
    }
    
    /**
     * Anchor 17 is TOP plus HCENTER, so the banner is centered at x 120. The chosen sprite frame
     * is centered 5 pixels below its top.
     */
    public final void drawHeader(final Graphics g, final int y, final int iconIndex) {
        g.drawImage(this.canvas.promptBackImage, 120, y, 17);
        Utils.drawImageInRegion(g, this.menuSprite, (240 - this.spriteWidth) >> 1, y + 5, this.spriteWidth, this.spriteFrameHeight, 0, iconIndex * this.spriteFrameHeight);
    }
    
    @Override
    public final void keyPressed(final int key) {
        if ((key == -7 || key == -6 || key == -5) && this.canvas.state != 13) {
            this.canvas.playAudio("/sound/command.amr");
        }
        if (this.busy) {
            if (key == -7) {
                this.busy = false;
                this.dialog.visible = false;
                if (this.netClient != null) {
                    this.netClient.cancel();
                }
            }
            return;
        }
        if (this.dialog != null && this.dialog.visible) {
            this.dialog.handleKey(key);
            return;
        }
        switch (this.state) {
            case 0: {
                switch (key) {
                    case -6: {
                        // A player id of 0 means no registration yet, so the form opens in active
                        // mode instead of submitting.
                        if (this.playerInfo.playerId == 0) {
                            this.registerForm.active = true;
                            this.setState((byte)2);
                            break;
                        }
                        this.netAction = 1;
                        this.submitScore();
                        break;
                    }
                    case -5: {
                        // A sync request carries the stored token as its time value; onNetResult
                        // takes the reply through readBody.
                        this.netAction = 3;
                        final StringBuffer url = new StringBuffer(Config.SYNC_URL);
                        url.append("?appid=");
                        url.append("YOUR_APP_ID");
                        url.append("&imsi=");
                        url.append(Config.IMSI);
                        url.append("&ua=");
                        url.append("SonyEricsson_K790c");
                        url.append("&time=");
                        url.append(this.syncToken);
                        this.postRequest(url.toString());
                        break;
                    }
                    case -2:
                    case Canvas.KEY_NUM8: {
                        if (this.canScrollDown()) {
                            ++this.scrollTop;
                            break;
                        }
                        break;
                    }
                    case -1:
                    case Canvas.KEY_NUM2: {
                        if (this.canScrollUp()) {
                            --this.scrollTop;
                            break;
                        }
                        break;
                    }
                    case -7:
                    case -11: {
                        // Leaves the screen for whatever canvas state was saved as the menu return
                        // state.
                        this.canvas.changeState(this.canvas.menuReturnState);
                        break;
                    }
                }
                break;
            }
            case 2: {
                this.registerForm.handleKey(key);
                break;
            }
            case 1: {
                switch (key) {
                    case -6:
                    case -5: {
                        // Menu entries map to states in order: 0 opens the form in inactive mode,
                        // 1 the online ranking, 2 the message list and 3 the info page.
                        if (this.selectedIndex == 0) {
                            this.registerForm.active = false;
                            this.setState((byte)2);
                            break;
                        }
                        if (this.selectedIndex == 1) {
                            this.setState((byte)5);
                            break;
                        }
                        if (this.selectedIndex == 2) {
                            this.setState((byte)7);
                            break;
                        }
                        if (this.selectedIndex == 3) {
                            this.setState((byte)6);
                            break;
                        }
                        break;
                    }
                    case -2:
                    case Canvas.KEY_NUM8: {
                        this.canvas.playAudio("/sound/gamemenu.amr");
                        // Wraps around, so moving down from entry 3 goes back to entry 0.
                        if (++this.selectedIndex > 3) {
                            this.selectedIndex = 0;
                            break;
                        }
                        break;
                    }
                    case -1:
                    case Canvas.KEY_NUM2: {
                        this.canvas.playAudio("/sound/gamemenu.amr");
                        if (--this.selectedIndex < 0) {
                            this.selectedIndex = 3;
                            break;
                        }
                        break;
                    }
                    case -7:
                    case -11: {
                        this.setState((byte)0);
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (key) {
                    case -6: {
                        // Deletion happens only after the confirm handler runs, which uses
                        // deleteSelectedRecord.
                        final DeleteEntryConfirm okHandler = new DeleteEntryConfirm(this);
                        this.dialog.show("Удалить?", 1, okHandler);
                        break;
                    }
                    case -5: {
                        if (this.selectedRecord.linkUrl != null && this.selectedRecord.linkUrl.length() > 0) {
                            this.canvas.openUrl(this.selectedRecord.linkUrl, false);
                            break;
                        }
                        break;
                    }
                    case -2:
                    case Canvas.KEY_NUM8: {
                        if (this.canScrollDown()) {
                            ++this.scrollTop;
                            break;
                        }
                        break;
                    }
                    case -1:
                    case Canvas.KEY_NUM2: {
                        if (this.canScrollUp()) {
                            --this.scrollTop;
                            break;
                        }
                        break;
                    }
                    case -7: {
                        this.restoreState();
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (key) {
                    case -2:
                    case Canvas.KEY_NUM8: {
                        if (this.canScrollDown()) {
                            ++this.scrollTop;
                            break;
                        }
                        break;
                    }
                    case -1:
                    case Canvas.KEY_NUM2: {
                        if (this.canScrollUp()) {
                            --this.scrollTop;
                            break;
                        }
                        break;
                    }
                    case -7:
                    case -11: {
                        // A ranking reached by a score submit returns to the local table;
                        // otherwise it returns to the state it came from.
                        if (this.netAction == 1) {
                            this.setState((byte)0);
                            break;
                        }
                        this.restoreState();
                        break;
                    }
                }
                break;
            }
            case 6: {
                this.handleScroll(key);
                break;
            }
            case 7: {
                // While the option list is open it takes every key; the index it returns picks
                // open, delete or clear, and any other value does nothing.
                if (this.optionList.isVisible()) {
                    final int cmd = this.optionList.handleKey(key);
                    if (cmd == 0) {
                        if (this.scrollList.getItemCount() > 0) {
                            this.setState((byte)4);
                        }
                    }
                    else if (cmd == 1) {
                        this.selectedRecord = this.scrollList.getSelectedItem();
                        final DeleteRecordConfirm confirmHandler = new DeleteRecordConfirm(this);
                        this.dialog.show("Удалить?", 1, confirmHandler);
                    }
                    else if (cmd == 2) {
                        final ClearRecordsConfirm clearHandler = new ClearRecordsConfirm(this);
                        this.dialog.show("Удалить рекорды?", 1, clearHandler);
                    }
                    break;
                }
                switch (key) {
                    case -6: {
                        if (this.scrollList.getItemCount() > 0) {
                            this.optionList.setVisible(true);
                            break;
                        }
                        break;
                    }
                    case -5: {
                        if (this.scrollList.getItemCount() > 0) {
                            this.setState((byte)4);
                        }
                        break;
                    }
                    case -2:
                    case -1:
                    case Canvas.KEY_NUM2:
                    case Canvas.KEY_NUM8: {
                        this.canvas.playAudio("/sound/gamemenu.amr");
                        this.scrollList.handleKey(key);
                        break;
                    }
                    case -7:
                    case -11: {
                        // Assigned directly rather than through setState, so selectedIndex and
                        // prevState keep their old values.
                        this.state = 1;
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Saves the current state as prevState, runs the setup for the new state, then recomputes
     * hasMore and resets scrollTop and tick. Setting the same state twice makes prevState equal to
     * it.
     */
    public final void setState(final byte state) {
        this.prevState = this.state;
        this.state = state;
        if (state == 6) {
            this.lines = Utils.wrapTextOnChar("《囧囧飞车》是由示例互娱工作室为玩家量身打造的娱乐项目，通过《囧囧飞车》举办的所有比赛活动最终解释权归本公司所有。|客服：|400-0000000", Fonts.smallFont, '|', this.bounds[2] - 20);
            // The info text is split on '|' to fit width 188; with titleHeight 83, (288 - 83) / 24
            // gives 8 rows.
            this.visibleRows = (288 - this.titleHeight) / 24;
            this.itemCount = this.lines.length;
        }
        else if (state == 1) {
            this.selectedIndex = 0;
        }
        else if (state == 0) {
            this.visibleRows = (288 - this.titleHeight) / 24;
            this.itemCount = this.scores.length;
        }
        else if (state == 5) {
            // The ranking always shows 7 rows, and itemCount comes from rankRecords.
            this.visibleRows = 7;
            this.itemCount = this.rankRecords.length;
        }
        else if (state == 4) {
            this.visibleRows = (288 - this.titleHeight) / 24;
            // Opening a message marks it read, writes it back under its key, wraps its body on
            // newlines at width 196 and appends the time as one extra line.
            this.selectedRecord = this.scrollList.getSelectedItem();
            if (!this.selectedRecord.isRead) {
                this.selectedRecord.isRead = true;
                --this.unreadCount;
            }
            final RecordStore store = new RecordStore(Config.ARTICLE_STORE);
            store.addRecord(this.selectedRecord.getKey(), this.selectedRecord.toBytes());
            final String[] wrapped = Utils.wrapTextOnChar(this.selectedRecord.context, Fonts.smallFont, '\n', this.bounds[2] - 12);
            this.lines = new String[wrapped.length + 1];
            System.arraycopy(wrapped, 0, this.lines, 0, wrapped.length);
            this.lines[wrapped.length] = this.selectedRecord.time;
            this.itemCount = this.lines.length;
            this.marquee = new MarqueeText(this, this.selectedRecord.title);
        }
        else if (state == 2) {
            this.registerForm.state = 0;
        }
        // Example: 10 rows with 8 visible sets hasMore, so scrolling is allowed.
        this.hasMore = this.visibleRows < this.itemCount;
        this.scrollTop = 0;
        this.tick = 0;
        // Scrolls the ranking so the player's row is the last visible one. For row 10 with 7
        // visible rows, scrollTop is 4, showing rows 4 to 10. If the player is not found, the view
        // stays at the top.
        if (state == 5) {
            int highlightIndex = 0;
            if (this.rankRecords != null) {
                for (int i = 0; i < this.rankRecords.length; ++i) {
                    if (this.rankRecords[i].userId == this.playerInfo.playerId) {
                        highlightIndex = i;
                        break;
                    }
                }
            }
            if (this.hasMore && highlightIndex >= this.visibleRows) {
                this.scrollTop = highlightIndex - this.visibleRows + 1;
            }
        }
    }
    
    /**
     * Keeps the current scrollTop, visibleRows and itemCount, since no setup runs.
     */
    public final void restoreState() {
        this.state = this.prevState;
    }
    
    /**
     * Scroll and back handling for the info page.
     */
    private void handleScroll(final int key) {
        switch (key) {
            case -1:
            case Canvas.KEY_NUM2: {
                if (this.canScrollUp()) {
                    --this.scrollTop;
                    break;
                }
                break;
            }
            case -2:
            case Canvas.KEY_NUM8: {
                if (this.canScrollDown()) {
                    ++this.scrollTop;
                    break;
                }
                break;
            }
            case -7: {
                this.restoreState();
                break;
            }
        }
    }
    
    public final void submitScore() {
        // The name is built from the top entry's three letter indices shifted into printable characters
        final StringBuffer name = new StringBuffer();
        // Offset 44 maps each letter index to a character; index 21 becomes 65, 'A'.
        name.append((char)(this.scores[0][0] + 44));
        name.append((char)(this.scores[0][1] + 44));
        name.append((char)(this.scores[0][2] + 44));
        final StringBuffer url = new StringBuffer(Config.SCORE_URL);
        url.append("?appid=");
        url.append("YOUR_APP_ID");
        url.append("&imsi=");
        url.append(Config.IMSI);
        url.append("&ua=");
        url.append("SonyEricsson_K790c");
        url.append("&score=");
        // Records the submitted score and name in playerInfo while building the query.
        url.append(this.playerInfo.score = this.scores[0][3]);
        url.append("&name=");
        url.append(this.playerInfo.name = name.toString());
        url.append("&province=");
        // Only the free-text fields are URL-encoded; the score and the three-letter name are
        // appended as they are.
        url.append(Utils.urlEncode(this.playerInfo.province));
        url.append("&city=");
        url.append(Utils.urlEncode(this.playerInfo.city));
        url.append("&phone=");
        url.append(Utils.urlEncode(this.playerInfo.phone));
        this.postRequest(url.toString());
    }
    
    /**
     * Always advances tick; when a new score row exists it also runs the car animation, adding
     * cars only while scrollX is below 208.
     */
    public final void tick() {
        ++this.tick;
        if (this.canvas.newScoreRow == -1) {
            return;
        }
        if (this.canvas.playScreen.scrollX < 208) {
            this.canvas.playScreen.spawnCar(this.canvas.playScreen.scrollX, this.canvas.playScreen.scrollY, false);
        }
        this.canvas.playScreen.updateCars();
    }
    
    /**
     * Finds the first row whose score is strictly lower, so a tie does not take the place. It then
     * rotates row references down: for i = 2, old rows 2 to 8 move to 3 to 9, and old row 9 lands
     * at 2 and is overwritten. With no lower row nothing changes, but progress is still saved.
     */
    public final void insertScore(final int[][] scores, final int score, final int[] info) {
        for (int i = 0; i < 10; ++i) {
            if (scores[i][3] < score) {
                for (int j = 9; j > i; --j) {
                    final int[] tmp = scores[j];
                    scores[j] = scores[j - 1];
                    scores[j - 1] = tmp;
                }
                this.canvas.newScoreRow = i;
                scores[i][0] = info[0];
                scores[i][1] = info[1];
                scores[i][2] = info[2];
                scores[i][3] = score;
                break;
            }
        }
        this.canvas.saveProgress();
    }
    
    /**
     * When GameData.introDone is set, only the error dialog is shown and no request is made.
     * Otherwise busy is set and the connecting dialog is shown before the client starts loading.
     */
    private void postRequest(final String url) {
        if (GameData.introDone) {
            this.dialog.show("Ошибка! Попробуйте ещё!", 0, null);
            return;
        }
        System.out.println("url = " + url);
        this.busy = true;
        this.dialog.show("Соединение...", 0, null);
        this.netClient.startLoad(url, "");
    }
    
    /**
     * Clears busy first so keys work again, resets NetworkHelper and shows the no-connection
     * dialog.
     */
    public final void onError(final Exception ex) {
        this.busy = false;
        NetworkHelper.clear();
        this.dialog.show("Ошибка! Нет связи!", 0, null);
    }
    
    /**
     * Each reply is parsed according to netAction. Actions 1 and 2 save the updated player info to
     * the rank store under its header key. busy is cleared only at the end, after the new state is
     * set.
     */
    public final void onNetResult(final NetResponse response) {
        final RecordStore store = new RecordStore(Config.RANK_STORE);
        if (this.netAction == 1) {
            DataReader.readInfo(response, this);
            // A scoreRank above the number of returned records shows the no-record message,
            // but the ranking is still opened.
            if (this.scoreRank <= this.rankRecords.length) {
                this.dialog.showText("Обновлено!" + this.scoreRank + "Ваш ID:" + this.playerInfo.playerId);
            }
            else {
                this.dialog.show("Нет рекорда!", 0, null);
            }
            this.setState((byte)5);
            // Saved after the state change, under the key the player header gives.
            store.addRecord(this.playerInfo.getHeader(), this.playerInfo.getBody());
        }
        else if (this.netAction == 2) {
            DataReader.readInfo(response, this);
            this.dialog.showText("Записано");
            store.addRecord(this.playerInfo.getHeader(), this.playerInfo.getBody());
        }
        else if (this.netAction == 3) {
            DataReader.readBody(response, this);
            // A sync for an unregistered player leads to the ranking, and setting netAction to 1
            // makes its back key return to the local table.
            if (this.playerInfo.playerId == 0) {
                this.netAction = 1;
                this.setState((byte)5);
            }
            else {
                // Loads the stored messages into the list with its display rectangle and prepares
                // the form's lists before the menu opens.
                this.scrollList.setData(this.entries, new int[] { 28, 51, 190, 250 });
                this.registerForm.setupLists();
                this.setState((byte)1);
            }
            this.dialog.visible = false;
        }
        this.busy = false;
    }
    
    public final void log(final String msg) {
        System.out.println("Оператор:" + msg);
    }
    
    private boolean canScrollUp() {
        return this.hasMore && this.scrollTop > 0;
    }
    
    private boolean canScrollDown() {
        // Example: 10 items with 8 visible rows allow scrolling down while scrollTop is below 2.
        return this.hasMore && this.visibleRows + this.scrollTop < this.itemCount;
    }
    
    // Accessors used by the confirm handlers and the marquee text
    static MessageBox getDialog(final RankMenu menu) {
        return menu.dialog;
    }
    
    /**
     * Removes the message from the list (when it has items), from entries and from the store, and
     * lowers unreadCount if it was unread. selectedRecord must be set and is cleared afterwards.
     */
    static void deleteSelectedRecord(final RankMenu menu) {
        if (menu.scrollList.getItemCount() > 0) {
            menu.scrollList.removeSelected();
        }
        final RecordStore store = new RecordStore(Config.ARTICLE_STORE);
        if (!menu.selectedRecord.isRead) {
            --menu.unreadCount;
        }
        menu.entries.removeElement(menu.selectedRecord);
        store.deleteRecord(menu.selectedRecord.getKey());
        menu.selectedRecord = null;
    }
    
    static MailList getScrollList(final RankMenu menu) {
        return menu.scrollList;
    }
    
    /**
     * Returns the list it stores, so callers can assign and use it in one expression.
     */
    static MailList setScrollList(final RankMenu menu, final MailList list) {
        menu.scrollList = list;
        return list;
    }
    
    static void drawShadowText(final RankMenu menu, final Graphics g, final String text, final int x, final int y, final int anchor) {
        drawShadowText(g, text, x, y, 0);
    }
}
