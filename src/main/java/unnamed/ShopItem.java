/*
 * Holds one shop entry's display name, wrapped description lines, product type, count and cost.
 */
package unnamed;

final class ShopItem {
   private String itemName;
   private String[] itemLines;
   private int count;
   private int productType;
   private int cost;

   public ShopItem(ShopScreen shop, String name, String[] lines, byte type, int count, int cost) {
      this.itemName = name;
      this.itemLines = lines;
      this.cost = cost;
      this.count = count;
      this.productType = type;
   }

   /**
    * Static accessors take the item as an argument. Only the name changes after construction,
    * through setItemName, which returns the name it set.
    */
   static String[] getItemLines(ShopItem item) {
      return item.itemLines;
   }

   static String getItemName(ShopItem item) {
      return item.itemName;
   }

   static String setItemName(ShopItem item, String name) {
      item.itemName = name;
      return name;
   }

   static int getProductType(ShopItem item) {
      return item.productType;
   }

   static int getCount(ShopItem item) {
      return item.count;
   }

   static int getCost(ShopItem item) {
      return item.cost;
   }
}
