package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The high-score table and the online ranking, driven by keys against the stand-in server
 * (stubs/RankServer.java, started here at the address Config names). The methods run in name
 * order: registration, sync and failures build on each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankingTest {
    /**
     * Parsed once; its host and port serve both the probe in listening and the silent socket in
     * e_cancelAndNoServer.
     */
    static final URL SERVER = url(Config.SCORE_URL);
    static Process server;
    static GameCanvas canvas;
    static Graphics g;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.boot();
        // The server runs in its own JVM through the single-file source launch. It is destroyed in
        // stop, and earlier in e_cancelAndNoServer.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RankServer.java").inheritIO().start();
        canvas = new GameCanvas(new com.sinovoice.game.CarMidlet());
        new BackgroundLoader(canvas).run();
        g = Image.createImage(240, 320).getGraphics();
        // The process starts asynchronously, so the test waits until its port accepts connections.
        assertTrue(Emulator.waitFor(() -> listening()));
    }

    @AfterClass
    public static void stop() {
        server.destroy();
    }

    static URL url(String s) {
        try {
            return new URL(s);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static boolean listening() {
        try (Socket s = new Socket(SERVER.getHost(), SERVER.getPort())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * getDeclaredField finds only fields declared on o's own class, not inherited ones.
     */
    static Object get(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int state(RankMenu m) throws Exception {
        // The field holds a byte, so it arrives as a Byte.
        return ((Byte) get(m, "state")).intValue();
    }

    static String dialogText(RankMenu m) throws Exception {
        // The lines are joined with no separator, which is why expected texts such as
        // "Обновлено!10Ваш ID:1010" run together.
        return String.join("", (String[]) get(RankMenu.getDialog(m), "lines"));
    }

    /** The ranking as the main menu opens it: no new row, changeState(1), back to state 13. */
    static RankMenu open() {
        canvas.newScoreRow = -1;
        return openAfterRace();
    }

    /**
     * Leaves newScoreRow as insertScore set it, so the ranking opens with that row marked.
     */
    static RankMenu openAfterRace() {
        canvas.creditsScreen.load();
        canvas.setCurrentScreen(canvas.creditsScreen);
        // With 13 as the return state, -7 from the ranking's first state leads to the main menu.
        canvas.menuReturnState = 13;
        canvas.changeState(1);
        return canvas.rankMenu;
    }

    /**
     * Painting after each key runs the drawing code of every state the keys pass through.
     */
    static void keys(RankMenu m, int... keys) {
        for (int k : keys) {
            m.handleKey(k);
            m.paint(g);
        }
    }

    /** Waits for the answer of the request the last key sent ("Соединение..." shows till then). */
    static void answered(RankMenu m) throws Exception {
        // busy is cleared on the request's own thread, so it is polled rather than read once.
        assertTrue(Emulator.waitFor(() -> !(Boolean) get(m, "busy")));
    }

    @Test
    public void a_highScoreTable() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten rows in descending order, with scores from 1000 to 100.
            canvas.heros[i] = new int[] {53, 53, 53, 1000 - i * 100};
        }
        // 800 ties row 2, so it lands in row 3. The rows below shift down and 100 falls off the
        // end.
        canvas.rankMenu.insertScore(canvas.heros, 800, new int[] {60, 61, 62});
        assertEquals(3, canvas.newScoreRow);
        assertArrayEquals(new int[] {60, 61, 62, 800}, canvas.heros[3]);
        assertEquals(700, canvas.heros[4][3]);
        assertEquals(200, canvas.heros[9][3]);
        // a tie goes below the row it equals; a score that does not place changes nothing
        canvas.rankMenu.insertScore(canvas.heros, 1000, new int[] {1, 1, 1});
        assertEquals(1, canvas.newScoreRow);
        // newScoreRow keeps its last value (1) when a score does not place; it is not reset to -1.
        canvas.rankMenu.insertScore(canvas.heros, 50, new int[] {2, 2, 2});
        assertEquals(1, canvas.newScoreRow);
        assertEquals(300, canvas.heros[9][3]);

        RankMenu m = openAfterRace();
        assertEquals(0, state(m));
        RaceScreen race = canvas.playScreen;
        // Created with one row per car sprite when no race has filled it yet, before the ranking's
        // update and paint run.
        if (race.carStates == null) {
            race.carStates = new int[race.carSprites.length][3];
        }
        for (int i = 0; i < 5; i++) {
            m.update();
            m.paint(g);
        }
        keys(m, -2, -2, -2);
        assertEquals(2, get(m, "scrollTop"));
        keys(m, -1);
        assertEquals(1, get(m, "scrollTop"));
        keys(m, -7);
        assertEquals(13, canvas.mode);
    }

    @Test
    public void b_submitRegistersFirst() throws Exception {
        // nine players already rank above: the new player's row is the tenth
        for (int i = 0; i < 9; i++) {
            // Nine other players are registered straight over HTTP. Each body is read to the end
            // so the request completes.
            try (InputStream in = new URL(Config.SCORE_URL + "?imsi=other" + i + "&score=" + (5000 + i) + "&name=xyz").openStream()) {
                while (in.read() != -1) {
                }
            }
        }
        RankMenu m = open();
        keys(m, -6);
        assertEquals(2, state(m));
        RegionScreen form = (RegionScreen) get(m, "registerForm");
        keys(m, -5, 0, 0, 0, 0, -2, -5);
        assertEquals(1, form.provinceList.getSelectedIndex());
        keys(m, -2, -5, 0, 0, 0, 0, -2, -2, -5);
        keys(m, -2, -5);
        assertNotNull(form.form);
        form.textField.setString("13800001111");
        // Fires the form's OK command directly, as the device would on that softkey.
        new FormCommandListener(form).commandAction(form.okCommand, form.form);
        assertEquals("13800001111", m.playerInfo.phone);
        keys(m, -6);
        answered(m);
        assertEquals(5, state(m));
        assertEquals(1010, m.playerInfo.playerId);
        assertEquals(10, m.rankRecords.length);
        assertEquals(1010, m.rankRecords[9].userId);
        assertEquals(3, get(m, "scrollTop"));
        assertEquals("Обновлено!10Ваш ID:1010", dialogText(m));
        // A fresh PlayerInfo read back from storage proves the details were saved, not just held
        // in memory.
        PlayerInfo saved = new PlayerInfo();
        saved.refresh();
        assertEquals(1010, saved.playerId);
        // The trailing space is kept as stored.
        assertEquals("Chaoyang ", saved.city);
        assertEquals("13800001111", saved.phone);
        keys(m, -7, -7);
        assertEquals(0, state(m));
    }

    @Test
    public void c_syncMailAndRestart() throws Exception {
        RankMenu m = open();
        keys(m, -5);
        answered(m);
        assertEquals(1, state(m));
        assertEquals(2, m.unreadCount);
        // newest first: the score article, then the welcome that names the region
        ArticleItem score = (ArticleItem) m.entries.elementAt(0);
        ArticleItem welcome = (ArticleItem) m.entries.elementAt(1);
        assertTrue(score.title.startsWith("Счёт 1000"));
        assertTrue(welcome.context.contains("Chaoyang, Guangdong"));
        // Both articles were written to the record store as well as listed.
        assertEquals(2, new RecordStore(Config.ARTICLE_STORE).readAll().length);

        keys(m, -2, -2, -6);
        assertEquals(7, state(m));
        keys(m, -5);
        assertEquals(4, state(m));
        assertEquals(1, m.unreadCount);
        keys(m, -5, -7);
        assertEquals(7, state(m));
        // list options: delete the second article
        keys(m, -2, -6, -2, -6);
        assertEquals("Удалить?", dialogText(m));
        keys(m, -6);
        assertEquals(1, m.entries.size());
        assertEquals(1, RankMenu.getScrollList(m).getItemCount());

        // after a restart the read flag and the deletion hold
        m = open();
        assertEquals(1, m.entries.size());
        assertTrue(((ArticleItem) m.entries.elementAt(0)).isRead);
        assertEquals(0, m.unreadCount);
        // a new score makes one new article; the stored token keeps the old ones out
        keys(m, -6);
        answered(m);
        keys(m, -7, -7, -5);
        answered(m);
        assertEquals(1, m.unreadCount);
        assertEquals(2, m.entries.size());
        // the article detail deletes its own article; No keeps it
        keys(m, -2, -2, -6, -5, -6, -7);
        assertEquals(4, state(m));
        keys(m, -6, -6);
        assertEquals(7, state(m));
        assertEquals(1, m.entries.size());
        assertEquals(0, m.unreadCount);
        // clear all
        keys(m, -6, -2, -2, -6, -6);
        assertEquals(0, RankMenu.getScrollList(m).getItemCount());
        assertEquals(0, new RecordStore(Config.ARTICLE_STORE).readAll().length);
        m = open();
        assertEquals(0, m.entries.size());
    }

    @Test
    public void d_detailsChangedFromTheMenuAreWritten() throws Exception {
        RankMenu m = open();
        keys(m, -5);
        answered(m);
        keys(m, -5); // the menu's first item: the form, not for a score
        assertEquals(2, state(m));
        RegionScreen form = (RegionScreen) get(m, "registerForm");
        keys(m, -5, 0, 0, 0, 0, -2, -5, -2, -5, 0, 0, 0, 0, -5, -2, -5);
        form.textField.setString("13900002222");
        new FormCommandListener(form).commandAction(form.okCommand, form.form);
        keys(m, -6);
        answered(m);
        assertEquals("Записано", dialogText(m));
        assertEquals(1, state(m));
        // the stand-in keeps them: its article on this write names them
        keys(m, -7, -7);
        m = open();
        keys(m, -5);
        answered(m);
        String text = ((ArticleItem) m.entries.elementAt(0)).context;
        assertTrue(text, text.endsWith("Shanghai, Shanghai, тел. 13900002222."));
    }

    @Test
    public void e_cancelAndNoServer() throws Exception {
        server.destroy();
        // Waits for the process to end so its port is free for the silent socket below.
        server.waitFor();
        RankMenu m = open();
        GameData.introDone = true;
        keys(m, -6);
        assertEquals("Ошибка! Попробуйте ещё!", dialogText(m));
        GameData.introDone = false;
        keys(m, 0);
        // a server that never answers: -7 cancels and the late end is dropped
        try (ServerSocket silent = new ServerSocket(SERVER.getPort())) {
            keys(m, -6);
            assertEquals("Соединение...", dialogText(m));
            keys(m, -7);
            assertFalse(RankMenu.getDialog(m).visible);
        }
        // Gives the cancelled request time to end late; its result must still not reopen the
        // dialog.
        Thread.sleep(500);
        assertFalse(RankMenu.getDialog(m).visible);
        assertEquals(0, state(m));
        // nothing listens: the request fails and the keys work again
        keys(m, -5);
        assertTrue(Emulator.waitFor(() -> RankMenu.getDialog(m).visible && dialogText(m).equals("Ошибка! Нет связи!")));
        assertFalse((Boolean) get(m, "busy"));
        keys(m, 0, -7);
        assertEquals(13, canvas.mode);
    }
}
