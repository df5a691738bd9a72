/*
 * Resource loader that keeps a reference to one sprite bank.
 */
package unnamed;

final class CacheLoader implements ResourceLoader {
	private SpriteBank bank;

	CacheLoader(SpriteBank bank) {
		this.bank = bank;
	}
}
