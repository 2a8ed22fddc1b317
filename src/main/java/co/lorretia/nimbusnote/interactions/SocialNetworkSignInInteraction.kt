/*
 * Contract for starting social sign-in flows and ending their session.
 */
package co.lorretia.nimbusnote.interactions

interface SocialNetworkSignInInteraction {
    //region METHODS
    fun doFacebookSignIn()
    fun doGooglePlusSignIn()
    fun doLogoutFromSocialNetworkSession()
    //endregion
}
