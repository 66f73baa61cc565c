/*
 * Decrypts Base64 text with DES, using a key built from a string. decryptPassword swaps the first
 * two character pairs of the key string, decrypts with it, then swaps the first two pairs of the
 * plaintext as well. On any exception, including a null or malformed input, it returns an empty
 * string.
 */
package app.crypto

import android.util.Base64
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

class DesCipher private constructor(keyString: String) {

    private val key: SecretKey

    init {
        val keyBytes = keyString.toByteArray(Charset.forName("UTF8"))
        val spec = DESKeySpec(keyBytes)
        val keyFactory = SecretKeyFactory.getInstance("DES")
        // DESKeySpec uses only the first 8 bytes of the UTF-8 key and throws if there are fewer.
        key = keyFactory.generateSecret(spec)
    }

    fun decrypt(encryptedText: String): String {
        val encoded = Base64.decode(encryptedText, Base64.DEFAULT)
        val cipher = Cipher.getInstance("DES").apply {
            init(Cipher.DECRYPT_MODE, key)
        }
        return String(cipher.doFinal(encoded))
    }

    companion object {
        fun decryptPassword(encryptedPassword: String?): String {
            var decrypted = ""
            try {
                val key = swapPairs("secret_key")
                decrypted = swapPairs(DesCipher(key).decrypt(encryptedPassword ?: ""))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return decrypted
        }

        // Swaps the characters of the first two pairs; strings shorter than 4 stay unchanged.
        private fun swapPairs(s: String): String {
            val chars = StringBuilder(s)
            if (s.length < 4) return chars.toString()
            // The loop runs for i = 0 and i = 2, so "abcdef" becomes "badcef".
            for (i in 0 until 4 step 2) {
                val temp = chars[i]
                chars[i] = chars[i + 1]
                chars[i + 1] = temp
            }
            return chars.toString()
        }
    }
}
