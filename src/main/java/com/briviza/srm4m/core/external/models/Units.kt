/*
 * Groups the units the application uses. Each distance unit scales a value into millimeters, which
 * is what normalized() returns, and takes its isValid from whether it is metric. NoUnit returns
 * values unchanged, has no text and normalizes to itself.
 */
package com.briviza.srm4m.core.external.models

import com.briviza.srm4m.expression.parser.ArithmeticOperations

/**
 * A class collecting all of the units used in the application.
 */
sealed class Units {

    object NoUnit : Sanitizable {
        val defaultUnit = this
        val instance = this
        override fun scale(itemValue: Double) = itemValue
        override val isValid = true
        override val text = ""
        override val label = "none"
        override fun normalized() = defaultUnit
    }

    enum class DistanceUnit: Sanitizable {
        Millimeters {
            override val text get() = symbol
            override val isValid get() = metric
            private val symbol = "mm"
            private val metric = true
            override fun scale(itemValue: Double) = itemValue
        },
        Inches {
            override val text get() = symbol
            // isValid reads metric, which is false here, so Inches never counts as valid.
            override val isValid get() = metric
            private var metric = false
            private val symbol = "inch"
            // Math.rint on the product times 1e6, divided back, rounds to six decimals, so
            // 50.8000000001 becomes 50.8.
            override fun scale(itemValue: Double) =  ArithmeticOperations.multiply(itemValue, 25.4).let { Math.rint(it * 1e6) / 1e6 }

        };
        override fun normalized(): DistanceUnit = Millimeters
    }
}
