/*
 * Gives subclasses the request's remote user name, which is null when the request is not
 * authenticated.
 */
package shop;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/** Common base of the sample's servlets. */
public class BaseServlet extends HttpServlet
{
	protected String user(HttpServletRequest request)
	{
		return request.getRemoteUser();
	}
}
