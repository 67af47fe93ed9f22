package unnamed;

/** TODO(network) */
public final class PlayerInfo {
    public int playerId, flags, level, exp, score, provinceIndex, cityIndex;
    public String nickname, avatarUrl, name, province, city, phone = "";
    public int getHeader() { return 2; }
    public byte[] getBody() { return new byte[0]; }
    public void load(byte[] data) {}
    public void refresh() {}
}
