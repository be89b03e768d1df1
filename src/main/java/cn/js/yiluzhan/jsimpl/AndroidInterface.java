package cn.js.yiluzhan.jsimpl;

import android.content.Context;

import com.just.agentweb.AgentWeb;

public class AndroidInterface {
    private AgentWeb agent;
    private Context context;

    public AndroidInterface(AgentWeb agent, Context context) {
        this.agent = agent;
        this.context = context;
    }
}
