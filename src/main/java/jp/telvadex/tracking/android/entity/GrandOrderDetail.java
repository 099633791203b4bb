/*
 * Collects the items of one order in the order they are added, and Rest.order sends each one as an
 * item_code, price and count object. Each Item is immutable, but getItems returns the list itself
 * rather than a copy.
 */
package jp.telvadex.tracking.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one order, as the app adds them.
 */
public class GrandOrderDetail {

  public static class Item {
    public final String itemCode;
    public final int price;
    public final int count;

    Item(String itemCode, int price, int count) {
      this.itemCode = itemCode;
      this.price = price;
      this.count = count;
    }
  }

  private final List<Item> items = new ArrayList<Item>();

  public void add(String itemCode, int price, int count) {
    items.add(new Item(itemCode, price, count));
  }

  public List<Item> getItems() {
    return items;
  }
}
