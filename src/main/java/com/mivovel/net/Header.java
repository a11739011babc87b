/*
 * Keeps HTTP header names and their string values in one HashMap. Each named getter and setter
 * reads or writes one fixed key, and getHeader and the addHeader overloads do the same for any
 * key. The KeyValue forms of addHeader all pass through the List overload. The map is shared by
 * reference in both directions: setHeaders installs the caller's map and getHeaders hands back the
 * live one. toString renders the current contents as JSON.
 */
package com.mivovel.net;

import com.mivovel.entity.KeyValue;
import com.mivovel.common.FGson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Header {

    /**
     * The only store for every header. Keys are matched with equals, so names are case-sensitive:
     * a value set with setContentType is found under "Content-Type" but not under "content-type".
     * Each name holds one value, so writing a name again replaces the old value.
     */
    private HashMap<String, String> mHeaders = new HashMap<>();

    /**
     * Every new Header starts with one entry, Content-Type, so getContentType returns that value
     * until it is overwritten or setHeaders swaps the map.
     */
    public Header() {
        this.setContentType("application/x-www-form-urlencoded;"); //default content type
    }

    /**
     * Stores the given map itself rather than a copy, so later changes made through either
     * reference show up in both. The default Content-Type is lost unless the new map has one.
     * Passing null makes every later lookup or put throw NullPointerException.
     */
    public void setHeaders(HashMap<String, String> headers) {
        this.mHeaders = headers;
    }

    /**
     * Returns null both when the key is absent and when it was stored with a null value. Lookup
     * uses the exact case of the key.
     */
    public String getHeader(String key) {
        return this.mHeaders.get(key);
    }

    //response headers
    public String getRetryAfter() {
        // Each getter below is a raw lookup of one fixed name. It returns the stored string
        // unparsed, or null when nothing is set.
        return this.mHeaders.get("Retry-After");
    }

    public String getServer() {
        return this.mHeaders.get("Server");
    }

    public String getSetCookie() {
        return this.mHeaders.get("Set-Cookie");
    }

    public String getTrailer() {
        return this.mHeaders.get("Trailer");
    }

    public String getTransferEncoding() {
        return this.mHeaders.get("Transfer-Encoding");
    }

    public String getVary() {
        return this.mHeaders.get("Vary");
    }

    public String getVia() {
        return this.mHeaders.get("Via");
    }

    public String getDate() {
        return this.mHeaders.get("Date");
    }

    public String getETag() {
        return this.mHeaders.get("ETag");
    }

    public String getWWWAuthenticate() {
        return this.mHeaders.get("WWW-Authenticate");
    }

    public String getExpires() {
        return this.mHeaders.get("Expires");
    }

    public String getLastModified() {
        return this.mHeaders.get("Last-Modified");
    }

    public String getLocation() {
        return this.mHeaders.get("Location");
    }

    public String getPragma() {
        return this.mHeaders.get("Pragma");
    }

    public String getProxyAuthenticate() {
        return this.mHeaders.get("Proxy-Authenticate");
    }

    public String getRefresh() {
        // Uses the lowercase key "refresh", unlike the capitalised names used elsewhere. It pairs
        // only with setRefresh or with entries stored under exactly that spelling.
        return this.mHeaders.get("refresh");
    }

    public String getAcceptRanges() {
        return this.mHeaders.get("Accept-Ranges");
    }

    public String getAge() {
        return this.mHeaders.get("Age");
    }

    public String getAllow() {
        return this.mHeaders.get("Allow");
    }

    public String getContentEncoding() {
        return this.mHeaders.get("Content-Encoding");
    }

    public String getContentLanguage() {
        return this.mHeaders.get("Content-Language");
    }

    public String getContentLength() {
        return this.mHeaders.get("Content-Length");
    }

    public String getContentLocation() {
        return this.mHeaders.get("Content-Location");
    }

    public String getContentMD5() {
        return this.mHeaders.get("Content-MD5");
    }

    public String getContentRange() {
        return this.mHeaders.get("Content-Range");
    }

    //request headers
    public String getAccept() {
        return this.mHeaders.get("Accept");
    }

    public String getAcceptCharset() {
        return this.mHeaders.get("Accept-Charset");
    }

    public String getAcceptEncoding() {
        return this.mHeaders.get("Accept-Encoding");
    }

    public String getAcceptLanguage() {
        return this.mHeaders.get("Accept-Language");
    }

    public String getAuthorization() {
        return this.mHeaders.get("Authorization");
    }

    public String getCacheControl() {
        return this.mHeaders.get("Cache-Control");
    }

    public String getConnection() {
        return this.mHeaders.get("Connection");
    }

    public String getCookie() {
        return this.mHeaders.get("Cookie");
    }

    public String getContentType() {
        return this.mHeaders.get("Content-Type");
    }

    public String getExpect() {
        return this.mHeaders.get("Expect");
    }

    public String getFrom() {
        return this.mHeaders.get("From");
    }

    public String getHost() {
        return this.mHeaders.get("Host");
    }

    public String getIfMatch() {
        return this.mHeaders.get("If-Match");
    }

    public String getIfModifiedSince() {
        return this.mHeaders.get("If-Modified-Since");
    }

    public String getIfNoneMatch() {
        return this.mHeaders.get("If-None-Match");
    }

    public String getIfRange() {
        return this.mHeaders.get("If-Range");
    }

    public String getIfUnmodifiedSince() {
        return this.mHeaders.get("If-Unmodified-Since");
    }

    public String getMaxForwards() {
        return this.mHeaders.get("Max-Forwards");
    }

    public String getProxyAuthorization() {
        return this.mHeaders.get("Proxy-Authorization");
    }

    public String getRange() {
        return this.mHeaders.get("Range");
    }

    public String getReferer() {
        return this.mHeaders.get("Referer");
    }

    public String getTE() {
        return this.mHeaders.get("TE");
    }

    public String getUpgrade() {
        return this.mHeaders.get("Upgrade");
    }

    public String getUserAgent() {
        return this.mHeaders.get("User-Agent");
    }

    public String getWarning() {
        return this.mHeaders.get("Warning");
    }

    //response headers
    public void setRetryAfter(String value) {
        // Each setter below puts one fixed name and replaces any earlier value. A null value is
        // kept as a mapping, and the matching getter then returns null, just as if the header were
        // missing.
        this.mHeaders.put("Retry-After", value);
    }

    public void setServer(String value) {
        this.mHeaders.put("Server", value);
    }

    public void setSetCookie(String value) {
        this.mHeaders.put("Set-Cookie", value);
    }

    public void setTrailer(String value) {
        this.mHeaders.put("Trailer", value);
    }

    public void setTransferEncoding(String value) {
        this.mHeaders.put("Transfer-Encoding", value);
    }

    public void setVary(String value) {
        this.mHeaders.put("Vary", value);
    }

    public void setVia(String value) {
        this.mHeaders.put("Via", value);
    }

    public void setDate(String value) {
        this.mHeaders.put("Date", value);
    }

    public void setETag(String value) {
        this.mHeaders.put("ETag", value);
    }

    public void setWWWAuthenticate(String value) {
        this.mHeaders.put("WWW-Authenticate", value);
    }

    public void setExpires(String value) {
        this.mHeaders.put("Expires", value);
    }

    public void setLastModified(String value) {
        this.mHeaders.put("Last-Modified", value);
    }

    public void setLocation(String value) {
        this.mHeaders.put("Location", value);
    }

    public void setPragma(String value) {
        this.mHeaders.put("Pragma", value);
    }

    public void setProxyAuthenticate(String value) {
        this.mHeaders.put("Proxy-Authenticate", value);
    }

    public void setRefresh(String value) {
        // Writes the same lowercase key that getRefresh reads, so the two stay in step.
        this.mHeaders.put("refresh", value);
    }

    public void setAcceptRanges(String value) {
        this.mHeaders.put("Accept-Ranges", value);
    }

    public void setAge(String value) {
        this.mHeaders.put("Age", value);
    }

    public void setAllow(String value) {
        this.mHeaders.put("Allow", value);
    }

    public void setContentEncoding(String value) {
        this.mHeaders.put("Content-Encoding", value);
    }

    public void setContentLanguage(String value) {
        this.mHeaders.put("Content-Language", value);
    }

    public void setContentLength(String value) {
        this.mHeaders.put("Content-Length", value);
    }

    public void setContentLocation(String value) {
        this.mHeaders.put("Content-Location", value);
    }

    public void setContentMD5(String value) {
        this.mHeaders.put("Content-MD5", value);
    }

    public void setContentRange(String value) {
        this.mHeaders.put("Content-Range", value);
    }

    //request headers
    public void setAccept(String value) {
        this.mHeaders.put("Accept", value);
    }

    public void setAcceptCharset(String value) {
        this.mHeaders.put("Accept-Charset", value);
    }

    public void setAcceptEncoding(String value) {
        this.mHeaders.put("Accept-Encoding", value);
    }

    public void setAcceptLanguage(String value) {
        this.mHeaders.put("Accept-Language", value);
    }

    public void setAuthorization(String value) {
        this.mHeaders.put("Authorization", value);
    }

    public void setCacheControl(String value) {
        this.mHeaders.put("Cache-Control", value);
    }

    public void setConnection(String value) {
        this.mHeaders.put("Connection", value);
    }

    public void setCookie(String value) {
        this.mHeaders.put("Cookie", value);
    }

    public void setContentType(String value) {
        // Replaces the Content-Type default set by the constructor, because put overwrites the
        // existing entry.
        this.mHeaders.put("Content-Type", value);
    }

    public void setExpect(String value) {
        this.mHeaders.put("Expect", value);
    }

    public void setFrom(String value) {
        this.mHeaders.put("From", value);
    }

    public void setHost(String value) {
        this.mHeaders.put("Host", value);
    }

    public void setIfMatch(String value) {
        this.mHeaders.put("If-Match", value);
    }

    public void setIfModifiedSince(String value) {
        this.mHeaders.put("If-Modified-Since", value);
    }

    public void setIfNoneMatch(String value) {
        this.mHeaders.put("If-None-Match", value);
    }

    public void setIfRange(String value) {
        this.mHeaders.put("If-Range", value);
    }

    public void setIfUnmodifiedSince(String value) {
        this.mHeaders.put("If-Unmodified-Since", value);
    }

    public void setMaxForwards(String value) {
        this.mHeaders.put("Max-Forwards", value);
    }

    public void setProxyAuthorization(String value) {
        this.mHeaders.put("Proxy-Authorization", value);
    }

    public void setRange(String value) {
        this.mHeaders.put("Range", value);
    }

    public void setReferer(String value) {
        this.mHeaders.put("Referer", value);
    }

    public void setTE(String value) {
        this.mHeaders.put("TE", value);
    }

    public void setUpgrade(String value) {
        this.mHeaders.put("Upgrade", value);
    }

    public void setUserAgent(String value) {
        this.mHeaders.put("User-Agent", value);
    }

    public void setWarning(String value) {
        this.mHeaders.put("Warning", value);
    }

    /**
     * Same as a setter but for any name. Because each name holds one value, a second call for
     * "Set-Cookie" replaces the first cookie instead of adding another.
     */
    public void addHeader(String key, String value) {
        this.mHeaders.put(key, value);
    }

    /**
     * Wraps the single pair in a one-element array so it follows the same varargs and List path as
     * the other KeyValue forms.
     */
    public void addHeader(KeyValue keyValue) {
        addHeader(new KeyValue[]{keyValue});
    }

    /**
     * Arrays.asList gives a fixed-size list view over the array, which the List overload only
     * iterates.
     */
    public void addHeader(KeyValue... keyValues) {
        addHeader(Arrays.asList(keyValues));
    }

    /**
     * Adds entries in list order, so when two pairs share a key the later one wins. For example,
     * [("A","1"),("A","2")] leaves A=2.
     */
    public void addHeader(List<KeyValue> keyValues) {
        for (KeyValue kv : keyValues) {
            // The value is cast to String. A pair whose value is some other type makes the cast
            // throw ClassCastException, and pairs before it in the list have already been stored.
            this.mHeaders.put(kv.getKey(), (String) kv.getValue());
        }
    }

    public void addHeader(Map<String, String> keyValues) {
        // Copies every entry of the argument, overriding existing values with the same names.
        // Later changes to the argument map do not affect this Header.
        this.mHeaders.putAll(keyValues);
    }

    /**
     * Returns the live internal map, so callers that modify it change this Header directly.
     */
    public HashMap<String, String> getHeaders() {
        return this.mHeaders;
    }

    /**
     * Builds a new list on every call, with one KeyValue per entry. The order is HashMap iteration
     * order, not the order the headers were added.
     */
    public ArrayList<KeyValue> getHeadersAsList() {
        List<KeyValue> values = new ArrayList<>();
        for (Map.Entry<String, String> entry : this.mHeaders.entrySet())
            values.add(new KeyValue(entry.getKey(), entry.getValue()));
        // The downcast succeeds because values was created as an ArrayList just above.
        return (ArrayList<KeyValue>) values;
    }

    @Override
    public String toString() {
        // Serialises the map with FGson.get().toJson, so the text reflects the entries present at
        // call time, including the default Content-Type.
        return FGson.get().toJson(this.mHeaders);
    }

}
