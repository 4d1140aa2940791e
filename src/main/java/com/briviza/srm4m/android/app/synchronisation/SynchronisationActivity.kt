/*
 * Lists software packages in two tables, the ordinary items and a pending table of packages marked
 * ToDelete or Invalid, and turns the user's requests into downloads, reinstalls or deletions. Each
 * start binds DownloadUnzipService and forwards its progress, name and package subjects into the
 * view model. It also loads the package list, through PackageUpdater.listUpdates in offline mode
 * or from the manual-list address otherwise. The view model's request streams are subscribed in
 * onStart, and every subscription goes into one CompositeDisposable that onStop clears while it
 * unbinds the service, so each start builds them again. The refresh button probes the server host
 * off the main thread and opens LoginActivity when the host answers.
 */
package com.briviza.srm4m.android.app.synchronisation

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.databinding.DataBindingUtil
import android.graphics.Color
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button

import com.briviza.srm4m.android.R.id as ViewIds
import com.briviza.srm4m.android.app.buildAlertDialog
import com.briviza.srm4m.android.app.login.LoginActivity
import com.briviza.srm4m.android.app.showConfirmationDialog
import com.briviza.srm4m.android.app.showWarningDialog
import com.briviza.srm4m.android.binding.ActivitySynchronisationBinding
import com.briviza.srm4m.android.services.CookieStore
import com.briviza.srm4m.android.services.DownloadUnzipService
import com.briviza.srm4m.android.utils.DebouncedClickListener
import com.briviza.srm4m.android.utils.NetworkUtils
import com.briviza.srm4m.android.utils.syncList
import com.briviza.srm4m.core.sync.PackageUpdater
import com.briviza.srm4m.core.sync.PackageUpdater.UpdateResult
import com.briviza.srm4m.core.external.models.SoftwarePackage
import com.briviza.srm4m.core.external.models.SoftwarePackage.PackageState
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.official.frontend_android.R

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.URL

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class SynchronisationActivity : AppCompatActivity() {
    /**
     * Set only from a LocalBinder connection and reset to null on disconnect; the `!!` uses below
     * run right after the assignment in the same callback.
     */
    private var service: DownloadUnzipService? = null
    /**
     * True once a bind request was accepted or a connection arrived; onStop calls unbindService
     * only when it is true, and the request handlers below bind again only when it is false.
     */
    private var serviceBound = false
    /**
     * Holds every subscription made in onServiceConnected and onStart. clear() in onStop disposes
     * them but leaves the container usable, so the next onStart can add to it again.
     */
    private val disposables = CompositeDisposable()
    // The host probe of the refresh button; its answer may come after a stop, so it is released at
    // destroy
    private var hostProbe: Disposable? = null
    /**
     * The three services are resolved by Koin lazily, on first access, not when the activity is
     * constructed.
     */
    private val logger: Logger by inject()
    private val packageUpdater: PackageUpdater by inject()
    private val cookieStore: CookieStore by inject()
    /**
     * Passed to updateFromUri at start; checkConnection builds the same address again on its own,
     * so the two must be changed together.
     */
    private var manualListUrl = NetworkUtils.serverUrl("https://w3.example/1T40/api/documentService/getManualList")
    /**
     * Shared by the data-bound layout and every subscription in this class, so items written here
     * are what the tables display.
     */
    private val viewModelSynchronisation: SynchronisationViewModel by viewModel()

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, binder: IBinder) {
            // Only a LocalBinder is handled; any other binder leaves service null. The subscriptions
            // are cleared in onStop, and the next start connects and makes them again.
            if (binder is DownloadUnzipService.LocalBinder) {
                service = binder.getService()
                // distinctUntilChanged drops a value equal to the previous one, so the view model
                // only sees progress changes.
                disposables.add(service!!.getProgressSubject()
                        .distinctUntilChanged()
                        .subscribe {
                            viewModelSynchronisation.progressSubject.onNext(it)
                        })

                disposables.add(service!!.getPackageNameSubject()
                        .subscribe {
                            viewModelSynchronisation.packageNameSubject.onNext(it)
                        })

                // An empty emission is applied only while items is still empty, so an empty
                // snapshot from the service cannot replace a filled table. The second filter keeps
                // only packages whose buildKey already has a row. For example, with rows for keys
                // A and B and an emission of A, B and C, C is dropped and items is synced against
                // A and B only. The service can therefore refresh existing rows but never add new
                // ones there.
                disposables.add(service!!.getPackagesSubject()
                        .subscribe {
                            if (it.isNotEmpty() || viewModelSynchronisation.items.list.isEmpty()) {
                                viewModelSynchronisation.items
                                        .syncList(it.filter { pack ->
                                            pack.state != PackageState.ToDelete && pack.state != PackageState.Invalid
                                        }
                                                .filter { pack ->
                                                    viewModelSynchronisation.items.list.any { item ->
                                                        item.sync!!.buildKey() == pack.buildKey()
                                                    }
                                                }
                                                .map { pack ->
                                                    SynchronisationItem(pack,
                                                            viewModelSynchronisation.updateRequests,
                                                            viewModelSynchronisation.installRequests,
                                                            viewModelSynchronisation.deleteRequests,
                                                            viewModelSynchronisation.showInProgress)
                                                },
                                                SynchronisationItem.diffCallback,
                                                { old, new ->
                                                    old.updateFrom(new)
                                                })

                                // Unlike items, the pending table takes every ToDelete or Invalid
                                // package from the emission, with no check against existing rows.
                                viewModelSynchronisation.pendingItems
                                        .syncList(it.filter { pack ->
                                                    pack.state == PackageState.ToDelete || pack.state == PackageState.Invalid
                                                }
                                                .map { pack ->
                                                    SynchronisationItem(pack,
                                                            viewModelSynchronisation.updateRequests,
                                                            viewModelSynchronisation.installRequests,
                                                            viewModelSynchronisation.deleteRequests,
                                                            viewModelSynchronisation.showInProgress)
                                                },
                                                SynchronisationItem.diffCallback,
                                                { old, new ->
                                                    old.updateFrom(new)
                                                })
                            }
                        })

                // Starts the view model's download stream on the bound service with the stored
                // cookie, or an empty string when none is stored. Errors are only logged at debug
                // level, and that stream then ends until the next connection.
                disposables.add(viewModelSynchronisation
                        .downloadPackages(service!!, cookieStore.getCookie() ?: "")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({}, {
                            logger.debug(it.message ?: it.toString())
                        }))
                // bindService already set it; this sets it again when the service reconnects
                // after onServiceDisconnected.
                serviceBound = true
            }
        }

        // Called when the service connection is lost; the subscriptions stay in disposables until
        // onStop clears them.
        override fun onServiceDisconnected(arg0: ComponentName) {
            service = null
            serviceBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates the layout through data binding and hands it the view model, so layout
        // expressions read its observable fields.
        val activityBinding: ActivitySynchronisationBinding = DataBindingUtil.setContentView(this, R.layout.activity_synchronisation)
        activityBinding.viewModel = viewModelSynchronisation

        // Both tables get a vertical LinearLayoutManager and the same TableItemDecoration.
        findViewById<RecyclerView>(ViewIds.packageAvailableRecyclerView)!!.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.packageAvailableRecyclerView)!!.addItemDecoration(TableItemDecoration(R.color.tableBlue, 0))
        findViewById<RecyclerView>(ViewIds.packageUpdatedRecyclerView)!!.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.packageUpdatedRecyclerView)!!.addItemDecoration(TableItemDecoration(R.color.tableBlue, 0))

        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setTitleTextColor(Color.WHITE)
        // The toolbar's navigation icon behaves like the back key.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        // A missing extras bundle or key gives false. The flag is also stored in showInProgress,
        // which every SynchronisationItem built below receives.
        val offlineMode = intent?.extras?.getBoolean("OFFLINE_MODE") ?: false
        viewModelSynchronisation.showInProgress.set(offlineMode)

        try {
            // Binding failures are only logged; the screen still works from the PackageUpdater
            // callbacks.
            // Bound as soon as the request is accepted, so a stop before the connection still
            // unbinds.
            serviceBound = bindService(Intent(this, DownloadUnzipService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            logger.info(e)
        }

        // The permission request is asynchronous; loading continues without waiting for the user's
        // answer.
        requestStoragePermission()

        if(offlineMode) {
            // canDownload is set to false for every result. Success splits the packages: those not
            // ToDelete or Invalid go to items, the rest to pendingItems. For example, three
            // packages with one marked Invalid give two item rows and one pending row. Forbidden
            // turns select-all off, and Failed sets hasSelection.
            packageUpdater.listUpdates {
                viewModelSynchronisation.canDownload.set(false)
                when (it) {
                    is UpdateResult.Success -> {
                        viewModelSynchronisation.allowSelectAll.set(true)
                        viewModelSynchronisation.items.syncList(
                                it.packages.filter { pack ->
                                    pack.state != PackageState.ToDelete && pack.state != PackageState.Invalid
                                }
                                        .map { pack ->
                                            SynchronisationItem(pack,
                                                    viewModelSynchronisation.updateRequests,
                                                    viewModelSynchronisation.installRequests,
                                                    viewModelSynchronisation.deleteRequests,
                                                    viewModelSynchronisation.showInProgress)
                                        },
                                SynchronisationItem.diffCallback,
                                { old, new ->
                                    old.updateFrom(new)
                                })
                        viewModelSynchronisation.pendingItems.syncList(it.packages.filter { pack ->
                                    pack.state == PackageState.ToDelete || pack.state == PackageState.Invalid
                                }
                                .map { pack ->
                                    SynchronisationItem(pack,
                                            viewModelSynchronisation.updateRequests,
                                            viewModelSynchronisation.installRequests,
                                            viewModelSynchronisation.deleteRequests,
                                            viewModelSynchronisation.showInProgress)
                                },
                                SynchronisationItem.diffCallback,
                                { old, new ->
                                    old.updateFrom(new)
                                })
                    }
                    is UpdateResult.Forbidden -> {
                        viewModelSynchronisation.allowSelectAll.set(false)
                    }
                    is UpdateResult.Failed -> {
                        viewModelSynchronisation.hasSelection.set(true)
                    }
                }
            }
        } else {
            // Online mode needs the stored cookie, both for the request streams and the download
            // intents below.
            val cookie = cookieStore.getCookie()
            when (cookie) {
                null -> {
                    // With no cookie the dialog closes the screen on Ok. The return also skips the
                    // messages, removal and selection subscriptions and the refresh-button
                    // listener for this start.
                    AlertDialog.Builder(this)
                            .setMessage("Authentication data" +
                                    " could not be retrieved. Please retry.")
                            .setPositiveButton("Ok") { _, _ ->
                                finish()
                            }

                            .show()
                    return
                }
            }

            // Same handling as the offline branch, but the list comes from manualListUrl.
            packageUpdater.updateFromUri(manualListUrl) {
                viewModelSynchronisation.canDownload.set(false)
                when (it) {
                    is UpdateResult.Success -> {
                        viewModelSynchronisation.allowSelectAll.set(true)
                        viewModelSynchronisation.items.syncList(it.packages
                                .filter { pack ->
                                    pack.state != PackageState.ToDelete && pack.state != PackageState.Invalid
                                }
                                .map { pack ->
                                    SynchronisationItem(pack,
                                    viewModelSynchronisation.updateRequests,
                                    viewModelSynchronisation.installRequests,
                                    viewModelSynchronisation.deleteRequests,
                                            viewModelSynchronisation.showInProgress)
                                },
                                SynchronisationItem.diffCallback,
                                { old, new ->
                                    old.updateFrom(new)
                                })

                        viewModelSynchronisation.pendingItems.syncList(
                                it.packages.filter { pack ->
                                            pack.state == PackageState.ToDelete || pack.state == PackageState.Invalid
                                        }
                                        .map { pack ->
                                            SynchronisationItem(pack,
                                                    viewModelSynchronisation.updateRequests,
                                                    viewModelSynchronisation.installRequests,
                                                    viewModelSynchronisation.deleteRequests,
                                                    viewModelSynchronisation.showInProgress)
                                        },
                                SynchronisationItem.diffCallback,
                                { old, new ->
                                    old.updateFrom(new)
                                })
                    }
                    is UpdateResult.Forbidden -> {
                        viewModelSynchronisation.allowSelectAll.set(false)
                    }
                    is UpdateResult.Failed -> {
                        viewModelSynchronisation.hasSelection.set(true)
                    }
                }
            }

            // Each requested package starts the service with extras taken from its first revision
            // item: the first archive URL and that item's revisionItemId, each an empty string
            // when absent. The cookie is the one read at this start. startService keeps the
            // download running apart from the binding. The bind is repeated only when no binding
            // is held, so the progress subjects get connected.
            disposables.add(viewModelSynchronisation.packageRequests
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ pack : SoftwarePackage ->
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            val downloadUnzipService = Intent(this, DownloadUnzipService::class.java)
                            val url = pack.revisionItems?.firstOrNull()?.packageArchiveUrls?.firstOrNull() ?: ""
                            downloadUnzipService.putExtra("PACK_PATH", url)
                            val revisionItemId = pack.revisionItems?.firstOrNull()?.revisionItemId ?: ""
                            downloadUnzipService.putExtra("PACK_REVISION_ITEM_ID", revisionItemId)
                            downloadUnzipService.putExtra("PACK_NAME", pack.buildKey())
                            downloadUnzipService.putExtra("PACK_FOLDER", pack.formattedKey)
                            downloadUnzipService.putExtra("AUTH_COOKIE", cookie)
                            startService(downloadUnzipService)
                            if (!serviceBound) {
                                serviceBound = bindService(Intent(this, DownloadUnzipService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
                            }
                        } else {
                            buildAlertDialog(
                                    R.string.alert_nonetwork_title,
                                    R.string.alert_nonetwork_message,
                                    android.R.string.yes
                            ).show()
                        }
                    }))

            // Reinstall flow: the package is marked PendingUpdate on the object itself, deleted,
            // then updated. The delete result is ignored and updatePackage always runs. Only a
            // Success from the update resyncs items and starts the download; other results do
            // nothing.
            disposables.add(viewModelSynchronisation.storageRequests
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ pack : SoftwarePackage ->
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            pack.state = PackageState.PendingUpdate
                            logger.warn("SynchroVM update package : Pending")
                            packageUpdater.deletePackage(pack) { _ ->
                                packageUpdater.updatePackage(pack) {
                                    when (it) {
                                        is UpdateResult.Success -> {
                                            // Here items is synced with every returned package,
                                            // with no ToDelete or Invalid filter as the load paths
                                            // use.
                                            viewModelSynchronisation.items.syncList(
                                                    it.packages.map { pack ->
                                                        SynchronisationItem(pack,
                                                                viewModelSynchronisation.updateRequests,
                                                                viewModelSynchronisation.installRequests,
                                                                viewModelSynchronisation.deleteRequests,
                                                                viewModelSynchronisation.showInProgress)
                                                    },
                                                    SynchronisationItem.diffCallback,
                                                    { old, new ->
                                                        old.updateFrom(new)
                                                    })
                                            // The same extras as a direct download request, built
                                            // from the package that was asked for, not from the
                                            // update result.
                                            val downloadUnzipService = Intent(this, DownloadUnzipService::class.java)
                                            val url = pack.revisionItems?.firstOrNull()?.packageArchiveUrls?.firstOrNull() ?: ""
                                            downloadUnzipService.putExtra("PACK_PATH", url)
                                            downloadUnzipService.putExtra("PACK_REVISION_ITEM_ID", pack.revisionItems?.firstOrNull()?.revisionItemId ?: "")
                                            downloadUnzipService.putExtra("PACK_NAME", pack.buildKey())
                                            downloadUnzipService.putExtra("PACK_FOLDER", pack.formattedKey)
                                            downloadUnzipService.putExtra("AUTH_COOKIE", cookie)
                                            startService(downloadUnzipService)
                                            if (!serviceBound) {
                                                serviceBound = bindService(Intent(this, DownloadUnzipService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            buildAlertDialog(
                                    R.string.alert_nonetwork_title,
                                    R.string.alert_nonetwork_message,
                                    android.R.string.yes
                            ).show()
                        }
                    }))
        }
        // Each message opens a warning dialog; that dialog's own subscription is not added to
        // disposables.
        disposables.add(viewModelSynchronisation
                .messages
                .subscribe {
                    showWarningDialog(it).subscribe()
                })
        // flatMapMaybe turns each removal into a confirmation dialog. The filter lets only a true
        // answer through, so a refusal completes empty and nothing is deleted. Several dialogs can
        // be pending at once, and each confirmed package is handled on its own.
        disposables.add(viewModelSynchronisation
                .removedPackages
                .flatMapMaybe() { pack ->
                    showConfirmationDialog("Do you really want to delete this package ?")
                            .filter {
                                it
                            }
                            .map {
                                pack
                            }
                }
                .subscribe { pack ->
                    packageUpdater.deletePackage(pack) {
                        // Success resyncs items with all returned packages, and Failed is only
                        // logged; any other result is ignored.
                        when (it) {
                            is UpdateResult.Success -> {
                                logger.warn("SynchroVM delete package")
                                viewModelSynchronisation.items.syncList(
                                        it.packages.map { pack ->
                                            SynchronisationItem(pack,
                                                    viewModelSynchronisation.updateRequests,
                                                    viewModelSynchronisation.installRequests,
                                                    viewModelSynchronisation.deleteRequests,
                                                    viewModelSynchronisation.showInProgress)
                                        },
                                        SynchronisationItem.diffCallback,
                                        { old, new ->
                                            old.updateFrom(new)
                                        })
                            }
                            is UpdateResult.Failed -> {
                                logger.info(it.e)
                            }
                        }
                    }
                })

        // Each selected package is deleted with no result handling. The catch keeps an exception
        // thrown by deletePackage out of this subscriber, which has no error handler, so the
        // stream stays subscribed.
        disposables.add(viewModelSynchronisation.selectedPackages.subscribe {
            try {
                packageUpdater.deletePackage(it) {  }
            } catch (e: Exception) {
                logger.info(e)
            }
        })

        // Clicks pass through DebouncedClickListener before checkConnection runs.
        findViewById<Button>(ViewIds.button_refresh_packages)!!.setOnClickListener(object: DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                checkConnection(v)
            }
        })
    }

    /**
     * disposables was already cleared in onStop; only the refresh probe is still held here.
     */
    override fun onDestroy() {
        super.onDestroy()
        hostProbe?.dispose()
    }

    /**
     * Checked on every start; a request is made only while the write permission is not granted.
     */
    private fun requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    55)
        }
    }

    /**
     * The address is parsed only to take its host. The device's own network state is checked
     * first, then the host is probed; both failures show the same no-network dialog.
     */
    private fun checkConnection(v: View) {
        val url = URL(NetworkUtils.serverUrl("https://w3.example/1T40/api/documentService/getManualList"))
        val host = url.host

        if (NetworkUtils.isNetworkAvailable(this)) {
            // Each click replaces hostProbe with a new subscription.
            hostProbe = Observable
                    .create(ObservableOnSubscribe<Boolean> { e ->
                        e.onNext(NetworkUtils.isHostReachable(host))
                        e.onComplete()
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        when (it) {
                            true -> {
                                // A reachable host leads to LoginActivity; this screen stays on
                                // the back stack.
                                val intent = Intent(this, LoginActivity::class.java)
                                startActivity(intent)
                            }
                            else -> {
                                buildAlertDialog(
                                        R.string.alert_nonetwork_title,
                                        R.string.alert_nonetwork_message,
                                        android.R.string.yes
                                ).show()
                            }
                        }
                    }

        } else {
            buildAlertDialog(
                    R.string.alert_nonetwork_title,
                    R.string.alert_nonetwork_message,
                    android.R.string.yes
            ).show()
        }
    }

    /**
     * Subscriptions are cleared before the service is unbound. The flag is reset so that the next
     * onStart binds from scratch.
     */
    override fun onStop() {
        super.onStop()
        disposables.clear()
        if (serviceBound) {
            unbindService(serviceConnection)
            serviceBound = false
        }
    }
}
