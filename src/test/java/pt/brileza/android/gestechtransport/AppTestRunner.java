/*
 * A JUnit runner that keeps every Robolectric setting but loads org.apache.http classes from the
 * test class path; tests get it through @RunWith on AppTest.
 */
package pt.brileza.android.gestechtransport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, but with org.apache.http taken from the class path (Apache httpclient, which the licence
 * calls use) rather than from android-all, whose 22 legacy classes of the same names break httpclient.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// doNotAcquirePackage leaves that package to the parent class loader instead of
		// Robolectric's instrumenting one.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
