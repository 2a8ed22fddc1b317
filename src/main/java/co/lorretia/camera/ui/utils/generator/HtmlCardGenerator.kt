/*
 * Builds an HTML card from a list of images and a list of labelled fields with the kotlinx.html
 * DOM builder, and returns the markup as a string. generateHtml builds a whole document but
 * serializes only the outer container div, so the html and body wrappers are left out of the
 * result. Images form a header row of floated thumbnails. Fields follow as label and value pairs,
 * styled by their position in the list and by each field's style. All styling is inline, taken
 * from the string properties below.
 */
package co.lorretia.camera.ui.utils.generator

import javax.xml.transform.TransformerConfigurationException

import kotlinx.html.body
import kotlinx.html.classes
import kotlinx.html.div
import kotlinx.html.html
import kotlinx.html.id
import kotlinx.html.img
import kotlinx.html.span
import kotlinx.html.style
import kotlinx.html.dom.createHTMLDocument
import kotlinx.html.dom.serialize

class HtmlCardGenerator(val images: List<Image>, val fields: List<Field>) {

    private companion object {
        /**
         * BODY_ID is set on the outer div and also used to look that div up before serializing, so
         * it must stay unique in the document.
         */
        const val BODY_ID = "basicContainer"
        const val HEADER_ID = "headerContainer"
        const val BODY_IMAGES_ID = "bodyContainer"
        const val fieldActionClassName = "nn_field_action"
    }

    /**
     * Index of the last field, -1 when fields is empty, in which case the field loop never runs.
     * With 3 fields it is 2, so indices 0 and 1 get a bottom divider and index 2 does not.
     */
    private val maxIndex = fields.size - 1

    private val basicDivContainerStyle =
        "border: 1px solid #dcdfe1; border-radius: 9px; background-color: white; width: 85%; margin: 0 auto; padding-left: 16px; padding-right: 11px; padding-top: 5px;"

    private val imgStyle =
        "width: 100.8px; height: 56.7px;"

    /**
     * Same as the normal label style but without the 8px top margin, so the first label sits
     * directly under the body padding.
     */
    private val itemLabelSpanFirstItemStyle =
        "font-size: 12px; color: #000000; letter-spacing: 0; line-height: 12px; width: 100%; height: 12px;"

    private val itemLabelSpanStyle =
        "margin-top: 8px; font-size: 12px; color: #000000; letter-spacing: 0; line-height: 12px; width: 100%; height: 12px;"

    private val itemInfoDivContainerStyle =
        "padding-bottom: 8px; border-bottom: 1px solid #e1e1e1;"

    /**
     * Used for the last field only, dropping the divider line under the final entry.
     */
    private val itemInfoDivContainerLastItemStyle =
        "padding-bottom: 8px;"

    private val itemLabelInfoDefaultStyle =
        "font-size: 17px; color: rgba(0 , 0 , 0 , 0.50); letter-spacing: -0.39px; line-height: 24px; width: 100%; height: 24px;"

    private val itemLabelInfoLinkStyle =
        "font-size: 17px ; color: #009fb7 ; letter-spacing: -0.39px ; line-height: 24px ; margin-left: 0 ; margin-right: 0 ; height: 24px"

    /**
     * Hidden overflow makes this box enclose its floated thumbnail boxes, so the body below starts
     * after them.
     */
    private val imagesBaseContainerStyle =
        "width:100%; overflow: hidden; margin-left: -2px; margin-top:8px;"

    private val imgDivContainerStyle =
        "float:left; width: 105.8px; height: 76.7px; padding-right: 5px;"

    private val imgIcoStyle =
        "width: 12px; height: 12px;  margin-top: 6px; margin-right: 6px; float:left;"


    private val bodyContainerDivStyle =
        "padding-top: 38px;"

    @Throws(TransformerConfigurationException::class)
    fun generateHtml(): String {
        val html = createHTMLDocument().html {
            body {
                div {
                    id = BODY_ID
                    style = basicDivContainerStyle
                    div {
                        id = HEADER_ID
                        div { // base container
                            style = imagesBaseContainerStyle
                            // Each image gets its own fixed-size left-floated box, and its
                            // attacheloc value becomes the img src.
                            images.forEach {
                                div { // small image container
                                    style = imgDivContainerStyle
                                    img {
                                        style = imgStyle
                                        src = it.attacheloc
                                    }
                                }
                            }
                        }
                    }
                    div {
                        id = BODY_IMAGES_ID
                        style = bodyContainerDivStyle
                        fields.forEachIndexed { index, item ->
                            div { // item label
                                // Only index 0 gets the label style without a top margin.
                                style =
                                    if (index == 0) itemLabelSpanFirstItemStyle else itemLabelSpanStyle
                                +item.label
                            }
                            div { // item content container
                                style =
                                    if (index < maxIndex) itemInfoDivContainerStyle else itemInfoDivContainerLastItemStyle
                                // The icon img is emitted only when the field has a non-null ico;
                                // otherwise the span is the only child.
                                if (item.ico != null) {
                                    img {
                                        style = imgIcoStyle
                                        src = item.ico
                                    }
                                }
                                span { // item content
                                    this.id = item.id
                                    // Adds the class to the span's existing class set rather than
                                    // replacing it.
                                    classes = classes + fieldActionClassName
                                    // Only STYLE.LINK selects the link colour, and every other
                                    // value falls back to the default grey style.
                                    style = when (item.style) {
                                        STYLE.LINK -> itemLabelInfoLinkStyle
                                        else -> itemLabelInfoDefaultStyle
                                    }
                                    +item.value
                                }
                            }
                        }

                    }
                }
            }
        }
        // serialize(false) writes the subtree without pretty-printing, and the transformer it uses
        // is the source of the declared TransformerConfigurationException.
        return html.getElementById(BODY_ID).serialize(false)
    }

}
