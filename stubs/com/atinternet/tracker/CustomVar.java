// Stand-in for com.atinternet.tracker.CustomVar of the AT Internet SmartTag Android SDK (not served by any registry).
package com.atinternet.tracker;

/**
 * One custom variable (slot, value and scope) that goes out with the next hit.
 */
public class CustomVar {

    /**
     * Scope of a custom variable: app-wide ("x" parameters) or screen ("f" parameters).
     */
    public enum CustomVarType {
        App, Screen
    }

    private final int varId;
    private final String value;
    private final CustomVarType type;

    CustomVar(int varId, String value, CustomVarType type) {
        this.varId = varId;
        this.value = value;
        this.type = type;
    }

    /**
     * Returns the slot number.
     */
    public int getVarId() {
        return varId;
    }

    /**
     * Returns the value.
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns the scope.
     */
    public CustomVarType getType() {
        return type;
    }

    /**
     * Returns the hit parameter name: "x" + slot for app scope, "f" + slot for screen scope.
     */
    String getParameterName() {
        return (type == CustomVarType.Screen ? "f" : "x") + varId;
    }
}
