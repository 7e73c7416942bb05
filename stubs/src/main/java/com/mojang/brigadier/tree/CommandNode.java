// Stand-in for Brigadier's CommandNode: own working replacement for the host stand-in.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final List<CommandNode<S>> children = new ArrayList<>();

    /** A null type makes a literal node; otherwise an argument node. */
    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement == null ? s -> true : requirement;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Command<S> getCommand() {
        return command;
    }

    public List<CommandNode<S>> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /** Adds a child; a child with the same name and kind is replaced in place. */
    public void addChild(CommandNode<S> child) {
        for (int i = 0; i < children.size(); i++) {
            CommandNode<S> old = children.get(i);
            if (old.name.equals(child.name) && old.isLiteral() == child.isLiteral()) {
                children.set(i, child);
                return;
            }
        }
        children.add(child);
    }
}
