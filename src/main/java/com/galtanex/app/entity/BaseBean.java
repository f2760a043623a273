package com.galtanex.app.entity;

/**
 * The envelope of every response: ApiRequester parses each answer as a BaseBean first.
 * error_code "0" means success; a non-null action is dispatched to the top activity.
 */
public class BaseBean {

    /**
     * Field names match the JSON keys because Gson maps by field name. error_code is a string,
     * compared with "0".
     */
    private String error_code;
    private String error_msg;
    /**
     * Typed as Object because its JSON shape is not fixed here; Gson fills it with whatever
     * structure arrives, such as a map, list or primitive.
     */
    private Object action;

    public Object getAction() {
        return action;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }
}
