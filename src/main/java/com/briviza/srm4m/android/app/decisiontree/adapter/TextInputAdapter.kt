/*
 * Shows each text entry as an editable field in a RecyclerView. onCreateViewHolder inflates the
 * data-bound item layout; onBindViewHolder hands the entry to the binding, then sets the field's
 * keyboard from its data type. A type that inputTypeOf does not map leaves the field disabled,
 * logs at debug level and shows a long toast. The entry list is fixed at construction.
 */
package com.briviza.srm4m.android.app.decisiontree.adapter

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import com.briviza.srm4m.android.R.id as ViewIds
import com.briviza.srm4m.android.binding.EditFieldBinding
import com.briviza.srm4m.model.TextFormModel.TextDataType
import com.briviza.srm4m.model.TextFormModel.ItemText
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.official.frontend_android.R
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class TextInputAdapter(private val textInputs : List<ItemText>) : RecyclerView.Adapter<TextInputAdapter.TextInputHolder>(), KoinComponent {

    private val logger: Logger by inject()

    override fun onBindViewHolder(holder: TextInputHolder, position: Int) {
        bindItem(holder,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextInputHolder {
        return createHolder(parent,viewType)
    }

    override fun getItemCount(): Int {
        return textInputs.size
    }

    fun createHolder(parent: ViewGroup , viewType: Int) : TextInputHolder {
        val binding = DataBindingUtil.inflate<EditFieldBinding>(LayoutInflater.from(parent.context),R.layout.item_text_input,parent,false)
        return TextInputHolder(binding)
    }

    fun bindItem(holder: TextInputHolder, i : Int) {
        holder.binding.viewModel = textInputs[i]
        // Applies the new entry now instead of on the next frame, so a reused row does not show
        // the previous entry's values.
        holder.binding.executePendingBindings()
        try {
            holder.itemView.findViewById<EditText>(ViewIds.textInput)!!.inputType = inputTypeOf(textInputs[i].dataType)
            // Re-enabling is needed because holders are reused: a row disabled for an unknown type
            // would stay disabled when bound to a valid entry.
            holder.itemView.findViewById<EditText>(ViewIds.textInput)!!.isEnabled = true
        } catch (e:DecisionTreeException) {
            holder.itemView.findViewById<EditText>(ViewIds.textInput)!!.isEnabled = false
            logger.debug("Unknown type of field to display : "+e.message)
            Toast.makeText(holder.binding.root.context,"Unknown type of field to display", Toast.LENGTH_LONG).show()
        }
    }

    @Throws(DecisionTreeException::class)
    private fun inputTypeOf(dataType : TextDataType): Int {
        // Both decimal types get plain text input, which accepts a minus sign and a decimal point;
        // INTNUMBER gets the digit keyboard; any other type throws.
        return when (dataType) {
            TextDataType.STRING, TextDataType.DECIMAL, TextDataType.SIGNED_DECIMAL -> InputType.TYPE_CLASS_TEXT
            TextDataType.INTNUMBER -> InputType.TYPE_CLASS_NUMBER
            else -> throw DecisionTreeException("UNKNOWN type of input : '"+dataType+"'")
        }
    }

    class TextInputHolder(val binding: EditFieldBinding) : RecyclerView.ViewHolder(binding.getRoot())
}
