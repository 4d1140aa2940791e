/*
 * Resolves an invariant id to whatever applies to the active product: a decision-tree file path, a
 * figure URI, a list of note contents or a restriction value. Each public resolver loads
 * "<packageFolder>/<subfolder>/<invariantId>.json" through the FileLoader and parses it as an
 * Effectivity. It then walks that invariant's solutions in file order and stops at the first Match
 * or MissingSb. evaluateSolution sends a single assert to evaluateRule and a nested evaluate tree
 * to evaluateGroup. Rules test either the product attribute against listed values and ranges
 * (matchItemRange) or an SB's embodiment state in the user context (matchEmbodiment). A MissingSb
 * result carries the SB entry built by findEntry.
 */
package com.briviza.srm4m.invariant

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.context.Context
import com.briviza.srm4m.core.sync.logging.FileLoader
import com.briviza.srm4m.core.sync.logging.FileLoader.LoadResult.LoadFailure
import com.briviza.srm4m.core.sync.logging.FileLoader.LoadResult.Success
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTMap
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTValue
import com.briviza.srm4m.effectivity.Applicable
import com.briviza.srm4m.effectivity.Assert
import com.briviza.srm4m.effectivity.SB
import com.briviza.srm4m.effectivity.Effectivity
import com.briviza.srm4m.effectivity.Evaluate
import com.briviza.srm4m.effectivity.LookupResult
import com.briviza.srm4m.core.internal.exceptions.SrmDetailedFailure
import com.briviza.srm4m.exceptions.SrmPlainFailure
import com.briviza.srm4m.log.message.ErrorLog
import com.briviza.srm4m.log.message.WarningLog
import com.briviza.srm4m.model.Note
import com.briviza.srm4m.text.extractFileName
import kotlinx.serialization.json.Json

internal class InvariantResolver {
    /**
     * All three collaborators are taken from BeanFactory when the resolver is constructed, so they
     * must be registered before any InvariantResolver is created; the instance then reuses them
     * for every call.
     */
    private val logger = BeanFactory.getBean(Logger::class) as Logger
    private val fileProvider: FileLoader = BeanFactory.getBean(FileLoader::class) as FileLoader
    private val resourceResolver: PackageFileLoader = BeanFactory.getBean(PackageFileLoader::class) as PackageFileLoader

    /**
     * Returns, for the first applicable solution, the path of the decision-tree file it
     * references; Unresolved covers a missing file or a file without a decision-tree invariant,
     * and Incomplete means no solution matched.
     */
    fun resolveDataTable(invariantId: String, packageFolder: String, productAttribute :Int , context: Context) : LookupResult<String> {
        val dataTableFile = "${invariantId}.json"

        // For packageFolder "pkg" and invariantId "A1" the loaded path is "pkg/InvDT/A1.json".
        when (val resultContainer =
            fileProvider.loadDocument("${packageFolder}/InvDT/${dataTableFile}")
        ) {
            is LoadFailure -> {
                val log = ErrorLog.FACTORY.dtFileNotFound(dataTableFile)
                resultContainer.record(logger, dataTableFile, log)
                // Only recoverable load failures become a result; any other failure is rethrown as
                // a Throwable wrapping the loader's cause text. The Unresolved result carries the
                // logged message's prefix so the caller can cite it.
                if (!resultContainer.isRecoverable) {
                    throw Throwable(resultContainer.withCause("An unexpected error has occurred : "))
                } else {
                    return LookupResult.Unresolved(log.prefix)
                }
            }
            is Success -> {
                val fileContent: String = resultContainer.fileContent
                // The nonstrict configuration lets the JSON carry keys that Effectivity does not
                // declare.
                val effectivity: Effectivity =
                    Json.nonstrict.parse(Effectivity.serializer(), fileContent)
                // A file that parses but has no decision-tree invariant yields Unresolved without
                // any log entry.
                val invariant =
                    effectivity.decisionTreeInvariant ?: return LookupResult.Unresolved()

                // Solutions are tried in file order, so an earlier solution wins when several
                // would match.
                for (solution in invariant.solutions) {
                    val evaluation = evaluateSolution(solution, packageFolder, productAttribute,  context)
                        if(evaluation is LookupResult.Match){
                          // With packageFolder "pkg" and decisionTreeReference "DT7", the match is
                          // "pkg/DT7.json".
                          return LookupResult.Match("${packageFolder}/${solution.decisionTreeReference}.json")
                        }
                        else if(evaluation is LookupResult.MissingSb){
                            // MissingSb ends the search at once: later solutions are not tried,
                            // even if one of them could match.
                            return LookupResult.MissingSb(evaluation.sb)
                        }
                }
                // Running out of solutions is logged as an error here, while the figure and note
                // resolvers only warn.
                val log = ErrorLog.FACTORY.noApplicableSolution(dataTableFile, productAttribute.toString())
                this.logger.error(log)
                return LookupResult.Incomplete(log.prefix)
            }
        }
    }

