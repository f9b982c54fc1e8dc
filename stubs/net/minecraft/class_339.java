package net.minecraft;

/** Stand-in for a Minecraft widget, not the real one: a box with a message. */
public abstract class class_339 {
    public boolean field_22764 = true;
    public boolean field_22763 = true;
    private int x;
    private int y;
    private final int width;
    private final int height;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public int method_46426() {
        return this.x;
    }

    public int method_46427() {
        return this.y;
    }

    public int method_25368() {
        return this.width;
    }

    public int method_25364() {
        return this.height;
    }

    public int method_55442() {
        return this.x + this.width;
    }

    public int method_55443() {
        return this.y + this.height;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 message() {
        return this.message;
    }

    /** Host side: draws the message in brackets, marked when the widget is inactive. */
    public void draw(class_332 context, class_327 textRenderer) {
        String text = this.message.getString();
        context.method_51433(textRenderer, this.field_22763 ? "[" + text + "]" : "[" + text + " (inactive)]", this.x, this.y, -1, false);
    }

    /** Host side: a mouse click; a plain widget does nothing. */
    public void click() {
    }
}
