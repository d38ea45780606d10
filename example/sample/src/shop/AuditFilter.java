/*
 * Numbers every request that passes through the filter and stores the running count as the request
 * attribute count before passing the request down the chain.
 */
package shop;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/** Counts the requests of the cart. */
public class AuditFilter implements Filter
{
	private int count;

	public void init(FilterConfig config) {}
	public void destroy() {}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		// Pre-increment, so the first request gets 1.
		request.setAttribute("count", Integer.valueOf(++count));
		chain.doFilter(request, response);
	}
}
