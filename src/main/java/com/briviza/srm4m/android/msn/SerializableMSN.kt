/*
 * Holds an Msn's fields in a Serializable data class so it can be passed where Java serialization
 * is required, and toMSN builds an Msn back from it.
 */
package com.briviza.srm4m.android.msn

import com.briviza.srm4m.core.external.models.Msn
import java.io.Serializable

data class SerializableMSN(
    val msn: Int,
    val version: String,
    val rank: Int,
    val model: String,
    val registration: String,
    val engine: String,
    val operator: String,
    val std: String,
    val weightVariant: String,
    val packageFolderName: String,
    val packageNeedsUpdate: Boolean,
    val formattedMSN: String
) : Serializable {

    fun toMSN(): Msn {
        // formattedMSN is not passed back, and the two package fields are assigned as properties
        // after construction.
        val msn = Msn(msn, version, rank, model, registration, engine, operator, std, weightVariant)
        msn.packageFolderName = packageFolderName
        msn.packageNeedsUpdate = packageNeedsUpdate
        return msn
    }
}
