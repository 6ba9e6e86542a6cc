package zenvedor.digitalclocklivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings every screen and the wallpaper share, kept in SharedPreferences. Written in Java so
 * that callers can use getX().getValue(), Kotlin's x.value and x.get() alike.
 */
public class ClockSettings2 {

    /** Raised after every change; the wallpaper rebuilds its layout and clears it. */
    public static volatile boolean sharedFlag = false;

    // Values of picType: a pre-installed background, pic.jpg from the gallery, a solid colour.
    public final int index = 0;
    public final int modeSingle = 1;
    public final int modeDouble = 2;

    // Begin's ways out: load then show an interstitial, show one already loaded, leave at once.
    public final int choiceFirst = 0;
    public final int choiceSecond = 1;
    public final int choiceThird = 2;

    private final SharedPreferences prefs;

    private final Item<Boolean> applyOpacityToAllBacks;
    private final Item<Boolean> alphaModified;
    private final Item<Integer> backIndex;
    private final Item<Integer> picType;
    private final Item<Integer> backgroundColor;
    private final Item<Boolean> landClicked;
    private final Item<Boolean> portClicked;
    private final Item<Float> clockLandX;
    private final Item<Float> clockLandY;
    private final Item<Float> clockPortX;
    private final Item<Float> clockPortY;
    private final Item<Float> clockSizeLand;
    private final Item<Float> clockOpacity;
    private final Item<Integer> firstIndex;
    private final Item<Integer> secondIndex;
    private final Item<Integer> thirdIndex;
    private final Item<Boolean> show24h;
    private final Item<Boolean> showAmPm;
    private final Item<Boolean> showSeconds;
    private final Item<Boolean> textColorModified;
    private final Item<Integer> textColor;
    private final Item<Boolean> doubleMode;
    private final Item<Boolean> personalize;

    private ClockSettings2(Context context) {
        prefs = context.getSharedPreferences("ClockSettings2", Context.MODE_PRIVATE);
        applyOpacityToAllBacks = new Item<>("applyOpacityToAllBacks", false);
        alphaModified = new Item<>("alphaModified", false);
        // Unless it applies to all backgrounds, a changed opacity belongs to the background it was
        // set on, so choosing another background drops it.
        backIndex = new BackgroundItem("backIndex", 0);
        picType = new BackgroundItem("picType", index);
        backgroundColor = new Item<>("backgroundColor", 0xffffffff);
        landClicked = new Item<>("landClicked", false);
        portClicked = new Item<>("portClicked", false);
        clockLandX = new Item<>("clockLandX", 0.5f);
        clockLandY = new Item<>("clockLandY", 0.5f);
        clockPortX = new Item<>("clockPortX", 0.5f);
        clockPortY = new Item<>("clockPortY", 0.5f);
        clockSizeLand = new Item<>("clockSizeLand", 0.45f);
        clockOpacity = new Item<>("clockOpacity", 1f);
        firstIndex = new Item<>("firstIndex", 0);
        secondIndex = new Item<>("secondIndex", 2);
        thirdIndex = new Item<>("thirdIndex", 3);
        show24h = new Item<>("show24h", false);
        showAmPm = new Item<>("showAmPm", false);
        showSeconds = new Item<>("showSeconds", false);
        textColorModified = new Item<>("textColorModified", false);
        // The colour most backgrounds use when none is set (0.0353, 0.29, 0.29).
        textColor = new Item<>("textColor", 0xff094a4a);
        doubleMode = new Item<>("doubleMode", false);
        personalize = new Item<>("personalize", true);
    }

    public static ClockSettings2 getInstance(Context context) {
        return new ClockSettings2(context.getApplicationContext());
    }

    /** Every other start (doubleMode) ends with an interstitial; the others leave at once. */
    public int computeMode() {
        return doubleMode.getValue() ? choiceFirst : choiceThird;
    }

    /** The stored portrait size, or one whose frame (1.9055 x size x height wide) fits the width. */
    public float loadClockSizePort(int width, int height) {
        float fitting = Math.max(0.12f, Math.min(0.34f, width / (1.9055f * height)));
        return prefs.getFloat("clockSizePort", fitting);
    }

    public void setClockSizePort(float size) {
        prefs.edit().putFloat("clockSizePort", size).apply();
    }

    public void resetClockSizePort() {
        prefs.edit().remove("clockSizePort").apply();
    }

    /** The time the wallpaper last laid out. */
    public void setPersonalized(long time) {
        prefs.edit().putLong("personalized", time).apply();
    }

    public Item<Boolean> getApplyOpacityToAllBacks() { return applyOpacityToAllBacks; }
    public Item<Boolean> getAlphaModified() { return alphaModified; }
    public Item<Integer> getBackIndex() { return backIndex; }
    public Item<Integer> getPicType() { return picType; }
    public Item<Integer> getBackgroundColor() { return backgroundColor; }
    public Item<Boolean> getLandClicked() { return landClicked; }
    public Item<Boolean> getPortClicked() { return portClicked; }
    public Item<Float> getClockLandX() { return clockLandX; }
    public Item<Float> getClockLandY() { return clockLandY; }
    public Item<Float> getClockPortX() { return clockPortX; }
    public Item<Float> getClockPortY() { return clockPortY; }
    public Item<Float> getClockSizeLand() { return clockSizeLand; }
    public Item<Float> getClockOpacity() { return clockOpacity; }
    public Item<Integer> getFirstIndex() { return firstIndex; }
    public Item<Integer> getSecondIndex() { return secondIndex; }
    public Item<Integer> getThirdIndex() { return thirdIndex; }
    public Item<Boolean> getShow24h() { return show24h; }
    public Item<Boolean> getShowAmPm() { return showAmPm; }
    public Item<Boolean> getShowSeconds() { return showSeconds; }
    public Item<Boolean> getTextColorModified() { return textColorModified; }
    public Item<Integer> getTextColor() { return textColor; }
    public Item<Boolean> getDoubleMode() { return doubleMode; }
    public Item<Boolean> getPersonalize() { return personalize; }

    /** One stored setting, of type Boolean, Integer or Float. */
    public class Item<T> {
        private final String key;
        private final T defaultValue;

        Item(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        @SuppressWarnings("unchecked")
        public T getValue() {
            if (defaultValue instanceof Boolean) return (T) (Boolean) prefs.getBoolean(key, (Boolean) defaultValue);
            if (defaultValue instanceof Integer) return (T) (Integer) prefs.getInt(key, (Integer) defaultValue);
            return (T) (Float) prefs.getFloat(key, (Float) defaultValue);
        }

        public void setValue(T value) {
            SharedPreferences.Editor editor = prefs.edit();
            if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else editor.putFloat(key, (Float) value);
            editor.apply();
        }

        public T get() {
            return getValue();
        }

        public void set(T value) {
            setValue(value);
        }
    }

    private class BackgroundItem extends Item<Integer> {
        BackgroundItem(String key, Integer defaultValue) {
            super(key, defaultValue);
        }

        @Override
        public void setValue(Integer value) {
            if (!value.equals(getValue()) && !applyOpacityToAllBacks.getValue()) alphaModified.setValue(false);
            super.setValue(value);
        }
    }
}