    /**
     * Finds the figure that applies to the product and returns it as a URI content tagged with
     * callingFileURI as its origin; the outcomes mirror resolveDataTable.
     */
    fun resolveFigure(
        callingFileURI: String,
        invariantId: String,
        packageFolder: String,
        productAttribute :Int,
        context: Context
    ): LookupResult<Note.NoteContent.UriContent> {
        val invariantFigureFileName = "${invariantId}.json"

        return when (val resultContainer =
            fileProvider.loadDocument("${packageFolder}/InvFigures/${invariantFigureFileName}")){
            is Success -> {
                    val effectivity: Effectivity =
                        Json.nonstrict.parse(Effectivity.serializer(), resultContainer.fileContent)
                    val invariant =
                        effectivity.figureInvariant ?: return LookupResult.Unresolved()

                    for (solution in invariant.solutions) {
                        val evaluation = evaluateSolution(solution, packageFolder, productAttribute,  context)
                        if(evaluation is LookupResult.Match){
                            val figureReference = solution.figureReference
                            // The figure's format is used both as the folder name and as the
                            // content format, and the extension is always ".svg"; for name "F1"
                            // and format "X" the URI is "pkg/X/F1.svg".
                            return LookupResult.Match(Note.NoteContent.UriContent(
                                "${packageFolder}/${figureReference.format}/${figureReference.name}.svg",
                                figureReference.format,
                                callingFileURI//mark the local reference of the file
                            ))
                        }
                        else if(evaluation is LookupResult.MissingSb){
                            return LookupResult.MissingSb(evaluation.sb)
                        }
                    }
                // No matching solution gives an Incomplete without a prefix, after a warning that
                // names the file and the product attribute.
                this.logger.warn(WarningLog.FACTORY.noInvFigureSolution(invariantFigureFileName, productAttribute.toString()))
                return LookupResult.Incomplete()
            }
            is LoadFailure -> {
                if (invariantFigureFileName.contains("")) {
                    // The warning names both the figure file and the file name taken from the
                    // caller's URI.
                    resultContainer.record(
                        logger,
                        invariantFigureFileName,
                        WarningLog.FACTORY.fileNotFoundAt002(invariantFigureFileName, callingFileURI.extractFileName())
                    )
                }
                if (!resultContainer.isRecoverable) {
                    throw Throwable(resultContainer.withCause("An unexpected error has occurred : "))
                } else {
                    // This Unresolved is the value of the when expression and so the method's
                    // return value.
                    LookupResult.Unresolved()
                }
            }
        }
    }


