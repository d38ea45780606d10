/*
 * Puts the session's cart, the user and an optional history into the session, and puts a new Item
 * named from the request into the request.
 */
package shop;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** Keeps the cart in the session. */
public class CartServlet extends BaseServlet
{
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		HttpSession session = request.getSession();
		Cart cart = (Cart)session.getAttribute("cart");
		if (cart == null)
			cart = new Cart();
		// The cart is stored back even when it was found, so a newly made cart is kept for later
		// requests.
		session.setAttribute("cart", cart);
		session.setAttribute("user", user(request));
		// Without a keep parameter, null is set, which removes the history attribute.
		session.setAttribute("history", request.getParameter("keep") != null ? new ArrayList() : null);
		request.setAttribute("item", newItem(request));
	}

	private Item newItem(HttpServletRequest request)
	{
		Item item = new Item();
		item.setName(request.getParameter("name"));
		return item;
	}
}
