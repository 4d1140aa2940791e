/*
 * Serializable result holding SoftwarePackage entries, a download flag and page counts; each field
 * is nullable with a default.
 */
package com.briviza.srm4m.core.external.models

import kotlinx.serialization.Serializable

@Serializable
data class IndexResult (
        val downloadAuthorized:Boolean?=false,
        private val pageNumber:Int?=0,
        val results:List<SoftwarePackage>?= emptyList(),
        private val totalNumberOfPage:Int?=0,
        private val totalNumberOfResult:Int?=0)
