package com.m7.wide.jwebapp;

import com.m7.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents the URL pattern for a servlet. 
 *
 */
public class ServletUrlPattern {
	/**
	 * mRegExPatterns is built lazily in step with mPatterns, index for index, holding null for the
	 * "/" pattern.
	 */
	private List mPatterns;
	private List mRegExPatterns;
	
	public ServletUrlPattern(String urlPattern) {
		assert(urlPattern != null);
		mPatterns = new ArrayList(1);
		mPatterns.add(urlPattern);
	}
	
	public ServletUrlPattern(List urlPatterns) {
		// The given list is held by reference.
		mPatterns = urlPatterns;
	}

	public List getPatterns() {
		return mPatterns;
	}
	
	public List getRegExPatterns() {
		if (mRegExPatterns == null) {
			mRegExPatterns = new ArrayList(mPatterns.size());

			for (int i = 0; i < mPatterns.size(); ++i) {
				String pattern = (String)mPatterns.get(i);

				// The '*' character is a wildcard used to represent any string
				// repeated 0 or more times. This is similar to the use of a '*'
				// in a regular expression. Currently in this implementation
				// no treatment is done to replace a literal '*' character and we
				// assume there are no '*' characters on the URI

				// A single '/' matches all URIs
				if (pattern.equals("/"))
					mRegExPatterns.add(null);
				else {
					// '.' is escaped before '*' is replaced, so the dot inside "(.*)" stays a
					// wildcard. For example, "*.jsp" becomes "^(.*)\.jsp".
					pattern = StringUtil.strReplace(pattern, ".", "\\.");
					pattern = StringUtil.strReplace(pattern, "*", "(.*)");
					// A path mapping such as "/pages/*" also matches "/pages" itself.
					if (pattern.endsWith("/(.*)"))
						pattern = pattern.substring(0, pattern.length() - 5) + "(/.*)?";
					pattern = "^" + pattern;
					mRegExPatterns.add(Pattern.compile(pattern));
				}
			}
		}

		return mRegExPatterns;
	}

	/**
	 * Check if the request URI matches the servlet url mapping
	 * @param uri A request URI starting with '/'
	 * @return boolean true if this mapping matches the URL
	 */
	public boolean matchesUri(String uri) {
		if (uri == null || uri.length() == 0) return false;

		// Strip off any query string
		int qm = uri.indexOf('?');
		// The query string is dropped before matching, so "/a.jsp?x=1" is tested as "/a.jsp".
		if (qm > 0)
			uri = uri.substring(0, qm);

		for (int p = 0; p < mPatterns.size(); ++ p) {
			String pattern = (String)mPatterns.get(p);

			// A single '/' always matches any url
			boolean isDefaultMtg = pattern.equals("/");
			if (isDefaultMtg)
				return true;

			// Identity mapping when the pattern has no wildcard
			int starIndex = pattern.indexOf('*');
			if (starIndex < 0) {
				// A pattern without '*' must equal the whole URI.
				if (pattern.equals(uri))
					return true;
				else
					continue;
			}

			// The mapping has a wildcard so we must do a full regular expression match
			Pattern p2 = (Pattern)getRegExPatterns().get(p);
			Matcher m = p2.matcher(uri);
			if (m.matches()) return true;
		}

		return false;
	}
}
