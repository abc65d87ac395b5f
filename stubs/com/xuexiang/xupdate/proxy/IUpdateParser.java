/* Stand-in for XUpdate's com.xuexiang.xupdate.proxy.IUpdateParser (no registry serves it): turns the server's answer into an UpdateEntity. */
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;

public interface IUpdateParser {
    UpdateEntity parseJson(String json) throws Exception;

    /**
     * This stub's check never calls it or the callback form.
     */
    boolean isAsyncParser();

    void parseJson(String json, IUpdateParseCallback callback) throws Exception;
}
