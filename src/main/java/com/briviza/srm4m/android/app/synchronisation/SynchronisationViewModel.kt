package com.briviza.srm4m.android.app.synchronisation

import android.arch.lifecycle.ViewModel
import android.content.Context
import android.os.Environment
import com.briviza.srm4m.android.services.DownloadUnzipService
import com.briviza.srm4m.android.utils.ListSync
import com.briviza.srm4m.android.utils.ObservableData
import com.briviza.srm4m.model.ObservableValue
import com.briviza.srm4m.core.external.models.SoftwarePackage
import com.briviza.srm4m.core.external.models.SoftwarePackage.PackageState
import com.briviza.srm4m.official.frontend_android.R
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * ViewModel used to back the synchronisation screen.
 */
class SynchronisationViewModel(context: Context) : ViewModel() {

    val updateRequests = PublishSubject.create<SynchronisationItem>()

    val deleteRequests = PublishSubject.create<SynchronisationItem>()

    val installRequests = PublishSubject.create<SynchronisationItem>()

    val canDownload = ObservableValue(true)

    val showInProgress = ObservableValue(false)

    val allowSelectAll = ObservableValue(true)

    val hasSelection = ObservableValue(false)

    /**
     * All synchronisation items
     */
    val items = ObservableData<SynchronisationItem>()

    /**
     * The disk space required by the pending downloads
     */
    var requiredSpace = ObservableValue(0.0)
        private set

    /**
     * Items shown as in progress, together with [pendingItems]
     */
    val syncingItems = ObservableData<SynchronisationItem>()

    val syncingAdapter = SynchronisationAdapter()

    /**
     * Items added to [syncingItems]
     */
    val pendingItems = ObservableData<SynchronisationItem>()

    /**
     * Items that are available, to update, pending, downloading or corrupted
     */
    val doneItems = ObservableData<SynchronisationItem>()

    val doneAdapter = SynchronisationAdapter()

    /**
     * Messages for the user
     */
    val messages: PublishSubject<String> = PublishSubject.create()

    /**
     * Packages requested for install that passed the checks
     */
    val packageRequests = PublishSubject.create<SoftwarePackage>()

    /**
     * Packages requested for update that have enough disk space
     */
    val storageRequests = PublishSubject.create<SoftwarePackage>()

    /**
     * Packages of the items sent to [deleteRequests]
     */
    val removedPackages = PublishSubject.create<SoftwarePackage>()

    /**
     * Demo packages, emitted on each package request
     */
    val selectedPackages = PublishSubject.create<SoftwarePackage>()

    /**
     * Progress applied to the item whose package key is sent to [packageNameSubject]
     */
    val progressSubject = PublishSubject.create<Int>()

    /**
     * Key of the package whose progress is sent to [progressSubject]
     */
    val packageNameSubject = PublishSubject.create<String>()

    /**
     * Passes every package of the current items waiting for validation to the service, marking the progress of its item meanwhile
     */
    fun downloadPackages(
        service: DownloadUnzipService,
        cookie: String
    ) = Single.fromObservable(items.observable.take(1)
        .observeOn(Schedulers.io())
        .flatMapSingle {
            // Only packages waiting for validation are installed. Items without a package are
            // skipped.
            Observable.fromIterable(it.mapNotNull { it.sync }
                .filter { it.state == PackageState.ToValidate })
                .map { software ->
                    val item = syncingItems.value.first { it.sync == software }
                    // The progress is 0 while installPackage runs and -1 once it returns. The
                    // first call throws if the package has no item in syncingItems.
                    item.downloadProgress.value = 0
                    service.installPackage(software, cookie).also {
                        item.downloadProgress.value = -1
                    }
                }.toList()
        })

    init {

        // Items without an available package only produce the acknowledge warning and are dropped.
        installRequests.flatMapMaybe {
            if (!it.hasAvailable.value) {
                messages.onNext(context.getString(R.string.warningAcknowledge))
                Maybe.empty()
            } else
                Maybe.just(it)
        }.map {
            // This requires every item with an available package to have a non-null sync. A null
            // would send an error into packageRequests.
            it.sync!!
        }.flatMapMaybe { pack ->
            pack.revisionItems?.firstOrNull { it.acknowledged == true }?.size?.toLong()?.let {
                // Each accepted request adds 2.5 times the size of the first acknowledged revision
                // item to the running total. For example, a size of 100 adds 250, and the total is
                // first compared with the usable space of the public Downloads directory.
                val free =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).usableSpace

                if (free < requiredSpace.value + it * 2.5) {
                    messages.onNext("Not enough disk space available for this package")
                    Maybe.empty()
                } else {
                    requiredSpace.value += (it * 2.5)
                    Maybe.just(pack)
                }

            } ?: Maybe.just(pack)
        }.subscribe(packageRequests)

