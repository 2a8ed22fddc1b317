package co.lorretia.nimbusnote.utils.rx_picker

open class MimeTypeCompat {
    fun getFromString(data: Array<String>?): Array<String> {
        var conversionList: List<String> = data?.asList()?: listOf()

        var strings: Array<String>

        strings = if (conversionList.isEmpty()) {
            conversionList = conversionList.plus("*/*")
            conversionList.toTypedArray()
        }
        else conversionList.map { convertFromHtmlToAndroid(it) }.toTypedArray()

        return strings
    }

    private fun convertFromHtmlToAndroid(mimeType: String): String {
        if (!mimeType.contains("/")) return "*/$mimeType"
        return mimeType
    }
}
