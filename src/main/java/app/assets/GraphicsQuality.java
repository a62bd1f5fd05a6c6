/*
 * Three fixed graphics presets, each carrying a numeric code for storage, a key, a display
 * description and feature flags read through the getters; fromCode maps a stored code back to its
 * preset.
 */
package app.assets;

public enum GraphicsQuality {

    LOW(0, "gfxLo", "Background OFF, Effects OFF", false, false, false, false, false, false, false),
    MED(1, "gfxMed", "Background ON, Effects LOW", true, false, true, true, true, true, false),
    HI(2, "gfxHi", "Background ON, Effects HI", true, true, true, true, true, true, true);

    private int code;
    private String key;
    private boolean background, fullEffects, animated, textured, trails, smoothed;
    private String description;

    /**
     * The booleans after the description are positional: background, fullEffects, animated,
     * textured, smoothed, then trails. In MED, for example, the fifth and sixth true values set
     * smoothed and trails.
     */
    private GraphicsQuality(int code, String key, String description, boolean background, boolean fullEffects,
                            boolean animated, boolean textured, boolean smoothed, boolean trails,
                            boolean disableContinuous) {
        this.code = code;
        this.key = key;
        this.background = background;
        this.fullEffects = fullEffects;
        this.description = description;
        this.animated = animated;
        this.textured = textured;
        this.smoothed = smoothed;
        this.trails = trails;
    }

    /**
     * Linear scan over the presets; a code with no match, such as 3, returns null, so callers must
     * handle that case.
     */
    public static GraphicsQuality fromCode(int checkVal) {
        for (GraphicsQuality q : GraphicsQuality.values()) {
            if (q.getCode() == checkVal) {
                return q;
            }
        }
        return null;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isTextured() {
        return textured;
    }

    public boolean hasTrails() {
        return trails;
    }

    public boolean isSmoothed() {
        return smoothed;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public int getCode() {
        return this.code;
    }

    public boolean hasBackground() {
        return this.background;
    }

    public boolean isFullEffects() {
        return fullEffects;
    }
}
