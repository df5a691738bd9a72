/*
 * Holds an item's id, name, description and price, which the constructor sets once and final
 * getters expose so that subclasses cannot override how they are read.
 */
package unnamed;

// 物品定义：道具与装备的基类
public abstract class Action {
	private int id;

	private String name;

	private String description;

	// 价格
	private int price;

	public Action(int id, String name, String description, int price) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.price = price;
	}

	public final int getId() {
		return this.id;
	}

	public final String getName() {
		return this.name;
	}

	public final String getDescription() {
		return this.description;
	}

	public final int getPrice() {
		return this.price;
	}
}
