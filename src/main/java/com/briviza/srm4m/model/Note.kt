/*
 * Holds help content as an immutable list of note items and resolves it for a URI. NoteResolver
 * first asks the InvariantResolver from BeanFactory for a figure, and falls back to a note lookup
 * only on Unresolved or Incomplete. It wraps the outcome in NoteResult as a success, a missing SB
 * or a failure. The context's private data must hold the package folder and number before a
 * lookup.
 */
package com.briviza.srm4m.model

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.context.Context
import com.briviza.srm4m.effectivity.SB
import com.briviza.srm4m.effectivity.LookupResult
import com.briviza.srm4m.invariant.InvariantResolver

class Note private constructor(val items: List<Note.NoteContent>) {
    companion object {
        /**
         * A shared empty instance; `empty` returns the same object each time, unlike the fresh
         * empty notes the resolver builds.
         */
        private val EMPTY = Note(emptyList())
        val empty: Note
            get() = EMPTY
    }

    /**
     * Each content variant keeps the URI of the file that asked for it.
     */
    sealed class NoteContent(val callingFileURI: String) {
        class TextContent(val text: String, callingFileURI: String) : NoteContent(callingFileURI)
        class UriContent(val uri: String, val format: String, callingFileURI: String) : NoteContent(callingFileURI)
        class SimpleTextContent(val text: String, callingFileURI: String) : Note.NoteContent(callingFileURI)
        class FormattedUriContent(val uri: String, val format: String, val text: String, callingFileURI: String) : Note.NoteContent(callingFileURI)
    }

    class NoteResolver(private val uri: String?, private val context: Context, private val callingFileURI: String) {

        /**
         * Looked up once per resolver; the cast throws if the factory returns another type.
         */
        private val effectivityMatcher = BeanFactory[InvariantResolver::class] as InvariantResolver


        fun getCallingFileUri(): Note.NoteResolver.NoteResult {
            // A null or empty URI is a success with no content, returned before any context data
            // is read.
            uri ?: return NoteResult.Succeeded(Note(emptyList()))
            if (uri.isEmpty())
                return NoteResult.Succeeded(Note(emptyList()))
            // Both casts throw if the key is absent or holds another type.
            val msnpackageFolder = context.privateData["root.msnpackagefolder"] as String
            val msn = context.privateData["root.msn"] as Int
            val resultFigure = effectivityMatcher.resolveFigure(callingFileURI, uri, msnpackageFolder, msn, context)
            // An incomplete figure lookup for an "_IL_" URI fails without looking for notes
            if (uri.contains("_IL_") && resultFigure is LookupResult.Incomplete) {
                return NoteResult.Failed(Note(emptyList()))
            } else {
                // For a figure, Match gives a one-item note and MissingSb is passed on; the other
                // results run the note lookup below.
                return when (resultFigure) {
                    is LookupResult.MissingSb -> NoteResult.MissingSB(resultFigure.sb)
                    is LookupResult.Match -> NoteResult.Succeeded(Note(listOf(resultFigure.content)))
                    is LookupResult.Unresolved, is LookupResult.Incomplete -> {
                        // Here a Match holds a whole list of contents, unlike the single item of a
                        // figure match.
                        val result = effectivityMatcher.resolveNotes(callingFileURI, uri, msnpackageFolder, msn, context)
                        return when (result) {
                            is LookupResult.Incomplete ->
                                NoteResult.Failed(Note(listOf(Note.NoteContent.SimpleTextContent(text = "Help not found", callingFileURI = callingFileURI))))

                            is LookupResult.Unresolved ->
                                NoteResult.Failed(Note(listOf(Note.NoteContent.SimpleTextContent(text = "Help not found", callingFileURI = callingFileURI))))
                            is LookupResult.MissingSb -> NoteResult.MissingSB(result.sb)

                            is LookupResult.Match -> NoteResult.Succeeded(Note(result.content as List<Note.NoteContent>))
                        }
                    }
                }
            }
        }

        /**
         * Result of a look-up in the effectivity matching, first in figures and then in notes.
         */
        sealed class NoteResult {
            data class Succeeded(val note: Note) : NoteResult()
            data class MissingSB(val sb: SB) : NoteResult()
            data class Failed(val note: Note) : NoteResult()
        }

    }


}
