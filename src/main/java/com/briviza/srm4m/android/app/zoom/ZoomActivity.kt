package com.briviza.srm4m.android.app.zoom

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.drawable.PictureDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.briviza.srm4m.android.services.LogFileAccess
import com.briviza.srm4m.log.message.WarningLog
import com.briviza.srm4m.core.sync.logging.FileLoader
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.text.extractFileName
import com.briviza.srm4m.official.frontend_android.R
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import org.koin.android.ext.android.inject

/**
 * A extends AppCompatActivity class representing the screen where we
 * can zoom/dezoom/mesure on an image
 * @property marksHorizontal a list of points containing the axis of the horizontal mark drawn on the image if there is one
 * @property marksVertical a list of points containing the axis of the vertical mark drawn on the image if there is one
 * @property horizontal a boolean value describing if the mark being drawn is horizontal or vertical
 * @property mode a value describing if the view is zooming, drawing a mark or removing a mark
 * @property radioButtons an association between the radio buttons of the screen
 * @property logger a lazy value representing the logger using Koin
 */
class ZoomActivity : AppCompatActivity() {

    private var marksHorizontal = ArrayList<PointF>()

    private var marksVertical = ArrayList<PointF>()

    private var horizontal = false

    private var mode : ZoomImageView.Mode = ZoomImageView.Mode.Zoom

    private var radioButtons : Map<RadioButton, RadioButton>? = null

    private val logger: Logger by inject()

    // Called when the activity is first created.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zoom)
        savedInstanceState?.let {
            // These keys must match the ones written in onSaveInstanceState exactly, spelling
            // included. The !! throws if a saved list is absent.
            marksHorizontal = it.getParcelableArrayList<PointF>("marks_horizotal")!!
            marksVertical = it.getParcelableArrayList<PointF>("marks_vertical")!!
            horizontal = it.getBoolean("isHorizontalOrNot")
            // The mode is written with putSerializable, so it is read back with a cast to the same
            // enum type.
            mode = it.getSerializable("modeActivated") as ZoomImageView.Mode
        }
    }

    override fun onStart() {
        super.onStart()
        // State is pushed into the view on every start, so marks and mode restored in onCreate
        // reappear after the activity is recreated.
        findViewById<ZoomImageView>(R.id.zoomView)!!.marksHorizontal = marksHorizontal
        findViewById<ZoomImageView>(R.id.zoomView)!!.marksVertical = marksVertical
        findViewById<ZoomImageView>(R.id.zoomView)!!.horizontal = horizontal
        findViewById<ZoomImageView>(R.id.zoomView)!!.mode = mode
        // A missing extra becomes the text "null" here rather than failing, because toString is
        // called on a nullable value.
        val figureUri: String = intent.getSerializableExtra("figureUri").toString()
        val figureCallingFileName: String = intent.getSerializableExtra("figureCallingFileName").toString()
        // Used only to label the warning when loading fails.
        val providedBaseFile = figureUri.extractFileName()
        // The figure is reloaded and re-rendered on every start, including each return to this
        // screen.
        val loadResult = LogFileAccess(findViewById<ConstraintLayout>(R.id.zoom_figure)!!.context).loadDocument(figureUri)
        if (loadResult is FileLoader.LoadResult.Success) {
            // A figure that cannot be parsed is left empty, as one that cannot be rendered.
            val figure = try { SVG.getFromString(loadResult.fileContent) } catch (e: SVGParseException) { null }
            figure?.let { renderSvg(it) }
            radioButtons = mutableMapOf(
                    findViewById<RadioButton>(R.id.radio_remove)!! to findViewById<RadioButton>(R.id.radio_remove)!!,
                    findViewById<RadioButton>(R.id.radio_horizontal)!! to findViewById<RadioButton>(R.id.radio_horizontal)!!,
                    findViewById<RadioButton>(R.id.radio_vertical)!! to findViewById<RadioButton>(R.id.radio_vertical)!!)
        } else if (loadResult is FileLoader.LoadResult.LoadFailure) {
            loadResult.record(
                    logger,
                    providedBaseFile,
                    WarningLog.FACTORY.fileNotFoundAt001(providedBaseFile, figureCallingFileName))
            // After logging the failure, the screen closes because there is no figure to show.
            finish()
        }
    }

    /**
     * A method to render an svg file given the SVG figure
     * @param figure a value describing the SVG document
     */
    private fun renderSvg(figure: SVG) {
        try {
            // AndroidSVG reports -1 when the document has no width, so no bitmap size can be
            // derived.
            if (figure.documentWidth != -1f) {
                val bitmap: Bitmap = Bitmap.createBitmap(figure.documentWidth.toInt(), figure.documentHeight.toInt(), Bitmap.Config.ARGB_8888)
                val canvas: Canvas = Canvas(bitmap)
                // An ARGB_8888 bitmap starts transparent, so it is filled with white before the
                // figure is drawn.
                canvas.drawRGB(255, 255, 255)
                figure.renderToCanvas(canvas)
            }
            // Each renderToPicture call gives its own Picture, so the view gets two separate
            // drawables for the main image and the small one.
            val largeBitmap: PictureDrawable = PictureDrawable(figure.renderToPicture())
            val smallBitmap: PictureDrawable = PictureDrawable(figure.renderToPicture())
            findViewById<ZoomImageView>(R.id.zoomView)?.let { it ->
                it.setImageDrawable(largeBitmap)
                it.setSmallBitmap(smallBitmap)
                it.setRadioGroup(findViewById<RadioGroup>(R.id.radio_group))
            }
        } catch (e: SVGParseException) {
            // the figure is left empty when the SVG cannot be processed
        }
    }

    /**
     * A method containing the logic for the buttons
     */
    fun onRadioButtonClicked(view: View) {
        // Only radio buttons are handled. The checked test skips clicks that leave a button
        // unchecked.
        if (view is RadioButton) {
            // Is the button now checked?
            val checked = view.isChecked
            // Check which radio button was clicked
            when (view.id) {
                R.id.radio_vertical ->
                    if (checked) {
                        findViewById<ZoomImageView>(R.id.zoomView)!!.horizontal = false
                        findViewById<ZoomImageView>(R.id.zoomView)!!.mode = ZoomImageView.Mode.Drawing
                    }
                R.id.radio_horizontal ->
                    if (checked) {
                        findViewById<ZoomImageView>(R.id.zoomView)!!.horizontal = true
                        findViewById<ZoomImageView>(R.id.zoomView)!!.mode = ZoomImageView.Mode.Drawing
                    }
                R.id.radio_remove ->
                    if (checked) {
                        // Remove mode keeps the last horizontal or vertical choice.
                        findViewById<ZoomImageView>(R.id.zoomView)!!.mode = ZoomImageView.Mode.Remove
                    }
            }
        }
    }

    /**
     * A method to go back and close this activity
     */
    fun onBackPressed(view: View) {
        super.onBackPressed()
        finish()
    }

    /**
     * A method that save the state of the zoom view
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The view is read, not the fields, because button clicks change only the view.
        outState?.putBoolean("isHorizontalOrNot", findViewById<ZoomImageView>(R.id.zoomView)!!.isHorizontal())
        outState?.putSerializable("modeActivated", findViewById<ZoomImageView>(R.id.zoomView)!!.mode)
        outState?.putParcelableArrayList("marks_horizotal", findViewById<ZoomImageView>(R.id.zoomView)!!.marksHorizontal)
        outState?.putParcelableArrayList("marks_vertical", findViewById<ZoomImageView>(R.id.zoomView)!!.marksVertical)
    }

}
