package app.license

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest

/**
 * Checks the app's signing certificate, its installer and its debuggable flag against the
 * expected values it is given, compared as they are given. Any failed check or any error means
 * unlicensed.
 */
class LicenseChecker(
    private val context: Context,
    private val expectedSignature: String,
    private val expectedInstaller: String,
    private val checkSignature: Boolean = true,
    private val checkInstaller: Boolean = true,
    private val checkDebuggable: Boolean = true
) {

    fun check(): Boolean = try {
        (!checkSignature || isSignatureValid()) &&
            (!checkInstaller || isInstallerValid()) &&
            (!checkDebuggable || !isDebuggable())
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    /** True when one of the app's signing certificates hashes (SHA, Base64) to the expected value. */
    @SuppressLint("PackageManagerGetSignatures")
    @Suppress("DEPRECATION")
    private fun isSignatureValid(): Boolean {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        return info.signatures.orEmpty().any { signature ->
            val digest = MessageDigest.getInstance("SHA").digest(signature.toByteArray())
            Base64.encodeToString(digest, Base64.NO_WRAP) == expectedSignature
        }
    }

    @Suppress("DEPRECATION")
    private fun isInstallerValid(): Boolean =
        context.packageManager.getInstallerPackageName(context.packageName) == expectedInstaller

    private fun isDebuggable(): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    companion object {
        /** The app's settings (res/raw/app_config.json), loaded by MainApplication at start. */
        lateinit var config: AppConfig
            private set

        fun loadConfig(context: Context) {
            config = AppConfig.read(context)
        }
    }
}
