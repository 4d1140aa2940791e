package com.briviza.srm4m.invariant

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.context.Context
import com.briviza.srm4m.core.external.models.DistanceHolder
import com.briviza.srm4m.core.external.models.Msn
import com.briviza.srm4m.core.internal.exceptions.SrmNotFoundFailure
import com.briviza.srm4m.core.internal.models.decisiontree.node.ErrorDTNode
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.decisiontree.node.DTNode
import com.briviza.srm4m.decisiontree.node.ExecutableDTNode
import com.briviza.srm4m.decisiontree.node.ListInputDTNode
import com.briviza.srm4m.log.message.UnexpectedErrorLog
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

/**
 * Runs a package's decision trees node after node. The current node is the one named by
 * navigation.decision_tree_uri and navigation.node_id in the current context of the
 * NavigationState. A step the user answered (an ExecutableDTNode moving on) leaves a snapshot in
 * the history, so BACK returns to the previous step with its answer, and a NavigationState string
 * resumes the run where it was; nodes that run by themselves only move the current node on.
 */
class ExecutionEngine {
    private val logger = BeanFactory.getBean(Logger::class) as Logger
    private val loader = BeanFactory.getBean(PackageFileLoader::class) as PackageFileLoader
    var navigationState = BeanFactory.getBean(NavigationState::class) as NavigationState
        private set

    /**
     * Starts a diagnosis on the package of the aircraft, in the given distance unit.
     */
    fun process(msn: Msn, lengthUnits: DistanceHolder) {
        navigationState = BeanFactory.getBean(NavigationState::class) as NavigationState
        val context = navigationState.currentNode
        val folder = msn.packageFolderName
        val manifest = loader.loadManifest(folder)
        val tree = loader.loadPackageTree(folder)
        with(context.privateData) {
            this["root.msnpackagefolder"] = folder
            this["root.msn"] = msn.msn
            this["root.version"] = msn.version
            this["root.rank"] = msn.rank
            this["root.model"] = msn.model
            this["root.registration"] = msn.registration
            this["root.engine"] = msn.engine
            this["root.msnOperator"] = msn.msnOperator
            this["root.standard"] = msn.standard
            this["root.weightvariant"] = msn.weightVariant
            this["root.packgeneedsupdate"] = msn.packageNeedsUpdate
            this["manifest.srm_revision"] = manifest.srmRevision
            this["manifest.srm4m_revision"] = manifest.srm4mRevision
            this["navigation.decision_tree_uri"] = tree.uri
            this["navigation.node_id"] = tree.startNode.uri.id
        }
        context.user["UNIT.DISTANCE"] = lengthUnits.distance.toString()
        context.user["TASK_REF"] = manifest.srmTask
        run()
    }

    /**
     * Restores a NavigationState string; run then goes on at its current node.
     */
    fun load(executionContext: String) {
        navigationState.restore(executionContext)
    }

    /**
     * Runs until a node waits for the user; the listener's callbacks resume it.
     */
    fun run() {
        suspend { loop() }.startCoroutine(Continuation(EmptyCoroutineContext) { result ->
            result.exceptionOrNull()?.let { logger.error(UnexpectedErrorLog("The decision tree stopped : $it")) }
        })
    }

    private suspend fun loop() {
        while (true) {
            val context = navigationState.currentNode
            val treeUri = context.privateData["navigation.decision_tree_uri"] as String
            val nodeId = context.privateData["navigation.node_id"] as Int
            var node: DTNode? = null
            val result = try {
                node = loader.loadDecisionTree(treeUri).findNode(nodeId)
                    ?: throw SrmNotFoundFailure("Node $nodeId not found in the decision tree $treeUri")
                node.execute(context, navigationState.nextNode, navigationState.isAtEnd())
            } catch (e: Throwable) {
                logger.error(UnexpectedErrorLog("An error occurred on node $nodeId of $treeUri : $e"))
                ErrorDTNode(node?.uri ?: com.briviza.srm4m.tree.node.NodeUri(treeUri, nodeId), e).execute(context, null, false)
            }
            when (result.action) {
                DTNode.NodeAction.NEXT, DTNode.NodeAction.SKIPPED -> {
                    val next = result.nextNode ?: return
                    if (node is ExecutableDTNode && result.action == DTNode.NodeAction.NEXT) navigationState.advance()
                    navigationState.currentNode.privateData["navigation.decision_tree_uri"] = next.decisionTreeUri
                    navigationState.currentNode.privateData["navigation.node_id"] = next.id
                }
                DTNode.NodeAction.BACK -> navigationState.back()
                DTNode.NodeAction.MISSING_SB -> if (askEmbodiment(node!!, result, context).action == DTNode.NodeAction.BACK) {
                    navigationState.back()
                }
            }
        }
    }

    /**
     * Asks whether the missing SB is embodied and adds the answer to MOD_SB_LIST, so that the node
     * that needed it runs again with it. The SB is listed only once answered: a run saved while
     * the question waits asks it again when resumed.
     */
    private suspend fun askEmbodiment(node: DTNode, result: DTNode.ExecutionResult, context: Context): DTNode.ExecutionResult {
        val sb = result.sb!!
        val index = (context.user["MOD_SB_LIST"] as? List<*>)?.size ?: 0
        return ListInputDTNode(
            node.uri, sb.title, "", sb.code,
            listOf(ListInputDTNode.Item("true", false), ListInputDTNode.Item("false", false)),
            DTNode.ValueType.BOOLEAN, "MOD_SB_LIST.$index.EMBODIED", node.uri.id, sb.code
        ).execute(context, null, true).also {
            if (it.action != DTNode.NodeAction.BACK) context.user["MOD_SB_LIST.$index.CODE"] = sb.code
        }
    }
}
