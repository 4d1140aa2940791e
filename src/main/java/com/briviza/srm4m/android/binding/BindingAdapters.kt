/*
 * Data-binding adapters for note views. The figure binder loads an SVG by URI, then shows either
 * the drawing with a zoom icon or an error layout, and publishes taps on a shared subject. The
 * link binder publishes taps on a second subject. The list binder hands a copy of an observable
 * list to the RecyclerView's adapter, and a conversion turns Booleans into visibility values.
 */
package com.briviza.srm4m.android.binding

import android.databinding.BindingAdapter
import android.databinding.BindingConversion
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.briviza.srm4m.android.services.LogFileAccess
import com.briviza.srm4m.android.utils.BindingListAdapter
import com.briviza.srm4m.android.utils.ObservableData
import com.briviza.srm4m.core.sync.logging.FileLoader
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.log.message.WarningLog
import com.briviza.srm4m.model.Note
import com.caverock.androidsvg.SVGImageView
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import io.reactivex.subjects.PublishSubject

object BindingAdapters {

    /**
     * Shared by every bound figure; as a PublishSubject it does not replay, so a subscriber only
     * sees taps made after it subscribes.
     */
    val figureSubject: PublishSubject<Note.NoteContent.UriContent> = PublishSubject.create()

    @BindingAdapter(value = ["note_svg_figure", "note_error", "note_zoom_icon", "note_logger"])
    @JvmStatic
    fun bindFigure(
        view: SVGImageView,
        item: Note.NoteContent.UriContent,
        errorLayout: ConstraintLayout,
        zoomIcon: ImageView,
        logger: Logger
    ) {
        logger.info("IMAGE", item.uri + " et " + item.format)
        // Any result that is neither a LoadFailure nor a Success leaves the views, image and
        // listener as they were.
        val loadResult = LogFileAccess(view.context).loadDocument(item.uri)
        if (loadResult is FileLoader.LoadResult.LoadFailure) {
            // The warning is built from both the figure's uri and the uri of the file that
            // referenced it.
            loadResult.record(
                logger,
                item.uri,
                WarningLog.FACTORY.fileNotFoundAt001(
                    item.uri,
                    item.callingFileURI
                )
            )
            errorLayout.visibility = View.VISIBLE
            zoomIcon.visibility = View.GONE
            // a recycled view drops the figure it showed before, and its tap
            view.setImageDrawable(null)
            view.setOnClickListener(null)
        } else {
            if (loadResult is FileLoader.LoadResult.Success) {
                // Visibility is set before parsing, so the catch below has to undo it.
                zoomIcon.visibility = View.VISIBLE
                errorLayout.visibility = View.GONE
                try {
                    view.setSVG(SVG.getFromString(loadResult.fileContent))
                } catch (e: SVGParseException) {
                    // a figure that cannot be parsed shows as a missing one, with nothing to zoom
                    errorLayout.visibility = View.VISIBLE
                    zoomIcon.visibility = View.GONE
                    view.setImageDrawable(null)
                    view.setOnClickListener(null)
                    return
                }
                // The listener is only attached after a successful parse, so a tap only ever
                // publishes a figure that was drawn.
                view.setOnClickListener {
                    figureSubject.onNext(item)
                }
            }
        }
    }

    val fileReferenceSubject: PublishSubject<Note.NoteContent.FormattedUriContent> = PublishSubject.create()

    @BindingAdapter(value = ["note_link"])
    @JvmStatic
    fun bindFileReference(
        view: ImageView,
        fileReferenceItem: Note.NoteContent.FormattedUriContent
    ) {
        // Each bind replaces the previous listener, so a recycled view publishes only its current
        // item.
        view.setOnClickListener {
            fileReferenceSubject.onNext(fileReferenceItem)
        }
    }

    @BindingAdapter(value = ["data"])
    @JvmStatic
    fun <T> bindData(
        recyclerView: RecyclerView,
        data: ObservableData<T>
    ) {
        // The safe cast means that nothing is submitted if the adapter is null or is some other
        // class.
        with(recyclerView.adapter as? BindingListAdapter<T>) {
            // data.value must be a non-null List, or the cast throws.
            this?.submitList((data.value as List<T>).toMutableList())
        }
    }

    @JvmStatic
    @BindingConversion
    fun toVisibility(show: Boolean) = if (show) View.VISIBLE else View.GONE
}
