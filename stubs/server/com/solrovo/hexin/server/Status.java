package com.solrovo.hexin.server;

/** Thrown by a call to end it with a reply of just this status, e.g. "limit" or "empty". */
public class Status extends RuntimeException {
    public Status(String status) {
        super(status, null, false, false);
    }
}
