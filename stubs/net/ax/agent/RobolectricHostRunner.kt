// Stand-in plumbing for the host: Robolectric's runner, with org.apache.http left to the class path so that
// HtmlUnit (the renderer's stand-in) gets httpclient's classes rather than android-all's old ones.
package net.ax.agent

import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

class RobolectricHostRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: org.junit.runners.model.FrameworkMethod?): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http").build()
}
