package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier's syntax error, not the real one. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
