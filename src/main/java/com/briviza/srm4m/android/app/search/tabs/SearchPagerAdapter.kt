/*
 * Maps each pager position to a search mode through the shared modes array, creating that mode's
 * fragment in getItem and its localized title in getPageTitle. The array's size and order set the
 * page count and tab order.
 */
package com.briviza.srm4m.android.app.search.tabs

import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.briviza.srm4m.android.app.search.SearchByMsnFragment
import com.briviza.srm4m.android.app.search.SearchByRegistrationFragment
import com.briviza.srm4m.core.sync.SearchMode
import com.briviza.srm4m.official.frontend_android.R

/**
 * Adapter for the Search screen pager ; has one tab (one page) per search mode
 */
class SearchPagerAdapter(private val context: Context, fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager)
{
    companion object
    {
        // Position 0 is registration search, position 1 is MSN search.
        val modes:Array<SearchMode> = arrayOf(SearchMode.BY_REGISTRATION, SearchMode.BY_MSN)
    }

    override fun getCount(): Int = modes.size


    override fun getItem(position: Int): android.support.v4.app.Fragment   = when(modes[position])
    {
        SearchMode.BY_REGISTRATION  -> SearchByRegistrationFragment()
        SearchMode.BY_MSN           -> SearchByMsnFragment()
    }


    /**
     * Titles are read from the context given to the constructor, so they follow its locale.
     */
    override fun getPageTitle(position: Int): CharSequence = when(modes[position])
    {
        SearchMode.BY_REGISTRATION  -> context.getString(R.string.searchByRegistration)
        SearchMode.BY_MSN           -> context.getString(R.string.searchByMSN)
    }
}
