/*
 * Checks DesCipher.decryptPassword against data encrypted here with DES and Base64-encoded. It
 * checks the character swap in the decrypted text, and that bad input gives an empty string
 * instead of an exception.
 */
package app.crypto

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

@RunWith(RobolectricTestRunner::class)
class DesCipherTest {

    /** Encrypts as the app's counterpart would: DES with the pair-swapped key "secret_key". */
    private fun encrypt(text: String): String {
        val key = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec("esrcet_key".toByteArray()))
        val cipher = Cipher.getInstance("DES").apply { init(Cipher.ENCRYPT_MODE, key) }
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.toByteArray()))
    }

    @Test
    fun decryptsAndSwapsTheFirstPairsAndNeverThrows() {
        // "abcdefgh" becomes "badcefgh": characters 0-1 and 2-3 swap and the rest stay, while "ab"
        // comes back unchanged.
        assertEquals("badcefgh", DesCipher.decryptPassword(encrypt("abcdefgh")))
        assertEquals("ab", DesCipher.decryptPassword(encrypt("ab")))
        // A null input and a Base64 value this key can't turn into the expected text both give "".
        assertEquals("", DesCipher.decryptPassword(null))
        assertEquals("", DesCipher.decryptPassword("bm90IGNpcGhlcg=="))
    }
}
