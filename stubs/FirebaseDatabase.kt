// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no
// registry here serves and whose server can't be had: a small working replacement that reads the
// database tree from the local JSON file named by the system property "firebase.database.file".
// It holds only the members that this app calls.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

class FirebaseDatabase private constructor() {

    /** The root of the tree. */
    val reference: DatabaseReference
        get() = DatabaseReference(emptyList())

    fun getReference(path: String): DatabaseReference = reference.child(path)

    /** The local file is the only copy, so it is always persisted. */
    fun setPersistenceEnabled(enabled: Boolean) {}

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

class DatabaseReference internal constructor(private val path: List<String>) {

    /** Segments are split on "/"; empty ones, such as a leading "/", are ignored. */
    fun child(path: String): DatabaseReference =
        DatabaseReference(this.path + path.split("/").filter { it.isNotEmpty() })

    /** The local tree is always in sync. */
    fun keepSynced(keepSynced: Boolean) {}

    /**
     * Reads the tree from the file and posts the node at this path to the listener on the main
     * thread; a file that can't be read or parsed posts onCancelled instead. Nothing reaches a
     * listener once it is removed.
     */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        // The real client calls again on each later change; here the file is read once per add, so
        // at most one callback follows.
        listeners.add(listener)
        val mainThread = Handler(Looper.getMainLooper())
        try {
            val file = System.getProperty("firebase.database.file")
                ?: throw IllegalStateException("the property firebase.database.file is not set")
            var node: JsonElement? = JsonParser.parseString(File(file).readText())
            for (key in path) {
                node = when (node) {
                    is JsonObject -> node.get(key)
                    is JsonArray -> key.toIntOrNull()?.takeIf { it >= 0 && it < node.size() }?.let { node.get(it) }
                    else -> null
                }
            }
            val snapshot = DataSnapshot(node)
            mainThread.post { if (listener in listeners) listener.onDataChange(snapshot) }
        } catch (e: Exception) {
            val error = DatabaseError(e.toString())
            mainThread.post { if (listener in listeners) listener.onCancelled(error) }
        }
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        listeners.remove(listener)
    }

    private companion object {
        val listeners = mutableSetOf<ValueEventListener>()
    }
}

class DataSnapshot internal constructor(private val node: JsonElement?) {

    /** Keys that are whole numbers first, by value, then the others by name; arrays in order. */
    val children: Iterable<DataSnapshot>
        get() = when (node) {
            is JsonObject -> node.entrySet()
                .sortedWith(compareBy({ it.key.toLongOrNull() == null }, { it.key.toLongOrNull() }, { it.key }))
                .map { DataSnapshot(it.value) }
            is JsonArray -> node.map { DataSnapshot(it) }
            else -> emptyList()
        }

    /**
     * Null for a missing or null node. An object node is mapped as the real client maps it: the
     * class's no-argument constructor, then each key through a public setter or public field of
     * that name; a key with neither is skipped. Other nodes are read as the class directly.
     */
    fun <T> getValue(valueType: Class<T>): T? {
        if (node == null || node.isJsonNull) return null
        val gson = Gson()
        if (node !is JsonObject) return gson.fromJson(node, valueType)
        val value = valueType.getDeclaredConstructor().newInstance()
        for ((key, child) in node.entrySet()) {
            val setter = valueType.methods.firstOrNull { it.name == "set" + key.replaceFirstChar(Char::uppercaseChar) && it.parameterCount == 1 }
            val field = valueType.fields.firstOrNull { it.name == key }
            if (setter != null) setter.invoke(value, gson.fromJson(child, setter.genericParameterTypes[0]))
            else field?.set(value, gson.fromJson(child, field.genericType))
        }
        return value
    }
}

class DatabaseError internal constructor(private val reason: String) {

    override fun toString(): String = "DatabaseError: $reason"
}

interface ValueEventListener {

    fun onDataChange(dataSnapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
