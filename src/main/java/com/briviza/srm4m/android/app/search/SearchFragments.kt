/*
 * Two search tabs inflate their own layouts through data binding, give the form the view model
 * shared with the activity, and pass the root to showResults, which sets up the results list.
 * showResults first shows the adapter the view model already holds, then swaps in each new adapter
 * pushed on resultsSubject. The subscription is kept per view and disposed in onDestroyView, so a
 * destroyed view stops receiving adapters.
 */
package com.briviza.srm4m.android.app.search

import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.briviza.srm4m.android.binding.SearchBinding
import com.briviza.srm4m.android.binding.SearchSectionBinding
import com.briviza.srm4m.official.frontend_android.R
import io.reactivex.disposables.Disposable

/**
 * A tab of the search screen: its form is bound to the activity's SearchViewModel, and its table
 * shows the aircraft found.
 */
abstract class SearchTabFragment : Fragment() {
    private var results: Disposable? = null

    /**
     * The getter runs on each access and asks the provider scoped to the activity, so both tabs
     * get the same SearchViewModel; activity!! throws if the fragment is not attached.
     */
    protected val viewModel: SearchViewModel
        get() = ViewModelProviders.of(activity!!).get(SearchViewModel::class.java)

    protected fun showResults(root: View, listId: Int): View {
        // The !! throws when the inflated layout has no view with that id.
        val list = root.findViewById<RecyclerView>(listId)!!
        list.layoutManager = LinearLayoutManager(context)
        // Takes the adapter held now, which may be null, before any new one arrives.
        list.adapter = viewModel.results.value
        // Kept in a field so onDestroyView can dispose it; the subscriber holds this view's list.
        results = viewModel.resultsSubject.subscribe { list.adapter = it }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The safe call covers a view for which showResults never ran.
        results?.dispose()
    }
}

class SearchByRegistrationFragment : SearchTabFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<SearchSectionBinding>(inflater, R.layout.fragment_search_by_registration, container, false)
        binding.searchViewModel = viewModel
        return showResults(binding.root, R.id.registrationRecyclerView)
    }
}

class SearchByMsnFragment : SearchTabFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<SearchBinding>(inflater, R.layout.fragment_search_by_msn, container, false)
        binding.searchViewModel = viewModel
        return showResults(binding.root, R.id.msnRecyclerView)
    }
}
