/*
 * Turns a decision-tree summary node into a screen step. It resolves the note, expands the content
 * items into form fields and drops the fields that should not be shown. It then hands one step
 * object to the engine listener, chosen by nodeType. Expanding for-each loops writes each
 * iteration's value into context.user under the iterator name, so loop bodies and later nodes see
 * the last value bound. execute suspends until the NEXT or BACK callback of the dispatched step
 * resumes it; it resumes directly only on a missing note or an empty summary.
 */
package com.briviza.srm4m.decisiontree.node

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.core.sync.EngineListener
import com.briviza.srm4m.core.external.models.Msn
import com.briviza.srm4m.tree.node.NodeUri
import com.briviza.srm4m.log.message.UnexpectedErrorLog
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.model.FormModel.FormElementType
import com.briviza.srm4m.model.FormModel.FormField
import com.briviza.srm4m.model.Note
import com.briviza.srm4m.model.ObservableValue
import com.briviza.srm4m.core.internal.exceptions.InterpretationException
import com.briviza.srm4m.core.internal.exceptions.SrmDetailedFailure
import com.briviza.srm4m.context.Context
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTBoolean
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTDouble
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTInt
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTList
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTMap
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTString
import com.briviza.srm4m.expression.parser.ExpressionEvaluator
import com.briviza.srm4m.question.node.ContentStep
import com.briviza.srm4m.question.node.SoftwareInfoStep
import com.briviza.srm4m.question.node.SrmRevisionStep
import kotlinx.serialization.Serializable
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * position is the tree index used for the NodeUri handed back with NEXT and SKIPPED results, so it
 * decides which node runs after this one.
 */
