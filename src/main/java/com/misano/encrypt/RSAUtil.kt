/*
 * Encrypts strings with RSA public keys stored under aliases. addPublicKey decodes a Base64 X.509
 * key into publicKeyMap, and encrypt builds or reuses a cached Cipher for that alias and returns
 * Base64 ciphertext. Add the key before the first encrypt for its alias, because the cached Cipher
 * keeps the key it was initialised with.
 */
package com.misano.encrypt

import android.os.Build
import java.security.KeyFactory
import java.security.PublicKey
import java.security.PrivateKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher

/**
 * RSA加密
 */
object RSAUtil {
    /**
     * With PKCS#1 v1.5 padding one block holds at most the key size minus 11 bytes, e.g. 245 bytes
     * for a 2048-bit key.
     */
    private var transformation = "RSA/ECB/PKCS1Padding"
    private val publicKeyMap:MutableMap<String,PublicKey> by lazy { mutableMapOf() }
    private val publicCipherMap:MutableMap<String,Cipher> by lazy { mutableMapOf() }
    private val privateKeyMap:MutableMap<String,PrivateKey> by lazy { mutableMapOf() }
    private val privateCipherMap:MutableMap<String,Cipher> by lazy { mutableMapOf() }

    private fun parsePublicKey(publicKey: String): PublicKey {
        // java.util.Base64 exists only from API 26; older devices fall back to
        // android.util.Base64.
        val bytes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Base64.getDecoder().decode(publicKey)
        else
            android.util.Base64.decode(publicKey, android.util.Base64.DEFAULT)
        //创建或获取KeyFactory对象
        val factory: KeyFactory = KeyFactory.getInstance("RSA")
        val keySpec = X509EncodedKeySpec(bytes)
        return factory.generatePublic(keySpec)
    }

    private fun getCipher(alias: String):Cipher{
         var cipher = publicCipherMap[alias]
        if(cipher != null) return cipher
        synchronized(RSAUtil::class.java) {
            cipher = Cipher.getInstance(transformation)
            cipher!!.init(Cipher.ENCRYPT_MODE, publicKeyMap[alias])
            publicCipherMap[alias] = cipher
            return cipher
        }
    }

    fun addPublicKey(alias: String, publicKey: String){
        publicKeyMap[alias] = parsePublicKey(publicKey)
    }

    fun encrypt(alias: String, content: String):String{
        try {
            val cipher = getCipher(alias)
            // toByteArray encodes as UTF-8; any failure here or in getCipher is rethrown as
            // IllegalStateException naming the alias.
            val encrypt = cipher.doFinal(content.toByteArray())
            return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                Base64.getEncoder().encodeToString(encrypt)
            else
                android.util.Base64.encodeToString(encrypt, android.util.Base64.DEFAULT)
        }catch (e:Exception){
            throw IllegalStateException("RSA encryption failed for alias $alias", e)
        }

    }
}