        updateRequests.flatMapMaybe {
            if (!it.hasAvailable.value) {
                messages.onNext(context.getString(R.string.warningAcknowledge))
                Maybe.empty()
            } else
                Maybe.just(it)
        }.map {
            it.sync!!
        }.flatMapMaybe { pack ->
            pack.revisionItems?.firstOrNull { it.acknowledged == true }?.size?.toLong()?.let {
                // This shares the running total with the install pipeline, so space accepted
                // for one request still counts against the next until items emits again.
                val free =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).usableSpace

                if (free < requiredSpace.value + it * 2.5) {
                    messages.onNext(context.getString(R.string.warningStorage))
                    Maybe.empty()
                } else {
                    requiredSpace.value += (it * 2.5)
                    Maybe.just(pack)
                }

            } ?: Maybe.just(pack)
        }.subscribe(storageRequests)

        // Delete requests are forwarded as their packages. An item without a package sends an error
        // instead.
        deleteRequests.map { it.sync!! }.subscribe(removedPackages)

        // Apply the reported progress to the item whose package key matches
        Observable.combineLatest(packageNameSubject, progressSubject, BiFunction { t1: String, t2: Int ->
            t1 to t2
        }).withLatestFrom(
            items.observable,
            BiFunction<Pair<String, Int>, List<SynchronisationItem>,
                    Triple<String, Int, List<SynchronisationItem>>> { t,
                                                                      u ->
                Triple(t.first, t.second, u)
            }).filter { triple ->
            triple.third.any { it.sync?.buildKey() == triple.first }
        }.map { triple ->
            triple.third.first { it.sync?.buildKey() == triple.first } to triple.second
        }.subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
            // The key and the progress are combined as latest pairs, so a new key alone re-applies
            // the last progress value to that item. Nothing is applied until items has emitted at
            // least once.
            it.first.downloadProgress.value = it.second
        }

        // The in progress list is the filtered items followed by pendingItems. showInProgress is
        // read only when items emits, so changing it alone does not refilter.
        Observable.combineLatest(items.observable.map {
            it.filterNot { it.sync?.demo == true }.filter {
                // In progress mode, pending, downloading and corrupted items are shown too
                if (showInProgress.value)
                    when (it.state.value) {
                        PackageState.PendingDownload,
                        PackageState.PendingUpdate,
                        PackageState.Downloading,
                        PackageState.Corrupted,
                        PackageState.Zipped,
                        PackageState.ToValidate,
                        PackageState.IsDownloaded -> true
                        else -> false
                    } else
                    when (it.state.value) {
                        // Outside progress mode, only zipped, to-validate and downloaded items are
                        // kept.
                        PackageState.Zipped,
                        PackageState.ToValidate,
                        PackageState.IsDownloaded -> true
                        else -> false
                    }
            }
        }, pendingItems.observable, BiFunction { t1: List<SynchronisationItem>,
                                                 t2: List<SynchronisationItem> ->
            t1.toMutableList().apply {
                addAll(t2)
            }
        }
        ).subscribe {
            ListSync.sync(syncingItems, it, SynchronisationItem.diffCallback) { src, dst ->
                src.updateFrom(dst)
            }
        }


        items.observable.map {
            it.filterNot { it.sync?.demo == true }.filter {
                when (it.state.value) {
                    // Downloading, pending and corrupted states also pass the in progress filter,
                    // so such an item can appear in both lists.
                    PackageState.IsAvailable,
                    PackageState.ToUpdate,
                    PackageState.Downloading,
                    PackageState.PendingDownload,
                    PackageState.PendingUpdate,
                    PackageState.Corrupted -> true
                    else -> false
                }
            }
        }.subscribe {
            ListSync.sync(doneItems, it, SynchronisationItem.diffCallback) { src, dst ->
                src.updateFrom(dst)
            }
        }

        items.observable.map {
            it.filter {
                // Any items emission replaces the running total with the sum of acknowledged sizes
                // of pending items, times the 2.5 factor the requests add.
                it.state.value == PackageState.PendingDownload || it.state.value == PackageState.PendingUpdate
            }.fold(0.0) { acc, item ->
                acc + (item.sync?.revisionItems?.firstOrNull { it.acknowledged == true }?.size?.toDouble()
                    ?: 0.0)
            }
        }.subscribe {
            requiredSpace.value = it * 2.5
        }

        packageRequests.withLatestFrom(
            items.observable,
            BiFunction<SoftwarePackage,
                    List<SynchronisationItem>,
                    List<SoftwarePackage>> { _, u ->
                u.filter {
                    // Every request emits all demo packages of the latest items, whichever package
                    // was requested.
                    it.sync?.demo == true
                }.map { it.sync!! }
            }
        ).filter {
            // When there are no demo packages, nothing is emitted.
            it.isNotEmpty()
        }.subscribe {
            it.forEach {
                selectedPackages.onNext(it)
            }
        }
    }
}
