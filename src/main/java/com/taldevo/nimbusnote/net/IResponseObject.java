/*
 * Parsed server response exposing the error code CustomErrorHandler switches on.
 */
package com.taldevo.nimbusnote.net;

public interface IResponseObject {

    public int getErrorCode();
}
