package com.briviza.srm4m.android.app.search

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast
import com.briviza.srm4m.android.app.decisiontree.DecisionTreeActivity
import com.briviza.srm4m.android.app.search.tabs.SearchPagerAdapter
import com.briviza.srm4m.android.binding.BaseSearchBinding
import com.briviza.srm4m.android.utils.KeyboardUtils
import com.briviza.srm4m.core.external.models.Units.DistanceUnit
import com.briviza.srm4m.official.frontend_android.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.viewmodel.ext.android.viewModel
import java.io.Serializable

/**
 * Hosts the search tabs and opens DecisionTreeActivity once the view model holds a found aircraft.
 */
class SearchActivity : AppCompatActivity() {

    private val searchViewModel: SearchViewModel by viewModel()

    private val disposables = CompositeDisposable()

    // The tab listener of the current start, removed again in onStop
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<BaseSearchBinding>(this, R.layout.activity_search)
        binding.viewModel = this.searchViewModel

        val pager = findViewById<ViewPager>(R.id.pager)!!
        pager.adapter = SearchPagerAdapter(this, supportFragmentManager)
    }

    override fun onStart() {
        super.onStart()

        findViewById<ViewPager>(R.id.pager)!!.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(arg0: Int) {
            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {
            }

            // Switching tabs drops any typed input, error and aircraft found from the other search
            // mode.
            override fun onPageSelected(index: Int) {
                searchViewModel.run {
                    searchMode.value = SearchPagerAdapter.modes[index]
                    loading.value = false
                    errorMessage.value = ""
                    selectedAircraft.value = null
                    registrationInput.value = ""
                    msnInput.value = ""
                    // The last spinner entry is the program placeholder; with 3 families plus
                    // placeholder this selects index 3.
                    familyIndex.value = familySpinner.value.items.size - 1
                }

            }
        }.also { pageChangeListener = it })

        // searchStartSubject fires at the start of every search attempt, so the keyboard closes
        // even when validation then fails.
        disposables.add(searchViewModel.searchStartSubject.subscribe {
            KeyboardUtils().hideKeyboard(this)
        })

        disposables.add(searchViewModel.nextClicks.subscribe {
            if(searchViewModel.selectedAircraft.value != null) {
                // The launching intent must carry "unit" as a DistanceUnit; the cast
                // throws otherwise. It is passed on unchanged.
                val unit = intent.getSerializableExtra("unit") as DistanceUnit
                val intent = Intent(this, DecisionTreeActivity::class.java)
                intent.putExtra("msn", searchViewModel.selectedAircraft.value as Serializable?)
                intent.putExtra("unit", unit as Serializable)
                startActivity(intent)
            searchViewModel.loading.value = false
            } else {
                Toast.makeText(this, "Please, make a successful search  before next step", Toast.LENGTH_LONG).show();
            }
        })

        // The dialog has to be built on the main thread, and updateWarningSubject emits from whatever
        // thread runs the search chain.
        disposables.add(searchViewModel.updateWarningSubject.observeOn(
            AndroidSchedulers.mainThread()).subscribe{
            AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage(getString(R.string.update_warning))
                .setPositiveButton("Got it") { dialog, which -> }
                .show()
        })
    }

    override fun onStop() {
        super.onStop()
        // Subscriptions are made again in every onStart, so they are cleared here; clear() keeps
        // the container usable for the next start. The page listener is added again too.
        disposables.clear()
        pageChangeListener?.let { findViewById<ViewPager>(R.id.pager)!!.removeOnPageChangeListener(it) }
    }

    /**
     * Click handler referenced from the layout, hence the unused View parameter.
     */
    fun onBackPressedRegistration(view: View) {
        onBackPressed()
    }
}
