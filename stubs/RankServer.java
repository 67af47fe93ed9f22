/*
 * RankServer: a stand-in for the game's ranking server, for local runs and tests only.
 * Start it with `java stubs/RankServer.java [port]` (Java 17 single-file launch; port 8480 by
 * default, where Config points). It listens on 127.0.0.1 and keeps everything in memory:
 *   /score?imsi=&score=&name=&province=&city=&phone=  registers the player by IMSI, keeps his best
 *       score and the name, province, city and phone of each submit, and answers as
 *       DataReader.readInfo reads: rank of the sent score (4 bytes), player id (4), flags (4: 1
 *       when the score is his new best), count (2), then (user id, score) pairs.
 *   /sync?imsi=&time=TOKEN  answers as DataReader.readBody reads: three blocks of type (2),
 *       length (2), payload: 1 player info (id, level, exp, nickname, flags, avatar url; empty for
 *       an unknown IMSI), 2 the rank list, 3 a new token and the player's articles newer than
 *       TOKEN (title, text, time, link).
 *   /rank  the rank list as plain text (the articles link here).
 * Articles are made from what was sent: a welcome on registration, one per recorded score with
 * the details sent along (texts in Russian, written as Unicode escapes so that any default charset
 * compiles them).
 * Integers are big-endian, strings a 2-byte length and UTF-8 bytes (ByteWriter/NetResponse).
 * Every query value is URL-decoded (the game percent-escapes every byte of some values).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankServer {
    static final int LIST_SIZE = 20;

    static class Player {
        int id, best, level, exp, flags;
        String imsi, name = "", province = "", city = "", phone = "";
        List<String[]> articles = new ArrayList<>(); // {seq, title, text, time, link}
    }

    final Map<String, Player> players = new HashMap<>();
    final List<Player> byId = new ArrayList<>();
    int nextSeq = 1;
    final String link;

    RankServer(int port) {
        link = "http://127.0.0.1:" + port + "/rank";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        RankServer rank = new RankServer(port);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/score", ex -> rank.answer(ex, rank.score(query(ex))));
        server.createContext("/sync", ex -> rank.answer(ex, rank.sync(query(ex))));
        server.createContext("/rank", ex -> rank.answer(ex, rank.text().getBytes(StandardCharsets.UTF_8)));
        server.start();
        System.out.println("RankServer listening on http://127.0.0.1:" + port);
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    synchronized void answer(HttpExchange ex, byte[] body) throws IOException {
        ex.getRequestBody().readAllBytes();
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    Player player(Map<String, String> q, boolean register) {
        Player p = players.get(q.getOrDefault("imsi", ""));
        if (p == null && register) {
            p = new Player();
            p.imsi = q.getOrDefault("imsi", "");
            p.id = 1001 + byId.size();
            players.put(p.imsi, p);
            byId.add(p);
            p.province = q.getOrDefault("province", "").trim();
            p.city = q.getOrDefault("city", "").trim();
            article(p, "\u0414\u043e\u0431\u0440\u043e \u043f\u043e\u0436\u0430\u043b\u043e\u0432\u0430\u0442\u044c, ID " + p.id + " (" + p.city + ", " + p.province + ")", "\u0418\u0433\u0440\u043e\u043a " + p.id + " \u0437\u0430\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0438\u0440\u043e\u0432\u0430\u043d: " + p.city + ", " + p.province + ".");
        }
        return p;
    }

    void article(Player p, String title, String text) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        p.articles.add(new String[] {"" + nextSeq++, title, text, time, link});
    }

    List<Player> ranking() {
        List<Player> list = new ArrayList<>(byId);
        list.sort((a, b) -> a.best != b.best ? b.best - a.best : a.id - b.id);
        return list;
    }

    synchronized byte[] score(Map<String, String> q) {
        Player p = player(q, true);
        int score = Integer.parseInt(q.getOrDefault("score", "0"));
        int rank = 1;
        for (Player o : byId) {
            if (o != p && o.best > score) {
                rank++;
            }
        }
        p.flags = score > p.best ? 1 : 0;
        p.best = Math.max(p.best, score);
        p.level++;
        p.exp += score;
        p.name = q.getOrDefault("name", p.name);
        p.phone = q.getOrDefault("phone", p.phone);
        p.province = q.getOrDefault("province", p.province).trim();
        p.city = q.getOrDefault("city", p.city).trim();
        article(p, "\u0421\u0447\u0451\u0442 " + score + " \u0437\u0430\u043f\u0438\u0441\u0430\u043d", "\u0421\u0447\u0451\u0442 " + score + " \u0438\u0433\u0440\u043e\u043a\u0430 " + p.name + " \u0437\u0430\u043f\u0438\u0441\u0430\u043d, \u043c\u0435\u0441\u0442\u043e " + rank + " \u0438\u0437 " + byId.size() + ". \u041b\u0443\u0447\u0448\u0438\u0439: " + p.best + ". " + p.city + ", " + p.province + ", \u0442\u0435\u043b. " + p.phone + ".");
        Out out = new Out();
        out.i4(rank).i4(p.id).i4(p.flags);
        rankList(out);
        return out.bytes();
    }

    synchronized byte[] sync(Map<String, String> q) {
        Player p = player(q, false);
        int since;
        try {
            since = Integer.parseInt(q.getOrDefault("time", "-1"));
        } catch (NumberFormatException e) {
            since = -1;
        }
        Out info = new Out();
        if (p != null) {
            info.i4(p.id).str("" + p.level).str("" + p.exp).str(p.name).i4(p.flags).str("");
        }
        Out list = new Out();
        rankList(list);
        Out news = new Out();
        List<String[]> fresh = new ArrayList<>();
        if (p != null) {
            for (String[] a : p.articles) {
                if (Integer.parseInt(a[0]) > since) {
                    fresh.add(a);
                }
            }
        }
        news.str("" + (nextSeq - 1)).i2(fresh.size());
        for (String[] a : fresh) {
            news.str(a[1]).str(a[2]).str(a[3]).str(a[4]);
        }
        Out out = new Out();
        out.block(1, info).block(2, list).block(3, news);
        return out.bytes();
    }

    void rankList(Out out) {
        List<Player> list = ranking();
        int n = Math.min(LIST_SIZE, list.size());
        out.i2(n);
        for (int i = 0; i < n; i++) {
            out.i4(list.get(i).id).i4(list.get(i).best);
        }
    }

    synchronized String text() {
        StringBuilder s = new StringBuilder();
        int r = 1;
        for (Player p : ranking()) {
            s.append(r++).append(". ID ").append(p.id).append(' ').append(p.name).append(' ').append(p.best).append('\n');
        }
        return s.toString();
    }

    static class Out {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Out i4(int v) {
            b.write(v >> 24); b.write(v >> 16); b.write(v >> 8); b.write(v);
            return this;
        }

        Out i2(int v) {
            b.write(v >> 8); b.write(v);
            return this;
        }

        Out str(String s) {
            byte[] u = s.getBytes(StandardCharsets.UTF_8);
            i2(u.length);
            b.writeBytes(u);
            return this;
        }

        Out block(int type, Out payload) {
            i2(type).i2(payload.b.size());
            b.writeBytes(payload.b.toByteArray());
            return this;
        }

        byte[] bytes() {
            return b.toByteArray();
        }
    }
}
