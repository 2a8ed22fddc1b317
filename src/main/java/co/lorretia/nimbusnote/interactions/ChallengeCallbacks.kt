package co.lorretia.nimbusnote.interactions

/**
 * A screen that started a request the service answered with a challenge (captcha or one-time
 * code) hears here that the challenge was passed.
 */
interface ChallengeCallbacks {
    fun onChallengeSuccess(isAuthorized: Boolean)
}
