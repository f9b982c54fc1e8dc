package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a Minecraft screen, not the real one; a plain one stands for any game screen. */
public class class_437 {
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public final class_2561 field_22785;
    public class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();

    public class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Host side: what the client does when this screen opens. */
    void open(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        this.field_22793 = client.field_1772;
        this.method_25426();
    }

    protected void method_25426() {
    }

    public void method_25419() {
        this.field_22787.method_1507(null);
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** Draws the background first, as the game does, then the visible children. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        for (class_339 child : this.children) {
            if (child.field_22764) {
                child.draw(context, this.field_22793);
            }
        }
    }

    /** The background blurs the world behind the screen. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.blur();
    }

    protected <T extends class_339> T method_37063(T widget) {
        this.children.add(widget);
        return widget;
    }

    protected void method_37066(class_339 widget) {
        this.children.remove(widget);
    }

    protected void method_37067() {
        this.children.clear();
    }

    public class_2561 method_25440() {
        return this.field_22785;
    }

    public List<class_339> children() {
        return this.children;
    }
}
