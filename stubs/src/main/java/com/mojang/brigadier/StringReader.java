// Stand-in for Brigadier's StringReader: own working replacement for the host stand-in.
package com.mojang.brigadier;

public class StringReader {
    private final String string;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
