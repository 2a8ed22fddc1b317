package com.norneno.nimbussdk.net.exception;

/**
 * A challenge answered with the text of a captcha image.
 */
public class ChallengeCaptchaException extends ChallengeException {

    private String image;

    public ChallengeCaptchaException(String state, String image) {
        super(state);
        this.image = image;
    }

    /**
     * Where the captcha image is loaded from.
     */
    public String getImage() {
        return image;
    }
}
