package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

/** Stand-in for Minecraft's matrix stack, not the real one: it keeps only a uniform scale. */
public class class_4587 {
    private final Deque<Float> scales = new ArrayDeque<>();

    public class_4587() {
        this.scales.push(1.0F);
    }

    public void method_22903() {
        this.scales.push(this.scales.peek());
    }

    /** The x factor stands for all three; the mod scales uniformly. */
    public void method_22905(float x, float y, float z) {
        this.scales.push(this.scales.pop() * x);
    }

    public void method_22909() {
        this.scales.pop();
    }

    public float scale() {
        return this.scales.peek();
    }
}
