/*
 * Holds one cookie string per host, with table and column names given by the annotations; the
 * annotations mark host as the id column.
 */
package com.mivovel.net;

import com.mivovel.annotation.sql.Column;
import com.mivovel.annotation.sql.Table;

@Table(name = "_cookie")
public class HttpCookie {

    @Column(name = "_cookie")
    private String cookie;

    @Column(isId = true, name = "_host")
    private String host;

    public String getHost() {
        return this.host;
    }

    public String getCookie() {
        return this.cookie;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

}
