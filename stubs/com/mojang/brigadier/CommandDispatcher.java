package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Brigadier's dispatcher, not the real one: literal words only. */
public final class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        this.roots.put(command.name(), command);
        return command;
    }

    /** Follows the literal tree word by word and runs the command of the last word's node. */
    public int execute(String line, S source) throws CommandSyntaxException {
        Map<String, LiteralArgumentBuilder<S>> children = this.roots;
        LiteralArgumentBuilder<S> node = null;
        for (String word : line.trim().split("\\s+")) {
            node = children.get(word);
            if (node == null) {
                throw new CommandSyntaxException("Unknown command at '" + word + "'");
            }
            children = node.children();
        }
        if (node == null || node.command() == null) {
            throw new CommandSyntaxException("Incomplete command");
        }
        return node.command().run(new CommandContext<>(source));
    }
}
