// Stand-in for the host's common framework: not the host's code, written from this plug-in's callers.
package com.bea.workshop.common.wtp.java.core.libprov;

import com.bea.workshop.common.wtp.core.fproj.ModifyFacetedProjectOperationConfig;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * The libraries providers plug-ins declare at the extension point of this package's name plus
 * ".providers": &lt;provider id extends abstract facet version/&gt;, version left out for any.
 */
public class LibrariesProviderFramework
{
	private static final String EXTENSION_POINT = LibrariesProviderFramework.class.getPackage().getName() + ".providers";

	/** The providers declared for the facet version. */
	public static Set<ILibrariesProvider> getProviders(IProjectFacetVersion fv, ModifyFacetedProjectOperationConfig config)
	{
		Map<String, Provider> all = new HashMap<String, Provider>();
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT))
			all.put(e.getAttribute("id"), new Provider(e, all));
		Set<ILibrariesProvider> providers = new LinkedHashSet<ILibrariesProvider>();
		for (Provider p : all.values())
		{
			String version = p.mElement.getAttribute("version");
			if (fv.getProjectFacet().getId().equals(p.mElement.getAttribute("facet")) && (version == null || version.equals(fv.getVersionString())))
				providers.add(p);
		}
		return providers;
	}

	private static class Provider implements ILibrariesProvider
	{
		private final IConfigurationElement mElement;
		private final Map<String, Provider> mAll;

		Provider(IConfigurationElement element, Map<String, Provider> all)
		{
			mElement = element;
			mAll = all;
		}

		public String getId()
		{
			return mElement.getAttribute("id");
		}

		public boolean isAbstract()
		{
			return Boolean.parseBoolean(mElement.getAttribute("abstract"));
		}

		public ILibrariesProvider getRootProvider()
		{
			Provider parent = mAll.get(mElement.getAttribute("extends"));
			return parent == null ? this : parent.getRootProvider();
		}
	}
}
