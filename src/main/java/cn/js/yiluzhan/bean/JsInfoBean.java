/*
 * Holds the command name that Gson parses from a bridge request's JSON payload.
 */
package cn.js.yiluzhan.bean;

public class JsInfoBean {
    String command;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

}
