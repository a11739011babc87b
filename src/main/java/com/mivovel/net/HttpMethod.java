package com.mivovel.net;

/**
 * Request method; none set means GET unless a File or byte[] parameter forces POST.
 */
public enum HttpMethod {
    /**
     * Only these two methods can be requested.
     */
    GET, POST
}
