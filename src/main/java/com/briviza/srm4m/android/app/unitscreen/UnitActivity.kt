/*
 * Lets the user pick inches or millimetres and passes that choice to SearchActivity. onCreate
 * binds the layout to UnitViewModel, restores a unit passed in the "unit" extra, and subscribes to
 * the view model's selection and next subjects. Each selection sets the two state flags so only
 * one is true, repaints the buttons and records currentUnit. All subscriptions share one
 * CompositeDisposable that onDestroy clears.
 */
package com.briviza.srm4m.android.app.unitscreen

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.briviza.srm4m.android.app.search.SearchActivity
import com.briviza.srm4m.android.binding.ActivityUnitBinding
import com.briviza.srm4m.core.external.models.Units.DistanceUnit
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.official.frontend_android.R
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_unit.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class UnitActivity : AppCompatActivity() {

    /**
     * Maps each unit button to itself; highlightButton uses the keys to skip the chosen view and
     * the values to repaint the rest.
     */
    private lateinit var buttons: MutableMap<TextView, TextView>
    // Stays null until a unit is chosen, so "next" is ignored before that
    private var currentUnit: DistanceUnit? = null
    private val logger: Logger by inject()
    private val viewModel: UnitViewModel by viewModel()
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = DataBindingUtil.setContentView<ActivityUnitBinding>(this, R.layout.activity_unit)
        binding.viewModel = viewModel
        buttons = mutableMapOf<TextView, TextView>(inch_field to inch_field, mm_field to mm_field)

        // With the extra present, the screen starts in the same state a tap on that unit gives;
        // without it, both flags stay false and no button is highlighted.
        if (intent.getSerializableExtra("unit") != null) {
            // The extra must be a DistanceUnit, or this cast throws.
            currentUnit = intent.getSerializableExtra("unit") as DistanceUnit
            // Any other value stays in currentUnit, so next would still forward it, but no flag is
            // set and no button is highlighted.
            when (currentUnit) {
                DistanceUnit.Inches -> {
                    viewModel.inchesState.set(true)
                    viewModel.millimetersState.set(false)
                    highlightButton(inch_field)
                    logger.info("[DECISION] current unit:$currentUnit")
                }
                DistanceUnit.Millimeters -> {
                    viewModel.inchesState.set(false)
                    viewModel.millimetersState.set(true)
                    highlightButton(mm_field)
                    logger.info("[DECISION] current unit:$currentUnit")
                }
                else -> logger.info("Any unit selected")
            }
        }

        // These handlers ignore the emitted Boolean; an emission alone makes inches the only true
        // state.
        disposables.add(viewModel.inchesSelected.subscribe {
            viewModel.inchesState.set(true)
            viewModel.millimetersState.set(false)
            highlightButton(inch_field)
            currentUnit = DistanceUnit.Inches
            logger.info("[DECISION] current unit:$currentUnit")
        })

        disposables.add(viewModel.millimetersSelected.subscribe {
            viewModel.inchesState.set(false)
            viewModel.millimetersState.set(true)
            highlightButton(mm_field)
            currentUnit = DistanceUnit.Millimeters
            logger.info("[DECISION] current unit:$currentUnit")
        })

        disposables.add(viewModel.nextClicks.subscribe {
            if (currentUnit != null) {
                logger.info("[NAVIGATION] User make next with the choosen unit : $currentUnit")
                // The unit goes to SearchActivity under the same "unit" key read above; this
                // activity is not finished, so it stays on the back stack.
                val intent = Intent(this@UnitActivity, SearchActivity::class.java)
                intent.putExtra("unit", currentUnit)
                startActivity(intent)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model outlives this screen, so its subjects must not keep calling it.
        disposables.clear()
    }

    // Highlights the chosen button and resets the border of the other ones
    private fun highlightButton(view: TextView) {
        view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.clearBlue))
        // Filtering by key leaves the chosen view with the colour just set; with two buttons, only
        // the other one is reset to the border drawable.
        buttons.filter { it.key != view }.forEach {
            it.value.background = it.value.context.getDrawable(R.drawable.unit_item_border)
        }
    }

    /**
     * Takes a View to fit the click-handler signature and only runs the default back handling.
     */
    fun onBackPressed(view: View) {
        super.onBackPressed()
    }
}
