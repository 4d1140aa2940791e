/*
 * Copies an Msn into a SerializableMSN by position; msnOperator, standard and paddedMsn fill
 * operator, std and formattedMSN.
 */
package com.briviza.srm4m.android.msn

import com.briviza.srm4m.core.external.models.Msn

fun Msn.toSerializableMSN() : SerializableMSN {
    val msn = SerializableMSN(msn, version, rank, model, registration, engine, msnOperator, standard, weightVariant, packageFolderName, packageNeedsUpdate, paddedMsn)
    return msn
}
