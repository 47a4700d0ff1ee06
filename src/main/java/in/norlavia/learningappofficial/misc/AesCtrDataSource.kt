/*
 * Serves as an ExoPlayer data source for a local file whose first 32 bytes hold the AES IV and
 * key, with AES-CTR ciphertext after them. open reads that header, builds a decrypting cipher
 * stream, seeks it to the requested position and sets how many bytes may be read. read then pulls
 * plaintext through the stream and counts down bytesRemaining, and close releases the stream and
 * ends the transfer. uri, cipherStream, bytesRemaining and the opened flag are shared across these
 * calls, so open must come before read.
 */
package `in`.norlavia.learningappofficial.misc

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.TransferListener
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.util.Arrays
import java.util.HashMap
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.ShortBufferException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AesCtrDataSource : DataSource {
    private var transferListener: TransferListener? = null
    private var cipherStream: AesCtrInputStream? = null
    private var uri: Uri? = null
    private var dataSpec: DataSpec? = null
    /**
     * Bytes still allowed for the current spec, or -1 when the length is unknown; read decrements
     * it only when it is not -1.
     */
    private var bytesRemaining: Long = 0
    private var opened = false

    override fun addTransferListener(transferListener: TransferListener) {
        this.transferListener = transferListener
    }

    @Throws(CipherDataSourceException::class)
    override fun open(dataSpec: DataSpec): Long {
        // A second open while already opened returns the earlier count without reopening the file.
        if (opened)
            return bytesRemaining
        this.dataSpec = dataSpec
        uri = dataSpec.uri
        try {
            // Order matters: the cipher stream must exist before seeking, and the length is
            // measured after the seek so available reflects the bytes left from the requested
            // position.
            openCipherStream()
            seekCipher(dataSpec.position)
            resolveLength(dataSpec)
        } catch (e: Exception) {
            // Any failure is rethrown as an IOException subclass, and opened stays false, so close
            // will not report a transfer end.
            throw CipherDataSourceException(e)
        }

        opened = true
        transferListener?.onTransferStart(this, dataSpec, false)
        return bytesRemaining
    }

    private fun resolveLength(dataSpec: DataSpec) {
        val length = dataSpec.length
        if (length != -1L)
            bytesRemaining = length
        else {
            // With no length in the spec, the file stream's remaining byte count after the header
            // and the seek is used; CTR without padding makes ciphertext and plaintext the same
            // length.
            bytesRemaining = cipherStream!!.available().toLong()
            // Integer.MAX_VALUE is taken to mean the size is not known, so the length becomes -1.
            if (bytesRemaining == Integer.MAX_VALUE.toLong())
                bytesRemaining = -1
        }
    }

    private fun openCipherStream() {
        val file = File(uri!!.path!!)
        val inputStream = FileInputStream(file)
        // Reading the IV and key consumes the first 32 bytes, so later stream offsets count from
        // the start of the ciphertext.
        val ivAndKey = readIvAndKey(inputStream)
        val ivSpec = IvParameterSpec(ivAndKey[0] as ByteArray)
        val keySpec = SecretKeySpec(ivAndKey[1] as ByteArray, "AES")
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
        cipherStream = AesCtrInputStream(inputStream, cipher, keySpec, ivSpec)
    }

    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        if (readLength == 0)
            return 0
        else if (bytesRemaining == 0L)
            return -1
        // For example, with 100 bytes remaining, a 4096-byte request reads at most 100.
        val newReadLength = clampToRemaining(readLength)
        val bytesRead = try {
            cipherStream!!.read(buffer, offset, newReadLength)
        } catch (e: IOException) {
            throw CipherDataSourceException(e)
        }
        if (bytesRead == -1) {
            // Reaching end of stream while bytes are still expected is an error; with an unknown
            // length it is a normal end.
            if (bytesRemaining != -1L)
                throw CipherDataSourceException(EOFException())
            else
                return -1
        }
        if (bytesRemaining != -1L)
            bytesRemaining -= bytesRead.toLong()
        transferListener?.onBytesTransferred(this, dataSpec!!, false, bytesRead)
        return bytesRead
    }

    @Throws(CipherDataSourceException::class)
    override fun close() {
        uri = null
        try {
            cipherStream?.close()
        } catch (e: IOException) {
            throw CipherDataSourceException(e)
        } finally {
            cipherStream = null
            // onTransferEnd fires only if open succeeded, matching the onTransferStart call made
            // there.
            if (opened) {
                opened = false
                transferListener?.onTransferEnd(this, dataSpec!!, false)
            }
        }
    }

    override fun getUri(): Uri? {
        return uri
    }

    override fun getResponseHeaders(): Map<String, List<String>> {
        return HashMap()
    }

    // The file starts with a 16-byte IV followed by a 16-byte key
    private fun readIvAndKey(inputStream: FileInputStream?): Array<Any> {
        val iv = ByteArray(16)
        val key = ByteArray(16)
        try {
            inputStream?.read(iv, 0, iv.size)
            inputStream?.read(key, 0, key.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return arrayOf(iv, key)
    }

    @Throws(IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class, ShortBufferException::class)
    private fun seekCipher(position: Long) {
        (cipherStream ?: return).seek(position)
    }

    private fun clampToRemaining(readLength: Int): Int {
        return if (bytesRemaining != -1L) minOf(bytesRemaining, readLength.toLong()).toInt() else readLength
    }

    class CipherDataSourceException(cause: Exception) : IOException(cause)

    class AesCtrInputStream(private val inputStream: InputStream?, private val cipher: Cipher?, private val keySpec: SecretKeySpec?, private val ivSpec: IvParameterSpec?) : CipherInputStream(inputStream, cipher) {
        /**
         * Reports the underlying file stream's count rather than the cipher's buffered bytes,
         * which resolveLength relies on.
         */
        override fun available(): Int {
            return inputStream!!.available()
        }

        // Skips the underlying stream and moves the CTR counter to the matching block
        @Throws(IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class, ShortBufferException::class)
        fun seek(offset: Long) {
            inputStream?.skip(offset)
            // Offset 37 gives skipOffset 5 and counter 2: the counter block becomes IV plus 2, and
            // 5 keystream bytes are then discarded.
            val skipOffset = (offset % AES_BLOCK_SIZE).toInt()
            val counter = (offset - skipOffset) / AES_BLOCK_SIZE
            val newCounter = BigInteger(1, ivSpec?.iv).add(BigInteger.valueOf(counter))
            var ivData = newCounter.toByteArray()
            // BigInteger bytes may be shorter than 16, and are then left-padded with zeros, or
            // longer because of a sign byte or a carry past 128 bits, in which case only the low
            // 16 bytes are kept so the counter wraps.
            ivData = if (ivData.size < AES_BLOCK_SIZE) {
                val newIvData = ByteArray(AES_BLOCK_SIZE)
                System.arraycopy(ivData, 0, newIvData, AES_BLOCK_SIZE - ivData.size, ivData.size)
                newIvData
            } else
                Arrays.copyOfRange(ivData, ivData.size - AES_BLOCK_SIZE, ivData.size)
            val newIvSpec = IvParameterSpec(ivData)
            // CTR produces the same keystream in either mode, so encrypt mode here still decrypts.
            cipher?.init(Cipher.ENCRYPT_MODE, keySpec, newIvSpec)
            val tmp = ByteArray(skipOffset)
            // Feeding skipOffset zero bytes advances the keystream to the offset inside the block;
            // the output is then zeroed and dropped.
            cipher?.update(tmp, 0, skipOffset, tmp)
            Arrays.fill(tmp, 0.toByte())
        }

        @Throws(IOException::class)
        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            return super.read(buffer, offset, length)
        }
    }

    companion object {
        private const val AES_BLOCK_SIZE = 16
    }

}
