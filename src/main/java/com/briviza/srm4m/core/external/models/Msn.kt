package com.briviza.srm4m.core.external.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Data class representing an MSN (Manufacturer Serial Number) of an aircraft.
 */

@Serializable
data class Msn(
    val msn: Int,
    val version: String,
    val rank: Int,
    val model: String,
    @SerialName("registration")
    val registration: String,
    val engine: String,
    @SerialName("operator")
    val msnOperator: String,
    @SerialName("std")
    val standard: String,
    @SerialName("weightvariant")
    val weightVariant: String
) {
    /**
     * Folder name of the package.
     */
    @SerialName("_packageFolderName")
    var packageFolderName = ""

    /*
     * A boolean indicating if the imported package needs an update
     */
    @SerialName("_packageNeedsUpdate")
    var packageNeedsUpdate = false

    /**
     * Returns the 5 digit padded MSN, prepending '0' where needed
     */
    val paddedMsn: String
        get() = msn.toString().padStart(5, '0')
}
