/*
 * Holds the single process-wide map that BeanFactory uses as its instance cache.
 */
package com.briviza.srm4m.beans

import com.briviza.srm4m.container.ResettableMap

object StoreHolder {
    val sharedStore = ResettableMap()

}
