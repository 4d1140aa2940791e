/*
 * Lets any implementer, such as a figure solution, expose its applicability in one shared way.
 */
package com.briviza.srm4m.effectivity

interface Applicable {
    val applicability : Applicability
}
