/*
 * Envelope of every server response: success flag, message toasted on failure, and the typed data
 * payload.
 */
package com.nordemex.bangbang.vo;

public class ApiResult<T> {
    public boolean success;
    public String message;
    public T data;
}
