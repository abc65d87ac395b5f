/* Stand-in for XUpdate's com.xuexiang.xupdate.proxy.IUpdateHttpService (no registry serves it): the app's GET of the update URL, called off the main thread. */
package com.xuexiang.xupdate.proxy;

import java.io.IOException;

public interface IUpdateHttpService {
    /**
     * XUpdate's interface has asyncGet, asyncPost and download with callbacks, not this blocking
     * get.
     */
    String get(String url) throws IOException;
}
