/*
 * Subclass of AgentWeb's middleware chrome base that adds no members.
 */
package cn.js.yiluzhan.client;

import com.just.agentweb.MiddlewareWebChromeBase;

public class MiddlewareChromeClient extends MiddlewareWebChromeBase {
}
