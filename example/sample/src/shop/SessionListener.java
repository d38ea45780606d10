/*
 * Gives each new session an empty Cart under the attribute cart, which CartServlet later reads;
 * ending a session needs no work.
 */
package shop;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/** Starts each session with an empty cart. */
public class SessionListener implements HttpSessionListener
{
	public void sessionCreated(HttpSessionEvent event)
	{
		event.getSession().setAttribute("cart", new Cart());
	}

	public void sessionDestroyed(HttpSessionEvent event) {}
}
