// Stand-in for com.atinternet.tracker.CustomVars of the AT Internet SmartTag Android SDK (not served by any registry).
package com.atinternet.tracker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The custom variables waiting for the next hit of a {@link Tracker}. A variable added again under
 * the same scope and slot replaces the earlier one; every sent hit takes them all and empties the
 * set.
 */
public class CustomVars {

    private final Map<String, CustomVar> pending = new LinkedHashMap<>();

    CustomVars() {
    }

    /**
     * Adds a custom variable for the next hit.
     *
     * @param varId the slot number
     * @param value the value (null is sent as an empty value)
     * @param type  the scope
     * @return the added variable
     */
    public CustomVar add(int varId, String value, CustomVar.CustomVarType type) {
        CustomVar customVar = new CustomVar(varId, value, type);
        synchronized (pending) {
            pending.put(customVar.getParameterName(), customVar);
        }
        return customVar;
    }

    /**
     * Hands the pending variables, keyed by parameter name, to the hit being sent and empties
     * the set.
     */
    Map<String, String> takeAll() {
        Map<String, String> parameters = new LinkedHashMap<>();
        synchronized (pending) {
            for (Map.Entry<String, CustomVar> entry : pending.entrySet()) {
                String value = entry.getValue().getValue();
                parameters.put(entry.getKey(), value == null ? "" : value);
            }
            pending.clear();
        }
        return parameters;
    }
}