    /**
     * Builds the content list of the first applicable note solution; each note item becomes text,
     * a resolved figure, or a formatted file reference.
     */
    fun resolveNotes(
        callingFileURI: String,
        invariantId: String,
        packageFolder: String,
        activeProductAttribute :Int,
        context: Context
    ): LookupResult<List<Note.NoteContent>> {
        val noteFileName = "${invariantId}.json"

        return when (val resultContainer =
            fileProvider.loadDocument("${packageFolder}/InvNotes/${noteFileName}")) {
            is Success -> {
                val fileContent: String = resultContainer.fileContent

                val effectivity: Effectivity =
                    Json.nonstrict.parse(Effectivity.serializer(), fileContent)
                val invariant =
                    effectivity.noteInvariant ?: return LookupResult.Unresolved()

                for (solution in invariant.solutions) {
                    val evaluation = evaluateSolution(solution, packageFolder, activeProductAttribute,  context)
                    if(evaluation is LookupResult.Match){
                        // Each item is mapped by its type. Text items keep their text. File
                        // references point to "<packageFolder>/FileRef/<name>.<format in lower
                        // case>" and keep the original format string. The `!!` reads throw when an
                        // item lacks the field its type needs.
                        val noteContents: List<Note.NoteContent> = solution.content.map { noteItem ->
                            when (noteItem.type) {
                                "para" -> Note.NoteContent.TextContent(noteItem.text!!, callingFileURI)
                                "" -> {
                                    // Resolve the referenced figure
                                    val resolvedFigure = resolveFigure(
                                        noteFileName,
                                        noteItem.name!!,
                                        packageFolder,
                                        activeProductAttribute,
                                        context
                                    )

                                    // resolveFigure is given noteFileName rather than
                                    // callingFileURI, so a resolved figure is tagged with the
                                    // notes file as its origin. Because map is inline, the
                                    // MissingSb return leaves resolveNotes itself and drops the
                                    // whole note. Incomplete and Unresolved figures become an
                                    // "Illustration not found" placeholder instead.
                                    when (resolvedFigure) {
                                        is LookupResult.Match<Note.NoteContent.UriContent> -> resolvedFigure.content
                                        is LookupResult.MissingSb ->   return LookupResult.MissingSb(resolvedFigure.sb)
                                        is LookupResult.Incomplete
                                        -> Note.NoteContent.SimpleTextContent(
                                            "Illustration not found",
                                            callingFileURI
                                        )

                                        is LookupResult.Unresolved ->   Note.NoteContent.SimpleTextContent(
                                            "Illustration not found",
                                            callingFileURI
                                        )

                                    }

                                }

                                "fileRef" -> Note.NoteContent.FormattedUriContent(
                                    "$packageFolder/FileRef/${noteItem.name!!}.${noteItem.format!!.toLowerCase()}",
                                    noteItem.format,
                                    noteItem.text!!,
                                    callingFileURI
                                )
                                else -> {
                                    // An unknown item type aborts the whole resolution instead of
                                    // skipping that item.
                                    throw SrmPlainFailure("Invalid note item type: ${noteItem.type}")
                                }
                            }
                        }
                        // The list keeps the order of the solution's content items.
                        return LookupResult.Match(noteContents)
                    }
                    else if(evaluation is LookupResult.MissingSb){
                        return LookupResult.MissingSb(evaluation.sb)
                    }
                }
                // No matching solution yields Incomplete after a warning.
                this.logger.warn(WarningLog.FACTORY.noInvNoteSolution(noteFileName, activeProductAttribute.toString()))
                return LookupResult.Incomplete()
            }
            is LoadFailure -> {
                if (!noteFileName.contains("")) {
                    resultContainer.record(
                        logger,
                        noteFileName,
                        WarningLog.FACTORY.fileNotFoundAt003(noteFileName, callingFileURI.extractFileName())
                    )
                }
                // As in the other resolvers, only recoverable failures become Unresolved; others
                // are rethrown.
                if (!resultContainer.isRecoverable) {
                    throw Throwable(resultContainer.withCause("An unexpected error has occurred : "))
                } else {
                    LookupResult.Unresolved()
                }
            }
        }
    }

    /**
     * Returns the restriction value of the first applicable solution, taken from that solution's
     * assert node.
     */
    fun resolveRestrictions(invariantId: String,
                            packageFolder: String, productAttribute :Int  , context: Context) : LookupResult<String> {
        val restrictionFileId = "${invariantId}.json"

        return when (val resultContainer =
            fileProvider.loadDocument("${packageFolder}/InvRestrictions/${restrictionFileId}"))
        {
            is Success -> {
                val fileContent: String = resultContainer.fileContent

                val effectivity: Effectivity =
                    Json.nonstrict.parse(Effectivity.serializer(), fileContent)
                val invariant =
                    effectivity.restrictionInvariant ?: return LookupResult.Unresolved()

                for (solution in invariant.solutions) {
                    val evaluation = evaluateSolution(solution, packageFolder, productAttribute,  context)
                    if(evaluation is LookupResult.Match){
                        // The match carries the assert's propertyValues converted to text; the
                        // same assert node also decided the match when no evaluate node is
                        // present.
                        return LookupResult.Match(solution.applicability.assert?.propertyValues.toString())
                    }
                    else if(evaluation is LookupResult.MissingSb){
                        return LookupResult.MissingSb(evaluation.sb)
                    }
                }
                // Unlike the other resolvers, running out of solutions here logs nothing.
                return LookupResult.Incomplete()
            }
            is LoadFailure -> {
                // A missing restriction file is reported with the same file-not-found message as a
                // missing decision-tree file.
                val log = ErrorLog.FACTORY.dtFileNotFound(restrictionFileId)
                resultContainer.record(logger, restrictionFileId, log)
                if (!resultContainer.isRecoverable) {
                    throw Throwable(resultContainer.withCause("An unexpected error has occurred : "))
                } else {
                    return LookupResult.Unresolved(log.prefix)
                }
            }
        }
    }

