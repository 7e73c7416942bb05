// Stand-in for Brigadier's CommandContext: own working replacement for the host stand-in.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores raw values and lacks Brigadier's input, nodes and child context.
 */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    private final Command<S> command;

    public CommandContext(S source, Map<String, Object> arguments, Command<S> command) {
        this.source = source;
        this.arguments = new LinkedHashMap<>(arguments);
        this.command = command;
    }

    public S getSource() {
        return source;
    }

    public Map<String, Object> getArguments() {
        return Collections.unmodifiableMap(arguments);
    }

    public Command<S> getCommand() {
        return command;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object value = arguments.get(name);
        // Primitive classes like int.class always fail here; Brigadier wraps them first.
        if (!clazz.isInstance(value)) {
            String type = value == null ? "null" : value.getClass().getSimpleName();
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + type
                    + ", not " + clazz.getSimpleName());
        }
        return clazz.cast(value);
    }
}
