/*
 * Holds the address and installation location fields of one record parsed from a JSONObject.
 * fromJson reads each snake_case key through LibraryUtil.getJsonString into the matching
 * constructor slot in declaration order, and yields null instead of throwing.
 */
package jp.valnerio.worker.api

import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject

/**
 * Every field is a nullable String, including the flag-like is_fixed, is_outdoor and
 * is_public_area values, which are kept as read rather than converted.
 */
data class Attribute(
    val addressPrefecture: String?,
    val addressCity: String?,
    val addressDetail: String?,
    val buildingName: String?,
    val buildingFloor: String?,
    val installCategory: String?,
    val powerSupply: String?,
    val isFixed: String?,
    val isOoutdoor: String?,
    val isPublicArea: String?,
    val installLocCat1id: String?,
    val installLocCat2id: String?,
    val installLocName: String?,
    val installLocDetail: String?,
    val installMemo: String?
) {
    companion object {

        fun fromJson(json: JSONObject?): Attribute? {
            // A null input gives null without any parsing.
            json ?: return null

            try {
                return Attribute(
                    LibraryUtil.getJsonString(json, "address_prefecture"),
                    LibraryUtil.getJsonString(json, "address_city"),
                    LibraryUtil.getJsonString(json, "address_detail"),
                    LibraryUtil.getJsonString(json, "building_name"),
                    LibraryUtil.getJsonString(json, "building_floor"),
                    LibraryUtil.getJsonString(json, "install_category"),
                    LibraryUtil.getJsonString(json, "power_supply"),
                    LibraryUtil.getJsonString(json, "is_fixed"),
                    LibraryUtil.getJsonString(json, "is_outdoor"),
                    LibraryUtil.getJsonString(json, "is_public_area"),
                    LibraryUtil.getJsonString(json, "install_loc_cat1id"),
                    LibraryUtil.getJsonString(json, "install_loc_cat2id"),
                    LibraryUtil.getJsonString(json, "install_loc_name"),
                    LibraryUtil.getJsonString(json, "install_loc_detail"),
                    LibraryUtil.getJsonString(json, "install_memo")
                )
            } catch (e: Exception) {
                // Any exception while reading is printed and falls through to the null return, so
                // callers can't tell a failed parse from a null input.
                e.printStackTrace()
            }
            return null
        }
    }
}
