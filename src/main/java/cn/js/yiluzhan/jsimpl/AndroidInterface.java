/*
 * Exposes only a constructor taking an AgentWeb and a Context.
 */
package cn.js.yiluzhan.jsimpl;

import android.content.Context;

import com.just.agentweb.AgentWeb;

public class AndroidInterface {
    public AndroidInterface(AgentWeb agent, Context context) {
    }
}
