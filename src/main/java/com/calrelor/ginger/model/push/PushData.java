/*
 * Untyped push envelope: a type string plus a raw JSON payload.
 */
package com.calrelor.ginger.model.push;

import com.fasterxml.jackson.databind.JsonNode;

public class PushData {
    public String type;
    public JsonNode data;
}
