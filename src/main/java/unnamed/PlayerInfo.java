package unnamed;

/**
 * The player as the ranking server knows him, saved as record getHeader() of Config.RANK_STORE.
 * The body holds the fields in declaration order, in the ByteWriter layout.
 */
public final class PlayerInfo {
    public int playerId, flags, level, exp, score, provinceIndex, cityIndex;
    public String nickname = "", avatarUrl = "", name = "", province = "", city = "", phone = "";

    /**
     * The id is fixed, so there is only ever one saved player. refresh reads the same id.
     */
    public final int getHeader() {
        return 2;
    }

    public final byte[] getBody() {
        ByteWriter w = new ByteWriter();
        // Every int takes 4 bytes and the strings follow in a fixed order. load must read the same
        // order and widths, or every later field shifts.
        w.writeInt(playerId, 4);
        w.writeInt(flags, 4);
        w.writeInt(level, 4);
        w.writeInt(exp, 4);
        w.writeInt(score, 4);
        w.writeInt(provinceIndex, 4);
        w.writeInt(cityIndex, 4);
        w.writeString(nickname);
        w.writeString(avatarUrl);
        w.writeString(name);
        w.writeString(province);
        w.writeString(city);
        w.writeString(phone);
        return w.toBytes();
    }

    public final void load(byte[] data) {
        NetResponse r = new NetResponse(data);
        playerId = r.readInt(4);
        flags = r.readInt(4);
        level = r.readInt(4);
        exp = r.readInt(4);
        score = r.readInt(4);
        provinceIndex = r.readInt(4);
        cityIndex = r.readInt(4);
        nickname = r.readString();
        avatarUrl = r.readString();
        name = r.readString();
        province = r.readString();
        city = r.readString();
        phone = r.readString();
    }

    /** Reads the saved body, if there is one. */
    public final void refresh() {
        // When no record exists, the fields keep their current values.
        byte[] body = new RecordStore(Config.RANK_STORE).getRecord(getHeader());
        if (body != null) {
            load(body);
        }
    }
}
