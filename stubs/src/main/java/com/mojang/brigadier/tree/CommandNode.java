package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

/** Stand-in for Brigadier's command node: a literal (no type) or an argument, with its children. */
public class CommandNode<S> {

    private final String name;
    private final ArgumentType<?> type;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command) {
        this.name = name;
        this.type = type;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandNode<S> getChild(String name) {
        CommandNode<S> child = children.get(name);
        // Returns literal children only. An argument child of this name gives null here, while
        // Brigadier's getChild returns any child by name.
        return child != null && child.type == null ? child : null;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** Adds the node, or merges it into the one of the same name. */
    public CommandNode<S> addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return node;
        }
        if (node.command != null) existing.command = node.command;
        for (CommandNode<S> child : node.children.values()) existing.addChild(child);
        return existing;
    }
}
