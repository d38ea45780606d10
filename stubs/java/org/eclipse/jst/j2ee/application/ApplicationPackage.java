// Stand-in for Eclipse web tools: not the host's code, written from this plug-in's callers.
package org.eclipse.jst.j2ee.application;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/** The model package of enterprise applications, registered under eNS_URI when eINSTANCE is first read. */
public interface ApplicationPackage extends EPackage
{
	String eNS_URI = "application.xmi";

	ApplicationPackage eINSTANCE = new Impl();

	ApplicationFactory getApplicationFactory();

	class Impl extends EPackageImpl implements ApplicationPackage
	{
		private final ApplicationFactory mFactory = new ApplicationFactory();

		Impl()
		{
			super(eNS_URI);
			setNsURI(eNS_URI);
		}

		public ApplicationFactory getApplicationFactory()
		{
			return mFactory;
		}
	}
}
