/*
 * Holds one DistanceUnit value, set once at construction and never changed.
 */
package com.briviza.srm4m.core.external.models

import com.briviza.srm4m.core.external.models.Units.DistanceUnit

class DistanceHolder(
    val distance: DistanceUnit
)
