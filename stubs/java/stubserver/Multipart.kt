// Stands in for the news API's reading of a multipart/form-data upload (the feedback call): splits
// the body at the boundary given in Content-Type and reads each part's name, file name and bytes.
package stubserver

internal object Multipart {
    class Part(val name: String?, val fileName: String?, val contentType: String?, val bytes: ByteArray)

    /** The parts of [body], or null when [contentType] is not multipart/form-data with a boundary. */
    fun parse(body: ByteArray, contentType: String?): List<Part>? {
        val params = contentType?.split(';')?.map { it.trim() } ?: return null
        if (!params[0].equals("multipart/form-data", ignoreCase = true)) return null
        val boundary = params.firstOrNull { it.startsWith("boundary=", true) }?.substringAfter('=')?.trim('"') ?: return null
        val text = String(body, Charsets.ISO_8859_1) // one char per byte, so file bytes survive
        return text.split("--$boundary").drop(1).takeWhile { !it.startsWith("--") }.map { raw ->
            val part = raw.removePrefix("\r\n").removeSuffix("\r\n")
            val head = part.substringBefore("\r\n\r\n").split("\r\n")
            fun header(name: String) = head.filter { it.substringBefore(':').trim().equals(name, true) }.map { it.substringAfter(':').trim() }
            // a client may send the name and the file name in two Content-Disposition headers
            val disposition = header("Content-Disposition").flatMap { it.split(';') }.map { it.trim() }
                .filter { '=' in it }.associate { it.substringBefore('=').trim().lowercase() to it.substringAfter('=').trim().trim('"') }
            Part(disposition["name"], disposition["filename"]?.let { String(it.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8) },
                header("Content-Type").firstOrNull(), part.substringAfter("\r\n\r\n", "").toByteArray(Charsets.ISO_8859_1))
        }
    }
}
