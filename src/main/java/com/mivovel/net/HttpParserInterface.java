/*
 * Declares how a request result, cached or live, is turned into a typed value and a Header.
 */
package com.mivovel.net;

public interface HttpParserInterface {

    <T> T parse(Object result, HttpParams params, Class<T> clazz) throws Throwable;

    Header header(Object result) throws Throwable;
}
