/*
 * Subclass of AgentWeb's middleware web client base that adds no members.
 */
package cn.js.yiluzhan.client;

import com.just.agentweb.MiddlewareWebClientBase;

public class MiddlewareWebViewClient extends MiddlewareWebClientBase {
}
