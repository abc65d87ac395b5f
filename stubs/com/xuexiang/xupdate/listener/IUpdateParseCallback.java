/* Stand-in for XUpdate's com.xuexiang.xupdate.listener.IUpdateParseCallback (no registry serves it): only its type is used, by the app's synchronous parser. */
package com.xuexiang.xupdate.listener;

public interface IUpdateParseCallback {
}
