/*
 * Bottom sheet offering two actions, saving to files and sharing by email, and reporting the
 * user's choice through SheetEventBus. onStart checks both boxes and wires the listeners: OK
 * publishes a validate response carrying the checked actions and closes the sheet, any dismissal
 * of the dialog publishes a dismiss response without actions, and cancel only closes it. Toggling
 * either box swaps which of OK and cancel is visible.
 */
package com.briviza.srm4m.android.app.decisiontree.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import com.briviza.srm4m.android.R.id as ViewIds
import com.briviza.srm4m.official.frontend_android.R

class BottomSheetFragment : BottomSheetDialogFragment() {

    val sheetTag: String = "bottom_sheet_tag"

    enum class SheetState {validate, dismiss}
    enum class SheetAction {toDocument, toEmail}

    class BottomSheetResponse(val sheetState : SheetState, val actions : List<SheetAction>? = null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        /**
         * Wrapping the context in a fixed style and cloning the inflater gives the sheet's views
         * that style whatever theme the host activity uses.
         */
        return inflater.cloneInContext(ContextThemeWrapper(context, R.style.Airbus_Light)).inflate(R.layout.fragment_bottom_share_proposition, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Both actions start selected. On the first start the change listeners are attached only
        // further down, so these calls do not run updateButtons and the initial button visibility
        // comes from the layout.
        requireView().findViewById<CheckBox>(ViewIds.save_in_files)!!.isChecked = true
        requireView().findViewById<CheckBox>(ViewIds.share_by_email)!!.isChecked = true

        requireView().findViewById<Button>(ViewIds.btn_ok)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                SheetEventBus.subject.onNext(BottomSheetResponse(SheetState.validate, collectSelected()))

                dismiss()
            }
        })

        // Replacing the dialog's dismiss listener here means back presses and taps outside the
        // sheet also publish a dismiss response.
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
                SheetEventBus.subject.onNext(BottomSheetResponse(SheetState.dismiss))

                dismiss()
            }
        })

        requireView().findViewById<CheckBox>(ViewIds.save_in_files)!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: CompoundButton, isChecked : Boolean) {
                updateButtons();
            }
        })
        requireView().findViewById<CheckBox>(ViewIds.share_by_email)!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: CompoundButton, isChecked : Boolean) {
                updateButtons()
            }
        })
        requireView().findViewById<Button>(ViewIds.btn_cancel)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
    }

    override fun onDestroyView() {
        // The dialog is only hidden when the view goes with the screen (a rotation): that is no
        // dismissal to publish, and the fragment stays to be shown again.
        dialog?.setOnDismissListener(null)
        super.onDestroyView()
    }

    /**
     * The list holds documents before email and is empty when neither box is checked; toList
     * returns a copy, so the mutable builder does not escape.
     */
    private fun collectSelected() : List<SheetAction> {
        val saveInFiles = requireView().findViewById<CheckBox>(ViewIds.save_in_files)!!
        val actions     = ArrayList<SheetAction>()
        if (saveInFiles.isChecked) {
            actions.add(SheetAction.toDocument)
        }
        val shareByEmail = requireView().findViewById<CheckBox>(ViewIds.share_by_email)!!
        if (shareByEmail.isChecked) {
            actions.add(SheetAction.toEmail)
        }
        return actions.toList()
    }

    private fun updateButtons() {
        // With both boxes unchecked there is nothing to validate, so cancel replaces OK; checking
        // either box brings OK back.
        if (!requireView().findViewById<CheckBox>(ViewIds.save_in_files)!!.isChecked && !requireView().findViewById<CheckBox>(ViewIds.share_by_email)!!.isChecked) {
            requireView().findViewById<Button>(ViewIds.btn_cancel)!!.visibility = View.VISIBLE
            requireView().findViewById<Button>(ViewIds.btn_ok)!!.visibility = View.GONE
        } else {
            requireView().findViewById<Button>(ViewIds.btn_cancel)!!.visibility = View.GONE
            requireView().findViewById<Button>(ViewIds.btn_ok)!!.visibility = View.VISIBLE
        }
    }
}
