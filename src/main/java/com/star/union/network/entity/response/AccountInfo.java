package com.star.union.network.entity.response;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An account as the gateway returns it.
 */
public class AccountInfo {
    public long account_id;
    /** The gateway's token for this account; Unity passes it back as authToken. */
    public String token;
    public String email;
    /** The channels bound to this account ("google", "facebook", "email"). */
    public List<String> bind_list = new ArrayList<>();

    public long getAccount_id() {
        return account_id;
    }

    /**
     * The payload Unity reads: code, message and the account under data.
     */
    public String getDefaultJson() {
        JsonObject res = new JsonObject();
        res.addProperty("code", 20000);
        res.addProperty("message", "ok");
        res.add("data", new Gson().toJsonTree(this));
        return res.toString();
    }
}
