/*
 * Part of the stand-in for the app's backend server (which can't be had): one reply.
 * Every JSON reply is an object with an int errCode and a string msg; Registration-typed
 * endpoints also carry errorCode and message with the same values.
 */
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Reply {
    final int status;
    final String type;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    static Reply json(int status, JsonObject o) {
        return new Reply(status, "application/json; charset=utf-8", Json.OUT.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    /** {errCode, msg, k1: v1, ...} */
    static Reply of(int status, int errCode, String msg, Object... kv) {
        JsonObject o = Json.obj("errCode", errCode, "msg", msg);
        JsonObject extra = Json.obj(kv);
        for (Map.Entry<String, com.google.gson.JsonElement> e : extra.entrySet()) o.add(e.getKey(), e.getValue());
        return json(status, o);
    }

    static Reply ok(String msg, Object... kv) {
        return of(200, 0, msg, kv);
    }

    /** A reply for an endpoint typed Registration in the app: errCode/msg and errorCode/message. */
    static Reply reg(int status, int errCode, String msg, Object... kv) {
        Object[] all = new Object[kv.length + 4];
        all[0] = "errorCode";
        all[1] = errCode;
        all[2] = "message";
        all[3] = msg;
        System.arraycopy(kv, 0, all, 4, kv.length);
        return of(status, errCode, msg, all);
    }

    static Reply bytes(int status, String type, byte[] data) {
        return new Reply(status, type, data);
    }

    static Reply html(String page) {
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static Reply notModified() {
        return new Reply(304, null, new byte[0]);
    }

    Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
