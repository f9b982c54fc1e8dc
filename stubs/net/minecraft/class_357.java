package net.minecraft;

/** Stand-in for a Minecraft slider, not the real one: the host moves it to a position. */
public abstract class class_357 extends class_339 {
    protected double field_22753;

    protected class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    /** Host side: the knob moves to the position (0..1), then the value applies and the message updates. */
    public void slide(double position) {
        this.field_22753 = Math.max(0.0D, Math.min(1.0D, position));
        this.method_25344();
        this.method_25346();
    }
}
