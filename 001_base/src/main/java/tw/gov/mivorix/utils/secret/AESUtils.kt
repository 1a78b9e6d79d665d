package tw.gov.mivorix.utils.secret

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESUtils {
    // 16 bytes each: AES-128 key and the CBC initialisation vector the log service decrypts with.
    private const val KEY = "mivorixLogKey128"
    private const val IV = "mivorixLogIv0128"

    fun encryptAes(text: String): String {
        // Cipher is not thread-safe, so a new one per call lets sends run concurrently.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(KEY.toByteArray(), "AES"), IvParameterSpec(IV.toByteArray()))
        // NO_WRAP gives Base64 with no line breaks.
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}
