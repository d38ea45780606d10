// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.jst.j2ee.internal.common;

import java.util.Arrays;

/** J2EE platform version ids: 12, 13, 14 and 50 for J2EE 1.2, 1.3, 1.4 and Java EE 5.0. */
public class J2EEVersionUtil
{
	private static final String[] WEB_VERSIONS = { "2.2", "2.3", "2.4", "2.5" };
	private static final int[] J2EE_IDS = { 12, 13, 14, 50 };

	/** The id of the platform a servlet specification version belongs to: "2.4" gives 14. */
	public static int convertWebVersionStringToJ2EEVersionID(String webVersion)
	{
		return J2EE_IDS[Arrays.asList(WEB_VERSIONS).indexOf(webVersion)];
	}

	/** The version text of an id: 14 gives "1.4", 50 gives "5.0". */
	public static String convertVersionIntToString(int id)
	{
		return id / 10 + "." + id % 10;
	}
}
