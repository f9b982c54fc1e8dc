package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Brigadier's literal node builder, not the real one; it is its own tree node. */
public final class LiteralArgumentBuilder<S> {
    private final String name;
    private final Map<String, LiteralArgumentBuilder<S>> children = new LinkedHashMap<>();
    private Command<S> command;

    public LiteralArgumentBuilder(String name) {
        this.name = name;
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        // A child whose name is already present replaces the earlier one here, whereas Brigadier
        // merges the two nodes.
        this.children.put(child.name, child);
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public String name() {
        return this.name;
    }

    public Map<String, LiteralArgumentBuilder<S>> children() {
        return this.children;
    }

    public Command<S> command() {
        return this.command;
    }
}
