/*
 * Models a software package record decoded from JSON with kotlinx.serialization, along with its
 * revision items and a lifecycle state enum that has a custom serializer. Beyond holding data, the
 * class builds a key from the first non-empty acType, serie and standard entries. It also uses its
 * dates and demo flag to decide whether deletion or an update is due, leaving date arithmetic and
 * comparison to DateUtils.
 */
package com.briviza.srm4m.core.external.models

import com.briviza.srm4m.facade.DateUtils
import com.briviza.srm4m.core.utils.extensions.toSafePath
import java.text.ParseException
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.CommonEnumSerializer

/**
 * Every property is nullable and has a default, so absent JSON keys decode to empty values, and a
 * missing state decodes as Corrupted; state and the three lifecycle dates are mutable.
 */
@Serializable
data class SoftwarePackage (
    @SerialName("program")
    val programs: List<String>? = emptyList(),
    val acType: List<String>? = emptyList(),
    val serie: List<String>? = emptyList(),
    val docType: String? = "",
    val model: List<String>? = emptyList(),
    val standard: List<String>? = emptyList(),
    val custo: String? = "",
    val revisionItems: List<RevisionItem>? = emptyList(),
    val revisionDate: String? = "",
    val revNumber: String? = "",
    val revisionId: String? = "",
    val hasAttachment: Boolean? = false,
    val hasHistory: Boolean? = false,
    val demo: Boolean? = false,
    @Serializable(with = PackageStateSerializer::class)
    var state: PackageState? = PackageState.Corrupted,
    var installedDate: String? = "",
    var updateDate: String? = "",
    var deleteDate: String? = ""
) {
    /**
     * The JSON key "documentPath" maps to packageArchiveUrls.
     */
    @Serializable
    data class RevisionItem(
        val revisionItemId: String? = "",
        val format: String? = "",
        val size: String? = "",
        @SerialName("acknowledged")
        val acknowledged: Boolean? = false,
        val documentStatus: String? = "",
        val right: String? = "",
        @SerialName("documentPath")
        val packageArchiveUrls: List<String>? = emptyList()
    )

    enum class PackageState(val serialName: String?) {
        /**
         * Some constant names differ from their wire names, so IsDownloaded is written and read as
         * "Downloaded" and IsAvailable as "Available".
         */
        IsDownloaded("Downloaded"),
        IsAvailable("Available"),
        ToDelete("ToDelete"),
        Corrupted("Corrupted"),
        Downloading("Downloading"),
        ToUpdate("ToUpdate"),
        Zipped("Zipped"),
        PendingDownload("PendingDownload"),
        PendingUpdate("PendingUpdate"),
        Invalid("Invalid"),
        ToValidate("ToValidate")
    }

    // Serializes the state by its serial name, falling back to the constant name
    class PackageStateSerializer : CommonEnumSerializer<PackageState>(
        "State",
        PackageState.values(),
        serialNames(PackageState.values())
    ) {
        private companion object {
            /**
             * The result keeps the order of values(), so each wire name lines up with its constant
             * by index.
             */
            fun serialNames(array: Array<PackageState>): Array<String> =
                array.map { it.serialName ?: it.name }.toTypedArray()
        }
    }

    fun buildKey(): String {
        val firstActype = acType?.firstOrNull()
        val firstSerie = serie?.firstOrNull()
        val firstStandard = standard?.firstOrNull()
        // Nulls and empty strings are dropped before joining, so acType ["A320"], serie null and
        // standard ["", "X"] yield "A320", and all-empty inputs yield an empty string.
        val key =  listOf(firstActype, firstSerie, firstStandard)
            .filterNotNull()
            .filter { it != "" }.joinToString("-")
        return key
    }

    /**
     * Recomputed on every access, since this getter has no backing field.
     */
    val formattedKey: String
        get() = buildKey().toSafePath()

    @Throws(ParseException::class)
    fun isDeletionDue(): Boolean{
        // Demo packages are always due for deletion and never due for update, and no date is read
        // for them.
        if(demo == true){
            return true
        }
        // Without an explicit delete date, deletion falls due seven months after the revision date
        return if(deleteDate.isNullOrEmpty()){
            // revisionDate must be non-null here or the !! throws; the current date is passed
            // first, whereas isUpdateDue passes it second.
            DateUtils.isUpdateAfter(DateUtils.currentDate(), DateUtils.addMonths(revisionDate!!, 7))
        }else{
            DateUtils.isUpdateAfter(DateUtils.currentDate(), deleteDate!!)
        }
    }

    @Throws(ParseException::class)
    fun isUpdateDue(): Boolean{
        if(demo == true){
            return false
        }
        // Without an explicit update date, the update falls due three months after the revision date
        return if(updateDate.isNullOrEmpty()){
            DateUtils.isUpdateAfter(DateUtils.addMonths(revisionDate!!, 3), DateUtils.currentDate())
        }else{
            DateUtils.isUpdateAfter(updateDate!!, DateUtils.currentDate())
        }
    }
}
