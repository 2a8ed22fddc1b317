package com.norneno.nimbussdk.net.exception;

/**
 * The service wants the user to pass a challenge before it goes on. The state names this
 * challenge and goes back with the answer (API.confirmChallenge).
 */
public class ChallengeException extends RuntimeException {

    private String state;

    public ChallengeException(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
