// Stand-in helper for Brigadier's number arguments: own working replacement for the host stand-in.
package com.mojang.brigadier.arguments;

import java.util.function.Function;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

final class Numbers {
    static final String INTEGER = "-?\\d+";
    static final String DECIMAL = "-?(\\d+\\.?\\d*|\\.\\d+)";

    private Numbers() {
    }

    /** Parses a plain number of the given pattern and refuses one outside [min, max]. */
    static <T extends Comparable<T>> T parse(String word, String pattern, String type, Function<String, T> parser, T min, T max)
            throws CommandSyntaxException {
        T value;
        try {
            if (!word.matches(pattern)) {
                throw new NumberFormatException();
            }
            value = parser.apply(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid " + type.toLowerCase() + " '" + word + "'");
        }
        if (value.compareTo(min) < 0) {
            throw new CommandSyntaxException(type + " must not be less than " + min + ", found " + value);
        }
        if (value.compareTo(max) > 0) {
            throw new CommandSyntaxException(type + " must not be more than " + max + ", found " + value);
        }
        return value;
    }
}
