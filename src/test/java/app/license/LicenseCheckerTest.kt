package app.license

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LicenseCheckerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun check(ctx: Context = context, signature: Boolean = false, installer: Boolean = false, debuggable: Boolean = false) =
        LicenseChecker(ctx, "expected-signature", "expected.installer",
            checkSignature = signature, checkInstaller = installer, checkDebuggable = debuggable).check()

    @Test
    fun eachFailingCheckAndAnyErrorMeansUnlicensed() {
        // Nothing asked: nothing fails.
        assertTrue(check())

        // A signing certificate that is not the expected one.
        assertFalse(check(signature = true))

        // Installed by another store than the expected one.
        context.packageManager.setInstallerPackageName(context.packageName, "expected.installer")
        assertTrue(check(installer = true))
        context.packageManager.setInstallerPackageName(context.packageName, "com.other.store")
        assertFalse(check(installer = true))

        // A debuggable build.
        assertTrue(check(debuggable = true))
        context.applicationInfo.flags = context.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertFalse(check(debuggable = true))

        // An error during the check (the package can't be found).
        val unknown = object : ContextWrapper(context) {
            override fun getPackageName() = "no.such.package"
        }
        assertFalse(check(unknown, signature = true))
    }
}
