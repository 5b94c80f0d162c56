/*
 * Checks that RSAUtil encrypts with a public key registered under a name, and that only the
 * matching private key can decrypt the result.
 */
package com.misano.encrypt

import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.util.Base64
import javax.crypto.Cipher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RSAUtilTest {

    private fun keys() = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    /**
     * Decodes the Base64 text and decrypts it with PKCS#1 padding.
     */
    private fun decrypt(key: PrivateKey, text: String) =
        String(Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, key) }.doFinal(Base64.getDecoder().decode(text)))

    @Test
    fun encryptsForTheOwnerOfThePrivateKeyOnly() {
        val pair = keys()
        RSAUtil.addPublicKey("t3", Base64.getEncoder().encodeToString(pair.public.encoded))
        val secret = RSAUtil.encrypt("t3", "gold=100")
        assertEquals("gold=100", decrypt(pair.private, secret))
        // A key from another fresh pair cannot decrypt it.
        assertTrue(runCatching { decrypt(keys().private, secret) }.isFailure)
        // With a 2048-bit key, PKCS#1 padding fits at most 245 bytes, so 246 fails, as does a name
        // with no registered key.
        assertTrue(runCatching { RSAUtil.encrypt("t3", "x".repeat(246)) }.exceptionOrNull() is IllegalStateException)
        assertTrue(runCatching { RSAUtil.encrypt("t3-unknown", "x") }.exceptionOrNull() is IllegalStateException)
    }
}
