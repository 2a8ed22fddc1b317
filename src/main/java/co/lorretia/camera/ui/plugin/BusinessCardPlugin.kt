/*
 * Uploads the JPEG image at the given path, then asks for an annotation of the uploaded temporary
 * attachment, emitting each annotation paired with an empty string.
 */
package co.lorretia.camera.ui.plugin

import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.response.entities.Annotation
import io.reactivex.Observable

object BusinessCardPlugin {
  fun exec(imagePath: String): Observable<Pair<String, Annotation>> {
    return NimbusSDK.getApi()
        .filesPreupload(imagePath, "image/jpeg")
        .flatMapObservable { NimbusSDK.getApi().annotateTempAttachment(it) }
        .map { Pair("", it) }
  }
}
