/*
 * Keeps the search form state and runs each search through one reactive chain. A mode pushed into
 * searchModeSubject resets the error and selection, takes a snapshot of the inputs, validates it,
 * calls ProgramSearcher and turns the result into rows, a selected aircraft or an error message.
 * These ObservableValues are shared with the screen that binds them. Construction lists the
 * programs once to fill the family spinner, with a placeholder as the last entry. It also asks
 * PackageUpdater for packages, and every search receives them as familyList.
 */
package com.briviza.srm4m.android.app.search

import android.arch.lifecycle.ViewModel
import com.briviza.srm4m.android.app.SRM4MApplication
import com.briviza.srm4m.android.app.decisiontree.adapter.DecisionTreeAdapter
import com.briviza.srm4m.android.app.search.tabs.ItemArrayAdapter
import com.briviza.srm4m.android.msn.SerializableMSN
import com.briviza.srm4m.android.msn.toSerializableMSN
import com.briviza.srm4m.model.ObservableValue
import com.briviza.srm4m.android.utils.Tuple4
import com.briviza.srm4m.core.sync.AircraftFamily
import com.briviza.srm4m.core.sync.PackageUpdater
import com.briviza.srm4m.core.sync.ProgramSearcher
import com.briviza.srm4m.core.sync.SearchMode
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.core.external.models.SoftwarePackage
import com.briviza.srm4m.official.frontend_android.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

