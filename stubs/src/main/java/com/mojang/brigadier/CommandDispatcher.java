// Stand-in for Brigadier's dispatcher: runs a command line and suggests the next word.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Returns the builder itself, where Brigadier builds it and returns a LiteralCommandNode.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    /** Runs a command line (without the slash) for the source. */
    public int execute(String line, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        // Splits on single spaces and keeps empty words, where Brigadier reads the line with a
        // StringReader.
        ArgumentBuilder<S, ?> node = walk(Arrays.asList(line.split(" ", -1)), arguments).get(0);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Suggestions for the last, partly typed word of the line; none when the words before it are wrong. */
    public List<String> getCompletionSuggestions(String partial, S source) {
        // Takes the raw line and returns a plain list, where Brigadier takes ParseResults and
        // returns a CompletableFuture of Suggestions.
        List<String> words = Arrays.asList(partial.split(" ", -1));
        String typed = words.get(words.size() - 1);
        Map<String, Object> arguments = new HashMap<>();
        List<String> suggestions = new ArrayList<>();
        try {
            List<ArgumentBuilder<S, ?>> children = words.size() == 1 ? roots : walk(words.subList(0, words.size() - 1), arguments).get(0).getChildren();
            for (ArgumentBuilder<S, ?> child : children) {
                if (child instanceof LiteralArgumentBuilder<?> && child.getName().startsWith(typed)) {
                    suggestions.add(child.getName());
                } else if (child instanceof RequiredArgumentBuilder<?, ?> && argument(child).getSuggestionsProvider() != null) {
                    suggestions.addAll(argument(child).getSuggestionsProvider().getSuggestions(new CommandContext<>(source, arguments),
                            new com.mojang.brigadier.suggestion.SuggestionsBuilder(typed)).join().list());
                }
            }
        } catch (CommandSyntaxException e) {
            return List.of();
        }
        return suggestions;
    }

    /** The node each word leads to, the last one first. Literals are tried before arguments. */
    private List<ArgumentBuilder<S, ?>> walk(List<String> words, Map<String, Object> arguments) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> children = roots;
        List<ArgumentBuilder<S, ?>> path = new ArrayList<>();
        for (String word : words) {
            ArgumentBuilder<S, ?> next = child(children, word, arguments);
            path.add(0, next);
            children = next.getChildren();
        }
        return path;
    }

    /**
     * No requires check is made on any node, whereas Brigadier skips nodes the source may not use.
     */
    private ArgumentBuilder<S, ?> child(List<ArgumentBuilder<S, ?>> children, String word, Map<String, Object> arguments) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> && child.getName().equals(word)) {
                return child;
            }
        }
        CommandSyntaxException error = new CommandSyntaxException(UNKNOWN);
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof RequiredArgumentBuilder<?, ?> && !word.isEmpty()) {
                try {
                    arguments.put(child.getName(), argument(child).getType().parse(word));
                    return child;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
        }
        throw error;
    }

    @SuppressWarnings("unchecked")
    private RequiredArgumentBuilder<S, ?> argument(ArgumentBuilder<S, ?> node) {
        return (RequiredArgumentBuilder<S, ?>) node;
    }
}
