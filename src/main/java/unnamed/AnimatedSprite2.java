package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite2 extends Combatant {
	private Sprite animation;
	
	AnimatedSprite2(int hp, int mp, int resourceId) {
		super.hp = hp;
		super.mp = mp;
		animation = new Sprite(resourceId);
	}

	public AnimatedSprite2() {
	}

	@Override
	public final int getHp() {
		return hp;
	}
	
	public final void setHp(int hp) {
		this.hp = hp;
	}
	
	@Override
	public final int getMp() {
		return mp;
	}

	public final void setMp(int mp) {
		this.mp = mp;
	}
	
	@Override
	public final int getAttack() {
		return animation.getMinX((byte) 0);
	}

	@Override
	public final int getDefense() {
		return animation.getMinY((byte) 0);
	}

	public final int getMaxHp() {
		return animation.getWidth((byte) 0);
	}

	public final int getMaxMp() {
		return animation.getHeight((byte) 0);
	}
	
	@Override
	public final void draw(Graphics g, int x, int y) {
		animation.draw(g, x, y, (byte) 0);
		if (animation.advance())
			animation.restart();
	}
}
