/*
 * Callbacks that deliver a token string from each social sign-in provider.
 */
package co.lorretia.nimbusnote.interactions

interface SocialNetworkTokenResultCallbacks {
    fun onGetFacebookResultToken(token: String)
    fun onGetGooglePlusResultToken(token: String)
}
