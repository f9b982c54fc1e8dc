/*
 * Builds a three-page settings screen (HUD, content, advanced) whose widgets edit the client
 * config and call saveConfig after each change. Tab and footer buttons are created once per build,
 * while page widgets and labels come from a PageBuilder that stacks rows downward from the
 * viewport top and records each item's unscrolled position. Scrolling subtracts scrollOffset from
 * those stored positions and hides and disables any widget not fully inside the viewport. Labels
 * are drawn by hand with the same offset. Switching pages or resetting defaults rebuilds the page
 * and recomputes maxScroll from the builder's total height.
 */
package com.nornemex.client.screen;

import com.nornemex.client.NorneMexClient;
import com.nornemex.client.config.NorneMexConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

@Environment(EnvType.CLIENT)
public final class NorneMexSettingsScreen extends class_437 {
    /**
     * Layout sizes in pixels. CONTENT_TOP leaves 8 pixels below the tab row, which ends at TABS_Y
     * 36 + TAB_HEIGHT 20 = 56.
     */
    private static final int MARGIN = 20;
    private static final int TITLE_Y = 12;
    private static final int TABS_Y = 36;
    private static final int TAB_HEIGHT = 20;
    private static final int TAB_GAP = 6;
    private static final int CONTENT_TOP = 64;
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_SPACING = 6;
    private static final int SECTION_SPACING = 12;
    private static final int COLUMN_GAP = 8;
    private static final int FOOTER_HEIGHT = 20;
    private static final int FOOTER_GAP = 8;
    private static final int FOOTER_BOTTOM_MARGIN = 16;
    private static final int CONTENT_BOTTOM_MARGIN = 12;
    /**
     * One unit of wheel movement shifts the page by exactly one row.
     */
    private static final int SCROLL_STEP = ROW_HEIGHT + ROW_SPACING;
    /**
     * ARGB colours used only by drawCurrentTabHighlight: the strip under the selected tab and the
     * fill behind it.
     */
    private static final int TAB_HIGHLIGHT = 0xFF6AA9FF;
    private static final int TAB_ACCENT = 0xCC2A3F5A;

    /**
     * Handed to field_22787.method_1507 when method_25419 runs, so closing returns to whatever
     * screen opened this one.
     */
    private final class_437 parent;
    private final NorneMexClient norneMex;
    /**
     * Widgets of the current page only, each with its unscrolled position; they are removed from
     * the screen and dropped on every rebuild.
     */
    private final List<PageWidget> pageWidgets = new ArrayList<>();
    /**
     * Page text drawn directly in method_25394 rather than as widgets, so it scrolls and culls
     * alongside the widgets.
     */
    private final List<PageLabel> pageLabels = new ArrayList<>();
    /**
     * Pairs each Page with its tab button, so the highlight and the enabled state can find the
     * current page's tab.
     */
    private final List<TabEntry> tabButtons = new ArrayList<>();

    /**
     * Kept across rebuilds, so a rebuild through method_25426 returns to the same page.
     */
    private Page currentPage;
    /**
     * Pixels the page is shifted up; kept within 0..maxScroll by clamp wherever it changes.
     */
    private int scrollOffset;
    /**
     * Page height minus viewport height, never below 0; 0 means nothing to scroll.
     */
    private int maxScroll;

    public NorneMexSettingsScreen(class_437 parent, NorneMexClient norneMex) {
        // The public entry always opens on the HUD page.
        this(parent, norneMex, Page.HUD);
    }

    private NorneMexSettingsScreen(class_437 parent, NorneMexClient norneMex, Page currentPage) {
        super(class_2561.method_43471("nornemex.settings.title"));
        this.parent = parent;
        this.norneMex = norneMex;
        this.currentPage = currentPage;
    }

    @Override
    protected void method_25426() {
        this.method_37067();
        // Clearing first keeps repeated builds from piling up stale entries; currentPage and
        // scrollOffset are deliberately kept, and rebuildPage re-clamps the offset to the new
        // maxScroll.
        this.pageWidgets.clear();
        this.pageLabels.clear();
        this.tabButtons.clear();

        // Tabs must exist before rebuildPage, because it ends with updateTabButtonStates, which
        // walks tabButtons.
        this.buildPersistentWidgets();
        this.rebuildPage();
    }

