/*
 * Reads the app's own library.bb_db file as raw bytes and recovers two 64-bit values from it by
 * pattern matching rather than parsing. migrateRealmData finds the API key text and walks back to
 * the four-'A' marker before it. It then follows 16-bit little-endian references through two hops,
 * and the second referring record holds two offsets to the agreement timestamp and user ID
 * records. The results go to BbSettingsDao and UserStatusDao. All helpers are stateless and return
 * -1 for not found.
 */
package jp.valnerio.utils

import android.content.Context
import java.io.File
import jp.valnerio.dao.BbSettingsDao
import jp.valnerio.dao.UserStatusDao
import jp.valnerio.enumurate.Authorized

class RealmUtil {
    companion object {
        const val TAG = "RealmUtil"

        // 4バイト連続した 'A' をヘッダの目印として後方へ探す
        private fun findHeader(ba: ByteArray, offset: Int): Int {
            var idx = offset
            // Steps backward one byte at a time from offset, and at each idx tests four-byte
            // windows ending at idx through idx+3. It returns idx - 3 on a hit, or -1 once idx
            // reaches 0.
            while (idx > 0) {
                for (i in 0 until 4) {
                    val pos = idx + i
                    if (ba[pos] == 'A'.code.toByte()
                        && ba[pos - 1] == 'A'.code.toByte()
                        && ba[pos - 2] == 'A'.code.toByte()
                        && ba[pos - 3] == 'A'.code.toByte()
                    ) {
                        return idx - 3
                    }
                }
                idx--
            }
            return -1
        }

        /**
         * Finds the first position whose two bytes equal offset's low 16 bits in little-endian
         * order, e.g. offset 0x1234 matches bytes 34 12. The match is kept only when the nearest
         * marker behind it is followed by the byte 'E'. Returns the pair's position or -1.
         */
        private fun findRef(ba: ByteArray, offset: Int): Int {
            val byte1 = (offset and 0xFF).toByte()
            val byte2 = ((offset shr 8) and 0xFF).toByte()
            LogUtil.d(TAG, String.format("offset:%d byte1:%02x byte2:%02x", offset, byte1, byte2))
            for (idx in 0 until ba.size - 2) {
                if (ba[idx] != byte1 || ba[idx + 1] != byte2) {
                    continue
                }
                val idxHeader = findHeader(ba, idx)
                LogUtil.d(TAG, "idxHeader:"+idxHeader)
                val flags = String.format("flags: %02x", ba[idxHeader + 4])
                LogUtil.d(TAG, flags)
                if (idxHeader != -1 && ba[idxHeader + 4] == 'E'.code.toByte()) {
                    return idx
                }
            }
            return -1
        }

        /**
         * Compares each character's code truncated to one byte, so only single-byte text matches
         * as written. Returns the first start at or after offset, or -1.
         */
        private fun findText(ba: ByteArray, offset: Int, text: String): Int {
            LogUtil.d(TAG, "findText ba:${ba.size} offset:$offset text:${text.length}")
            for (idx in offset until ba.size - text.length) {
                var found = true
                for (textIdx in text.indices) {
                    if (ba[idx + textIdx] != text[textIdx].code.toByte()) {
                        found = false
                        break
                    }
                }
                if (found) {
                    return idx
                }
            }
            return -1
        }

        /**
         * For each occurrence of apiKey, resolves the marker before it and follows the first
         * reference to that marker back to the referring record's marker. When findRef gives -1,
         * findHeader also gives -1 because its loop never runs, and the search resumes 32 bytes
         * past the hit.
         */
        private fun getRefApiKeyHeader(ba: ByteArray, apiKey: String): Int {
            var idxApiKey = 0
            while (true) {
                idxApiKey = findText(ba, idxApiKey, apiKey)
                LogUtil.d(TAG, "idxApiKey: $idxApiKey")
                if (idxApiKey == -1) {
                    return -1
                }
                val idxHeaderApiKey = findHeader(ba, idxApiKey)
                LogUtil.d(TAG, "idxHeaderApiKey: $idxHeaderApiKey")
                if (idxHeaderApiKey != -1) {
                    val idxRefApiKey = findRef(ba, idxHeaderApiKey)
                    val idxRefHeader = findHeader(ba, idxRefApiKey)
                    LogUtil.d(TAG, "idxRefHeader: $idxRefHeader")
                    if (idxRefHeader != -1) {
                        return idxRefHeader
                    }
                }
                idxApiKey += 32
            }
        }

        /**
         * True only when at least 16 bytes remain, the four marker bytes sit at offset and the
         * next byte is 7. The 16 bytes leave room for the 8-byte value read at offset + 8.
         */
        private fun isValidLongValue(ba: ByteArray, offset: Int): Boolean {
            return ba.size > offset+15 && ba[offset] == 'A'.code.toByte()
                    && ba[offset + 1] == 'A'.code.toByte()
                    && ba[offset + 2] == 'A'.code.toByte()
                    && ba[offset + 3] == 'A'.code.toByte()
                    && ba[offset + 4] == 7.toByte()
        }
        /**
         * Assembles eight bytes little-endian. toULong sign-extends each byte, so each mask keeps
         * just that byte's own 8 bits. Returns 0 when fewer than eight bytes remain.
         */
        private fun readULong(ba: ByteArray, offset: Int): ULong {
            if (ba.size <= offset+7) {
                return 0u
            }
            LogUtil.d(TAG, String.format("readLong %02x%02x%02x%02x %02x%02x%02x%02x",
                ba[offset + 7], ba[offset + 6], ba[offset + 5], ba[offset + 4],
                ba[offset + 3], ba[offset + 2], ba[offset + 1], ba[offset]
            ))
            return (ba[offset + 7].toULong() shl 56 and 0xFF00000000000000u) +
            (ba[offset + 6].toULong() shl 48 and 0x00FF000000000000u) +
            (ba[offset + 5].toULong() shl 40 and 0x0000FF0000000000u) +
            (ba[offset + 4].toULong() shl 32 and 0x000000FF00000000u) +
            (ba[offset + 3].toULong() shl 24 and 0x00000000FF000000u) +
            (ba[offset + 2].toULong() shl 16 and 0x0000000000FF0000u) +
            (ba[offset + 1].toULong() shl 8  and 0x000000000000FF00u) +
            (ba[offset + 0].toULong()        and 0x00000000000000FFu)
        }
        /**
         * Little-endian 16-bit read, e.g. bytes 10 02 give 0x0210 = 528. Returns 0 when fewer than
         * two bytes remain.
         */
        private fun readUShort(ba: ByteArray, offset: Int): UShort {
            if (ba.size <= offset+1) {
                return 0u
            }
            LogUtil.d(TAG, String.format("readUShort %02x%02x", ba[offset + 1], ba[offset]))
            return ((ba[offset+1].toUInt() shl 8 and 0xFF00u) + (ba[offset+0].toUInt() and 0x00FFu)).toUShort()
        }

        fun migrateRealmData(context: Context, apiKey: String): Boolean {
            LogUtil.d(TAG, "migrateRealmData")
            // APIキーがない場合はなにもしない
            if (apiKey.isEmpty()) {
                return false
            }

            // A missing file still sets the migrated flag and returns true, so nothing is left
            // pending.
            val file = File(context.filesDir, "library.bb_db")
            if (!file.exists()) {
                LogUtil.d(TAG, "ファイルが存在しない")
                BbSettingsDao.getInstance().setBbSettings(realmDataMigrated = true)
                return true
            }

            // ファイルを読み込む
            val ba = file.readBytes()
            LogUtil.d(TAG, "読み込みバイト数: " + ba.size)

            // APIキーを使った、RefApiKey HeaderのIndexを取得
            val idxHeaderRef1 = getRefApiKeyHeader(ba, apiKey)
            LogUtil.d(TAG, "idxHeaderRef1: $idxHeaderRef1")
            if(idxHeaderRef1 == -1) return false

            // RefApiKey HeaderのIndexと、AgreementやUsersのIndexを取得
            val idxRef2 = findRef(ba, idxHeaderRef1)
            val idxHeaderRef2 = findHeader(ba, idxRef2)
            LogUtil.d(TAG, "idxHeaderRef2: $idxHeaderRef2")
            if(idxHeaderRef2 == -1) return false

            var idxAgreementHeader = readUShort(ba, idxRef2+2).toInt() and 0xFFFF
            var idxUserIdHeader = readUShort(ba, idxRef2+4).toInt() and 0xFFFF

            LogUtil.d(TAG, "idxAgreementHeader: $idxAgreementHeader")
            LogUtil.d(TAG, "idxUserIdHeader: $idxUserIdHeader")

            // 取得したIndexから、Agreement,Userを読み取る
            var agreementTimestamp: ULong = 0u

            // If the target is not a valid record, the value stays 0. Adding 8 skips the marker
            // and four more bytes.
            if (isValidLongValue(ba, idxAgreementHeader)) {
                idxAgreementHeader += 8
                agreementTimestamp = readULong(ba, idxAgreementHeader)
            }
            LogUtil.d(TAG, "agreementTimestamp: $agreementTimestamp")

            var userId: ULong = 0u
            if (isValidLongValue(ba, idxUserIdHeader)) {
                idxUserIdHeader += 8
                userId = readULong(ba, idxUserIdHeader)
            }
            LogUtil.d(TAG, "userId: $userId")

            // 取得したデータを登録
            BbSettingsDao.getInstance().setBbSettings(userId = userId.toLong(), agreementTimestamp = agreementTimestamp.toLong(), realmDataMigrated = true)

            // 利用規約に同意済みの場合は、端末は認証済みとなっていたと判断
            if (agreementTimestamp > 0u) {
                UserStatusDao.getInstance().setUserStatus(authorized = Authorized.AUTHORIZED)
            }

            // ファイル削除
            file.delete()

            // Returns true once both references resolve, even if both values were left at 0. The
            // result of file.delete() is not checked.
            return true
        }
    }
}
