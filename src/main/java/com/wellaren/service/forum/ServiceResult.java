/*
 * ForumManager fills success and message from every reply, and data only when the reply reports
 * success.
 */
package com.wellaren.service.forum;

/** A forum call's answer: whether it succeeded, its data, and the forum's message. */
public class ServiceResult<T> {
    public boolean success;
    public T data;
    public String message;
}
