package jp.valnerio.entities.local

/**
 * Local data class to store BbSettings data.
 */
data class LocalBbSettings(
    var id: Int = 1,
    var apiKey: String = "",
    // Timestamps
    var agreementTimeStamp: Long = 0,
    // Identifiers
    var userId: Long = 0,
    var extra1: String = "",
    var extra2: String = "",
    // Migration status
    var realmDataMigrated: Boolean = false
)
