/*
 * A single dot drawn anywhere on the screen. It starts at a random spot with a random step and
 * moves one step each paint. Once its age reaches lifetime, it restarts elsewhere.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Sparkle {
    
	private int range = 2;

    private int x;
    private int y;

    private int dx;
    private int dy;

    private int lifetime = 20;
    private int age;

    public Sparkle(Scene scene) {
        init();
    }

    private void init() {
        this.x = RandomUtil.nextInt(LoadingScreen.screenWidth, true);
        this.y = RandomUtil.nextInt(LoadingScreen.screenHeight, true);
        this.dx = RandomUtil.nextInt(this.range + 1, true);

        // A zero dx pairs with a dy of one plus a random amount and a random sign, so the dot does
        // not stand still.
        if (this.dx == 0) {
            this.dy = (1 + RandomUtil.nextInt(this.range, true))
                    * (RandomUtil.nextInt(2, true) == 0 ? 1 : -1);
        } else {
            this.dy = RandomUtil.nextInt(this.range + 1, true);
        }

        // A random starting age staggers the restarts of different sparkles.
        this.age = RandomUtil.nextInt(this.lifetime / 5, true);
    }

    public final void paint(Graphics g) {
       
    	g.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
    	g.setColor(0xF0EF18);
    	g.fillRect(this.x, this.y, 1, 1);

    	g.setColor(0xDFDF0D);
        g.fillRect(this.x - 1, this.y - 1, 3, 3);
        
        if (this.age < this.lifetime) {
            ++this.age;
            this.x += this.dx;
            this.y += this.dy;
        } else {
            init();
        }
        
    }

}
