/*
 * Keeps a list of items; getItems returns the list itself, so changes made through it change the
 * cart.
 */
package shop;

import java.util.ArrayList;
import java.util.List;

/** The session's cart. */
public class Cart
{
	private List<Item> items = new ArrayList<Item>();

	public List<Item> getItems() { return items; }
	public Item getItem(int index) { return items.get(index); }
	public void setItem(int index, Item item) { items.set(index, item); }
}
