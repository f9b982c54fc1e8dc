package com.nornemex.client.render;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;

/** Word wrap measured with the game's text renderer, so HUD lines fit their pixel width. */
@Environment(EnvType.CLIENT)
public final class TextWrapUtil {
    private TextWrapUtil() {
    }

    /**
     * Greedy: each line takes as many words as fit. A word wider than the width is broken at the
     * last character that fits, but always keeps at least one character per line.
     */
    public static List<String> wrap(class_327 textRenderer, String text, int width) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isBlank()) {
            return lines;
        }

        String line = "";
        for (String word : text.trim().split("\\s+")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (textRenderer.method_1727(candidate) <= width) {
                line = candidate;
                continue;
            }
            if (!line.isEmpty()) {
                lines.add(line);
            }
            while (textRenderer.method_1727(word) > width && word.length() > 1) {
                int end = word.length() - 1;
                while (end > 1 && textRenderer.method_1727(word.substring(0, end)) > width) {
                    end--;
                }
                lines.add(word.substring(0, end));
                word = word.substring(end);
            }
            line = word;
        }
        lines.add(line);
        return lines;
    }
}
