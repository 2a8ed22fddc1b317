package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;

/**
 * The answer to a challenge the service asked for, with the state that names the challenge.
 */
public class ChallengeRequest extends Base_Request {

    public Body body;

    public ChallengeRequest(String state, String code) {
        super("user:confirmChallenge");
        body = new Body(state, code);
    }

    public static class Body {
        public String state;
        public String code;

        public Body(String state, String code) {
            this.state = state;
            this.code = code;
        }
    }
}
