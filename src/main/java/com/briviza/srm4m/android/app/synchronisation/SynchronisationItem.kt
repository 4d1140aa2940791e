/*
 * Wraps one software package, which may be null, as an observable list row for data binding. The
 * three Boolean subjects re-emit this item into the update, install and delete subjects passed in,
 * so the owner learns which row was acted on. Title, state, availability and full flag are derived
 * from the package at construction, and updateFrom refreshes them from a newly built item.
 * Download progress drives the expanded flag.
 */
package com.briviza.srm4m.android.app.synchronisation

import android.databinding.BaseObservable
import android.support.v7.util.DiffUtil
import com.briviza.srm4m.model.ObservableValue
import com.briviza.srm4m.core.external.models.SoftwarePackage
import com.briviza.srm4m.core.external.models.SoftwarePackage.PackageState
import io.reactivex.subjects.PublishSubject

class SynchronisationItem(
    initSync: SoftwarePackage?,
    update: PublishSubject<SynchronisationItem>,
    install: PublishSubject<SynchronisationItem>,
    delete: PublishSubject<SynchronisationItem>,
    val isOffline: ObservableValue<Boolean>
) : BaseObservable() {

    var sync = initSync

    val deleteSubject = PublishSubject.create<Boolean>()
    val updateSubject = PublishSubject.create<Boolean>()
    val installSubject = PublishSubject.create<Boolean>()
    /**
     * Property initialisers run in declaration order, so sync is already set when buildTitle reads
     * it here.
     */
    val title = ObservableValue(buildTitle())
    /**
     * Starts at -1; in init any negative progress maps to expanded = true, and any value from 0 up
     * collapses the row.
     */
    val downloadProgress = ObservableValue(-1)
    val expanded = ObservableValue(true)
    /**
     * A missing package or a package without a state is shown as Corrupted.
     */
    val state = ObservableValue(sync?.state ?: PackageState.Corrupted)
    /**
     * True only if some revision is acknowledged and has a first archive URL; a null package or
     * revision list gives false.
     */
    val hasAvailable = ObservableValue(sync?.revisionItems?.any { it.acknowledged == true && it.packageArchiveUrls?.firstOrNull() != null } ?: false)
    // true as soon as one revision item is not a "Full" one
    val isFull = ObservableValue(sync?.revisionItems?.any { it.right != "Full" } ?: false)

    init {
        // Each action forwards this item, not the emitted Boolean, to the subject supplied by the
        // owner.
        deleteSubject.map { this }.subscribe(delete)
        updateSubject.map { this }.subscribe(update)
        installSubject.map { this }.subscribe(install)
        downloadProgress.observable
            .map(DownloadStateMapping.NegativeIntMapper)
            .subscribe { expanded.value = it }
    }

    /**
     * Title and state are rebuilt from the adopted package, while availability and the full flag
     * are copied from new; notifyChange then refreshes all bindings.
     */
    fun updateFrom(new: SynchronisationItem) {
        sync = new.sync
        title.value = buildTitle()
        state.value = sync?.state ?: PackageState.Corrupted
        hasAvailable.value = new.hasAvailable.value
        isFull.value = new.isFull.value
        notifyChange()
    }

    private fun buildTitle(): String {
        // With installed date "A", revision date "B" and state ToUpdate, the title is "A - B", and
        // blank dates are dropped; otherwise only the revision date is shown, which becomes "null"
        // when it is missing.
        return if (sync?.installedDate != sync?.revisionDate && sync?.state == PackageState.ToUpdate) {
            listOf(sync?.installedDate, sync?.revisionDate).filter { !it.isNullOrBlank() }.joinToString(separator = " - ")
        } else {
            "${sync?.revisionDate}"
        }
    }

    companion object {
        val diffCallback: DiffUtil.ItemCallback<SynchronisationItem>
            get() = DIFF_CALLBACK

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SynchronisationItem>() {
            override fun areContentsTheSame(
                oldItem: SynchronisationItem,
                newItem: SynchronisationItem
            ): Boolean {
                // A row is redrawn when the package key, state or availability differs; title and
                // isFull are not compared.
                return oldItem.sync?.buildKey() == newItem.sync?.buildKey() && oldItem.state.value == newItem.state.value && oldItem.hasAvailable.value == newItem.hasAvailable.value
            }

            override fun areItemsTheSame(
                oldItem: SynchronisationItem,
                newItem: SynchronisationItem
            ): Boolean {
                // Rows count as the same when acType, serie and standard are equal, so two items
                // without a package also match.
                return oldItem.sync?.acType == newItem.sync?.acType &&
                        oldItem.sync?.serie == newItem.sync?.serie &&
                        oldItem.sync?.standard == newItem.sync?.standard
            }
        }
    }
}
