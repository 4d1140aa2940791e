/*
 * Forwards each MessageModel to a single internal Formatter instance to get its title, subtitle
 * and status text.
 */
package com.briviza.srm4m.core.sync

import com.briviza.srm4m.core.internal.Formatter
import com.briviza.srm4m.model.MessageModel

class ViewFormatter {
    private val formatter: Formatter = Formatter()
    fun formatTitle(viewModel: MessageModel) = formatter.formatTitle(viewModel)

    fun formatSubtitle(viewModel: MessageModel) = formatter.formatSubtitle(viewModel)

    fun formatStatus(viewModel: MessageModel) = formatter.formatStatus(viewModel)
}