class SummaryDTNode(
    override val uri: NodeUri,
    val nodeType: String,
    val title: String,
    val note: String,
    val content: List<ContentItem>,
    private val position: Int
) : ExecutableDTNode {
    /**
     * Only ForEachLoop items use iterable, iterator and loopContent; all other types render
     * content as a template, and valid, when present, is a boolean expression whose result becomes
     * the field's validity.
     */
    @Serializable
    data class ContentItem(
        val type: FormElementType,
        val content: String? = null,
        val iterable: String? = null,
        val iterator: String? = null,
        val loopContent: List<ContentItem>? = null,
        val valid: String? = null
    )
    /**
     * Beans are looked up when the node is built, so BeanFactory must already hold these three
     * types at that point.
     */
    private val engineListener = BeanFactory.getBean<EngineListener>()
    private val interpreter = BeanFactory.getBean<ExpressionEvaluator>()
    private val logger = BeanFactory.getBean<Logger>()

    /**
     * The result is produced by resuming the continuation; the code paths below resume it at most
     * once, since each callback is tied to one user action.
     */
    override suspend fun execute(context: Context, details: Context?, goBack: Boolean): DTNode.ExecutionResult {
        return suspendCoroutine { cont ->
            val evaluatedNote = interpreter.substituteVariables(note, context)
            val noteResolver = Note.NoteResolver(evaluatedNote, context, uri.decisionTreeUri)
            // Succeeded and Failed both supply displayable note text; only MissingSB aborts, and
            // it resumes with MISSING_SB before any step is dispatched.
            val noteText = when (val result = noteResolver.getCallingFileUri()) {
                is Note.NoteResolver.NoteResult.Succeeded -> result.note
                is Note.NoteResolver.NoteResult.Failed -> result.note
                is Note.NoteResolver.NoteResult.MissingSB -> {
                    // The early return is needed so that nothing below dispatches a step or
                    // resumes the continuation a second time.
                    cont.resume(DTNode.ExecutionResult(DTNode.NodeAction.MISSING_SB, null, result.sb))
                    return@suspendCoroutine
                }
            }

            // Blank fields are removed before the visibility pass, so the Title and Subtitle
            // look-ahead in shouldShowAt only ever sees non-blank neighbours.
            val expandedContent = expandItems(content, context).filter { field -> field.content.value.isNotBlank() }
            // Indexes refer to expandedContent as a whole. Example: [Title A, Subtitle, Title B,
            // Row] keeps only [Title B, Row]. Subtitle is hidden because a Title follows it, so
            // Title A has nothing visible before Title B.
            val cleanedContent = expandedContent.filterIndexed { index, _ ->
                shouldShowAt(index, expandedContent)
            }.map { formField ->
                when (formField.content.value) {
                    "false" -> {
                        // Only the exact strings "false" and "true" are rewritten, and the
                        // existing ObservableValue is changed in place.
                        formField.content.value = "No"
                    }

                    "true" -> {
                        formField.content.value = "Yes"
                    }

                    else -> {
                        formField.content.value = formField.content.value
                    }
                }
                formField
            }
            // nodeType is matched as an exact, case-sensitive string.
            when (nodeType) {
                "Summary" -> {
                    // A summary whose content is entirely filtered away is not shown; it resumes
                    // as SKIPPED with the same next URI that NEXT would use.
                    if (cleanedContent.isNotEmpty()) {
                        // The navigation.currentStep cast throws if that key is missing or holds a
                        // non-Int value, and the same holds for every privateData cast below.
                        engineListener.dispatch(
                            ContentStep(
                                ObservableValue(context.privateData["navigation.currentStep"] as Int),
                                ObservableValue(noteText),
                                ObservableValue(interpreter.substituteVariables(title, context)),
                                ObservableValue(cleanedContent),
                                {
                                    // The forward callback resumes with NEXT, pointing at position
                                    // in the same tree.
                                    cont.resume(
                                        DTNode.ExecutionResult(DTNode.NodeAction.NEXT, NodeUri(uri.decisionTreeUri, position))
                                    )
                                },
                                {
                                    // On the first step a back press does nothing, and the
                                    // coroutine stays suspended until forward is pressed.
                                    if (context.hasPassedFirstStep()) {
                                        cont.resume(DTNode.ExecutionResult(DTNode.NodeAction.BACK))
                                    }
                                },
                                ObservableValue(true),
                                ObservableValue(context.hasPassedFirstStep()),
                                uri
                            )
                        )
                    } else {
                        cont.resume(
                            DTNode.ExecutionResult(DTNode.NodeAction.SKIPPED, NodeUri(uri.decisionTreeUri, position))
                        )
                    }
                }
                "Report" -> {
                    // Builds the aircraft record from the root.* entries of privateData. Each one
                    // must be present with exactly the cast type, or the cast throws inside the
                    // coroutine block.
                    val msn = Msn(
                        msn = context.privateData["root.msn"] as Int,
                        version = context.privateData["root.version"] as String,
                        rank = context.privateData["root.rank"] as Int,
                        model = context.privateData["root.model"] as String,
                        registration = context.privateData["root.registration"] as String,
                        engine = context.privateData["root.engine"] as String,
                        msnOperator = context.privateData["root.msnOperator"] as String,
                        standard = context.privateData["root.standard"] as String,
                        weightVariant = context.privateData["root.weightvariant"] as String
                    ).apply {
                        // The key spelled "root.packgeneedsupdate" is read again for the update
                        // flag passed to both report steps, so any rename must cover every use.
                        packageFolderName = context.privateData["root.msnpackagefolder"] as String
                        packageNeedsUpdate = context.privateData["root.packgeneedsupdate"] as Boolean
                    }

                    // The report step gets empty strings in three slots, false for both flags and
                    // empty forward and back callbacks.
                    engineListener.dispatch(
                        SoftwareInfoStep(
                            ObservableValue(msn),
                            ObservableValue(""),
                            ObservableValue(""),
                            ObservableValue(""),
                            ObservableValue(context.privateData["manifest.srm_revision"] as String),
                            ObservableValue(context.privateData["manifest.srm4m_revision"] as String),
                            ObservableValue(context.user["TASK_REF"] as String),
                            ObservableValue(context.privateData["root.packgeneedsupdate"] as Boolean),
                            ObservableValue(interpreter.substituteVariables(title, context)),
                            ObservableValue(noteText),
                            ObservableValue(cleanedContent),
                            ObservableValue(context.privateData["navigation.currentStep"] as Int),
                            ObservableValue(false),
                            ObservableValue(false),
                            { },
                            { },
                            uri
                        )
                    )
                }

                "Result" -> {
                    // Same callback contract as the Summary branch: forward resumes NEXT at
                    // position, and back resumes BACK only after the first step.
                    engineListener.dispatch(
                        SrmRevisionStep(
                            ObservableValue(""),
                            ObservableValue(context.privateData["manifest.srm_revision"] as String),
                            ObservableValue(context.privateData["manifest.srm4m_revision"] as String),
                            ObservableValue(context.user["TASK_REF"] as String),
                            ObservableValue(context.privateData["root.packgeneedsupdate"] as Boolean),
                            ObservableValue(interpreter.substituteVariables(title, context)),
                            ObservableValue(noteText),
                            ObservableValue(cleanedContent),
                            ObservableValue(context.privateData["navigation.currentStep"] as Int),
                            ObservableValue(true),
                            ObservableValue(context.hasPassedFirstStep()),
                            {
                                cont.resume(
                                    DTNode.ExecutionResult(DTNode.NodeAction.NEXT, NodeUri(uri.decisionTreeUri, position))
                                )
                            },
                            {
                                if (context.hasPassedFirstStep()) {
                                    cont.resume(DTNode.ExecutionResult(DTNode.NodeAction.BACK))
                                }
                            },
                            uri
                        )
                    )
                }
            }
        }
    }

    /**
     * Fields come out in the same order as the items; nested loops recurse through expandLoop back
     * into this method.
     */
    fun expandItems(content: List<ContentItem>, context: Context): List<FormField> {
        val result: MutableList<FormField> = mutableListOf()
        content.forEach { item ->
            when (item.type) {
                // A failure thrown by expandLoop drops only that loop's fields, and the remaining
                // items are still expanded.
                FormElementType.ForEachLoop -> {
                    try {
                        result.addAll(expandLoop(item, context))
                    }catch (e: SrmDetailedFailure){
                        // a loop over an unsupported iterable contributes no fields
                    }
                }
                else -> result.addAll(expandItem(item, context))
            }

        }
        return result
    }

    fun expandItem(item: ContentItem, context: Context): List<FormField> {
        // When interpretation fails the text becomes empty, and execute's blank filter then
        // removes the field. Whether the node is a Report is passed as the third argument.
        val substituted = try{interpreter.substituteVariables(item.content.toString(), context, nodeType == "Report")}catch (e: InterpretationException){""}
        // A null valid expression and a failed evaluation both give a field without validity.
        val validity = item.valid?.let { valid ->
            try{ObservableValue(interpreter.evaluateBoolean(valid, context))}catch (e: InterpretationException){null}
        }
        return listOf(FormField(ObservableValue(item.type), ObservableValue(substituted), validity))
    }

    /**
     * The iterable name is itself substituted first, and the result is then looked up in
     * context.user.
     */
    fun expandLoop(item: ContentItem, context: Context): List<FormField> {
        val result: MutableList<FormField> = mutableListOf()
        // Example: a list [DTString a, DTString b] with a loopContent of one Row yields two Row
        // fields. The iterator variable holds a while the first is built and b while the second is
        // built.
        when (val forEachValues = context.user[interpreter.substituteVariables(item.iterable!!, context)]) {
            // An unknown iterable yields a single empty field, which execute's blank filter
            // removes.
            null -> return listOf(FormField(ObservableValue(item.type), ObservableValue("")))

            is Map<*, *> -> {
                // Only map values are iterated, in the map's own order; keys are never bound to a
                // variable.
                forEachValues.values.forEach { fv ->
                    when (fv) {
                        is DTString -> context.user.set(interpreter.substituteVariables(item.iterator!!, context), fv.value)
                        is DTInt -> context.user.set(interpreter.substituteVariables(item.iterator!!, context), fv.value)
                        is DTDouble -> context.user.set(interpreter.substituteVariables(item.iterator!!, context), fv.value)
                        is DTList -> context.user.set(interpreter.substituteVariables(item.iterator!!, context), fv.value)
                        is DTMap -> context.user.set(interpreter.substituteVariables(item.iterator!!, context), fv.value)
                        is DTBoolean -> context.user.set(interpreter.substituteVariables(item.iterator!!, context), fv.value)
                    }
                    // Values of any type outside these six leave the iterator bound to the
                    // previous value, yet the loop body is still expanded for them.
                    result.addAll(expandItems(item.loopContent!!, context))
                }
            }

            is List<*> -> {
                // As in the map branch, the iterator name is passed through substituteVariables
                // first.
                forEachValues.forEach { rv ->
                    when (rv) {
                        is DTString -> context.user.set(interpreter.substituteVariables(item.iterator!!, context), rv.value)
                        is DTInt -> context.user.set(interpreter.substituteVariables(item.iterator!!, context), rv.value)
                        is DTDouble -> context.user.set(interpreter.substituteVariables(item.iterator!!, context), rv.value)
                        is DTList -> context.user.set(interpreter.substituteVariables(item.iterator!!, context), rv.value)
                        is DTMap -> context.user.set(interpreter.substituteVariables(item.iterator!!, context), rv.value)
                        is DTBoolean -> context.user.set(interpreter.substituteVariables(item.iterator!!, context), rv.value)
                    }
                    result.addAll(expandItems(item.loopContent!!, context))
                }
            }

            else -> {
                logger.error(UnexpectedErrorLog("Wrong iterable type '${forEachValues.toString()}'"))
                // The variable's value and this node's id go into the failure; expandItems catches
                // it, so the loop adds no fields.
                throw SrmDetailedFailure("Wrong input type for the variable : ", forEachValues.toString(), uri = uri.decisionTreeUri, node = uri.id.toString())

            }
        }
        return result
    }

    /**
     * Row and Result lines are always visible. A Title is visible when the next line is not a
     * Title and either that line is visible or a visible line follows before the next Title. A
     * Subtitle is visible only directly above a Row, and any other type is hidden.
     */
    fun shouldShowAt(index: Int, content: List<FormField>): Boolean {
        // An index past the end counts as not visible, which also ends the recursion through
        // hasVisibleAfter.
        if (index >= content.size) return false
        return when (content[index].type.value) {
            FormElementType.Result -> true
            FormElementType.Row -> true
            FormElementType.Title -> {
                // A Title that ends the list has nothing under it and is hidden.
                val nxt = content.elementAtOrNull(index + 1) ?: return false
                when {
                    // Of two adjacent Titles the first is hidden, because its section is empty.
                    nxt.type.value == FormElementType.Title -> false
                    else -> shouldShowAt(index + 1, content) || hasVisibleAfter(index + 1, content)
                }
            }

            // A Subtitle followed by another Subtitle, a Title or nothing is hidden.
            FormElementType.Subtitle -> {
                val nxt = content.elementAtOrNull(index + 1) ?: return false
                nxt.type.value == FormElementType.Row
            }

            else -> false
        }
    }

    /**
     * The scan starts two lines after the Title being checked, because its caller already tested
     * the line right after it.
     */
    private fun hasVisibleAfter(startIndex: Int, lines: List<FormField>): Boolean {
        var nextIndex = startIndex + 1
        // The scan stops at the next Title, so the lines of a later section never make an earlier
        // Title visible.
        while (nextIndex < lines.size && lines[nextIndex].type.value != FormElementType.Title) {
            if (shouldShowAt(nextIndex, lines)) return true
            nextIndex++
        }
        return false
    }
}
