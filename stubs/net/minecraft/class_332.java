package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for Minecraft's draw context, not the real one. Nothing is painted: it keeps each text
 * with its screen position, so the launcher and the tests can read what was drawn row by row.
 */
public class class_332 {
    private final class_4587 matrices = new class_4587();
    private final List<DrawnText> texts = new ArrayList<>();
    private boolean blurred;

    public class_4587 method_51448() {
        return this.matrices;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_49601(int x, int y, int width, int height, int color) {
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        float scale = this.matrices.scale();
        this.texts.add(new DrawnText(text, Math.round(x * scale), Math.round(y * scale)));
        return x + textRenderer.method_1727(text);
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return this.method_51433(textRenderer, text.getString(), x, y, color, false);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        String string = text.getString();
        this.method_51433(textRenderer, string, centerX - textRenderer.method_1727(string) / 2, y, color, false);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
    }

    public void method_44380() {
    }

    /** Host side: the game blurs at most once a frame and fails on a second blur. */
    public void blur() {
        if (this.blurred) {
            throw new IllegalStateException("the background is blurred twice in one frame");
        }
        this.blurred = true;
    }

    public List<DrawnText> texts() {
        return this.texts;
    }

    /** Texts on the same screen row, left to right, joined with two spaces. */
    public List<String> rows() {
        TreeMap<Integer, List<DrawnText>> rows = new TreeMap<>();
        for (DrawnText text : this.texts) {
            rows.computeIfAbsent(text.y(), y -> new ArrayList<>()).add(text);
        }
        List<String> lines = new ArrayList<>();
        for (List<DrawnText> row : rows.values()) {
            row.sort(Comparator.comparingInt(DrawnText::x));
            lines.add(String.join("  ", row.stream().map(DrawnText::text).toList()));
        }
        return lines;
    }

    public record DrawnText(String text, int x, int y) {
    }
}
