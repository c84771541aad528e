/*
 * Decodes the encrypted text fields of the bundled question bank. Stems, option JSON and
 * resolutions are stored as Base64 text of AES-128-CBC ciphertext with PKCS5 padding, all under
 * one fixed key and IV.
 */
package com.syrovik.question.yjdwzzp.utils

import android.util.Base64

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Turns the Base64 AES text of the question bank back into plain UTF-8 text.
 */
object AESUtils {

    // 16 ASCII bytes each: AES-128 key and CBC initialization vector
    private const val KEY = "Qb7Lm2Xr9Tk4Wd1S"
    private const val IV = "c8Vn3Hj6Pz0Fy5Ge"
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    /**
     * Decrypts [text], the Base64 form of the ciphertext, and returns its UTF-8 plain text.
     * Empty input returns "".
     */
    fun decode(text: String): String {
        if (text.isEmpty()) return ""
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(KEY.toByteArray(Charsets.US_ASCII), "AES"),
            IvParameterSpec(IV.toByteArray(Charsets.US_ASCII))
        )
        val plain = cipher.doFinal(Base64.decode(text, Base64.DEFAULT))
        return String(plain, Charsets.UTF_8)
    }
}
