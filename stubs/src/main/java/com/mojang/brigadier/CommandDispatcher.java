// Stand-in for Brigadier's CommandDispatcher: own working replacement for the host stand-in.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    public ParseResults<S> parse(String command, S source) {
        String input = command == null ? "" : command;
        // Strips a leading slash, whereas Brigadier's dispatcher parses the text as given.
        String body = input.startsWith("/") ? input.substring(1) : input;
        String trimmed = body.trim();
        String[] words = trimmed.isEmpty() ? new String[0] : trimmed.split(" +");
        List<CommandSyntaxException> errors = new ArrayList<>();
        CommandContext<S> won;
        try {
            won = walk(root, words, 0, source, new LinkedHashMap<>(), errors, body);
        } catch (RuntimeException e) {
            won = null;
            errors.add(0, new CommandSyntaxException(String.valueOf(e.getMessage())));
        }
        StringReader reader = new StringReader(input);
        if (won != null) {
            return new ParseResults<>(won, reader, null);
        }
        CommandSyntaxException error = errors.isEmpty() ? incomplete(body) : errors.get(0);
        return new ParseResults<>(new CommandContext<>(source, Collections.emptyMap(), null), reader, error);
    }

    /**
     * Throws the stored error or runs the one found command. Brigadier's execute also follows
     * redirects and forks and reports to a result consumer.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getException() != null) {
            throw parse.getException();
        }
        CommandContext<S> context = parse.getContext();
        return context.getCommand().run(context);
    }

    /** Depth-first search below an already consumed node; returns the winning context or null. */
    private CommandContext<S> walk(CommandNode<S> node, String[] words, int index, S source,
                                   Map<String, Object> args, List<CommandSyntaxException> errors, String body) {
        if (index == words.length) {
            if (node.getCommand() != null && node != root) {
                return new CommandContext<>(source, args, node.getCommand());
            }
            errors.add(incomplete(body));
            return null;
        }
        String word = words[index];
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() && child.getName().equals(word) && child.canUse(source)) {
                return walk(child, words, index + 1, source, args, errors, body);
            }
        }
        boolean taken = false;
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() || !child.canUse(source)) {
                continue;
            }
            Object value;
            try {
                value = child.getType().parse(word);
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            taken = true;
            Map<String, Object> branch = new LinkedHashMap<>(args);
            branch.put(child.getName(), value);
            // The first branch that reaches a command wins. Brigadier instead parses every
            // matching branch and ranks the results.
            CommandContext<S> result = walk(child, words, index + 1, source, branch, errors, body);
            if (result != null) {
                return result;
            }
        }
        if (!taken) {
            errors.add(incomplete(body));
        }
        return null;
    }

    private static CommandSyntaxException incomplete(String body) {
        return new CommandSyntaxException("Unknown or incomplete command: " + body);
    }
}
