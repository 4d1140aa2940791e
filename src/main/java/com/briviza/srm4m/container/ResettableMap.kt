package com.briviza.srm4m.container

class ResettableMap {

    var entries: Map<Any, Any> = LinkedHashMap<Any, Any>()

    fun getAll(): Map<Any, Any> {
        return this.entries
    }

    fun get(key: Any): Any? {
        return this.entries.get(key)
    }

    // Replaces the backing map with a copy that also holds the new entry
    fun put(key: Any, obj: Any) {
        // Callers holding a map from getAll keep the old contents.
        val newMap = mutableMapOf<Any, Any>()
        for(entry in this.entries) {
            newMap.put(entry.key, entry.value)
        }
        // An existing key keeps its place and takes the new value.
        newMap.put(key, obj)
        this.entries = newMap
    }

    fun clear() {
        this.entries = LinkedHashMap<Any, Any>()
    }

}
