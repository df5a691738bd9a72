package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Combatant {
    protected int hp;
    protected int mp;
    private int level;

    public int getHp() {
        return hp;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public int getMp() {
        return mp;
    }

    public void setMp(int mp) {
        this.mp = mp;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public abstract int getMaxHp();

    public abstract int getMaxMp();

    public abstract int getAttack();

    public abstract int getDefense();

    public abstract void draw(Graphics graphics, int x, int y);
}
