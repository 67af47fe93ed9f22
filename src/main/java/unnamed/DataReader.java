/*
 * Parses rank-server replies into a RankMenu, which both methods need as the back screen; any
 * other screen type fails the cast. readInfo reads a fixed layout: rank, player id, flags, then a
 * counted list of eight-byte score records. readBody reads three length-prefixed blocks and writes
 * player, token and article data into local record stores as it goes. Both return true once
 * parsing ends.
 */
package unnamed;

public final class DataReader {
    public static boolean readInfo(NetResponse resp, GameScreen back) {
        RankMenu menu = (RankMenu) back;
        menu.scoreRank = resp.readInt(4);

        menu.playerInfo.playerId = resp.readInt(4);
        menu.playerInfo.flags = resp.readInt(4);

        NetworkHelper.reset();

        // The count takes two bytes and each record takes eight (four for the user id, four for
        // the score), and the new array replaces any earlier list.
        int recordCount = resp.readInt(2);
        menu.rankRecords = new ScoreRecord[recordCount];
        for (int i = 0; i < recordCount; i++) {
            menu.rankRecords[i] = new ScoreRecord();
            menu.rankRecords[i].userId = resp.readInt(4);
            menu.rankRecords[i].score = resp.readInt(4);
        }

        return true;
    }

    public static boolean readBody(NetResponse resp, GameScreen back) {
        RankMenu menu = (RankMenu) back;

        RecordStore rs = new RecordStore(Config.RANK_STORE);
        for (int mark = 0; mark < 3; mark++) {
            int recordType = resp.readInt(2);

            int length = resp.readInt(2);
            // offset marks the start of the block body. A zero-length block leaves pos alone
            // because its header is already read. Example: a header at 10 puts the body at 14, and
            // with length 20 the next block starts at 34.
            int offset = resp.pos;
            if (length != 0) {
                switch (recordType) {
                    case 1:
                        menu.playerInfo.playerId = resp.readInt(4);
                        // Level and experience arrive as strings, and Integer.parseInt throws on
                        // text that is not a number.
                        menu.playerInfo.level = Integer.parseInt(resp.readString());
                        menu.playerInfo.exp = Integer.parseInt(resp.readString());
                        menu.playerInfo.nickname = resp.readString();
                        menu.playerInfo.flags = resp.readInt(4);
                        menu.playerInfo.avatarUrl = resp.readString();

                        rs.addRecord(menu.playerInfo.getHeader(), menu.playerInfo.getBody());
                        break;

                    case 2:
                        int rankCount = resp.readInt(2);
                        menu.rankRecords = new ScoreRecord[rankCount];
                        for (int i = 0; i < rankCount; i++) {
                            menu.rankRecords[i] = new ScoreRecord();
                            menu.rankRecords[i].userId = resp.readInt(4);
                            menu.rankRecords[i].score = resp.readInt(4);
                        }
                        break;

                    case 3:
                        // The token is URL-encoded before it is kept on the menu, and those
                        // encoded bytes are what gets stored.
                        menu.syncToken = Utils.urlEncode(resp.readString());
                        rs.addRecord(3, Utils.stringToBytes(menu.syncToken));

                        int articleCount = resp.readInt(2);
                        menu.unreadCount += articleCount;

                        RecordStore articleStore = new RecordStore(Config.ARTICLE_STORE);
                        for (int i = 0; i < articleCount; i++) {
                            // Articles arrive as title, body, time, link, which is not
                            // ArticleItem's byte order. Inserting at index 0 puts each later
                            // article ahead of the earlier ones.
                            ArticleItem item = new ArticleItem(articleStore.nextId());
                            item.title = resp.readString();
                            item.context = resp.readString();
                            item.time = resp.readString();
                            item.linkUrl = resp.readString();

                            menu.entries.insertElementAt(item, 0);
                            articleStore.addRecord(item.toBytes());
                        }
                        break;
                }
                // skip to the end of this block regardless of how much was read
                resp.pos = offset + length;
            }
        }
        return true;
    }
}