    /**
     * Decides whether one solution applies. Exactly one of assert and evaluate must be present;
     * having both or neither throws. Match and MissingSb pass through unchanged.
     */
    private fun evaluateSolution(
        solution: Applicable,
        packageRef: String,
        activeProductId: Int,
        context: Context
    ): LookupResult<Unit> {
        val assertion = solution.applicability.assert
        val evaluate = solution.applicability.evaluate

        if (assertion != null && evaluate == null) {
            when (val evaluateRule = this.evaluateRule(assertion, packageRef, activeProductId, context)) {
                is LookupResult.Match -> return evaluateRule
                is LookupResult.MissingSb -> return evaluateRule
                else -> {

                }
            }
        } else if (assertion == null && evaluate != null) {
            when (val evaluate = this.evaluateGroup(evaluate, packageRef, activeProductId, context)) {
                is LookupResult.Match -> return evaluate
                is LookupResult.MissingSb -> return evaluate
                else -> {

                }
            }
        } else
            throw SrmPlainFailure("Invalid Solution : a Solution must have a non empty assert or an evaluate node")
        // Any other outcome from the rule or group is folded into Incomplete, so callers only need
        // to handle three cases.
        return LookupResult.Incomplete()
    }

    private fun evaluateRule(  rule: Assert,
                       packageRef: String,
                       activeProductId: Int,
                       context: Context): LookupResult<Unit> {
        // The property type picks the test: prodattr compares against the active product id, and
        // condition checks an SB's embodiment in the context.
        when (rule.propertyType) {
            Assert.PropertyType.prodattr -> {
                return this.matchItemRange(rule.propertyValues, activeProductId)
            }
            Assert.PropertyType.condition -> {
                return this.matchEmbodiment(
                    rule.propertyIdent,rule.propertyValues, packageRef, context
                )
            }
        }
    }

    /**
     * Evaluates a group of asserts and nested groups, always asserts first and then subgroups.
     * "and" needs every child to pass; the other recognised value needs any one child to match. A
     * MissingSb from any child checked so far is returned at once.
     */
    private fun evaluateGroup( group: Evaluate,
                       packageRef: String,
                       activeProductId: Int,
                       context: Context): LookupResult<Unit> {
        when (group.andOr) {
            "and" -> {
                // Under "and", Match and Unresolved count as passing and the first Incomplete
                // fails the group. With children Match then Incomplete the group is Incomplete;
                // with both Match, or with no children at all, it is Match.
                for (a in group.assert.orEmpty()) {
                    when (val localResolution = this.evaluateRule(a, packageRef, activeProductId, context)) {
                        is LookupResult.Match -> {}
                        is LookupResult.MissingSb -> return localResolution
                        is LookupResult.Unresolved -> {}
                        is LookupResult.Incomplete -> return LookupResult.Incomplete()
                    }
                }

                for (g in group.evaluate.orEmpty()) {
                    val localResolution = this.evaluateGroup(g, packageRef, activeProductId, context)
                    when (localResolution) {
                        is LookupResult.Match -> {}
                        is LookupResult.MissingSb -> return localResolution
                        is LookupResult.Unresolved -> {}
                        is LookupResult.Incomplete -> return LookupResult.Incomplete()
                    }
                }
                return LookupResult.Match(Unit)
            }
            "" -> {
                // In this branch the first matching child decides; if none matches, control falls
                // through to the final Incomplete.
                for (a in group.assert.orEmpty()) {
                    when (val localResolution = this.evaluateRule(a, packageRef, activeProductId, context)) {
                        is LookupResult.Match -> return localResolution
                        is LookupResult.MissingSb -> return localResolution
                        else -> {}
                    }
                }
                for (g in group.evaluate.orEmpty()) {
                    val localResolution = this.evaluateGroup(g, packageRef, activeProductId, context)
                    when (localResolution) {
                        is LookupResult.Match -> return localResolution
                        is LookupResult.MissingSb -> return localResolution
                        else -> {}
                    }
                }
            }
            else -> {
                // Any andOr value other than the two handled ones is rejected rather than treated
                // as a default.
                throw SrmPlainFailure("Unknown evaluate andOr value: ${group.andOr}")
            }
        }
        return LookupResult.Incomplete()
    }