class SearchViewModel(
    private val logger: Logger,
    private val msnResolver: ProgramSearcher,
    private val packageUpdater: PackageUpdater
) :
    ViewModel() {

    /**
     * Holds the subscriptions made in init so that onCleared can drop them.
     */
    private val disposables = CompositeDisposable()
    val searchMode = ObservableValue(SearchMode.BY_REGISTRATION)
    val registrationInput = ObservableValue("")
    val msnInput = ObservableValue("")
    /**
     * Each emission starts one search attempt in the given mode.
     */
    val searchModeSubject = PublishSubject.create<SearchMode>()
    val loading = ObservableValue(false)
    val nextClicks = PublishSubject.create<Boolean>()
    val selectedAircraft = ObservableValue<SerializableMSN?>(null)
    val errorMessage = ObservableValue("")
    /**
     * Stays empty until the listAvailable callback reports Success; other results leave it
     * unchanged, and searches then pass an empty list.
     */
    private var familyList = listOf<SoftwarePackage>()

    val searchStartSubject = PublishSubject.create<Boolean>()

    /**
     * Read only once, at construction, so the spinner shows the programs available at that moment.
     */
    private val initialResult = msnResolver.listPrograms()
    val familySpinner = ObservableValue(
        ItemArrayAdapter(SRM4MApplication.context, R.layout.spinner_item, arrayOf<String>()).apply {
            setDropDownViewResource(R.layout.spinner_dropdown_item)
        }
    )
    val familyIndex = ObservableValue(0)

    val updateWarningSubject = PublishSubject.create<Boolean>()

    /**
     * Starts as a single row of empty strings, so the results view has something to show before
     * any search.
     */
    val results = ObservableValue(DecisionTreeAdapter(listOf("" to "")))
    val resultsSubject = PublishSubject.create<DecisionTreeAdapter>()

    init {
        // The placeholder is the last spinner entry and is selected initially
        when (initialResult) {
            is ProgramSearcher.ProgramsResult.Programs -> {
                // For example, two programs A and B give the entries [A, B, placeholder], and the
                // initial index is 2.
                val families = initialResult.programs.map { it.familyName }.toMutableList()
                families.add(SRM4MApplication.context.getString(R.string.programPlaceholder))
                familySpinner.value = ItemArrayAdapter(SRM4MApplication.context, R.layout.spinner_item, families.toTypedArray()).apply {
                    setDropDownViewResource(R.layout.spinner_dropdown_item)
                }
                familyIndex.value = families.size - 1
            }
            else -> {
                // When listing fails, the only entry is the placeholder at index 0, so no MSN
                // search can pass validation.
                val families = mutableListOf<String>()
                families.add(SRM4MApplication.context.getString(R.string.programPlaceholder))
                familySpinner.value = ItemArrayAdapter(SRM4MApplication.context, R.layout.spinner_item, families.toTypedArray()).apply {
                    setDropDownViewResource(R.layout.spinner_dropdown_item)
                }
                familyIndex.value = families.size - 1
            }
        }
        // Only Success is handled; any other update result is ignored.
        packageUpdater.listAvailable { updateResult ->
            when (updateResult) {
                is PackageUpdater.UpdateResult.Success -> familyList = updateResult.packages
            }
        }
        // Any change in the chosen family clears the loading state.
        disposables.add(familyIndex.observe().subscribe {
            loading.value = false
        })

        disposables.add(searchModeSubject
            .doOnNext {
                // Emitted before validation, so listeners react even to attempts that are then
                // rejected.
                searchStartSubject.onNext(true)
                when (it) {
                    SearchMode.BY_MSN -> {
                        if (msnInput.value.isNotBlank()) {
                            // The padded value is written back to the input, so "42" becomes
                            // "00042"; five or more characters stay as they are.
                            msnInput.value = msnInput.value.padStart(5, '0')
                        }
                    }
                }
                errorMessage.value = ""
                // The aircraft of an earlier search no longer holds once another search starts.
                selectedAircraft.value = null
                // Set here and not cleared by this chain when validation rejects the attempt or
                // the search ends.
                loading.value = true

            }
            .map {
                // The snapshot is taken after padding, so later steps see the padded MSN.
                Tuple4(it, registrationInput.value, msnInput.value, familyIndex.value)
            }
            .doOnNext {
                when (it.t1) {
                    SearchMode.BY_REGISTRATION -> {
                        if (it.t2.isBlank()) {
                            logger.warn("[USER_INPUT] : ${it.t2}")
                            logger.debug("[USER_INPUT] : No registration number inserted")
                            errorMessage.value = "Enter a registration number"
                        }
                    }
                    SearchMode.BY_MSN -> {
                        // The last spinner index is the placeholder, which means no family has
                        // been chosen.
                        if (it.t3.isBlank() || it.t4 == familySpinner.value.items.size - 1) {
                            logger.warn("[USER_INPUT] : ${it.t3} ${it.t4}")
                            logger.debug("[USER_INPUT] : No MSN number or Family inserted")
                            errorMessage.value = "Enter a MSN and Aircraft Family"
                        }
                    }
                }
            }
            .filter {
                // Repeats the checks above so that only valid snapshots reach the searcher.
                when (it.t1) {
                    SearchMode.BY_REGISTRATION -> it.t2.isNotBlank()
                    SearchMode.BY_MSN -> it.t3.isNotBlank() && it.t4 < (familySpinner.value.items.size - 1)
                }
            }
            .map {
                // A thrown error becomes its message string, so one failed search doesn't end the
                // subscription; the map therefore yields Any.
                try {
                    when (it.t1) {
                        SearchMode.BY_REGISTRATION -> msnResolver.searchByRegistration(
                            it.t2,
                            familyList
                        )
                        SearchMode.BY_MSN -> {
                            // first throws if no AircraftFamily name matches the spinner text; the
                            // catch below turns that into an error message.
                            val family = AircraftFamily.values().first { family ->
                                family.familyName == familySpinner.value.items[it.t4]
                            }
                            msnResolver.searchByMsn(it.t3, family, familyList)
                        }
                    }
                } catch (e: Throwable) {
                    e.message ?: e.toString()
                }
            }
            .subscribe {
                // The value is untyped, so the branches tell search results apart from the caught
                // error strings.
                when {

                    it is ProgramSearcher.SearchResult.Found -> {
                        // The warning is raised, and the found aircraft is still shown and
                        // selected.
                        if (it.result.packageNeedsUpdate) {
                            updateWarningSubject.onNext(true)
                        }
                        with(it.result) {
                            val rows = listOf(
                                SRM4MApplication.context.getString(R.string.registrationNumber) to registration,
                                SRM4MApplication.context.getString(R.string.registrationMsn) to paddedMsn,
                                SRM4MApplication.context.getString(R.string.registrationModel) to model,
                                SRM4MApplication.context.getString(R.string.registrationOperator) to msnOperator
                            )
                            results.value = DecisionTreeAdapter(rows)
                            // A separate adapter with the same rows is pushed to subscribers of
                            // resultsSubject.
                            resultsSubject.onNext(DecisionTreeAdapter(rows))
                            // Set last; the activity's next step reads it and only goes on when it
                            // isn't null.
                            selectedAircraft.value = this.toSerializableMSN()
                        }
                    }
                    it is ProgramSearcher.SearchResult.SearchFailure -> {
                        logger.debug(it.error.toString())
                        errorMessage.value = it.error.message
                    }
                    it is String -> {
                        logger.debug(it)
                        errorMessage.value = it
                    }
                    else -> {
                        logger.debug(it.toString())
                        errorMessage.value = it.toString()
                    }

                }

            })
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the search chain and the family-index subscription when the ViewModel is
        // discarded.
        disposables.clear()
    }
}
