/*
 * A bean with name, quantity and gift properties, the last read through isGift; a new item has
 * quantity 0 and gift false.
 */
package shop;

/** A bean of the sample shop. */
public class Item
{
	private String name;
	private int quantity;
	private boolean gift;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getQuantity() { return quantity; }
	public void setQuantity(int quantity) { this.quantity = quantity; }
	public boolean isGift() { return gift; }
	public void setGift(boolean gift) { this.gift = gift; }
}
