/*
 * Turns a Base64 text into a Java RSA PublicKey.
 */
package com.fenvivia.app.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec

object RSAUtils {

    /**
     * 由 Base64 编码的 X.509 公钥得到 PublicKey
     */
    fun loadPublicKey(publicKey: String): PublicKey {
        // Throws when the text is not valid Base64 or does not hold an X.509 key.
        val keyBytes = Base64.decode(publicKey, Base64.DEFAULT)
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(keyBytes))
    }
}