    @Override
    public void method_25419() {
        // With field_22787 null the call does nothing, so the screen stays open.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // HUD pages, pages that fit, and a pointer outside the content area all fall through to
        // the default handling.
        if (!this.isScrollablePage() || this.maxScroll <= 0 || !this.isInContentViewport(mouseX, mouseY)) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        // Negated so a positive amount lowers the offset and shows earlier rows: 1.0 gives a delta
        // of -26, one full row. Amounts below about 0.02 round to 0 and are passed on below.
        int delta = (int) Math.round(-verticalAmount * SCROLL_STEP);
        if (delta == 0) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        // The event is consumed only when the offset really moved; at either end the clamp leaves
        // it unchanged and the default handling still sees it.
        int oldOffset = this.scrollOffset;
        this.scrollOffset = clamp(this.scrollOffset + delta, 0, this.maxScroll);
        if (this.scrollOffset != oldOffset) {
            this.updatePageLayout();
            return true;
        }

        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Base drawing runs first, so the title, tab highlight and labels land on top of it.
        super.method_25394(context, mouseX, mouseY, delta);

        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, TITLE_Y, 0xFFFFFF);
        this.drawCurrentTabHighlight(context);

        // The viewport rectangle is passed to method_44379 before the labels and method_44380 is
        // called after them, pairing the two around the label loop.
        context.method_44379(this.viewportLeft(), this.viewportTop(), this.viewportRight(), this.viewportBottom());
        for (PageLabel label : this.pageLabels) {
            // Labels use baseY minus scrollOffset like widgets, but are skipped only when wholly
            // outside the viewport; a label crossing an edge is still drawn, whereas widgets must
            // fit completely.
            int y = label.baseY() - this.scrollOffset;
            if (y + label.height() < this.viewportTop() || y > this.viewportBottom()) {
                continue;
            }
            context.method_27535(this.field_22793, label.text(), label.x(), y, label.color());
        }
        context.method_44380();
    }

    private void drawCurrentTabHighlight(class_332 context) {
        // Stops at the first entry for currentPage; with one tab per page that is the only match.
        for (TabEntry entry : this.tabButtons) {
            if (entry.page() != this.currentPage) {
                continue;
            }

            class_4185 button = entry.button();
            // Three layers: a fill reaching one pixel past each button edge, a 2-pixel strip
            // starting at the button's bottom edge, and an outline over the same enlarged area.
            context.method_25294(button.method_46426() - 1, button.method_46427() - 1, button.method_55442() + 1, button.method_55443() + 1, TAB_ACCENT);
            context.method_25294(button.method_46426(), button.method_55443(), button.method_55442(), button.method_55443() + 2, TAB_HIGHLIGHT);
            context.method_49601(button.method_46426() - 1, button.method_46427() - 1, button.method_25368() + 2, button.method_25364() + 2, 0x55A8C8FF);
            return;
        }
    }

    private void buildPersistentWidgets() {
        this.addTabButtons();
        this.addFooterButtons();
    }

    private void addTabButtons() {
        // Width for three tabs clamped to 74..110. At width 320: (320 - 40 - 12) / 3 = 89. At
        // width 854 the share is 267, so it caps at 110. The 3 matches Page's three constants.
        int tabWidth = Math.min(110, Math.max(74, (this.field_22789 - (MARGIN * 2) - (TAB_GAP * 2)) / 3));
        int totalWidth = tabWidth * 3 + TAB_GAP * 2;
        int startX = (this.field_22789 - totalWidth) / 2;

        for (Page page : Page.values()) {
            // Each lambda captures its own page, and x advances by ordinal, so tab order follows
            // the enum order.
            class_4185 tab = class_4185.method_46430(page.title(), button -> this.switchPage(page))
                    .method_46434(startX + page.ordinal() * (tabWidth + TAB_GAP), TABS_Y, tabWidth, TAB_HEIGHT)
                    .method_46431();
            this.tabButtons.add(new TabEntry(page, tab));
            this.method_37063(tab);
        }

        // Disables the tab of the page already shown.
        this.updateTabButtonStates();
    }

    private void addFooterButtons() {
        int footerY = this.footerY();
        // Two buttons sharing the width, clamped to 120..170. At width 320: (320 - 40 - 8) / 2 =
        // 136, so the pair spans 280 and starts at x 20.
        int buttonWidth = Math.min(170, Math.max(120, (this.field_22789 - (MARGIN * 2) - FOOTER_GAP) / 2));
        int totalWidth = buttonWidth * 2 + FOOTER_GAP;
        int startX = (this.field_22789 - totalWidth) / 2;

        this.method_37063(class_4185.method_46430(class_2561.method_43471("nornemex.settings.done"), button -> this.method_25419())
                .method_46434(startX, footerY, buttonWidth, FOOTER_HEIGHT)
                .method_46431());

        // Resetting discards the page's widgets through rebuildPage so they are recreated from the
        // reset config; scrolling returns to the top.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("nornemex.settings.reset_defaults"), button -> {
                    this.norneMex.resetConfig();
                    this.scrollOffset = 0;
                    this.rebuildPage();
                })
                .method_46434(startX + buttonWidth + FOOTER_GAP, footerY, buttonWidth, FOOTER_HEIGHT)
                .method_46431());
    }

    /**
     * Old widgets are removed before building, so the builder starts from an empty pageWidgets
     * list.
     */
    private void rebuildPage() {
        this.clearPageWidgets();
        this.pageLabels.clear();
        this.maxScroll = 0;

        PageBuilder builder = new PageBuilder();
        switch (this.currentPage) {
            case HUD -> this.buildHudPage(builder);
            case CONTENT -> this.buildContentPage(builder);
            case ADVANCED -> this.buildAdvancedPage(builder);
        }

        // Example: a page 194 tall in a 368-tall viewport gives maxScroll 0. The same page in a
        // 150-tall viewport gives 44, and a stored offset of 100 is clamped to 44.
        this.maxScroll = Math.max(0, builder.totalHeight() - this.viewportHeight());
        this.scrollOffset = clamp(this.scrollOffset, 0, this.maxScroll);
        // Positions every widget once more with the clamped offset, since registerPageWidget
        // placed them using the offset from before the clamp.
        this.updatePageLayout();
        this.updateTabButtonStates();
    }

    private void switchPage(Page page) {
        // Clicking the shown tab only refreshes enabled states; any other page starts at the top.
        if (this.currentPage == page) {
            this.updateTabButtonStates();
            return;
        }

        this.currentPage = page;
        this.scrollOffset = 0;
        this.rebuildPage();
    }

    private void clearPageWidgets() {
        for (PageWidget entry : this.pageWidgets) {
            // Each widget is taken off the screen with method_37066 before the list is cleared;
            // clearing the list alone would leave it on screen.
            this.method_37066(entry.widget());
        }
        this.pageWidgets.clear();
    }

    private void updateTabButtonStates() {
        for (TabEntry entry : this.tabButtons) {
            // field_22763 is false only for the tab whose page is showing.
            entry.button().field_22763 = entry.page() != this.currentPage;
        }
    }

    /**
     * The HUD page is not scrollable by wheel, so it holds just one heading and two slider rows.
     */
    private void buildHudPage(PageBuilder builder) {
        builder.section(class_2561.method_43471("nornemex.settings.section.hud_size"));
        // The 0,0 position is a placeholder; registerPageWidget moves the slider to the builder's
        // row.
        builder.addSingle(new ScaleSlider(
                0,
                0,
                builder.singleWidth(),
                class_2561.method_43471("nornemex.settings.item.compact_hud"),
                () -> this.norneMex.config().compactHudScale,
                value -> {
                    this.norneMex.config().compactHudScale = value;
                    this.norneMex.saveConfig();
                }
        ));
        builder.addSingle(new ScaleSlider(
                0,
                0,
                builder.singleWidth(),
                class_2561.method_43471("nornemex.settings.item.detailed_hud"),
                () -> this.norneMex.config().detailedHudScale,
                value -> {
                    this.norneMex.config().detailedHudScale = value;
                    this.norneMex.saveConfig();
                }
        ));

    }

    /**
     * Thirteen toggles. In two columns they fill seven rows with the last row half full, so the
     * page is 12 + 7 × 26 = 194 pixels tall. Saving happens in buildToggleButton, so these setters
     * only write the field.
     */
    private void buildContentPage(PageBuilder builder) {
        builder.section(class_2561.method_43471("nornemex.settings.section.hud_content"));
        builder.addGrid(List.of(
                this.toggleSpec("nornemex.settings.short.fps", () -> this.norneMex.config().showFps, value -> this.norneMex.config().showFps = value),
                this.toggleSpec("nornemex.settings.short.frame", () -> this.norneMex.config().showFrameTime, value -> this.norneMex.config().showFrameTime = value),
                this.toggleSpec("nornemex.settings.short.p95", () -> this.norneMex.config().showP95, value -> this.norneMex.config().showP95 = value),
                this.toggleSpec("nornemex.settings.short.stutters", () -> this.norneMex.config().showStutters, value -> this.norneMex.config().showStutters = value),
                this.toggleSpec("nornemex.settings.short.memory", () -> this.norneMex.config().showMemory, value -> this.norneMex.config().showMemory = value),
                this.toggleSpec("nornemex.settings.short.ping", () -> this.norneMex.config().showPing, value -> this.norneMex.config().showPing = value),
                this.toggleSpec("nornemex.settings.short.entities", () -> this.norneMex.config().showEntities, value -> this.norneMex.config().showEntities = value),
                this.toggleSpec("nornemex.settings.short.gui", () -> this.norneMex.config().showGuiState, value -> this.norneMex.config().showGuiState = value),
                this.toggleSpec("nornemex.settings.short.recs", () -> this.norneMex.config().showRecommendations, value -> this.norneMex.config().showRecommendations = value),
                this.toggleSpec("nornemex.settings.short.mods", () -> this.norneMex.config().showOptionalMods, value -> this.norneMex.config().showOptionalMods = value),
                this.toggleSpec("nornemex.settings.short.world", () -> this.norneMex.config().showWorldStats, value -> this.norneMex.config().showWorldStats = value),
                this.toggleSpec("nornemex.settings.short.adv_frame", () -> this.norneMex.config().showAdvancedFrameStats, value -> this.norneMex.config().showAdvancedFrameStats = value),
                this.toggleSpec("nornemex.settings.short.scores", () -> this.norneMex.config().showDiagnosisScores, value -> this.norneMex.config().showDiagnosisScores = value)
        ));
    }

    private void buildAdvancedPage(PageBuilder builder) {
        // The two cycle buttons below read and write this captured config object, while the
        // sliders and debug toggle call config() again on each access.
        NorneMexConfig config = this.norneMex.config();

        builder.section(class_2561.method_43471("nornemex.settings.section.notifications"));
        // A click advances the mode, saves, and relabels the same button in place without
        // rebuilding the page.
        builder.addSingle(class_4185.method_46430(this.notificationModeText(config.notificationMode), button -> {
                    config.notificationMode = this.nextNotificationMode(config.notificationMode);
                    this.norneMex.saveConfig();
                    button.method_25355(this.notificationModeText(config.notificationMode));
                })
                .method_46434(0, 0, builder.singleWidth(), ROW_HEIGHT)
                .method_46436(class_7919.method_47407(
                        class_2561.method_43471("nornemex.settings.tooltip.notifications")
                ))
                .method_46431());

        builder.section(class_2561.method_43471("nornemex.settings.section.overlay"));
        // Same pattern as the notification button, cycling the overlay corner.
        builder.addSingle(class_4185.method_46430(this.overlayCornerText(config.overlayCorner), button -> {
                    config.overlayCorner = this.nextOverlayCorner(config.overlayCorner);
                    this.norneMex.saveConfig();
                    button.method_25355(this.overlayCornerText(config.overlayCorner));
                })
                .method_46434(0, 0, builder.singleWidth(), ROW_HEIGHT)
                .method_46431());
        builder.addSingle(this.buildToggleButton(this.toggleSpec("nornemex.settings.short.debug", () -> this.norneMex.config().showDebugInfo, value -> this.norneMex.config().showDebugInfo = value), builder.singleWidth()));

        builder.section(class_2561.method_43471("nornemex.settings.section.advanced"));
        // Range 10..150 in steps of 5. A stored 37 sits at fraction 27/140 but shows as 35 ms,
        // because the label shows the snapped value.
        builder.addSingle(new NumericSlider(
                0,
                0,
                builder.singleWidth(),
                class_2561.method_43471("nornemex.settings.item.stutter_threshold"),
                10.0D,
                150.0D,
                5.0D,
                () -> this.norneMex.config().stutterThresholdMs,
                value -> {
                    this.norneMex.config().stutterThresholdMs = value;
                    this.norneMex.saveConfig();
                },
                value -> String.format(Locale.ROOT, "%.0f ms", value)
        ));
        builder.addSingle(new NumericSlider(
                0,
                0,
                builder.singleWidth(),
                class_2561.method_43471("nornemex.settings.item.severe_stutter_threshold"),
                50.0D,
                250.0D,
                5.0D,
                () -> this.norneMex.config().severeStutterThresholdMs,
                value -> {
                    this.norneMex.config().severeStutterThresholdMs = value;
                    this.norneMex.saveConfig();
                },
                value -> String.format(Locale.ROOT, "%.0f ms", value)
        ));
        // Range 100..2000 in steps of 100 gives 20 positions. The value is rounded to a whole
        // number before it is stored.
        builder.addSingle(new NumericSlider(
                0,
                0,
                builder.singleWidth(),
                class_2561.method_43471("nornemex.settings.item.update_interval"),
                100.0D,
                2000.0D,
                100.0D,
                () -> this.norneMex.config().updateIntervalMs,
                value -> {
                    this.norneMex.config().updateIntervalMs = Math.round(value);
                    this.norneMex.saveConfig();
                },
                value -> String.format(Locale.ROOT, "%.0f ms", value)
        ));

        builder.section(class_2561.method_43471("nornemex.settings.section.keybinds"));
        // Plain text with no widget, so it adds 12 pixels of height and nothing clickable.
        builder.label(class_2561.method_43471("nornemex.settings.info.keybinds"), 0xB0B0B0);
    }

    private ToggleSpec toggleSpec(String key, BooleanSupplier getter, Consumer<Boolean> setter) {
        return new ToggleSpec(key, getter, setter);
    }

    /**
     * The click reads the live value through the getter rather than the button text, so the flip
     * is correct even if the config changed elsewhere.
     */
    private class_4185 buildToggleButton(ToggleSpec spec, int width) {
        return class_4185.method_46430(this.toggleText(spec.labelKey(), spec.getter().getAsBoolean()), button -> {
                    boolean newValue = !spec.getter().getAsBoolean();
                    spec.setter().accept(newValue);
                    this.norneMex.saveConfig();
                    button.method_25355(this.toggleText(spec.labelKey(), newValue));
                })
                .method_46434(0, 0, width, ROW_HEIGHT)
                .method_46431();
    }

    private void updatePageLayout() {
        // Runs after every scroll change to re-place all page widgets from their stored base
        // positions.
        for (PageWidget entry : this.pageWidgets) {
            this.applyWidgetViewport(entry.widget(), entry.baseX(), entry.baseY());
        }
    }

    // Widgets not fully inside the scroll viewport are hidden and disabled.
    private void applyWidgetViewport(class_339 widget, int baseX, int baseY) {
        // Example: with scrollOffset 30, a widget at baseY 80 lands at y 50, above viewportTop 64,
        // so it is hidden even though most of it would still show.
        int y = baseY - this.scrollOffset;
        boolean visible = y >= this.viewportTop() && y + widget.method_25364() <= this.viewportBottom();
        widget.method_46421(baseX);
        widget.method_46419(y);
        widget.field_22764 = visible;
        widget.field_22763 = visible;
    }

    private boolean isScrollablePage() {
        // HUD is excluded, so the wheel handler never scrolls that page.
        return this.currentPage == Page.CONTENT
                || this.currentPage == Page.ADVANCED;
    }

    private boolean isInContentViewport(double mouseX, double mouseY) {
        // Bounds are inclusive on all four sides and match the label clip rectangle.
        return mouseX >= this.viewportLeft()
                && mouseX <= this.viewportRight()
                && mouseY >= this.viewportTop()
                && mouseY <= this.viewportBottom();
    }

    private int viewportLeft() {
        return MARGIN;
    }

    private int viewportRight() {
        return this.field_22789 - MARGIN;
    }

    private int viewportTop() {
        return CONTENT_TOP;
    }

    private int viewportBottom() {
        // Example at height 480: footerY is 480 - 16 - 20 = 444, so the bottom is 432 and the
        // viewport is 368 tall.
        return this.footerY() - CONTENT_BOTTOM_MARGIN;
    }

    private int viewportHeight() {
        // The floor of 40 only affects maxScroll. At height 100, footerY 64 puts the bottom at 52,
        // which is 12 above the top, yet 40 is used.
        return Math.max(40, this.viewportBottom() - this.viewportTop());
    }

    private int footerY() {
        return this.field_22790 - FOOTER_BOTTOM_MARGIN - FOOTER_HEIGHT;
    }

    private class_2561 toggleText(String key, boolean enabled) {
        // Shared format key: the translated label plus translated on/off.
        return class_2561.method_43469(
                "nornemex.settings.toggle_format",
                class_2561.method_43471(key),
                class_2561.method_43471(enabled ? "nornemex.value.on" : "nornemex.value.off")
        );
    }

    private class_2561 notificationModeText(String mode) {
        return class_2561.method_43469(
                "nornemex.settings.toggle_format",
                class_2561.method_43471("nornemex.settings.item.notifications"),
                switch (mode) {
                    case "chat" -> class_2561.method_43471("nornemex.settings.notification_chat");
                    case "actionbar" -> class_2561.method_43471("nornemex.settings.notification_actionbar");
                    default -> class_2561.method_43471("nornemex.settings.notification_quiet");
                }
        );
    }

    private class_2561 overlayCornerText(String corner) {
        return class_2561.method_43469(
                "nornemex.settings.toggle_format",
                class_2561.method_43471("nornemex.settings.item.overlay_corner"),
                switch (corner) {
                    case "top_right" -> class_2561.method_43471("nornemex.settings.corner.top_right");
                    case "bottom_left" -> class_2561.method_43471("nornemex.settings.corner.bottom_left");
                    case "bottom_right" -> class_2561.method_43471("nornemex.settings.corner.bottom_right");
                    default -> class_2561.method_43471("nornemex.settings.corner.top_left");
                }
        );
    }

    private String nextNotificationMode(String mode) {
        // Cycles quiet → chat → actionbar → quiet; any other value restarts at quiet.
        return switch (mode) {
            case "quiet" -> "chat";
            case "chat" -> "actionbar";
            default -> "quiet";
        };
    }

    private String nextOverlayCorner(String corner) {
        // Cycles top_left → top_right → bottom_right → bottom_left → top_left; any other value
        // resets to top_left.
        return switch (corner) {
            case "top_left" -> "top_right";
            case "top_right" -> "bottom_right";
            case "bottom_right" -> "bottom_left";
            default -> "top_left";
        };
    }

    private void registerPageWidget(class_339 widget, int x, int baseY) {
        // The base position is recorded before the widget is added, and it is placed right away,
        // so it never appears at the 0,0 its builder gave it.
        this.pageWidgets.add(new PageWidget(widget, x, baseY));
        this.method_37063(widget);
        this.applyWidgetViewport(widget, x, baseY);
    }

    @Environment(EnvType.CLIENT)
    private enum Page {
        HUD("nornemex.settings.page.hud"),
        CONTENT("nornemex.settings.page.content"),
        ADVANCED("nornemex.settings.page.advanced");

        private final String key;

        Page(String key) {
            this.key = key;
        }

        private class_2561 title() {
            return class_2561.method_43471(this.key);
        }
    }

    @Environment(EnvType.CLIENT)
    private final class PageBuilder {
        private final int contentWidth = NorneMexSettingsScreen.this.viewportRight() - NorneMexSettingsScreen.this.viewportLeft();
        /**
         * Two grid columns only on screens at least 500 wide.
         */
        private final int columns = NorneMexSettingsScreen.this.field_22789 >= 500 ? 2 : 1;
        private final int singleWidth = Math.min(320, this.contentWidth);
        /**
         * Example at width 600: contentWidth 560, so each column is (560 - 8) / 2 = 276, and
         * addGrid caps cells at 220.
         */
        private final int columnWidth = this.columns == 1 ? this.contentWidth : (this.contentWidth - COLUMN_GAP) / 2;

        private int nextY = NorneMexSettingsScreen.this.viewportTop();
        /**
         * The first heading gets no SECTION_SPACING above it, so the page starts flush at
         * viewportTop.
         */
        private boolean firstSection = true;

        private int singleWidth() {
            return this.singleWidth;
        }

        private void section(class_2561 text) {
            if (!this.firstSection) {
                this.nextY += SECTION_SPACING;
            }

            // Headings take the single-row x, so they line up with the left edge of the
            // single-width widgets below them; each heading reserves 12 pixels.
            NorneMexSettingsScreen.this.pageLabels.add(new PageLabel(text, this.centeredX(this.singleWidth), this.nextY, 0xA0A0A0, 12));
            this.nextY += 12;
            this.firstSection = false;
        }

        private void label(class_2561 text, int color) {
            // Centering on contentWidth puts x at exactly MARGIN, since (width - (width - 40)) / 2
            // = 20.
            NorneMexSettingsScreen.this.pageLabels.add(new PageLabel(text, this.centeredX(this.contentWidth), this.nextY, color, 12));
            this.nextY += 12;
        }

        private void addSingle(class_339 widget) {
            NorneMexSettingsScreen.this.registerPageWidget(widget, this.centeredX(this.singleWidth), this.nextY);
            // Each widget takes one row of 26 pixels, including the gap below it.
            this.nextY += ROW_HEIGHT + ROW_SPACING;
        }

        private void addGrid(List<ToggleSpec> toggles) {
            // With one column cells reuse singleWidth; with two, at width 600, min(220, 276) gives
            // 220.
            int cellWidth = this.columns == 1 ? this.singleWidth : Math.min(220, this.columnWidth);

            // Steps one grid row at a time; the inner break leaves the last row partly filled when
            // the count is not a multiple of columns.
            for (int index = 0; index < toggles.size(); index += this.columns) {
                int rowY = this.nextY;
                for (int column = 0; column < this.columns; column++) {
                    int toggleIndex = index + column;
                    if (toggleIndex >= toggles.size()) {
                        break;
                    }

                    NorneMexSettingsScreen.this.registerPageWidget(
                            NorneMexSettingsScreen.this.buildToggleButton(toggles.get(toggleIndex), cellWidth),
                            this.columnX(cellWidth, column),
                            rowY
                    );
                }
                this.nextY += ROW_HEIGHT + ROW_SPACING;
            }
        }

        private int totalHeight() {
            // Includes the trailing ROW_SPACING of the last row and is never negative.
            return Math.max(0, this.nextY - NorneMexSettingsScreen.this.viewportTop());
        }

        private int centeredX(int widthValue) {
            return (NorneMexSettingsScreen.this.field_22789 - widthValue) / 2;
        }

        private int columnX(int cellWidth, int column) {
            // A single column centers the cell like a single widget.
            if (this.columns == 1) {
                return this.centeredX(cellWidth);
            }

            // Example: cell 220 at width 600 makes the pair 448 wide, so column 0 starts at 76 and
            // column 1 at 76 + 228 = 304.
            int totalWidth = cellWidth * 2 + COLUMN_GAP;
            int startX = (NorneMexSettingsScreen.this.field_22789 - totalWidth) / 2;
            return startX + column * (cellWidth + COLUMN_GAP);
        }
    }

    @Environment(EnvType.CLIENT)
    private final class ScaleSlider extends class_357 {
        private static final double STEP = 0.05D;
        private final class_2561 label;
        private final DoubleSupplier valueGetter;
        private final DoubleConsumer valueSetter;

        private ScaleSlider(
                int x,
                int y,
                int width,
                class_2561 label,
                DoubleSupplier valueGetter,
                DoubleConsumer valueSetter
        ) {
            // The initial fraction comes from the current value within the config's minimum and
            // maximum scale.
            super(
                    x,
                    y,
                    width,
                    ROW_HEIGHT,
                    class_2561.method_43473(),
                    sliderValueFor(
                            valueGetter.getAsDouble(),
                            NorneMexSettingsScreen.this.norneMex.config().minimumHudScale,
                            NorneMexSettingsScreen.this.norneMex.config().maximumHudScale
                    )
            );
            this.label = label;
            this.valueGetter = valueGetter;
            this.valueSetter = valueSetter;
            // The label is built here because label and valueGetter are only assigned after super
            // returns.
            this.method_25346();
        }

        @Override
        protected void method_25346() {
            this.method_25355(class_2561.method_43469(
                    "nornemex.settings.slider_format",
                    this.label,
                    class_2561.method_43470(String.format(Locale.ROOT, "%d%%", Math.round(this.currentScale() * 100.0D)))
            ));
        }

        @Override
        protected void method_25344() {
            double previous = this.valueGetter.getAsDouble();
            double snapped = this.currentScale();
            // The setter also calls saveConfig, so each change is saved.
            this.valueSetter.accept(snapped);
            // After a save that changes the value, the knob is reset from the stored value. It
            // therefore jumps to the snapped step and reflects anything the setter changed. A move
            // within the same step, such as an arrow-key nudge, leaves the knob where it is, so
            // nudges add up to the next step.
            if (this.valueGetter.getAsDouble() != previous) {
                this.field_22753 = sliderValueFor(
                        this.valueGetter.getAsDouble(),
                        NorneMexSettingsScreen.this.norneMex.config().minimumHudScale,
                        NorneMexSettingsScreen.this.norneMex.config().maximumHudScale
                );
            }
            this.method_25346();
        }

        private double currentScale() {
            // Limits are read on every call, so the slider follows the config's current range.
            double min = NorneMexSettingsScreen.this.norneMex.config().minimumHudScale;
            double max = NorneMexSettingsScreen.this.norneMex.config().maximumHudScale;
            double raw = min + (max - min) * this.field_22753;
            // Example with min 0.5, max 2.0 and fraction 0.33: raw is 0.995, which rounds to 20
            // steps, giving 1.0. The clamp keeps a snapped value inside the limits when they are
            // not multiples of 0.05.
            double snapped = Math.round(raw / STEP) * STEP;
            return clamp(snapped, min, max);
        }
    }

    @Environment(EnvType.CLIENT)
    private final class NumericSlider extends class_357 {
        private final class_2561 label;
        private final double min;
        private final double max;
        private final double step;
        private final DoubleSupplier valueGetter;
        private final DoubleConsumer valueSetter;
        private final ValueFormatter formatter;

        private NumericSlider(
                int x,
                int y,
                int width,
                class_2561 label,
                double min,
                double max,
                double step,
                DoubleSupplier valueGetter,
                DoubleConsumer valueSetter,
                ValueFormatter formatter
        ) {
            super(
                    x,
                    y,
                    width,
                    ROW_HEIGHT,
                    class_2561.method_43473(),
                    sliderValueFor(valueGetter.getAsDouble(), min, max)
            );
            this.label = label;
            this.min = min;
            this.max = max;
            this.step = step;
            this.valueGetter = valueGetter;
            this.valueSetter = valueSetter;
            this.formatter = formatter;
            this.method_25346();
        }

        @Override
        protected void method_25346() {
            this.method_25355(class_2561.method_43469(
                    "nornemex.settings.slider_format",
                    this.label,
                    class_2561.method_43470(this.formatter.format(this.currentValue()))
            ));
        }

        @Override
        protected void method_25344() {
            double previous = this.valueGetter.getAsDouble();
            double snapped = this.currentValue();
            this.valueSetter.accept(snapped);
            // As with ScaleSlider, the knob snaps only when the value changed, so nudges add up.
            if (this.valueGetter.getAsDouble() != previous) {
                this.field_22753 = sliderValueFor(this.valueGetter.getAsDouble(), this.min, this.max);
            }
            this.method_25346();
        }

        private double currentValue() {
            // Example with 10..150, step 5 and fraction 0.52: raw is 82.8, which rounds to 17
            // steps, giving 85.
            double raw = this.min + (this.max - this.min) * this.field_22753;
            double snapped = Math.round(raw / this.step) * this.step;
            return clamp(snapped, this.min, this.max);
        }
    }

    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    private interface ValueFormatter {
        String format(double value);
    }

    @Environment(EnvType.CLIENT)
    private record ToggleSpec(String labelKey, BooleanSupplier getter, Consumer<Boolean> setter) {
    }

    @Environment(EnvType.CLIENT)
    private record PageWidget(class_339 widget, int baseX, int baseY) {
    }

    @Environment(EnvType.CLIENT)
    private record PageLabel(class_2561 text, int x, int baseY, int color, int height) {
    }

    @Environment(EnvType.CLIENT)
    private record TabEntry(Page page, class_4185 button) {
    }

    private static int clamp(int value, int min, int max) {
        // When max is below min the result is min.
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double sliderValueFor(double current, double min, double max) {
        // A zero or inverted range yields 0, avoiding a division by zero.
        if (max <= min) {
            return 0.0D;
        }
        // Example: 37 in 10..150 gives 27 / 140 ≈ 0.193. Values outside the range clamp to
        // fraction 0 or 1.
        return (clamp(current, min, max) - min) / (max - min);
    }
}
