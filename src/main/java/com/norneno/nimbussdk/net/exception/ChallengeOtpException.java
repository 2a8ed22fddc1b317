package com.norneno.nimbussdk.net.exception;

/**
 * A challenge answered with a one-time code the user received.
 */
public class ChallengeOtpException extends ChallengeException {

    public ChallengeOtpException(String state) {
        super(state);
    }
}
