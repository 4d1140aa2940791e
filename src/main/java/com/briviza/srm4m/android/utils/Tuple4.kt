/*
 * Immutable data holder for four values, with covariant type parameters.
 */
package com.briviza.srm4m.android.utils

data class Tuple4<out T1, out T2, out T3 , out T4>(
        val t1: T1,
        val t2: T2,
        val t3: T3,
        val t4: T4
)