    /**
     * Checks whether the SB whose code is packageId has the embodiment state the rule asks for,
     * using the MOD_SB_LIST entry and flags in the user context.
     */
    private fun matchEmbodiment(packageId: String,
                                embodiment: String, packageRef: String, context: Context): LookupResult<Unit> {
        var embodied = false
        val param = context.user["MOD_SB_LIST"]

        // "POST" requires the SB to be embodied and the other accepted value requires it not to
        // be; anything else throws.
        when (embodiment) {
            "" ->            embodied = false
            "POST" -> embodied = true
            else -> throw SrmPlainFailure("Could not match SB embodiment as $embodiment is not a proper value for SB $packageId")
        }
        // If MOD_SB_LIST is absent or not a list, no entry can be found and the method falls
        // through to MissingSb.
        if (param is List<*>) {
                for ((index, modSbItem) in param.withIndex()) {

                    // Every element scanned before the match must be a DTMap; the first element
                    // that is not one throws.
                    val modSbMap = modSbItem as? DTMap ?: throw SrmDetailedFailure("\${SB} exists in the context but is not a list of maps")
                    if ((modSbMap.value["CODE"] as DTValue?)?.getRawValue() as? String == packageId) {
                        // The flag key is built from the entry's position, so the entry at index 2
                        // reads "MOD_SB_LIST.2.EMBODIED". Only the first entry with a matching
                        // CODE is checked, and a mismatch gives Incomplete.
                        return if ((context.user["MOD_SB_LIST.$index" + ".EMBODIED"] as Boolean) == embodied) LookupResult.Match(Unit) else LookupResult.Incomplete()

                    }

                }
        }
          // An SB code absent from the context list is reported as MissingSb with its catalogue
          // entry, not as a plain non-match.
          return LookupResult.MissingSb(findEntry(packageId, packageRef))
    }

    /**
     * Looks up the SB with the given code in the package's SB list, which is loaded again on every
     * call. When no code matches, it warns and returns a new SB with that code and an empty second
     * field, so callers always get a value.
     */
    private fun findEntry(sbCode: String, packageRef: String): SB {
        val sbList = resourceResolver.loadSbList(packageRef)
        val entry = sbList.firstOrNull { it.code == sbCode }
        if (entry != null) {
            return entry
        }
        this.logger.warn(WarningLog.FACTORY.elementNotFound(sbCode))
        return SB(sbCode, "")
    }

    /**
     * Tests the active product id against each listed value in order and returns Match at the
     * first hit, else Incomplete.
     */
    private fun matchItemRange(propertyValues: String, activeProductId: Int): LookupResult<Unit> {

            val values: List<String> = propertyValues.split(*charArrayOf())
            for (value in values) {
                // A value containing "~" is a range and must split into exactly two bounds, or it
                // throws.
                if (value.contains("~")) {
                    val range: List<String> = value.split(*charArrayOf())
                    if (range.size != 2) {
                        throw SrmPlainFailure("Invalid range :  $value")
                    } else {
                        val minimum = range[0].toInt()
                        val maximum = range[1].toInt()

                        // Both bounds are inclusive: with minimum 100 and maximum 200, ids 100,
                        // 150 and 200 match and 201 does not.
                        if (minimum <= activeProductId && activeProductId <= maximum) {
                            return LookupResult.Match(Unit)
                        }
                        continue
                    }
                } else if (value.toInt() == activeProductId) {
                    return LookupResult.Match(Unit)
                }
            }


        return LookupResult.Incomplete()
    }
}
